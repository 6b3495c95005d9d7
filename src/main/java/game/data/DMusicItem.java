package game.data;

import main.rbrs.OAudio;
import main.rbrs.OWRFile;

/** A sound effect of the system (click, move, cancel, error) or the title music. */
public class DMusicItem {
	public DFileName FileName;
	public int Volume;

	public DMusicItem(OWRFile game) {
		game.read_int32();
		FileName = new DFileName(game);
		Volume = game.read_int32();
	}

	public void Play() {
		// A null or empty name plays nothing.
		if (!FileName.IsNil()) {
			// Every item plays through the SE player under Audio/SE/, including the title music.
			OAudio.PalyerSE("Audio/SE/" + FileName.name, Volume);
		}
	}
}
