/*
 * Sprite that owns an extra Android bitmap, which it can size, fill with a solid color and pass to
 * initTexture, and which dispose recycles. The three-argument setWH keeps any live bitmap. The
 * four-argument form with aa false always allocates a fresh one, and it also resets paint, width
 * and height from the bitmap.
 */
package main.rt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import es7xa.rt.XBitmap;
import es7xa.rt.XColor;
import es7xa.rt.XSprite;
import es7xa.rt.XViewport;

public class MXSprite extends XSprite {

	
	Bitmap bitmap;
	public MXSprite(Bitmap bmp) {
		super(bmp);
	}
	public MXSprite(Bitmap bmp, XViewport xViewport) {
		super(bmp, xViewport);
	}
	public MXSprite(int w, int h, XColor c) {
		super(w,h,c);
	}
	private void init(int width, int height) {
		paint = new Paint();
		paint.setAntiAlias(true);
		this.width = width;
		this.height = height;
	}
	@Override
	public void dispose() {
		super.dispose();
		if(bitmap!=null && !bitmap.isRecycled())
		{
			bitmap.recycle();
			bitmap=null;
		}
	}
	/**
	 * When a live bitmap is reused, its size is kept, so the w x h fill may cover only part of it.
	 */
	public void setWH(int w,int h,XColor c)
	{
		if(bitmap==null || bitmap.isRecycled()==true)
		{
			bitmap=XBitmap.CBitmap(w, h);
		}
		if(c!=null)
		{
			Canvas canvas=new Canvas(bitmap);
			Paint p=new Paint();
			p.setColor(c.CColor());
			canvas.drawRect(new Rect(0, 0, w, h), p);
		}
		initTexture(bitmap);
	}
	
	public void setWH(int w,int h,XColor c,boolean aa)
	{
		// Passing aa false forces a new bitmap even when the current one is still usable, and the
		// old one is recycled first.
		if(bitmap==null || bitmap.isRecycled()==true || aa==false)
		{
			if(bitmap!=null){
				bitmap.recycle();
			}
			bitmap=XBitmap.CBitmap(w, h);
		}
		if(c!=null)
		{
			Canvas canvas=new Canvas(bitmap);
			Paint p=new Paint();
			p.setColor(c.CColor());
			canvas.drawRect(new Rect(0, 0, w, h), p);
		}
		initTexture(bitmap);
		if(bitmap!=null && bitmap.isRecycled()==false)
		{
			// Replaces paint with a new anti-aliased Paint, which drops any text size set on the
			// old one.
			init(bitmap.getWidth(),bitmap.getHeight());
		}
	}
}
