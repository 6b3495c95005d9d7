// Engine stand-in: a colour. The text form is "r,g,b" or "r,g,b,a" (full-width commas and spaces
// allowed); any other field count gives opaque black.
package es7xa.rt;

import android.graphics.Color;

public class XColor {
	public int R, G, B, A;

	public XColor(int r, int g, int b) {
		this(r, g, b, 255);
	}

	public XColor(int r, int g, int b, int a) {
		R = r;
		G = g;
		B = b;
		A = a;
	}

	public XColor(String s) {
		A = 255;
		try {
			String[] p = s.replace('，', ',').split(",");
			if (p.length == 3 || p.length == 4) {
				R = Integer.parseInt(p[0].trim());
				G = Integer.parseInt(p[1].trim());
				B = Integer.parseInt(p[2].trim());
				if (p.length == 4)
					A = Integer.parseInt(p[3].trim());
			}
		} catch (Exception e) {
			R = G = B = 0;
			A = 255;
		}
	}

	public int CColor() {
		return Color.argb(A, R, G, B);
	}
}
