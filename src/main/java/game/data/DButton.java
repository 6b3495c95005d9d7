package game.data;

import main.rbrs.OWRFile;

/** Normal and pressed images of a button, under Graphics/Button/. */
public class DButton {
	public DFileName image01;
	public DFileName image02;

	public DButton(OWRFile game) {
		// The leading int is skipped unread; the two file names follow it.
		game.read_int32();
		image01 = new DFileName(game);
		image02 = new DFileName(game);
	}
}
