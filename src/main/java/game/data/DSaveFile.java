/*
 * Saves and loads game state: numbered slots under the game path, named files under a base path, a
 * shared gallery unlock file and an extra variables file. A save writes a timestamp, the story
 * name, logic, variables, strings, canvas, replay text, the custom UI index, a life line block and
 * the float button flag. Move-picture data goes to a sibling file with m appended, and loading
 * reads the same sequence in the same order. SaveReplay keeps recent message text and SaveOther
 * tracks which BGM and CG entries are unlocked.
 */
package game.data;

import game.canvas.CLifeLine;
import game.canvas.CMessage;
import game.scene.XFloatButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import main.box.data.DRemberValue;
import main.rbrs.OWRFile;
import main.rbrs.XGameValue;

public class DSaveFile { 
	
	public static class SaveReplay 
	{
		public List<String> replay = new ArrayList<String>();

		public SaveReplay()
		{
		}

		public void Add(String text)
		{
			// Once the list holds more than 50 entries the oldest is dropped before adding, so it
			// never exceeds 51: at 51, one is removed and one added.
			if (replay.size() > 50)
			{
				replay.remove(0);
			}
			// New text passes through CMessage.TextAnalysisNull before storage; loaded entries are
			// stored as read.
			replay.add(CMessage.TextAnalysisNull(text));
		}

		public void LoadData(OWRFile game)
		{
			// Clearing first makes a load replace the list rather than append to it.
			replay.clear();
			int len = game.read_int32();
			for (int i = 0; i < len; i++)
			{
				replay.add(game.read_string());
			}
		}

		public void SaveData(List<Byte> game)
		{
			OWRFile.writeInt(replay.size(), game);
			for (int i = 0; i < replay.size(); i++)
			{
				OWRFile.writeString(replay.get(i), game);
			}
		}
	}

	
	public static class SaveOther
	{ 
		public List<Integer> cg_index = new ArrayList<Integer>();
		public List<Integer> bgm_index = new ArrayList<Integer>();

		public SaveOther()
		{
			// Loading happens on construction; when huge.oge is absent both lists stay empty.
			LoadData();
		}

		public void AddBGM(int index)
		{
			// An index is added only once; a repeated unlock is ignored.
			if (bgm_index.lastIndexOf(index) <= -1)
			{
				bgm_index.add(index);
			}
		}

		public void AddCG(int index)
		{
			if (cg_index.lastIndexOf(index) <= -1)
			{
				cg_index.add(index);
			}
		}

		public void LoadData()
		{
			String huge = XGameValue.GamePath + "huge.oge";
			if (!new File(huge).exists()) return;

			// Stream layout: BGM count and indexes, then CG count and indexes.
			OWRFile Owr = new OWRFile(huge, true);
			bgm_index.clear();
			cg_index.clear();
			int len = Owr.read_int32();
			for (int i = 0; i < len; i++)
			{
				bgm_index.add(Owr.read_int32());
			}
			len = Owr.read_int32();
			for (int i = 0; i < len; i++)
			{
				cg_index.add(Owr.read_int32());
			}
		}

		public void SaveData()
		{
			String huge = XGameValue.GamePath + "huge.oge";
			List<Byte> game = new ArrayList<Byte>();
			OWRFile.writeInt(bgm_index.size(), game);
			for (int i = 0; i < bgm_index.size(); i++)
			{
				OWRFile.writeInt(bgm_index.get(i), game);
			}
			OWRFile.writeInt(cg_index.size(), game);
			for (int i = 0; i < cg_index.size(); i++)
			{
				OWRFile.writeInt(cg_index.get(i), game);
			}
			// The extra variables are appended after the two lists; LoadData stops after the CG
			// list and does not read them.
			XGameValue.system.varsEx.SaveData(game);
			OWRFile.writeFile(huge, game);
		}
	}

