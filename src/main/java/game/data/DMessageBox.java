/*
 * Reads the message box settings: a discarded int32, the face style and choice button index, then
 * the talk window and the name window. Each window also starts with a discarded int32, and the
 * talk window carries its own counted button list.
 */
package game.data;

import main.rbrs.OWRFile;
import main.rbrs.XGameValue;

public class DMessageBox { 

	public class TalkWin
	{
		public int backX;
		public int backY;
		public DFileName backImage;
		public DFileName FaceBorderImage;
		public int FaceBorderX;
		public int FaceBorderY;
		public int textX;
		public int textWidth;
		public int textY;
		public int textHeight;
		public DButtonIndex[] buttons;
		public TalkWin(OWRFile game)
		{
			game.read_int32();
			backX = game.read_int32();
			backY = game.read_int32();
			backImage = new DFileName(game);
			FaceBorderImage = new DFileName(game);
			FaceBorderX = game.read_int32();
			FaceBorderY = game.read_int32();
			textX = game.read_int32();
			// A negative text x is clamped to 0 unless bitmap fonts are in use, in which case the
			// negative offset is kept.
			if (textX < 0 && !XGameValue.IsUserBitmapFont)
			{
				textX = 0;
			}
			textWidth = game.read_int32();
			textY = game.read_int32();
			textHeight = game.read_int32();
			int len = game.read_int32();
			buttons = new DButtonIndex[len];
			for(int i = 0; i<len ;i++)
			{
				buttons[i] = new DButtonIndex(game);
			}
		}
	}

	public class NameWin
	{
		public int backX;
		public int backY;
		public DFileName backImage;
		public boolean isCenter;
		public int textX;
		public int textY;
		public NameWin(OWRFile game)
		{
			game.read_int32();
			backX = game.read_int32();
			backY = game.read_int32();
			backImage = new DFileName(game);
			isCenter = game.read_bool();
			textX = game.read_int32();
			textY = game.read_int32();
		}
	}
	public int FaceStyle;
	public int ChoiceButtonIndex;
	public boolean FaceInMessageBox()
	{
		// Face style 1 means the face is drawn inside the message box; any other value gives
		// false.
		return FaceStyle == 1;
	}
	public TalkWin Talk;
	public NameWin Name;
	public DMessageBox(OWRFile game)
	{
		game.read_int32();
		FaceStyle = game.read_int32();
		ChoiceButtonIndex = game.read_int32();
		Talk = new TalkWin(game);
		Name = new NameWin(game);
		
	}
}
