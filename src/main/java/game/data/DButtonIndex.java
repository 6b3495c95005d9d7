package game.data;

import main.rbrs.OWRFile;

/** A button of System.Buttons placed at x, y. */
public class DButtonIndex {
	public int index;
	public int x;
	public int y;

	public DButtonIndex(int index, int x, int y) {
		this.index = index;
		this.x = x;
		this.y = y;
	}

	public DButtonIndex(OWRFile game) {
		game.read_int32();
		// index selects an entry of System.Buttons; no range check is done here.
		index = game.read_int32();
		x = game.read_int32();
		y = game.read_int32();
	}
}
