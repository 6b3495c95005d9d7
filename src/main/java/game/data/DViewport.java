/*
 * Reads a rectangle: a skipped int32, then x, y, width and height.
 */
package game.data;

import main.rbrs.OWRFile;

public class DViewport {
	public int x;
	public int y;
	public int width;
	public int height;

	public DViewport(OWRFile game) {
		game.read_int32();
		x = game.read_int32();
		y = game.read_int32();
		width = game.read_int32();
		height = game.read_int32();
	}
}
