package game.data;

import main.rbrs.XGameValue;

/** Runtime state of a game: variables, strings, backlog, unlocks, music and play settings. */
public class DGameSystem {
	public DGameVariables vars = new DGameVariables();
	public DGameVariables varsEx = new DGameVariables();
	public DGameString string = new DGameString();
	public DSaveFile.SaveReplay replay = new DSaveFile.SaveReplay();
	public DSaveFile.SaveOther other = new DSaveFile.SaveOther();
	// 当前的BGM、BGS
	public String BgmP = "";
	public String BgsP = "";
	// 音量 0..100
	public int BgmV = 100;
	public int BgsV = 100;
	public int SeV = 100;
	public int VoiceV = 100;
	/**
	 * Starts from the AutoRun flag in the loaded game data, so that data must exist before
	 * construction.
	 */
	public boolean autoRun = XGameValue.data.System.AutoRun;
	/**
	 * Quick run always starts off.
	 */
	public boolean quickRun = false;
}
