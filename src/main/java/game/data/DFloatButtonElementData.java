package game.data;

import es7xa.rt.XColor;

import main.rbrs.OWRFile;

/** One element of a float button: 0 image, 1 text from a string, 2 number from a variable. */
public class DFloatButtonElementData {
	public int type;
	public int x;
	public int y;
	public String image;
	public boolean isUserString;
	public int indexOfStr;
	public int stringIndex;
	public int varIndex;
	public XColor fontColor;

	public DFloatButtonElementData(OWRFile game) {
		// Unlike most records, no leading int is skipped; fields start at type.
		type = game.read_int32();
		x = game.read_int32();
		y = game.read_int32();
		image = game.read_string();
		isUserString = game.read_bool();
		// Both string indexes are read in this fixed order; swapping them shifts every later
		// field.
		indexOfStr = game.read_int32();
		stringIndex = game.read_int32();
		varIndex = game.read_int32();
		fontColor = new XColor(game.read_string());
	}
}
