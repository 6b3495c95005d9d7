/*
 * Reads game resources out of one packed file at XGameValue.GamePath. Each path, lowercased, is a
 * key into XGameValue.resMap, whose startPos and fileSize entry gives the byte range passed to
 * OWRFile.ReadRes. The methods differ only in how they shape the result: raw bytes, a decoded
 * Bitmap, a FileDescriptor to a temporary copy, or a DMovePic stored in XGameValue.oafs.
 */
package main.rbrs;

import android.graphics.Bitmap;

import es7xa.rt.XBitmap;
import es7xa.rt.XVal;

import game.canvas.CMessage;
import game.data.DMovePic;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class OStreamToRes {
	FileInputStream fileInputStream = null;

	/**
	 * Removes every occurrence of GamePath, then drops the last character. For example, with
	 * GamePath "/g/", the input "/g/a.png/" becomes "a.png". An empty result makes substring
	 * throw.
	 */
	private String getKey(String fileName){
		fileName = fileName.replace(XGameValue.GamePath, "");
		return fileName.substring(0, fileName.length()-1);
	}

	private byte[] getVoiceBin(String path){
		byte[] bytes= null ;
		try {
			// A path absent from resMap makes get return null, so the field access throws. The
			// catch then leaves bytes null.
			int startPos = XGameValue.resMap.get(path.toLowerCase()).startPos;
			int fileSize= XGameValue.resMap.get(path.toLowerCase()).fileSize;
			bytes = OWRFile.ReadRes(XGameValue.GamePath, startPos, fileSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}

	private String replaceAllxiexian(String src){
		String tmp = src.replaceAll("\\\\","");
		return tmp.replaceAll("/","");
	}

	public  byte[] getBin(String fileName){
		byte[] bytes = null ;
		// Callers pass a full path with a trailing character, so it is reduced to the resMap key
		// before lookup.
		fileName = this.getKey(fileName);
		try {
			int startPos = XGameValue.resMap.get(fileName.toLowerCase()).startPos;
			int fileSize= XGameValue.resMap.get(fileName.toLowerCase()).fileSize;
			bytes = OWRFile.ReadRes(XGameValue.GamePath, startPos, fileSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}

	// Reads the image data for the given path from the resource pack and decodes it
	public Bitmap getBitmap(String path) {
		// Unlike the other readers, nothing is caught here, so an unknown path throws
		// NullPointerException to the caller.
		int startPos = XGameValue.resMap.get(path.toLowerCase()).startPos;
		int fileSize= XGameValue.resMap.get(path.toLowerCase()).fileSize;
		byte[] bytes = OWRFile.ReadRes(XGameValue.GamePath, startPos, fileSize);
		return XBitmap.BBitmap(bytes);
	}

	public byte[] getOaf(String path){
		byte[] bytes= null ;
		try {
			int startPos = XGameValue.resMap.get(path.toLowerCase()).startPos;
			int fileSize= XGameValue.resMap.get(path.toLowerCase()).fileSize;
			bytes = OWRFile.ReadRes(XGameValue.GamePath, startPos, fileSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}

	public FileDescriptor getfd(String path) {
		FileDescriptor fd = null;
		try{
			try {
				// The bytes are copied to a cache file because the caller needs a descriptor, not
				// an array. fis is left open because closing it would also close the returned
				// descriptor.
				File file = File.createTempFile("temp","mp3",XVal.context.getCacheDir());
				file.deleteOnExit();
				FileOutputStream fw = new FileOutputStream(file);
				// A missing resource yields null here, making write throw NullPointerException,
				// which the outer catch turns into a null return after the file is closed.
				try {
					fw.write( getVoiceBin(path.toLowerCase()) );
				} finally {
					fw.close();
				}
				FileInputStream fis = new FileInputStream(file);
				fd = fis.getFD();
				return fd;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		return fd;
	}

	// Loads an oaf animation file and registers it in XGameValue.oafs
	public void readOafs(String[] lis) {
		boolean is = false;
		// When there are at least 13 fields and lis[11] is "1", the file name comes from the
		// system string indexed by lis[12]. Otherwise lis[1] names it directly.
		if (lis.length > 12) {
			if (lis[11].equals("1")) {
				is = true;
			}
		}
		if (is) {
			String path = "Graphics/"+CMessage.MadeString(XGameValue.system.string.GetString(Integer.valueOf(lis[12])),0,406);
			OWRFile file = new OWRFile(path,true);
			file.readData = XGameValue.stos.getOaf(path);
			DMovePic pic = new DMovePic(file);
			XGameValue.oafs.put(
					path,
					pic);
		} else {
			String path = "Graphics/"+lis[1];
			OWRFile file = new OWRFile(path,true);
			// getOaf lowercases the path only for the lookup, so the oafs key keeps the caller's
			// original case.
			file.readData = XGameValue.stos.getOaf(path);
			DMovePic pic = new DMovePic(file);
			XGameValue.oafs.put(
					path,
					pic);
		}
	}

}
