/*
 * Keeps 9999 integer game variables, with the same marker-based load and save format as the string
 * table.
 */
package game.data;

import java.util.List;

import main.rbrs.OWRFile;

public class DGameVariables { 
	private int[] data = new int[9999];

	public int GetVar(int index)
	{
		if (index < 0 || index >= data.length)
		{
			// Out-of-range reads return 1, not 0.
			return 1;
		}
		return data[index];
	}

	public void LoadData(OWRFile game)
	{
		final  int saveVarLen = 2013122016;
		int len = 999;
		int head = game.read_int32();
		if(head==saveVarLen)
		{
			len = data.length;
		}
		else
		{
			// Without the marker the position steps back 4 bytes, so that int32 is read again as
			// variable 0, and only 999 values load.
			game.m_rpos-=4;
		}
		for (int i = 0; i < len; i++)
		{
			data[i] = game.read_int32();
		}
	}

	public void SaveData(List<Byte> game)
	{
		OWRFile.writeInt(2013122016, game);
		for (int i = 0; i < data.length; i++)
		{
			OWRFile.writeInt(data[i], game);
		}
	}

	public void SetVar(int index, int var) {
		data[index] = var;
	}
}
