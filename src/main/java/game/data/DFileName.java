package game.data;

import main.rbrs.OWRFile;

/** A file name without its folder; paths are built by concatenating it. */
public class DFileName {
	/**
	 * The reader always overwrites this; until then the name counts as nil.
	 */
	public String name = "";

	public DFileName(OWRFile game) {
		game.read_int32();
		name = game.read_string();
	}

	/**
	 * Null and empty both mean no file, so callers skip loading.
	 */
	public boolean IsNil() {
		return name == null || name.length() == 0;
	}

	@Override
	public String toString() {
		// Returns the bare name, so "folder/" + this gives the full path.
		return name;
	}
}
