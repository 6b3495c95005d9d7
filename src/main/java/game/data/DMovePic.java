/*
 * Parses an animated picture file header and tracks a byte offset, pos, by hand so it can record
 * where raw blobs lie without loading them. It reads the marker string, decoration fields and
 * name, notes the background range and jumps past it, reads each part's frame list, then records
 * the start and end offsets of every part image. The reader is closed once parsing ends.
 */
package game.data;

import java.util.ArrayList;
import java.util.List;

import main.rbrs.OWRFile;

public class DMovePic {
	/**
	 * pos assumes the stream starts at offset 0 and that each string takes a 4-byte length plus
	 * its bytes; a 2-byte name adds 6.
	 */
	private int pos = 0;
	public List<Part> parts;
	public List<PartPos>partPos;
	public String ms;
	public int decCount;
	public String decName;
	public String decContent;
	public String name;
	public int bgLength;
	public int bgStartPos;
	public int bgEndPos;
	public int patsCount;
	public int patsImageCount;
	public static final String OAF_NAME = "/oaf/";
	public DMovePic(OWRFile game)
	{
		this.ms = game.readMs();
		pos += ms.getBytes().length ;
		//Decoration Count
		this.decCount = game.read_int32();
		pos +=4;
		this.decName = game.read_string();
		pos += decName.getBytes().length+4;
		this.decContent = game.read_string();
		pos +=decContent.getBytes().length+4;
		this.name = game.read_string();
		pos += name.getBytes().length+4;
		this.bgLength = game.read_int32();
		pos += 4;
		this.bgStartPos = pos;
		// bgStartPos and bgEndPos bracket the background bytes; a length of 100 starting at 40
		// gives the range 40 to 140.
		pos += bgLength;
		this.bgEndPos = pos;
		
		// skip the background bytes
		game.m_rpos = pos;
		this.patsCount = game.read_int32();
		pos+=4;
		parts = new ArrayList<Part>();
		for(int i = 0;i<this.patsCount;i++)
		{
			Part part = new Part();
			part.pName = game.read_string();
			pos += 4 + part.pName.getBytes().length;
			part.count = game.read_int32();
			pos += 4;
			part.setData(game);
			parts.add(part);
			// Each frame is two int32s, so 8 bytes per frame.
			pos += part.count*8;
		}
		this.patsImageCount = game.read_int32();
		pos +=4;
		this.partPos = new ArrayList<PartPos>();
		for(int i =0;i<this.patsImageCount;i++)
		{
			int len = game.read_int32();
			pos +=4;
			PartPos partPos = new PartPos(pos, pos + len);
			pos += len;
			// Setting m_rpos skips the image bytes so the next length int32 is read.
			game.m_rpos = pos;
			this.partPos.add(partPos);
		}
		game.close_read();
	}
	public class Part
	{
		public  String pName;
		public  int count;
		public List<PartFrame> gif = new ArrayList<PartFrame>();
		public void setData(OWRFile game)
		{
			for(int i = 0;i<count;i++)
			{
				// Java evaluates arguments left to right, so the first int32 becomes the frame
				// time and the second the image index.
				PartFrame frame = new PartFrame(game.read_int32(),game.read_int32());
				gif.add(frame);
			}
		}
	}
	public class PartFrame
	{
		public PartFrame(int t ,int p)
		{
			this.index = p;
			this.frameTimes = t;
		}
		public  int index;
		public  int frameTimes;
	}
	public class PartPos
	{
		public int start;
		public int end;
		public PartPos(int s , int e)
		{
			this.start = s;
			this.end = e;
		}
	}
}
