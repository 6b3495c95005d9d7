/*
 * Reads the settings screen layout in one fixed pass. It reads a skipped int32 and three file
 * names, then a show flag plus a position for BGM, SE and voice. Next come a flag plus two buttons
 * for the auto and full-screen modes, and it ends with the close and title buttons.
 */
package game.data;

import main.rbrs.OWRFile;

/** Settings screen layout. */
public class DSetting {
	public DFileName BackImage;
	public DFileName BarNone;
	public DFileName BarMove;
	public boolean ShowBGM;
	public int BGMX;
	public int BGMY;
	public boolean ShowSE;
	public int SEX;
	public int SEY;
	public boolean ShowVoice;
	public int VoiceX;
	public int VoiceY;
	public boolean ShowAuto;
	public DButtonIndex AutoOn;
	public DButtonIndex AutoOFF;
	public boolean ShowFull;
	public DButtonIndex FullButton;
	public DButtonIndex WinButton;
	public DButtonIndex CloseButton;
	public DButtonIndex TitleButton;

	public DSetting(OWRFile game) {
		game.read_int32();
		BackImage = new DFileName(game);
		BarNone = new DFileName(game);
		BarMove = new DFileName(game);
		ShowBGM = game.read_bool();
		BGMX = game.read_int32();
		BGMY = game.read_int32();
		ShowSE = game.read_bool();
		SEX = game.read_int32();
		SEY = game.read_int32();
		ShowVoice = game.read_bool();
		VoiceX = game.read_int32();
		VoiceY = game.read_int32();
		ShowAuto = game.read_bool();
		// Both auto buttons are read whatever ShowAuto holds, keeping later fields aligned.
		AutoOn = new DButtonIndex(game);
		AutoOFF = new DButtonIndex(game);
		ShowFull = game.read_bool();
		FullButton = new DButtonIndex(game);
		WinButton = new DButtonIndex(game);
		CloseButton = new DButtonIndex(game);
		TitleButton = new DButtonIndex(game);
	}
}
