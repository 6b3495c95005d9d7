package game.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import main.rbrs.OWRFile;

/**
 * Writes Game.bin records in the field order the readers in game.data read them. It keeps every
 * character written in a string, so the sample font can cover them.
 */
public class GameBinWriter {
	public final List<Byte> out = new ArrayList<Byte>();
	public final Set<Character> chars = new TreeSet<Character>();

	public GameBinWriter i(int... values) {
		for (int v : values)
			OWRFile.writeInt(v, out);
		return this;
	}

	public GameBinWriter b(boolean... values) {
		for (boolean v : values)
			OWRFile.writeInt(v ? 1 : 0, out);
		return this;
	}

	public GameBinWriter s(String... values) {
		for (String v : values) {
			// Records each character so the sample font can cover it.
			for (char c : v.toCharArray())
				chars.add(c);
			OWRFile.writeString(v, out);
		}
		return this;
	}

	public GameBinWriter ms(String tag) {
		// The tag is written as raw bytes with no length prefix.
		for (byte c : tag.getBytes())
			out.add(c);
		return this;
	}

	/** DFileName */
	public GameBinWriter file(String name) {
		// The leading 0 is the int that DFileName skips.
		return i(0).s(name);
	}

	/** DButtonIndex */
	public GameBinWriter button(int index, int x, int y) {
		return i(0, index, x, y);
	}

	/** DViewport */
	public GameBinWriter viewport(int x, int y, int w, int h) {
		return i(0, x, y, w, h);
	}

	/** DMusicItem */
	public GameBinWriter music(String file, int volume) {
		// One 0 for the int DMusicItem skips, then the nested DFileName adds its own.
		return i(0).file(file).i(volume);
	}

	/** DHeader */
	public GameBinWriter header(int version, String guid, int projectVersion, int width, int height) {
		// Order matches DHeader: tag, version, guid, project version, width, height.
		return ms("ORGGAM").i(version).s(guid).i(projectVersion, width, height);
	}

	/** A list of events, each behind its length prefix (DStory, DCustomUIData, DFloatButtonData). */
	public GameBinWriter events(String[]... events) {
		i(events.length);
		for (String[] e : events) {
			// 0 fills the skipped datalen prefix; the argument count is the array length minus
			// code and indent.
			i(0, Integer.parseInt(e[0]), Integer.parseInt(e[1]), e.length - 2);
			for (int k = 2; k < e.length; k++)
				s(e[k]);
		}
		return this;
	}

	/** An event: code, indent, then its arguments. */
	public static String[] ev(int code, int indent, String... argv) {
		// Example: ev(100, 0, "a") gives {"100", "0", "a"}.
		String[] e = new String[argv.length + 2];
		e[0] = String.valueOf(code);
		e[1] = String.valueOf(indent);
		System.arraycopy(argv, 0, e, 2, argv.length);
		return e;
	}

	/** DStory, behind DMain's per-story int */
	public GameBinWriter story(int id, String name, String[]... events) {
		// The leading 0 fills the per-story int of DMain, then come the id and the name.
		return i(0, id).s(name).events(events);
	}

	public byte[] bytes() {
		byte[] b = new byte[out.size()];
		for (int k = 0; k < b.length; k++)
			b[k] = out.get(k);
		return b;
	}
}
