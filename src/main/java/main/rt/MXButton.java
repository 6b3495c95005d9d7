/*
 * Button subclass whose background and caption layers are MXSprite objects, so both can be resized
 * and refilled with solid colors. The second constructor installs 1x1 placeholder sprites, setWH
 * then gives both layers their real size and colors, and drawTitles repaints the caption centered
 * on the caption layer.
 */
package main.rt;

import android.graphics.Bitmap;

import es7xa.rt.XButton;
import es7xa.rt.XColor;
import es7xa.rt.XFont;
import es7xa.rt.XViewport;

public class MXButton extends XButton{

	

	public MXButton(Bitmap backBitmap, Bitmap activeBitmap, String name,
			XViewport xViewport, boolean ifGrap, Object obj, boolean isBreak,
			int opacity, XColor aToColor) {
		super(backBitmap, activeBitmap, name, xViewport, ifGrap, obj, isBreak,
				opacity, aToColor);
	}
	/**
	 * Builds both layers as 1x1 MXSprite placeholders: back is filled with c and draw1 is fully
	 * transparent. Call setWH afterwards to give them a real size.
	 */
	public MXButton(Bitmap backBitmap,Bitmap activeBitmap,String name,XViewport xViewport, boolean isA,  boolean isB, int opacity,XColor c) {
		super(backBitmap,activeBitmap,name,xViewport,  isA,  isB,  opacity,c);
		back.dispose();
		back=new MXSprite(1,1,c);
		draw1.dispose();
		draw1=new MXSprite(1,1,new XColor(0, 0, 0, 0));
	}
	public void drawTitles(String name, XColor fc, float size, int style,
			XColor sc) {
		draw1.clearBitmap();
		draw1.paint.setTextSize(size);
		int w = XFont.GetWidth(name,draw1.paint);
		int h = XFont.GetHeight(name,draw1.paint);
		// The text is centered horizontally and placed a third of the way into the leftover
		// height. With a 200x60 layer and 80x30 text, x = 60 and y = 10.
		draw1.drawText(name, (draw1.width - w) / 2, (draw1.height - h) / 3, fc, size, style, sc);
		draw1.updateBitmap();
	}
	
	
	/**
	 * Both casts assume back and draw1 are MXSprite, which only the second constructor guarantees.
	 * Each layer keeps its live bitmap and is refilled with bc or dc.
	 */
	public void setWH(int w,int h,XColor bc,XColor dc,boolean a){
		((MXSprite)back).setWH(w, h, bc, true);
		((MXSprite)draw1).setWH(w, h, dc, true);
	}
	
}
