/*
 * Reads the title screen data in order: a skipped int32, the title image, the logo flag and logo
 * image, the music, then a counted button list.
 */
package game.data;

import main.rbrs.OWRFile;

/** Title screen: background, logo, music and up to six buttons. */
public class DTitle {
	public DFileName titleImage;
	public boolean showLogo;
	public DFileName logoImage;
	public DMusicItem bgm;
	public DButtonIndex[] buttons;

	public DTitle(OWRFile game) {
		game.read_int32();
		titleImage = new DFileName(game);
		showLogo = game.read_bool();
		logoImage = new DFileName(game);
		// DMusicItem reads its own skipped int32, file name and volume.
		bgm = new DMusicItem(game);
		buttons = new DButtonIndex[game.read_int32()];
		for (int i = 0; i < buttons.length; i++) {
			buttons[i] = new DButtonIndex(game);
		}
	}
}
