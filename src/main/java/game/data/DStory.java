/*
 * Reads one story: its id, its name and a counted list of events, each preceded by a length int
 * that is skipped.
 */
package game.data;

import main.rbrs.OWRFile;

public class DStory {
	public int Id;
	public String Name;
	public DEvent[] Events;

	public DStory(OWRFile game) {
		Id = game.read_int32();
		Name = game.read_string();
		Events = new DEvent[game.read_int32()];
		for (int i = 0; i < Events.length; i++) {
			game.read_int32();// datalen
			Events[i] = new DEvent(game);
		}
	}
}
