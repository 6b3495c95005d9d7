// Engine stand-in: one animated part of a moving picture: (first cell, type, frames per cell when
// a cell gives none). Type 2 plays only while its speaker talks.
package ex7xa.game.data;

import java.util.ArrayList;
import java.util.List;

public class Dparts {
	public int type;
	public List<DCell> actions = new ArrayList<DCell>();
	public boolean gifPlay = true;
	int cell, count;

	public Dparts(int first, int type, int delay) {
		this.cell = first;
		this.type = type;
	}
}
