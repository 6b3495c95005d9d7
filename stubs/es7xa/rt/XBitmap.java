// Engine stand-in: bitmap factories. A = from the app's assets, B = from bytes, C = a blank
// transparent one. Decoded bitmaps are mutable, since callers draw into them; null on failure.
package es7xa.rt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class XBitmap {
	private static BitmapFactory.Options mutable() {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inMutable = true;
		return o;
	}

	public static Bitmap ABitmap(String path) {
		try {
			InputStream in = XVal.context.getAssets().open(path);
			try {
				return BitmapFactory.decodeStream(in, null, mutable());
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	public static Bitmap BBitmap(byte[] data) {
		if (data == null || data.length == 0)
			return null;
		return BitmapFactory.decodeByteArray(data, 0, data.length, mutable());
	}

	public static Bitmap CBitmap(int width, int height) {
		return Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
	}
}
