package game.data;

/** One action of a moving picture: the part index in the .oaf and its play type. */
public class DMAction {
	public int index;
	public int type;

	/**
	 * Plain holder; index and type are stored as given, unchecked.
	 */
	public DMAction(int index, int type) {
		this.index = index;
		this.type = type;
	}
}
