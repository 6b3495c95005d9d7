/*
 * One entry of a resource file index: path, size, MD5 string, type and a start position. It is
 * read from and written to an OWRFile byte stream in one of two layouts, chosen by the isRead
 * flag. The short layout carries only name, size and md5, and the full one adds type and startPos.
 * Read and Write must use the same flag and field order, or every later field in the stream is
 * misread.
 */
package main.box.data;

import android.util.Log;

import java.util.List;

import main.rbrs.OWRFile;

public class DFileData {

	
	public String fileName;
	public int fileSize;
	public String md5;
	public int type = -1;
	public int startPos;
	public int downTimes;
	
	public DFileData(String fname,String md5,int size,int ty,int startPos)
	{
		// Backslashes become forward slashes, so "img\\a.png" is stored as "img/a.png".
		this.fileName = fname.replaceAll("\\\\", "/");
		this.md5 = md5;
		this.fileSize = size;
		this.type = ty;
		this.startPos = startPos;
	}
	public DFileData(OWRFile wf,boolean isRead)
	{
		if(!isRead)
		{
			fileName = wf.read_string();
			fileSize = wf.read_int32();
			md5 = wf.read_string();
			// The short layout has no type or position, so both are marked -1.
			type = -1;
			startPos = -1;
		}
		else
		{
			fileName = wf.read_string();
			fileSize = wf.read_int32();
			md5 = wf.read_string();
			type = wf.read_int32();

			startPos = wf.read_int32();
		}
	}
	public void Write(List < Byte > ms,boolean isRead)
	{
		if(!isRead)
		{
			OWRFile.writeString(fileName,ms);
			OWRFile.writeInt(fileSize, ms);
			OWRFile.writeString(md5,ms);
		}
		else
		{
			OWRFile.writeString(fileName,ms);
			OWRFile.writeInt(fileSize, ms);
			OWRFile.writeString(md5,ms);
			OWRFile.writeInt(type,ms);
			OWRFile.writeInt(startPos,ms);
		}
	}
	public void disPlay(int i)
	{
		Log.d("DOWN","i:"+i+"--fileName:"+fileName+"--md5:"+md5);
	}
	@Override
	public String toString() {
		return "DFileData [startPos=" + startPos + ", fileName=" + fileName
				+ ", fileSize=" + fileSize + ", md5=" + md5 + ", type=" + type
				+ "]";
	}
}
