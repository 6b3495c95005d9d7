/*
 * Reads the BGM gallery screen settings from a game data stream: a discarded leading int32, layout
 * and position fields, a placeholder name and picture, a counted list of entries, then a viewport
 * and two buttons. Fields are read strictly in stream order, so moving any read shifts every later
 * value.
 */
package game.data;

import main.rbrs.OWRFile;

public class DBGM { 
	public DFileName backImage;
	public int column;
	public int spanRow;
	public int spanCol;
	public boolean showPic;
	public boolean showMsg;
	public int px;
	public int py;
	public int mx;
	public int my;
	public int nx;
	public int ny;
	public String noName;
	public DFileName noPic;
	public class DBGMItem
	{
		public String name;
		public DFileName bgmPath;
		public DFileName picPath;
		public String message;
		public DBGMItem(OWRFile game)
		{
			// Each entry begins with an int32 that is read and thrown away before the name.
			game.read_int32();
			name = game.read_string();
			bgmPath = new DFileName(game);
			picPath = new DFileName(game);
			message = game.read_string();
		}
	}
	public DBGMItem[] bgmList;
	public DViewport viewport;
	public DButtonIndex selectButton;
	public DButtonIndex closeButton;
	public DBGM(OWRFile game)
	{
		game.read_int32();
		backImage = new DFileName(game);
		column = game.read_int32();
		spanRow = game.read_int32();
		spanCol = game.read_int32();
		showPic = game.read_bool();
		showMsg = game.read_bool();
		px = game.read_int32();
		py = game.read_int32();
		mx = game.read_int32();
		my = game.read_int32();
		nx = game.read_int32();
		ny = game.read_int32();
		noName = game.read_string();
		noPic = new DFileName(game);
		// The entry count comes before the list; a count of zero gives an empty array and the
		// viewport is read next.
		int len = game.read_int32();
		bgmList = new DBGM.DBGMItem[len];
		for(int i = 0;i<len;i++)
		{
			bgmList[i] = new DBGMItem(game);
		}
		viewport = new DViewport(game);
		selectButton = new DButtonIndex(game);
		closeButton = new DButtonIndex(game);
	}
}
