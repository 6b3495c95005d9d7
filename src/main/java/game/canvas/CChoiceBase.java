/*
 * Holds the state a choice menu shares: its buttons, whether it is still waiting, and the chosen
 * index. Subclasses fill usedLits in SetuptChoice. The default Update polls the buttons and closes
 * on the first valid click.
 */
package game.canvas;

import es7xa.rt.XButton;
import es7xa.rt.XInput;
import es7xa.rt.XViewport;

import game.data.DButtonIndex;

import java.util.ArrayList;
import java.util.List;

import main.rbrs.XGameValue;

public abstract class CChoiceBase {

	/**
	 * button life
	 */
	public boolean isLifeLine;
	
	//for button
	public boolean isTouchLongComein=false;
	public List<XButton> usedLits=new ArrayList<XButton>();
	
	public boolean waiting=false;
	/**
	 * Stays -1 until a button is chosen, and is then that button's index.
	 */
	public int choiceIndex=-1;
	
	
	public CChoiceBase() {
		super();
	}

	public void CloseChoice(){
		waiting=false;
		this.Dispose();
		
	}
	/**
	 * Frees every button and empties the list, so a disposed choice holds no buttons.
	 */
	public void Dispose() {
		for (XButton xButton : usedLits) {
			xButton.dispose();
		}
		
		usedLits.clear();
	}
	
	public  boolean IsFinish(){
		
		return !waiting;
	}
	
	public void SetuptChoice(DButtonIndex[] data) {
	}
	
	
	public void SetuptChoice(String[] data, int startx, int starty,
			XViewport viewport) {
		
	}
	
	
	public void Update() {
		if(!waiting)return;
		for (XButton xButton : usedLits) {
			if(xButton!=null){
				xButton.update();
				
				if(xButton.back.IsSelectWithOpactiy()&&XInput.OnTouchLong){
					isTouchLongComein=true;
				}
				if(xButton.isClick()){
					
					// This click ends a long press, so the flag is reset and the rest of the list
					// is skipped for this frame.
					if(isTouchLongComein){
						isTouchLongComein=false;
						break;
					}
 
						//choice
						XGameValue.data.System.SEClick.Play();
						this.choiceIndex=xButton.index;
						this.CloseChoice();
						// Returns at once because CloseChoice has cleared the list being iterated.
						return;
		 
				}
			}
		}
	}

}
