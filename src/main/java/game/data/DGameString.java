/*
 * Keeps 9999 indexed game strings and loads or saves them in the save-file stream format.
 */
package game.data;

import java.util.List;

import main.rbrs.OWRFile;

public class DGameString { 
	private String[] data = new String[9999];

	public String GetString(int index)
	{		
		if(index <0 || index>=data.length)
		{
			// A bad index returns an error text ending in that index instead of throwing; unset
			// slots return an empty string.
			return "字符串非法索引  "+index;
		}
		return data[index]!=null ? data[index] : "";
	}

	public void LoadData(OWRFile game)
	{
		final  int saveVarLen = 2013122016;
		int len = 999;
		int head = game.read_int32();
		// Only a leading marker value means all 9999 strings follow; otherwise the 4 bytes are
		// rewound and 999 strings are read.
		if(head==saveVarLen)
		{
			len = data.length;
		}
		else
		{
			game.m_rpos-=4;
		}
		for (int i = 0; i < len; i++)
		{
			data[i] = game.read_string();
		}
	}

	public void SaveData(List<Byte> game)
	{
		OWRFile.writeInt(2013122016, game);
		for (int i = 0; i < data.length; i++)
		{
			OWRFile.writeString(GetString(i), game);
		}
	}

	public void SetString(int index, String text) {
		data[index] = text;
	}
}
