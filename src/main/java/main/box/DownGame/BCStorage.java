/*
 * Draws a horizontal usage bar: a grey background across the whole view, then a blue segment from
 * the left for the first fraction and an orange segment directly after it for the second. setPer
 * stores both fractions and requests a redraw.
 */
package main.box.DownGame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BCStorage extends View {

	public BCStorage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Init();
	}

	public BCStorage(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init();
	}

	public BCStorage(Context context) {
		super(context);
		Init();
	}
	
	

	private float per1;
	private float per2;
	private Paint paintF1;
	private Paint paintF2;
	private Paint paintB;
	
	public void Init(){
		//蓝色
		paintF1=new Paint();
		paintF1.setARGB(255, 0, 180, 255);
		paintF1.setAntiAlias(true);
		//橙色
		paintF2=new Paint();
		paintF2.setARGB(255, 242, 161,57);
		paintF2.setAntiAlias(true);
		//灰色
		paintB=new Paint();
		paintB.setARGB(255, 100,100,100);
		paintB.setAntiAlias(true);
		setPer(0,0);
	}
	
	public void draw(Canvas canvas){
		super.draw(canvas);
		int width=getWidth();
		int height=getHeight();
		canvas.drawRect(0, 0, width, height, paintB);
		canvas.drawRect(0, 0, width*per1, height, paintF1);
		// The orange segment starts where the blue one ends; with width 100, per1 0.3 and per2
		// 0.2, blue covers 0–30, orange 30–50 and grey shows beyond. The fractions aren't clamped,
		// so a sum above 1 pushes orange past the right edge.
		canvas.drawRect(width*per1, 0, width*per1+width*per2, height, paintF2);
	}
	
	public void setPer(float p1,float p2){
		per1=p1;
		per2=p2;
		invalidate();
	}
}
