package game.data;

import main.rbrs.OWRFile;
import main.rbrs.XGameValue;

/**
 * One interpreter command: code, nesting depth and arguments; Argv is never null and Argc is its
 * length.
 */
public class DEvent {
	public int Code;
	public int Indent;
	public int Argc;
	public String[] Argv;

	/**
	 * Nothing here checks that argc matches argv.length; callers keep them equal.
	 */
	public DEvent(int code, int indent, int argc, String[] argv) {
		Code = code;
		Indent = indent;
		Argc = argc;
		Argv = argv;
	}

	public DEvent(OWRFile game) {
		Code = game.read_int32();
		Indent = game.read_int32();
		Argc = game.read_int32();
		Argv = new String[Argc];
		for (int i = 0; i < Argc; i++) {
			Argv[i] = game.read_string();
		}
		// 文本事件计入热区统计
		if (Code == 100 && Argc > 2 && XGameValue.hotPath != null) {
			// Only code 100 with at least three arguments gets here, so Argv[2] exists; this is
			// skipped when there is no hot path.
			XGameValue.hotPath.addHot(Argv[2]);
		}
	}
}
