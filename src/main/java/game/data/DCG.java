/*
 * Reads the CG gallery screen settings in a fixed stream order: a discarded int32, layout, message
 * position and zoom fields, a placeholder picture, a counted list of entries, then a viewport and
 * the back and close buttons.
 */
package game.data;

import main.rbrs.OWRFile;

public class DCG {
	public DFileName backimage;
	public int column;
	public int spanRow;
	public int spanCol;
	public boolean showMessage;
	public int megX;
	public int megY;
	public int zoom;
	public int cgX;
	public int cgY;
	public DFileName noPic;
	public class DCGItem
	{
		public String name;
		public DFileName cgPath;
		public String message;
		public DCGItem(OWRFile game)
		{
			game.read_int32();
			name = game.read_string();
			cgPath = new DFileName(game);
			message = game.read_string();
		}
	}
	public DCGItem[] cgList;
	public DViewport viewport;
	public DButtonIndex backButton;
	public DButtonIndex closeButton;
	public DCG(OWRFile game)
	{
		game.read_int32();
		backimage = new DFileName(game);
		column = game.read_int32();
		spanRow = game.read_int32();
		spanCol = game.read_int32();
		showMessage = game.read_bool();
		megX = game.read_int32();
		megY = game.read_int32();
		zoom = game.read_int32();
		cgX = game.read_int32();
		cgY = game.read_int32();
		noPic = new DFileName(game);
		// Entries are read back to back, so each DCGItem must consume exactly its own bytes for
		// the viewport read to start in the right place.
		int len = game.read_int32();
		cgList = new DCG.DCGItem[len];
		for(int i = 0;i<len;i++)
		{
			cgList[i] = new DCGItem(game);
		}
		viewport = new DViewport(game);
		backButton = new DButtonIndex(game);
		closeButton = new DButtonIndex(game);
	}
}
