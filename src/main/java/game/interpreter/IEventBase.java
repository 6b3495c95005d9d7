package game.interpreter;

/**
 * Base of every event handler. IMain calls Init() once (true ends the frame), then IsFinish()
 * each pass and Update() while it is not finished; handlers write Finish().
 */
public abstract class IEventBase {
	public abstract boolean Init();

	/**
	 * Defaults to finished, so a handler that only overrides Init runs once.
	 */
	public boolean Finish() {
		return true;
	}

	public boolean IsFinish() {
		return Finish();
	}

	public void Update() {
	}
}
