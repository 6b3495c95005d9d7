/*
 * Holds a text and a color and reports the current pair to one listener whenever either is set;
 * text starts empty and color yellow.
 */
package game.update;

import android.graphics.Color;

public class MyDownLoadTextTip {
	private CharSequence mText="";
	private int color =Color.YELLOW;
	public interface onTextChangeListener{
		void onTextChange(String laString, int color);
	}
	private onTextChangeListener Listener;
	//设置文字变化的监听
	public void SetonTextChangeListener(onTextChangeListener Listener){
		this.Listener=Listener;
	}
	
	public CharSequence getText() {
		return mText;
	}

	/**
	 * Reports the stored color, so only setTextColor changes it.
	 */
	public final void setText(CharSequence text) {
		mText=text;
		System.out.println("setText"+mText.toString());
		if(Listener !=null){
			Listener.onTextChange(mText.toString(), color);
		}
	}
	public void setTextColor(int color){
		this.color=color;
		if (Listener != null) {
			Listener.onTextChange(mText.toString(), color);
		}
	}

}
