/*
 * Draws a flat progress button. The background is filled orange, and then status chooses what goes
 * on top: an orange face for 0 and 2, or for 1 a grey track with an orange bar whose width follows
 * setValue. Any other status shows only the background. draw never calls super.draw, so only these
 * shapes appear, inset by a one-dip border computed in init.
 */
package main.box.DownGame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.orange.org_player_new_alone123.MainActive;

import main.rbrs.OColor;

public class BCBackProgressView  extends ImageButton  {
	public BCBackProgressView(Context context) {
		super(context);
		init();
	}

	public BCBackProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public BCBackProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	};
	
	public void draw(Canvas canvas) {
		paintBorder.setAntiAlias(true); 
		paintBorder.setColor (new OColor(142,142,142).GetColor ()); 
		
		//背景
		paint.setColor (new OColor(255, 97, 3).GetColor ());
		canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), 0, 0, paint);
		if(status==0){
			//正常状态
			paint.setColor (new OColor(255, 97, 3).GetColor ());
			canvas.drawRoundRect(new RectF(border, border, getWidth()-border, getHeight()-border), 5, 5, paint);
		}else if(status==1){
			//下载状态
			paint.setColor (new OColor(201, 201, 201).GetColor ());
			canvas.drawRoundRect(new RectF(border, border, getWidth()-border, getHeight()-border), 5, 5, paint);
			paint.setColor (new OColor(255, 97, 3).GetColor ());
			// The bar's right edge is getWidth()*present, with no border inset; for example, width
			// 200 and present 0.5 end the bar at 100.
			canvas.drawRoundRect(new RectF(border, border, getWidth()*present, getHeight()-border), 5, 5, paint);
		}else if(status==2){
			//正在解压
			paint.setColor (new OColor(255, 97, 3).GetColor ());
			canvas.drawRoundRect(new RectF(border, border, getWidth()-border, getHeight()-border), 5, 5, paint);
		}
	}
	
	public void init(){
		border=MainActive.dipTopx(1);
		paint=new Paint();
		paintBorder=new Paint();
		
	}
	
    private float border;    //边框
    private float present=0;
    /**
     * Chooses the drawing: 0 normal, 1 downloading with bar, 2 unpacking. Assigning it does not
     * invalidate the view, so a redraw needs invalidate or setValue.
     */
    public int status;
    private Paint paint;
    private Paint paintBorder;
  
  
    @SuppressWarnings("unused")  
 
    //设置进度
    public void setValue(int a){
    	// Values 0 to 100 map to a fraction, e.g. 45 becomes 0.45; anything outside that range,
    	// such as -1 or 150, shows a full bar.
    	if(a>=0&&a<=100){
	    	float b=(float) ((a*1.0/100)*1.0);
	    	present=b;
    	}else {
    		present=1.0f;
    	}
    	invalidate();
    }
}
