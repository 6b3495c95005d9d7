// Engine stand-in: the animation of a moving picture: its parts, and where its images lie in the
// picture file. Each frame every playing part steps through its cells and loops; parts are drawn
// at the picture's top-left over the background. startNamePlay / stopPlay start and stop the
// type-2 parts when the named speaker starts and stops talking (stopPlay after the given frames).
package ex7xa.game.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class DMovePicData {
	public String path = "", moveName = "";
	public List<Dparts> parts = new ArrayList<Dparts>();
	public int startPos, endPos;
	public List<?> tagData;
	public byte[] bitmapSrc;
	private int stopIn;

	public void startNamePlay(String name) {
		if (name == null || name.length() == 0 || !name.equals(moveName))
			return;
		stopIn = 0;
		for (Dparts p : parts)
			if (p.type == 2)
				p.gifPlay = true;
	}

	public void stopPlay(String name, int delay) {
		if (name != null && name.equals(moveName))
			stopIn = Math.max(1, delay);
	}

	/** One frame of animation; true when a cell changed. */
	public boolean step() {
		boolean changed = false;
		if (stopIn > 0 && --stopIn == 0)
			for (Dparts p : parts)
				if (p.type == 2) {
					p.gifPlay = false;
					changed |= p.cell != 0;
					p.cell = p.count = 0;
				}
		for (Dparts p : parts) {
			if (!p.gifPlay || p.actions.isEmpty())
				continue;
			if (++p.count >= p.actions.get(p.cell % p.actions.size()).times) {
				p.count = 0;
				p.cell = (p.cell + 1) % p.actions.size();
				changed = true;
			}
		}
		return changed;
	}

	/** Draws the background and the current cell of every part into the picture's bitmap. */
	public void compose(Bitmap target, Bitmap background, byte[] src) {
		target.eraseColor(Color.TRANSPARENT);
		Canvas c = new Canvas(target);
		if (background != null && !background.isRecycled())
			c.drawBitmap(background, 0, 0, null);
		for (Dparts p : parts) {
			if (p.actions.isEmpty())
				continue;
			DCell cell = p.actions.get(p.cell % p.actions.size());
			Bitmap b = cell.bitmap;
			if (b == null && src != null && cell.endPos > cell.startPos)
				b = BitmapFactory.decodeByteArray(src, cell.startPos, cell.endPos - cell.startPos);
			if (b != null && !b.isRecycled())
				c.drawBitmap(b, 0, 0, null);
		}
	}
}
