/*
 * Reads a custom UI definition: a discarded int32, counted lists of load events and after events,
 * counted controls, a show effect value and two exit flags.
 */
package game.data;

import main.rbrs.OWRFile;

public class DCustomUIData {
	public DEvent[] loadEvent;
	public DEvent[] afterEvent;
	public DCustomUiItem[] controls;
	public int showEffect;
	public boolean isMouseExit;
	public boolean isKeyExit;
	public DCustomUIData(OWRFile game) {
		game.read_int32();
		loadEvent = new DEvent[game.read_int32()];
		for (int i = 0; i < loadEvent.length; i++) {
			// Each event is preceded by a length int32 that is read and ignored; DEvent then reads
			// the event body.
			game.read_int32();//datalen
			loadEvent[i] = new DEvent(game);
		}
		afterEvent = new DEvent[game.read_int32()];
		for (int i = 0; i < afterEvent.length; i++) {
			game.read_int32();//datalen
			afterEvent[i] = new DEvent(game);
		}
		controls = new DCustomUiItem[game.read_int32()];
		for (int i = 0; i < controls.length; i++) {
			controls[i] = new DCustomUiItem(game);
		}		
		showEffect = game.read_int32();
		isMouseExit = game.read_bool();
		isKeyExit = game.read_bool();
	}
}
