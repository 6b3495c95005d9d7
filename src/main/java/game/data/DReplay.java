/*
 * Reads the backlog layout in order: a skipped int32, then the background file, the viewport and
 * the close button.
 */
package game.data;

import main.rbrs.OWRFile;

/** Backlog screen layout. */
public class DReplay {
	public DFileName backImage;
	public DViewport viewport;
	public DButtonIndex closeButton;

	public DReplay(OWRFile game) {
		game.read_int32();
		backImage = new DFileName(game);
		viewport = new DViewport(game);
		closeButton = new DButtonIndex(game);
	}
}