	/**
	 * @return -1 读取数据出错,-2 存档不存在,0 读取成功
	 */
	public static int LoadData(int id)
	{
		int result = -1;
		String rbrsFile = XGameValue.GamePath + "save" + id + ".oge";
		if (!new File(rbrsFile).exists())
		{
			result = -2;
		}
		else
		{
			OWRFile game = new OWRFile(rbrsFile, false);
			// The timestamp and story name written first are skipped here; ReadHead is what uses
			// them.
			game.read_string();
			game.read_string();
			// If LoadLogic returns -1 nothing more is read and -1 is returned.
			if (XGameValue.logic.LoadLogic(game) != -1)
			{
				XGameValue.system.vars.LoadData(game);
				XGameValue.system.string.LoadData(game);
				XGameValue.canvas.LoadData(game);
				XGameValue.system.replay.LoadData(game);
				XGameValue.CUIFromIndex = game.read_int32();
				try {
					// An exception while reading the life line or float button fields is printed,
					// and loading goes on with what was read.
					boolean isvisible = game.read_bool();
					// Any existing life line is disposed before it is replaced or cleared, so a
					// save without one leaves none.
					if(XGameValue.canvas.cLifeLine!= null)
					{
						XGameValue.canvas.cLifeLine.dispose();
						XGameValue.canvas.cLifeLine = null;
					}
					if(isvisible)
					{
						XGameValue.canvas.cLifeLine = new CLifeLine(game, id);
					} 
				} catch (Exception e) {
					e.printStackTrace();
				} 
				try {
					// A new float button is created even if reading its flag fails.
					XGameValue.canvas.xFloatButton = new XFloatButton();
					XGameValue.canvas.xFloatButton.isvisible = game.read_bool();
				} catch (Exception e) {
					e.printStackTrace();
				}
			   
				game.close_read();
				//动图读取
				try {
				// Move-picture data is loaded from the save path plus m after the main reader
				// closes; a failure there is printed and the load still returns 0.
				String rbrsF = rbrsFile + "m";
					 
					XGameValue.canvas.movePic.loadMovePic(rbrsF); 
				}  catch (Exception e) {
					e.printStackTrace();
				}
				result = 0;
			}
		}
		return result;
	}

	/**
	 * Same read sequence as the numbered slot, but from a named file under DRemberValue.PathBase;
	 * the LoadLogic result is ignored and the life line is built with id 0. Returns true whenever
	 * the file exists.
	 */
	public static boolean LoadData(String filename)
	{
		boolean success = false;
		String rbrsFile = DRemberValue.PathBase + filename + ".oge";
		 
		if (new File(rbrsFile).exists())
		{
			OWRFile game = new OWRFile(rbrsFile, false);
			game.read_string();
			game.read_string();
			XGameValue.logic.LoadLogic(game);
			XGameValue.system.vars.LoadData(game);
			XGameValue.system.string.LoadData(game);
			XGameValue.canvas.LoadData(game);
			XGameValue.system.replay.LoadData(game);
			XGameValue.CUIFromIndex = game.read_int32();
					try {
						boolean isvisible = game.read_bool();
						if(XGameValue.canvas.cLifeLine!= null)
						{
							XGameValue.canvas.cLifeLine.dispose();
							XGameValue.canvas.cLifeLine = null;
						}
						if(isvisible)
						{
							XGameValue.canvas.cLifeLine = new CLifeLine(game,0);
						} 
					} catch (Exception e) {
						e.printStackTrace();
					} 
					try {
							XGameValue.canvas.xFloatButton = new XFloatButton();
							XGameValue.canvas.xFloatButton.isvisible = game.read_bool();
						} catch (Exception e) {
							e.printStackTrace();
				      	}
			
		 
			game.close_read();
			//动图读取
			try {
			String rbrsF = rbrsFile + "m"; 
			 
			XGameValue.canvas.movePic.loadMovePic(rbrsF);
			}  catch (Exception e) {
				e.printStackTrace();
			}
			success = true;
		}
		return success;
	}

