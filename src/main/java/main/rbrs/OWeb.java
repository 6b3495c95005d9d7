/*
 * Static helpers that fetch remote resources: text decoded as UTF-8, raw bytes capped at the
 * reported content length, decoded bitmaps, and a content-length header value. Each call opens its
 * own connection and shares no state with the others. Failures are never thrown to the caller;
 * they come back as null or -1.
 */
package main.rbrs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class OWeb {
	/**
	 * 读取URL的内容，失败时返回null
	 */
	public static String GetUrl(String url) {
		// Stays null unless every step succeeds, so any exception, including a bad URL, makes the
		// method return null.
		String str = null;
		InputStream in = null;
		try {
			in = new URL(url).openStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					in, "utf-8"));
			StringBuilder builder = new StringBuilder();
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				// Every line, including the last, gets a "\n", so "\r\n" line endings come back as
				// "\n" and non-empty text always ends with a newline.
				builder.append(line + "\n");
			}
			
			in.close();
			str = builder.toString();
		} catch (Exception ex) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return str;
	}

	/**
	 * 带连接超时读取URL的内容，失败时返回null
	 */
	public static String GetUrl(String url, int timeOut) {
		String str = null;
		InputStream is = null;
		try {
			URL urll = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) urll.openConnection();
			// Only the connect phase is bounded by timeOut (milliseconds); a slow read after
			// connecting is not cut off here.
			conn.setConnectTimeout(timeOut);// 设置连接超时
			conn.setRequestMethod("GET");
			// 判断请求Url是否成功
			if (conn.getResponseCode() != 200) {
				// Any status other than 200, including redirects and 204, ends up in the empty
				// catch below, so the caller just gets null.
				throw new RuntimeException("请求url失败");
			}
			is = conn.getInputStream();
			BufferedReader bufferReader = new BufferedReader(
					new InputStreamReader(is, "utf-8"));
			StringBuilder builder = new StringBuilder();
			while (true) {
				String line = bufferReader.readLine();
				if (line == null) {
					break;
				}
				builder.append(line + "\n");
			}
			is.close();
			str = builder.toString();

		} catch (Exception e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return str;
	}



	/**
	 * 下载文件
	 */
	public static byte[] DownFile(String URL) {
		URL url;
		int len, fs = 0;
		byte[] tmpbyte = null;
		InputStream in = null;
		try {
			url = new URL(URL);
			URLConnection con = url.openConnection();
			con.connect();
			in = con.getInputStream();
			// Servers that omit the length give -1 here, which fails the length > 0 test and leads
			// to the null at the end.
			int length = con.getContentLength();

			if (in != null && length > 0) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] byTemp = new byte[1024];
				// Each read asks for at most the bytes still missing, so no more than length bytes
				// are taken; for length 2500 the chunks are 1024, 1024 and 452. An early end of
				// stream returns fewer bytes.
				while (fs < length
						&& -1 != (len = in.read(byTemp, 0,
								Math.min(byTemp.length, length - fs)))) {
					out.write(byTemp, 0, len);
					fs += len;
				}
				in.close();
				tmpbyte = out.toByteArray();
				return tmpbyte;
			}
		} catch (Exception e) {
			// tmpbyte is only set just before the successful return, so this path yields null.
			return tmpbyte;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	/**
	 * 根据链接获取图片
	 */
	public static Bitmap GetBitmapFromURL(String str) {
		// Only IOException is caught, which covers a malformed URL but not runtime errors thrown
		// during decoding.
		Bitmap bm = null;
		try {
			URL aURL = new URL(str);
			// decodeStream returns null for data it cannot decode, which is passed through.
			InputStream is = aURL.openStream();
			bm = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			return null;
		}
		return bm;
	}

	/**
	 * Sends a POST and parses the first Content-length header of the reply; a missing or
	 * non-numeric header ends in the empty catch and -1 is returned.
	 */
	public static int GetUrlFileLength(String strUrl) {
		int size = -1;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost request = new HttpPost(strUrl);
			HttpResponse response = client.execute(request);
			Header headers[] = response.getHeaders("Content-length");
			size = Integer.valueOf(headers[0].getValue());
		} catch (Exception e) {
		}
		return size;
	}

}
