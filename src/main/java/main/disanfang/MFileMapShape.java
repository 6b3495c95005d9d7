/*
 * Persists int values as keys of one JSON object kept in a file under DRemberValue.PathBase.
 * readInt parses the whole file on each call. writeInt reads the file, updates one key and
 * rewrites it, and falls back to write when the current content cannot be parsed.
 */
package main.disanfang;

import java.io.File;
import java.util.ArrayList;

import main.box.data.DRemberValue;
import main.rbrs.OWRFile;

import org.json.JSONException;
import org.json.JSONObject;

public class MFileMapShape {
    /**
     * Shared static holding the last resolved full path; each public method sets it before using
     * it.
     */
    private static String paths;

    private static String read(String path) {
        File fle = new File(path);
        // A missing file yields "", which JSONObject rejects, so readInt returns defValue and
        // writeInt takes the fallback path.
        return fle.exists() ? new OWRFile(path, false).read_string() : "";
    }

    public static int readInt(String fileName, String key, int defValue) {
        paths = DRemberValue.PathBase + fileName;
        String content = read(paths);
        try {
            return new JSONObject(content).optInt(key, defValue);
        } catch (Exception e) {
            return defValue;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return defValue;
        }
    }

    private static void write(String path, String key, int value) {
        System.out.println("name:" + key + "," + value);
        // Starts from an empty object, so any other keys that were in the file are dropped.
        JSONObject json = new JSONObject();
        try {
            json.put(key, value);
            ArrayList<Byte> bytes = new ArrayList<Byte>();
            OWRFile.writeString(json.toString(), bytes);
            OWRFile.writeFile(path, bytes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void writeInt(String fileName, String key, int value) {
        paths = DRemberValue.PathBase + fileName;
        String content = read(paths);
        try {
            JSONObject json = new JSONObject(content);
            json.put(key, value);
            ArrayList<Byte> bytes = new ArrayList<Byte>();
            OWRFile.writeString(json.toString(), bytes);
            OWRFile.writeFile(paths, bytes);
        } catch (Exception e) {
        	write(paths, key, value);
        } catch (OutOfMemoryError e) {
            write(paths, key, value);
        }
    }
}
