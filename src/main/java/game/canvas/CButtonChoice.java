/*
 * Turns a list of button placements into on-screen buttons and waits for the player to tap one.
 * SetuptChoice builds the buttons and sets waiting. Update is then called repeatedly until a tap
 * records the button's index in choiceIndex and closes the choice. When XGameValue.IsButtonTwice
 * is set, a button must be tapped twice in a row to be chosen.
 */
package game.canvas;

import android.graphics.Bitmap;

import es7xa.rt.XBitmap;
import es7xa.rt.XButton;
import es7xa.rt.XInput;

import game.data.DButton;
import game.data.DButtonIndex;

import main.rbrs.OBitmap;
import main.rbrs.XGameValue;

public class CButtonChoice extends CChoiceBase {
 

	public CButtonChoice() {
		super();
	}

	@Override
	public void SetuptChoice(DButtonIndex[] data) {
		
		if(data==null||data.length<=0)return;
		int index = 0;
		for (DButtonIndex buIndex : data) {
				// Entries whose button definition is null are skipped without using up an index,
				// so the indexes stay consecutive.
				DButton btdata=XGameValue.data.System.Buttons[buIndex.index];
				if(btdata==null)continue;
				Bitmap btBitmap01=OBitmap.LoadBitamp("Graphics/Button/"+btdata.image01);
				Bitmap btBitmap02=OBitmap.LoadBitamp("Graphics/Button/"+btdata.image02);
				// A missing normal image becomes a blank 20x20 bitmap, and a missing second image
				// reuses the first.
				if(btBitmap01==null){
					btBitmap01=XBitmap.CBitmap(20, 20);
				}
				if(btBitmap02==null){
					btBitmap02=btBitmap01;
				}

				XButton tmpButton=new XButton(btBitmap01, btBitmap02, "", null, false,true, XGameValue.data.System.textType, XGameValue.data.System.teShadowColor);
				tmpButton.index=index;
				tmpButton.setX(buIndex.x);
				tmpButton.setY(buIndex.y);
				// Later buttons draw above earlier ones; for example, index 2 gets z 5530.
				tmpButton.setZ(5510+index*10 );
				tmpButton.setVisible(true);
				tmpButton.setOpactiy(1.0f);
				// Inserting at the front makes Update visit the buttons in reverse setup order.
				usedLits.add(0,tmpButton);
				index++;
		}
		waiting=true;
	}

	@Override
	public void Update() {
		if(!waiting)return;
		for (XButton xButton : usedLits) {
			if(xButton!=null){
				xButton.update();
				
				// A long press on a visible button sets a flag, so the click that ends that press
				// is ignored.
				if(xButton.back.IsSelectWithOpactiy()&&XInput.OnTouchLong){
					isTouchLongComein=true;
				}
				if(xButton.isClick()){
					
					if(isTouchLongComein){
						isTouchLongComein=false;
						break;
					}
					
					// The first tap only marks this button and unmarks all others; a second tap on
					// the same button selects it.
					if(XGameValue.IsButtonTwice){
									if(!xButton.isMoved){
										xButton.isMoved=true;
										for (XButton xButton2 : usedLits) {
											if(xButton2!=xButton){
												xButton2.isMoved=false;
											}
										}
									}else{
										//choice
										XGameValue.data.System.SEClick.Play();
										this.choiceIndex=xButton.index;
										// CloseChoice clears usedLits while it is being iterated,
										// so the loop must be left at once.
										this.CloseChoice();
										return;
									}
					}else{
								//choice
								XGameValue.data.System.SEClick.Play();
								this.choiceIndex=xButton.index;
								this.CloseChoice();
								return;
					}
				}
			}
		}
	}

 
	
}
