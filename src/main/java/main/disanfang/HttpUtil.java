/*
 * Sends a form-encoded UTF-8 POST with 10-second connect and read timeouts and returns the whole
 * response body as UTF-8 text. Any exception, including an error status raised when the input
 * stream is opened, gives null.
 */
package main.disanfang;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
	/**
	 * 以表单形式POST，返回响应内容，失败时返回null
	 */
	public static String post(String url, String body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			// Copies in 4096-byte chunks until read returns -1 or 0.
			for (int n; (n = in.read(b)) > 0;)
				buf.write(b, 0, n);
			in.close();
			conn.disconnect();
			return buf.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
