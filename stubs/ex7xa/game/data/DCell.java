// Engine stand-in: one frame of an animated part: its bitmap (or, in save-memory mode, the byte
// range of its image in the picture file) and how many frames it shows.
package ex7xa.game.data;

import android.graphics.Bitmap;

public class DCell {
	public int startPos, endPos;
	final int index, times;
	final Bitmap bitmap;

	public DCell(int index, Bitmap bitmap, int times) {
		this.index = index;
		this.bitmap = bitmap;
		this.times = Math.max(1, times);
	}
}
