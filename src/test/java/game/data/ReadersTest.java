package game.data;

import static game.data.GameBinWriter.ev;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import es7xa.rt.XVal;

import main.rbrs.OWRFile;
import main.rbrs.XGameValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Game.bin readers: their field order, and what they hand on. */
@RunWith(RobolectricTestRunner.class)
public class ReadersTest {
	/** A download list's file record reads back as written; sorting an empty list does nothing. */
	@Test
	public void aDownloadFileRecordReadsBackAndAnEmptyListSorts() {
		// Write appends to a byte list, and OWRFile reads from an array, so the list is copied out
		// byte by byte.
		java.util.List<Byte> b = new java.util.ArrayList<Byte>();
		new main.box.data.DFileData("Data/Game.bin", "abc", 42, 1, 0).Write(b, false);
		byte[] bytes = new byte[b.size()];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = b.get(i);
		main.box.data.DFileData f = new main.box.data.DFileData(new OWRFile(bytes), false);
		assertEquals("abc", f.md5);
		assertEquals(42, f.fileSize);
		// Sorting an empty list must return without throwing; the test has nothing else to check
		// here.
		main.box.DownGame.OGeneralMethod.lnonRecrutSort(new java.util.ArrayList<Object>(), "gindex");
	}

	@Test
	public void theHeaderSetsTheDataVersionAndGameSizeAndAStoryReadsItsEvents() {
		GameBinWriter w = new GameBinWriter().header(103, "guid", 7, 800, 600);
		w.story(5, "第一章", ev(100, 0, "", "", "你好", "", "0", "2", "", "1"), ev(102, 1), ev(107, 2, "@i~207|4|1|0|0|3"));
		w.button(3, 40, 50).file("a.png");
		OWRFile f = new OWRFile(w.bytes());
		DHeader h = new DHeader(f);
		assertEquals(103, XGameValue.DataVersion);
		assertEquals(800, XVal.GWidth);
		assertEquals(600, XVal.GHeight);
		assertEquals(7, h.ProjectVersion);
		// One int32 lies between the header and the story record; it is read past so that DStory
		// starts at its Id.
		f.read_int32();
		DStory s = new DStory(f);
		assertEquals(5, s.Id);
		assertEquals("第一章", s.Name);
		assertEquals(3, s.Events.length);
		// an event without arguments has an empty, not a missing, list
		assertEquals(0, s.Events[1].Argc);
		assertEquals(0, s.Events[1].Argv.length);
		assertEquals(1, s.Events[1].Indent);
		assertEquals(s.Events[0].Argv.length, s.Events[0].Argc);
		// the records after the story are read where the writer put them
		DButtonIndex b = new DButtonIndex(f);
		assertEquals(3, b.index);
		assertEquals(50, b.y);
		DFileName n = new DFileName(f);
		// The name reads back without its folder; the folder is added where the file is used.
		assertEquals("Graphics/UI/a.png", "Graphics/UI/" + n);
		// Every byte the writer produced has been consumed, so a reader that takes one field too
		// few or too many fails here.
		assertTrue(f.m_rpos == f.readData.length);
	}
}
