/*
 * Holds an optional UpdateEvent listener; show goes through daitiHan, which calls the listener
 * with 0 whatever type was passed, and nothing happens while no listener is set.
 */
package main.box.DownGame;

import android.content.Context;

public class AUpdateGameFlowersTips {
	public interface UpdateEvent {
		void onUpdateEvent(int type);
	}

	private Context mContext;
	private UpdateEvent updateEvent;
	private int gameFlowersConu=-1;
	public AUpdateGameFlowersTips(Context context,UpdateEvent updateEvent){
		this.mContext=context;
		// A null listener is skipped, so neither the constructor nor the setter clears one already
		// stored.
		if(updateEvent!=null){
			this.updateEvent=updateEvent;
		}
	
	}
	
	public void SetOnUpdateEvent(UpdateEvent updateEvent){
		if(updateEvent!=null){
			this.updateEvent=updateEvent;
		}
		
	}


	private void daitiHan(final int type) {
		if (updateEvent != null) {
			updateEvent.onUpdateEvent(0);
		}
		
	}

	// 带回调的show
	public void show(final int type) {
		daitiHan(0);
	}
}
