/*
 * Reads the save/load screen layout in one fixed pass. It reads a skipped int32, the background,
 * slot count and grid spacing, then thumbnail, date and map-name placement, and finally the
 * viewport and two buttons.
 */
package game.data;

import main.rbrs.OWRFile;

/** Save / load screen layout. */
public class DSaveData {
	public DFileName backImage;
	public int max;
	public int column;
	public int spanRow;
	public int spanCol;
	public boolean showMinPic;
	public int picX;
	public int picY;
	public int zoom;
	public boolean showDate;
	public int dateX;
	public int dateY;
	public boolean showMapName;
	public int nameX;
	public int nameY;
	public DViewport viewport;
	public DButtonIndex backButton;
	public DButtonIndex closeButton;

	public DSaveData(OWRFile game) {
		game.read_int32();
		backImage = new DFileName(game);
		max = game.read_int32();
		column = game.read_int32();
		spanRow = game.read_int32();
		spanCol = game.read_int32();
		// Each show flag is followed by its coordinates. These are read even when the flag is
		// false, so the stream stays aligned.
		showMinPic = game.read_bool();
		picX = game.read_int32();
		picY = game.read_int32();
		zoom = game.read_int32();
		showDate = game.read_bool();
		dateX = game.read_int32();
		dateY = game.read_int32();
		showMapName = game.read_bool();
		nameX = game.read_int32();
		nameY = game.read_int32();
		viewport = new DViewport(game);
		backButton = new DButtonIndex(game);
		closeButton = new DButtonIndex(game);
	}
}
