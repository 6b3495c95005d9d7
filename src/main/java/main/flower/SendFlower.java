/*
 * Reads and writes small flower-count records and game marker files through OWRFile. A count
 * record starts with a string marker that must equal FLOWERS_PASS before the integer after it is
 * read. GetIsOldGame decides from the marker at the start of a game's game.in.
 */
package main.flower;

import java.io.File;
import java.util.ArrayList;

import main.box.data.DRemberValue;
import main.rbrs.OWRFile;

public class SendFlower 
{
	public final static int SUCCESS_FLOWERS= 1;
	public final static int FAIL_FLOWERS=-909;
	public final static int MAX_FLOWER =999;
	public final static String FLOWERS_PASS = "orgflw";
	public final static String GAMEALLFLOWERACTION = "game_have_flowers";
	public final static String COIN_BUY_FLOWERS = "rainbow_buy_flower";
	public final static String FLOWERACTION = "game_flower_by_me";
	
	public final static int SUCCESS = 1;
	
	public final static String CachePath = DRemberValue.PathBase+"flower/";
	public static boolean GetIsOldGame(String paths)
	{
		boolean isOldGame=false;
		try 
		{
			// Only "ORGDAT" gives true; "ORGFAT", any other marker, an empty read or an exception
			// all give false.
			if(ReadGameOverMs(paths).equals("ORGDAT")) isOldGame=true;
			else if(ReadGameOverMs(paths).equals("ORGFAT")) { }
		} 
		catch (Exception e) { }
		return isOldGame;
	}
	
	public static int ReadDownOverFlowersCon(int id)
	{
		String path=DRemberValue.upPathBase+id+"/fc.in";
		File file=new File(path);
		// Stays -1 when the file is missing, its marker differs from FLOWERS_PASS, or reading
		// throws.
		int Cons=-1;
		if(file.exists())
		{
			OWRFile onfile=null;
			try 
			{
				onfile = new OWRFile(path,true);
				if(onfile.readMs().equals(FLOWERS_PASS))
					Cons=onfile.read_int32();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		return Cons;
	}
	
	private static String ReadGameOverMs(String paths) 
	{
		String pa = paths + "game.in";
		OWRFile onfile = new OWRFile(pa,true);
		String ms = "";
		try 
		{
			File f = new File(paths);
			// Tests that the directory exists, not game.in itself.
			if(!f.exists()) return "";
			ms = onfile.readMs();
			onfile.close_read();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			ms = "";
		}
		return ms;
	}
	
	public static boolean isOpenAllgame=false;
	public static void SetGameConsFlowers(int id,int cons)
	{
		String paths=CachePath+id+".Config";
		File f=new File(paths);
		// Deletes any old record first, then writes FLOWERS_PASS followed by the count.
		if(f.exists()) f.delete();
		ArrayList<Byte> byteArray=new ArrayList<Byte>();
		OWRFile.writeString(FLOWERS_PASS, byteArray);
		OWRFile.writeInt(cons, byteArray);
		OWRFile.writeFile(paths, byteArray);
	}
}