	/**
	 * Returns false when varsEx.oge is missing or reading throws; the exception is printed.
	 */
	public static boolean LoadVarsEx()
	{
		boolean success = false;
		String rbrsFile = XGameValue.GamePath + "varsEx" + ".oge";
		try
		{
			if (new File(rbrsFile).exists())
			{
				OWRFile game = new OWRFile(rbrsFile, false);
				XGameValue.system.varsEx.LoadData(game);
				game.close_read();
				success = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Returns the timestamp and story name stored at the start of a slot, or null when the slot
	 * file is missing.
	 */
	public static String[] ReadHead(int id)
	{
		String[] info = new String[2];
		String rbrsFile = XGameValue.GamePath + "save" + id + ".oge";
		if (!new File(rbrsFile).exists())
		{
			info = null;
		}
		else
		{
			OWRFile game = new OWRFile(rbrsFile, true);
			info[0] = game.read_string();
			info[1] = game.read_string();
			game.close_read();
		}
		return info;
	}

	/**
	 * The write order must match LoadData's read order exactly, because the stream has no field
	 * tags.
	 */
	public static void SaveData(int id)
	{
		String rbrsFile = XGameValue.GamePath + "save" + id + ".oge";
		List<Byte> game = new ArrayList<Byte>();
		Date vTime = new Date();
		final  SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd HH:mm");

		OWRFile.writeString(sdf.format(vTime), game);
		OWRFile.writeString(XGameValue.logic.StoryName, game);
		XGameValue.logic.SaveLogic(game);
		XGameValue.system.vars.SaveData(game);
		XGameValue.system.string.SaveData(game);
		XGameValue.canvas.SaveData(game);
		XGameValue.system.replay.SaveData(game);
		OWRFile.writeInt(XGameValue.CUIFromIndex, game);
			// Without a life line a single false flag is written, which the loader reads as not
			// visible.
			if (XGameValue.canvas.cLifeLine != null)
			{
				XGameValue.canvas.cLifeLine.SaveData(game, id);
			}
			else
			{
				OWRFile.writeBool(false, game);
			}
		// A missing float button is saved as hidden.
		if(XGameValue.canvas.xFloatButton==null){
			OWRFile.writeBool(false, game);
		}else{
			OWRFile.writeBool(XGameValue.canvas.xFloatButton.isvisible, game);
		}
		OWRFile.writeFile(rbrsFile, game);
		// The buffer is cleared after writing; move-picture data is written to its own file.
		game.clear();
		XGameValue.canvas.movePic.savaMovePic(rbrsFile+"m");
		
	}

	/**
	 * Named-file form of the slot save, using DRemberValue.PathBase and life line id 0.
	 */
	public static void SaveData(String filename)
	{
		String rbrsFile = DRemberValue.PathBase + filename + ".oge";
		List<Byte> game = new ArrayList<Byte>();
		Date vTime = new Date();
	
		final  SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd HH:mm");

		OWRFile.writeString(sdf.format(vTime), game);
		OWRFile.writeString(XGameValue.logic.StoryName, game);
		XGameValue.logic.SaveLogic(game);
		XGameValue.system.vars.SaveData(game);
		XGameValue.system.string.SaveData(game);
		XGameValue.canvas.SaveData(game);
		XGameValue.system.replay.SaveData(game);
		OWRFile.writeInt(XGameValue.CUIFromIndex, game);
			if (XGameValue.canvas.cLifeLine != null)
			{
				XGameValue.canvas.cLifeLine.SaveData(game, 0);
			}
			else
			{
				OWRFile.writeBool(false, game);
			}
		if(XGameValue.canvas.xFloatButton==null){
			OWRFile.writeBool(false, game);
		}else{
			OWRFile.writeBool(XGameValue.canvas.xFloatButton.isvisible, game);
		}
		OWRFile.writeFile(rbrsFile, game);
		game.clear();
		XGameValue.canvas.movePic.savaMovePic(rbrsFile+"m");
		
	}

	/**
	 * Deletes any existing varsEx.oge, then writes the current extra variables to it.
	 */
	public static void SaveIVarsEx()
	{
		String rbrsFile = XGameValue.GamePath + "varsEx" + ".oge";
		File varsex =  new File(rbrsFile);
		if( varsex.exists())
		{
			varsex.delete();
		}

		ArrayList<Byte> game = new ArrayList<Byte>();
		XGameValue.system.varsEx.SaveData(game);
		OWRFile.writeFile(rbrsFile, game);
	}
}
