package game.data;

import main.rbrs.OWRFile;

/** The in-game menu (XSMenu): background under Graphics/UI/ and its buttons. */
public class DGameMenu {
	public DFileName backImage;
	public DButtonIndex[] buttons;

	public DGameMenu(OWRFile game) {
		game.read_int32();
		backImage = new DFileName(game);
		// The button count comes from the file, and each entry is read as a DButtonIndex record.
		buttons = new DButtonIndex[game.read_int32()];
		for (int i = 0; i < buttons.length; i++) {
			buttons[i] = new DButtonIndex(game);
		}
	}
}
