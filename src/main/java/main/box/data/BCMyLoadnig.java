/*
 * A custom View that draws a looping busy indicator: eight dots placed evenly on a circle, whose
 * sizes and transparency step round the ring. Each constructor fills the same per-slot radius
 * factors and colours, then calls Init to create the Paint. onDraw advances a frame counter,
 * recomputes the dot positions from the current view size, picks each dot's style from the
 * counter, and calls invalidate so the next frame is drawn straight away.
 */
package main.box.data;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BCMyLoadnig extends View 
{
	/**
	 * Eight x,y pixel pairs for the dot centres, recomputed on every draw so a size change is
	 * picked up.
	 */
	private int[][] points ;
	private Paint paint;
	/**
	 * Scale factors applied to the base dot radius, largest first; slot 0 is the leading dot.
	 */
	private float[] radius;
	/**
	 * ARGB values sharing one colour, with alpha falling from FF to 55 so trailing dots fade.
	 */
	private int[] colors;
	/**
	 * Frame counter; the pattern moves one step every four frames.
	 */
	private int progress = 0;
	public BCMyLoadnig(Context context) {
		super(context);
		 points = new int[8][2];
		 radius = new float[8];
		 radius[0] = 1.0f;
		 radius[1] = 0.9f;
		 radius[2] = 0.8f;
		 radius[3] = 0.7f;
		 radius[4] = 0.6f;
		 radius[5] = 0.5f;
		 radius[6] = 0.4f;
		 radius[7] = 0.3f;
		 colors = new int[8];
		 colors[0] = 0xFFFF6600;
		 colors[1] = 0xEEFF6600;
		 colors[2] = 0xDDFF6600;
		 colors[3] = 0xCCFF6600;
		 colors[4] = 0xBBFF6600;
		 colors[5] = 0xAAFF6600;
		 colors[6] = 0x99FF6600;
		 colors[7] = 0x55FF6600;
		 Init();
	}

	
	public BCMyLoadnig(Context context, AttributeSet attrs) {
		super(context, attrs);
		 points = new int[8][2];
		 radius = new float[8];
		 radius[0] = 1.0f;
		 radius[1] = 0.9f;
		 radius[2] = 0.8f;
		 radius[3] = 0.7f;
		 radius[4] = 0.6f;
		 radius[5] = 0.5f;
		 radius[6] = 0.4f;
		 radius[7] = 0.3f;
		 colors = new int[8];
		 colors[0] = 0xFFFF6600;
		 colors[1] = 0xEEFF6600;
		 colors[2] = 0xDDFF6600;
		 colors[3] = 0xCCFF6600;
		 colors[4] = 0xBBFF6600;
		 colors[5] = 0xAAFF6600;
		 colors[6] = 0x99FF6600;
		 colors[7] = 0x55FF6600;
		 Init();
	}

	
	public BCMyLoadnig(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		 points = new int[8][2];
		 radius = new float[8];
		 radius[0] = 1.0f;
		 radius[1] = 0.9f;
		 radius[2] = 0.8f;
		 radius[3] = 0.7f;
		 radius[4] = 0.6f;
		 radius[5] = 0.5f;
		 radius[6] = 0.4f;
		 radius[7] = 0.3f;
		 colors = new int[8];
		 colors[0] = 0xFFFF6600;
		 colors[1] = 0xEEFF6600;
		 colors[2] = 0xDDFF6600;
		 colors[3] = 0xCCFF6600;
		 colors[4] = 0xBBFF6600;
		 colors[5] = 0xAAFF6600;
		 colors[6] = 0x99FF6600;
		 colors[7] = 0x55FF6600;
		 Init();
	}
	public void Init()
	{
		paint = new Paint();

	}
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Centre (x,y), ring radius r and base dot radius come from the view size, e.g. a
		// 240px-wide view gives r=60 and baser=20.
		int x = this.getWidth()/2;
		int y = this.getHeight()/2;
		int r = this.getWidth()/4;
		int baser = this.getWidth()/12;
		// sqrt(2)/2 is cos and sin of 45 degrees, used for the four diagonal dots; the int casts
		// truncate those offsets.
		float pow = (float) (Math.sqrt(2)/2);
		int pr;
		int pcolor;
		progress++;
		paint.setAntiAlias(true);
		
		// Points go clockwise on screen starting at the top: top, top-right, right, and so on to
		// top-left.
		points[0][0] = x;
		points[0][1] = y-r;
		points[1][0] = (int) (r*pow)+x;
		points[1][1] = y-(int) (r*pow);
		points[2][0] = x+r;
		points[2][1] = y;
		points[3][0] = (int) (r*pow)+x;
		points[3][1] = (int) (r*pow)+y;
		points[4][0] = x;
		points[4][1] = y+r;
		points[5][0] = x-(int) (r*pow);
		points[5][1] = (int) (r*pow)+y;
		points[6][0] = x-r;
		points[6][1] = y;
		points[7][0] = x-(int) (r*pow);
		points[7][1] = y-(int) (r*pow);
		
		for (int i=0;i<8;i++)
		{
			// (progress/4 % 8 + 8 - i) % 8 gives each dot a style slot; the +8 keeps it
			// non-negative. At progress 1 to 3 dot 0 gets slot 0 (full size, 20px) and dot 1 gets
			// slot 7 (0.3, 6px), so the big dot moves clockwise one place per four frames.
			pr = (int) (baser * radius[(progress/4 % 8+8-i)%8]);
			pcolor = colors[(progress/4 % 8+8-i)%8];
			paint.setColor(pcolor);
			canvas.drawCircle(points[i][0], points[i][1], pr, paint);
		}
		
		// 800/4 is a multiple of 8, so resetting here lands on the same slot offset and the
		// animation does not jump.
		if (progress==800)
			progress=0;
		invalidate();
	}
}
