package game.data;

import es7xa.rt.XVal;

import main.rbrs.OWRFile;
import main.rbrs.XGameValue;

/**
 * Header of Game.bin: tag, data version, project guid and version, game size. The data version
 * decides which later fields exist, so it is set before DSystem is read.
 */
public class DHeader {
	public String Magic;
	public String ProjectGuid;
	public int ProjectVersion;

	public DHeader(OWRFile game) {
		Magic = game.readMs();
		// Stored globally first, so later readers can test which fields exist.
		XGameValue.DataVersion = game.read_int32();
		ProjectGuid = game.read_string();
		ProjectVersion = game.read_int32();
		// The game size goes straight into the global screen size used for layout.
		XVal.GWidth = game.read_int32();
		XVal.GHeight = game.read_int32();
	}
}
