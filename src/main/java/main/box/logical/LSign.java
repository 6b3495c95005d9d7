/*
 * Builds an uppercase MD5 signature over sorted "key=value" parameters followed by an app key
 * pair. GetSign keeps the entries that pass isCheckSign, joins them with "&", appends
 * appkey=signKey and hashes the text with getFileMD5.
 */
package main.box.logical;

import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;

public class LSign 
{
    public static boolean isCheckSign(String params) 
    {
        boolean result = false;
        try 
        {
            // String.split drops trailing empty parts, so "a=" gives one part and is rejected,
            // while "a=b=c" passes because only the first two parts are checked.
            String[] split = params.split("=");
            if (split.length == 1 || split[0].equals("") || split[1].equals("")) 
            	result = false;
            else 
            	result = true;
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        return result;
    }
    
    public static String GetSign(List<String> list, String appkey, String signKey)
    {
        String presign = "";
        try 
        {
        	// Sorts the caller's list in place; for ["b=2","a=1"] with appkey "key" and signKey
        	// "s" the hashed text is "a=1&b=2&key=s".
        	Collections.sort(list);
			for(String s:list)
				if (isCheckSign(s))//加入签名，防止出空
                    presign += s + "&";
            presign = presign + appkey + "=" + signKey;
            String sign = getFileMD5(presign).toUpperCase();
            return sign;
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        return "";
    }
    
    public static String getFileMD5(String options) 
    {
        // Stays null if the digest step throws, and becomes "" if anything else throws, such as a
        // null input.
        String value = null;
        try
        {
	        // Uses the platform default charset, so non-ASCII input can hash differently where
	        // that charset differs.
	        byte[] buffer = options.getBytes();
	        if(buffer == null) 
	        	return value;
			StringBuffer md5StrBuff = new StringBuffer("");
			try
			{
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				md5.update(buffer, 0, buffer.length);
				// 16进制数字
				byte[] bytes = md5.digest();
				for (int i = 0; i < bytes.length; i++) 
				{
					int index = bytes[i];
					// Maps the signed byte to 0..255 and pads values below 16, so each byte gives
					// exactly two lowercase hex digits.
					if (index < 0) index += 256;
					if (index < 16) md5StrBuff.append("0");
					md5StrBuff.append(Integer.toHexString(index));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return value;
			}
			value = md5StrBuff.toString();
        } 
        catch (Exception e) 
        {
        	e.printStackTrace();
        	value = "";
        }
        return value;
    }
}
