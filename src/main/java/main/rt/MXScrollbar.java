/*
 * Scrollbar that draws its bar once, right after the superclass receives the bitmaps and the
 * min/max range.
 */
package main.rt;

import android.graphics.Bitmap;

import es7xa.rt.XScrollbar;

public class MXScrollbar extends XScrollbar {

	public MXScrollbar(Bitmap backBmp, Bitmap barBmp, int min, int max) {
		super(backBmp, barBmp, min, max);
		reDrawBar();
	}

}
