/*
 * Reads one custom UI control from the game data stream in a fixed field order. The control's
 * events come last, as a counted list. Each event sits behind a length int that is skipped.
 */
package game.data;

import es7xa.rt.XColor;

import main.rbrs.OWRFile;

/**
 * One control of a custom UI: 0 button, 1 text from a string, 2 number from a variable, 3 image,
 * 4 bar.
 */
public class DCustomUiItem {
	public int type;
	public boolean isUserVar;
	public int x;
	public int y;
	public boolean isUserIndex;
	public int index;
	public int maxIndex;
	public boolean isUserString;
	public int stringIndex;
	public String image1;
	public String image2;
	public XColor color;
	public DEvent[] events;

	public DCustomUiItem(OWRFile game) {
		// Skips a leading int32. Every later read must match the writer's order exactly, or all
		// following fields shift.
		game.read_int32();
		type = game.read_int32();
		isUserVar = game.read_bool();
		x = game.read_int32();
		y = game.read_int32();
		isUserIndex = game.read_bool();
		index = game.read_int32();
		maxIndex = game.read_int32();
		isUserString = game.read_bool();
		stringIndex = game.read_int32();
		image1 = game.read_string();
		image2 = game.read_string();
		color = new XColor(game.read_string());
		// A count of zero gives an empty array, never null.
		events = new DEvent[game.read_int32()];
		for (int i = 0; i < events.length; i++) {
			game.read_int32();// datalen
			events[i] = new DEvent(game);
		}
	}
}
