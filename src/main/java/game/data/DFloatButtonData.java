/*
 * Holds a floating button's events, position, name and elements. The no-argument constructor keeps
 * the defaults; the stream constructor reads counted events, x, y, name, then counted elements.
 */
package game.data;

import java.util.ArrayList;
import java.util.List;

import main.rbrs.OWRFile;

public class DFloatButtonData {
	public List<DFloatButtonElementData> elementList = new ArrayList<DFloatButtonElementData>();
	public int x = 0;
	public int y = 0;
	public String name = "";
	public DEvent[] eventList;

	public DFloatButtonData() {
	}

	public DFloatButtonData(OWRFile game) {
		int eventListCount = game.read_int32();
		eventList = new DEvent[eventListCount];
		for(int i =0;i<eventListCount;i++){
			// The per-event length is read only to move past it; DEvent reads the body.
			int dataLength = game.read_int32();
			DEvent e = new DEvent(game);
			eventList[i] = e;
		}
		x = game.read_int32();
		y = game.read_int32();
		name = game.read_string();
		int elementListCount = game.read_int32();
		for(int i =0;i<elementListCount;i++){
			DFloatButtonElementData e = new DFloatButtonElementData(game);
			elementList.add(e);
		}
	}
}
