/*
 * Int key-value storage backed by MFileMapShape in the file share_data.xml, whose content is JSON;
 * the Context argument is not read.
 */
package main.disanfang;

import android.content.Context;

public class SPUtils 
{
    public static final String FILE_NAME = "share_data.xml";
    
    public static int get(Context context, String key, int defValue) {
        return MFileMapShape.readInt(FILE_NAME, key, defValue);
    }

    public static void put(Context context, String key, int value) {
        MFileMapShape.writeInt(FILE_NAME, key, value);
    }
}
