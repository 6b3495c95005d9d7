/*
 * Reads and writes a simple little-endian binary format, and offers file, asset and path helpers.
 * An OWRFile instance holds one whole byte buffer and a cursor m_rpos that the read methods
 * advance. The buffer is filled from a file, a stream, a byte array or XGameValue.stos. Reads that
 * would run past the end return zero-filled arrays and leave the cursor where it was. The static
 * write helpers append to a List<Byte> in the layout the readers expect: 4-byte little-endian
 * ints, booleans stored as ints, and length-prefixed strings and blobs, which writeFile then puts
 * on disk. The remaining static methods append to, patch, copy or delete files and resolve hashed
 * asset names.
 */
package main.rbrs;

import android.content.Context;
import android.util.Log;

import es7xa.rt.XVal;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.box.data.DRemberValue;

public class OWRFile {
	/**
	 * The whole loaded content; it stays null if loading failed, and every read method then yields
	 * zero-filled arrays rather than data.
	 */
	public byte [] readData;
	/**
	 * Read cursor into readData; it advances only when a read fits completely inside the buffer.
	 */
	public int m_rpos=0;
	/**
	 * Shared by the key constructor and the (String, boolean) constructor so their finally blocks
	 * can close it.
	 */
	FileInputStream fis = null;
	public OWRFile(String key)
	{
		try {
			// XGameValue.isNew picks the source: when false, key is a file path; when true, key is
			// looked up in XGameValue.stos.
			if (!XGameValue.isNew)
			{
				fis = new FileInputStream(key);
				// available() is taken as the full file size, and a single read call fills the
				// buffer with it.
				readData=new byte[fis.available()];
				fis.read(readData);
			}
			else
			{
				readData = XGameValue.stos.getBin(key);
			}
			m_rpos=0;
		}catch (IOException e) {
		}
		finally
		{
			if(fis!=null)
			{
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * The boxed Boolean parameter makes this a separate overload from (String, boolean); a call
	 * with a literal true, as in ChangeFile, binds to the primitive one.
	 */
	public OWRFile(String path,Boolean flag)
	{
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			readData=new byte[fis.available()];
			fis.read(readData);
			m_rpos=0;
		}catch (IOException e) {
		}
		finally
		{
			if(fis!=null)
			{
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public OWRFile()
	{
	}
	
	/**
	 * The array is kept as given, so later changes to it show through the reads.
	 */
	public OWRFile(byte[] data)
	{
		readData = data;
		m_rpos=0;
	}
	
	/**
	 * Closes the stream it is given, whether the read succeeds or not.
	 */
	public OWRFile(InputStream file)
	{
		try {
			readData=new byte[file.available()];
			file.read(readData);
			m_rpos=0;
		}catch (IOException e) {
		}
		finally
		{
			if(file!=null)
			{
				try {
					file.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	public OWRFile(String path,boolean flag)
	{
		try {
			fis = new FileInputStream(path);
			readData=new byte[fis.available()];
			fis.read(readData);
			m_rpos=0;
		}catch (IOException e) {
			if(fis!=null)
			{
				try {
					fis.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return;
		}
		finally
		{
			if(fis!=null)
			{
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	
	/**
	 * Returns a copy of the buffer, or null when readData is null, because the
	 * NullPointerException is caught.
	 */
	public byte[] GetDataAll()
	{
		byte[] re = null;
		try {
			re = new byte[readData.length];
			System.arraycopy(readData,0, re, 0, readData.length);
		}
		catch(Exception e)
		{
		}
		return re;
	}
	
	public void close_read()
	{
		readData = null;
	}
	
	/**
	 * Lengths above 0x1400000 bytes (20 MiB) get a one-byte array instead of a huge allocation. A
	 * request that would overrun the buffer returns len zero bytes, and the cursor does not move.
	 * For example, with 10 bytes, m_rpos 8 and len 4, the caller gets four zeros and m_rpos stays
	 * 8.
	 */
	public byte[] read(int len)
	{
		if(len>0x1400000)
		{
			return new byte[1];
		}
		byte[] re = new byte[len];
		try {
			if(m_rpos+len>readData.length)
			{
				for(int i = 0;i<re.length;i++)
				{
					re[i]=0;
				}
				return re;
			}
			System.arraycopy(readData,m_rpos, re, 0,len);
			m_rpos+=len;
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return re;
	}
	
	/**
	 * Reads a 4-byte length and then that many bytes, the layout writeData produces. Any
	 * exception, such as a negative length failing the allocation, yields null.
	 */
	public byte[] readData()
	{
		try
		{
			return read(bytesToInt(read(4)));
		}
		catch(Exception e)
		{
			 e.printStackTrace();
			 return null;
		}
	}
	
	/**
	 * Any nonzero int counts as true, matching writeBool's 1/0.
	 */
	public Boolean read_bool()
	{
		if(read_int32()==0)return false;
		else return true;
	}
	
	public int read_int32()
	{
		byte[] re = read(4);
		return bytesToInt(re);
	}
	
	
	/**
	 * Reads a length-prefixed string and decodes it with the platform default charset, while
	 * writeString encodes as UTF-8.
	 */
	public String read_string()
	{
		int len = read_int32();
		byte[] re = read(len);
		return new String(re);
	}
	
	/**
	 * Decodes exactly one 2-byte UTF-16 little-endian unit with no byte-order mark. It returns ""
	 * if the charset is unavailable.
	 */
	public String read_ustring()
	{
		String re = "";
		try {
			re = new String(read(2),"UnicodeLittleUnmarked");
		} catch (UnsupportedEncodingException e) {
		}
		return re;
	}
	
	/**
	 * Slices len bytes into a new reader with its own cursor at 0. There is no bounds check here,
	 * so an overrun throws from arraycopy.
	 */
	public OWRFile read_obj(int len)
	{
		byte[] re = new byte[len];
		System.arraycopy(readData,m_rpos,re,0, len);
		m_rpos+=len;
		return new OWRFile(re);
	}
	
	
	/**
	 * Reads a fixed 6-byte string; writeMs writes raw bytes without a length, so the two only line
	 * up for 6-byte values.
	 */
	public String readMs()
	{
		return new String(read(6));
	}
	
	//byte to int
	public static  int bytesToInt(byte[] by)
	  {
	   // Little-endian: byte i is shifted by 8*i bits. For example {0x01,0x02,0x00,0x00} gives
	   // 0x0201 = 513, and four 0xFF bytes give -1.
	   int re=0;
	   for(int i=0;i<4;i++)
	   {
	    re+=(by[i]&0xFF)<<(i*8);
	   }
	   return re;
	  }

	
	public static void writeString(String msg,List<Byte> data)
	{
		try {
			byte[] user = msg.getBytes("UTF-8");
			writeInt(user.length, data);
			for(int i = 0;i<user.length;i++)
			{
				data.add(user[i]);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public static void writeBool(boolean msg,List<Byte> data)
	{
		int o = msg==true?1:0;
		writeInt(o, data);
	}
	
	/**
	 * Each shift pair isolates one byte, lowest first. For example 513 becomes 01 02 00 00, which
	 * bytesToInt turns back into 513.
	 */
	public static void writeInt(int nSize,List<Byte> data)
	 {
	  byte[] b=new byte[4];
	  b[0]=(byte)((nSize<<24)>>24);
	  b[1]=(byte)((nSize<<16)>>24);
	  b[2]=(byte)((nSize<<8)>>24);
	  b[3]=(byte)(nSize>>24);
	  
	  data.add(b[0]);
	  data.add(b[1]);
	  data.add(b[2]);
	  data.add(b[3]);
	 }
	
	/**
	 * Appends the 4-byte little-endian form of nSize to an existing file. It returns false if the
	 * file is missing or the write fails.
	 */
	public static boolean WriteLen(String path,int nSize)
	{
		File f = new File(path);
		FileOutputStream out = null;
		DataOutputStream dout = null;
		if(!f.exists())
			return false;
		try {
			out = new FileOutputStream(f,true);
			dout = new DataOutputStream(out);
			byte[] data = new byte[4];
			data[3] = (byte)(nSize>>24);
			data[2] = (byte)((nSize<<8)>>24);
			data[1] = (byte)((nSize<<16)>>24);
			data[0] = (byte)((nSize<<24)>>24);
			try {
				dout.write(data);
				out.close();
				dout.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return true;		
	}
	
	
	public static void ChangeFile(String path,int ins,int max,byte [] data)
	{
		// Loads the file through the primitive-boolean overload and zeroes positions ins up to
		// max-1 in a copy of its bytes.
		OWRFile file = new OWRFile(path,true);
		byte [] tem = file.GetDataAll();
		int start = ins;
		while(start<max)
		{
			tem[start]=0;
			start++;
		}
	}
	
	/**
	 * Appends the UTF-8 bytes of the string, with no length prefix, to an existing file.
	 */
	public static boolean WriteMS(String path,String nSize)
	{
		boolean BR = true;
		File f = new File(path);
		FileOutputStream fos = null;
		DataOutputStream os = null;
		byte [] data = null;
		if(!f.exists())
			return false;
		try {
			fos = new FileOutputStream(f,true);
			os = new DataOutputStream(fos);
			try {
				data = nSize.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				return false;
			}
			try {
				os.write(data);
				fos.close();
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return BR;
			
	}

	
	
	/**
	 * Appends data to an existing file and returns false if the file is absent.
	 */
	public static boolean WriteRes(String path,byte [] data)
	{
		File f = new File(path);
		FileOutputStream out = null;
		DataOutputStream dout = null;
		if(!f.exists())
			return false;
		try {
			out = new FileOutputStream(f,true);
			dout = new DataOutputStream(out);
			byte[] data2 = new byte[data.length];  
			for(int i = 0;i<data.length;i++)
			{
				data2[i]=data[i];
			}
			try {
				dout.write(data2);
				out.close();
				dout.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return true;
			
	}

	/**
	 * The thresholds are strict, so 1024 prints as "1024B" while 1536 prints as "1.50KB".
	 * String.format uses the default locale, so the decimal separator can vary.
	 */
	public static String FileSize(int size)
	{
		return size>(1024*1024*1024)?String.format("%.2f", size/1024f/1024f/1024f)+"GB":
			             size>(1024*1024)?String.format("%.2f", size/1024f/1024f)+"MB":
			             	 size>1024?String.format("%.2f", size/1024f)+"KB":size+"B";
				
	}
	/**
	 * Same thresholds as the int overload; the int products are widened to long for the
	 * comparison.
	 */
	public static String FileSize(long size)
	{
		return size>(1024*1024*1024)?String.format("%.2f", size/1024f/1024f/1024f)+"GB":
			             size>(1024*1024)?String.format("%.2f", size/1024f/1024f)+"MB":
			             	 size>1024?String.format("%.2f", size/1024f)+"KB":size+"B";
				
	}
	
	
	/**
	 * path is joined directly to "game.oge", so it must end with a separator. If the file cannot
	 * be read, the array stays zero-filled, and a short read leaves its tail zero.
	 */
	public static byte[] ReadRes(String path,int ins,int max)
	{
		byte[] b=null;
		try
		{
			b = new byte[max];
			try
			{
				FileInputStream fs = new FileInputStream(path+"game.oge");
				fs.skip(ins);
				fs.read(b);
				fs.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		catch(OutOfMemoryError e1)
		{
			// When the max-byte buffer cannot be allocated, the whole directory at path is removed
			// and null is returned.
			e1.printStackTrace();
			//内存不足删除文件
			try
			{
				deleteDir(new File(path));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return b;
	}

	/**
	 * Skips ins bytes from the stream's current position and reads up to max bytes. Errors are
	 * only logged, and unread positions stay zero.
	 */
	public static byte[] ReadRes(FileInputStream file,int ins,int max)
	{
		byte[] b=new byte[max];
		try {
			file.mark(ins + max);
			file.skip(ins);
			file.read(b);
			file.reset();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}
	
	/**
	 * If ins+max exceeds the source, arraycopy throws before copying, so the result is all zeros.
	 * For example, a 10-byte source with ins 8 and max 4 gives four zeros.
	 */
	public static byte[] ReadRes2(byte[] file,int ins,int max)
	{
		byte[] b=new byte[max];
		try {
			System.arraycopy(file, ins, b, 0, b.length);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * Same as ReadRes but with a full file path. On OutOfMemoryError it returns null and deletes
	 * nothing.
	 */
	public static byte [] ReadResAllPath(String path,int ins,int max)
	{
		byte[] b=null;
		try
		{
			b = new byte[max];
			try
			{
				FileInputStream fs = new FileInputStream(path);
				fs.skip(ins);
				fs.read(b);
				fs.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		catch(OutOfMemoryError e)
		{
			e.printStackTrace();
		}
		return b;
	
	}
	
	/**
	 * Opening in "rw" mode creates the file if needed; the bytes overwrite from offset skip in
	 * place, extending the file if they run past its end.
	 */
	public static boolean ReplaceRes(String path, int skip, byte[] replace) {
		 RandomAccessFile raf = null;
		  boolean bRet = false;
		  try
		{
		   raf = new RandomAccessFile(path, "rw");
		   raf.seek(skip);
		   raf.write(replace);
		   raf.close();
		   bRet = true;
		}
		  catch (Exception e)
		 {
			  e.printStackTrace();
		 }

		   return bRet;
		 }

	/**
	 * Uses available() as the length and returns 0 when the file cannot be opened.
	 */
	public static int GetFileLen(String path) {
		int mlen = 0;
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(path);
			try {
				mlen = fileInputStream.available();
				fileInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return mlen;

	}
	
	public static String HashToFile(String path)
	{
		try
		{
			// Normalises to lower case with backslashes, then splits at the last backslash into
			// folder and file name. For "Audio/BGM.ogg" this gives folder "audio" and name
			// "bgm.ogg". A path with no slash makes substring(0,-1) throw, so "" is returned.
			path = path.replace('/','\\');
			path = path.toLowerCase();
			String dirval = path.substring(0, path.lastIndexOf('\\'));
			// A folder missing from dirHash gives the text "null/".
			String str = DRemberValue.dirHash.get(dirval)+"/";
			dirval = path.substring(path.lastIndexOf('\\')+1);
			// The file name is swapped for the first fileHash key whose value matches it and whose
			// asset "game/<folder>/<key>" can be opened. Otherwise the plain name is kept.
			for (Map.Entry entry:DRemberValue.fileHash.entrySet())
			{
				String key = entry.getKey().toString();
				String value = entry.getValue().toString();
				if(dirval.equals(value))
				{
					InputStream fis = null;
					try {
						String oggpath = "game/"+str+key;
						fis = XVal.context.getResources().getAssets().open(oggpath);
						} catch (Exception e) {
							e.printStackTrace();
						}
					if(fis==null)
						continue;
					dirval = key;	
					try {
						fis.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					break;
				}
			}
			str = str+dirval;
			Log.e("WEB","str:"+str);
			return str;	
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.e("WEB","文件排列:"+e.toString());
			return "";
		}
		
		
	}

	// 获取文件名（从最后一个斜杠开始，包含扩展名）

	public static String GetFileName(String pathandname) {

		if (pathandname == null) {
			return "";
		}

		int start = pathandname.lastIndexOf("/");

		// The result keeps the leading slash, so "a/b.png" gives "/b.png"; a name with no slash
		// gives "".
		if (start > -1) {

			return pathandname.substring(pathandname.lastIndexOf("/"),

			pathandname.length());

		} else
			return "";
	}

	// 根据地址获取文件扩展名

	public static String GetFileEnd(String pathandname) {

		if (pathandname == null) {
			return "";
		}

		int start = pathandname.lastIndexOf(".");

		// The extension includes the dot: "b.png" gives ".png".
		if (start > -1) {

			return pathandname.substring(pathandname.lastIndexOf("."),

			pathandname.length());

		} else
			return "";
	}

	// 根据地址获取文件所在路径

	public static String GetFilePath(String pathandname) {

		if (pathandname == null) {
			return "";
		}

		int start = pathandname.lastIndexOf("/");

		// "a/b.png" gives "a"; no slash gives "".
		if (start > -1) {

			return pathandname.substring(0, pathandname.lastIndexOf("/"));

		} else
			return "";
	}

	/**
	 * Deletes depth-first and stops at the first child that cannot be deleted, so a partial tree
	 * can remain.
	 */
	public static boolean deleteDir(File dir) {
	  if (dir.isDirectory()) {
	   String[] children = dir.list();
	   for (int i = 0; i < children.length; i++) {
	    boolean success = deleteDir(new File(dir,children[i]));
	    if (!success) {
	     return false;
	    }
	   }
	  }
	 // The directory is now empty so delete it
	  return dir.delete();
	 }
	
	// clear cache of one directory
		public static void deleteDirKeepSelf(File dir,String ret)
		{
			// Deletes only direct children whose names do not contain ret and keeps dir itself.
			// File.delete does not remove non-empty subdirectories.
			if (dir.isDirectory()) {
				String[] children = dir.list();
				for (int i = 0; i < children.length; i++) {
					File fileT= new File(dir.getAbsolutePath()+"/"+children[i]);
					if(!children[i].contains(ret))
					if(fileT.exists())
					fileT.delete();
				}
			}
		 
		 }

	/**
	 * 执行asset写入SD卡操作
	 * 
	 * @param assetDir
	 *            asset目录
	 * @param dir
	 *            欲写入的SD卡路径
	 */
	public static void CopyAssets(String assetDir, String dir, Context context, HashMap<String,String> replace,HashMap<String,String> formdirhash) {
		String[] files;
		File file ;
		try {
			files  = context.getResources().getAssets().list(assetDir);		
		} catch (IOException e1) {
			return;
		}
		Log.d("原路径",dir);
		//处理拆分文件夹
		String mDir = dir.substring(0, dir.lastIndexOf("/"));
		String splitDir = mDir.substring(mDir.lastIndexOf("/") + 1, mDir.length());
		String newDir;
		// If formdirhash maps that folder, the output goes under the parent plus the mapped path
		// with backslashes turned into slashes. For example, a mapping to "\\snd\\" gives
		// "/sd/game/snd/".
		if(formdirhash.get(splitDir)==null)
			newDir = dir;
		else
			newDir = mDir.substring(0, mDir.lastIndexOf("/"))//上级目录
			+ formdirhash.get(splitDir).replace('\\', '/');
		Log.d("分离路径",splitDir);
		Log.d("新路径", newDir);
	
		File mWorkingPath = new File(newDir);
		//如果文件路径不存在
		if (!mWorkingPath.exists()) {
			//创建文件夹
			mWorkingPath.mkdirs();
		}
		for (int i = 0; i < files.length; i++) {
			try {
				String fileName = files[i];
				// 获取文件名称
				if (fileName.contains(".")) {
					if (replace.get(fileName) != null) {
						fileName = replace.get(fileName) + "0";
					}
					file = new File(mWorkingPath, fileName);
					// 如果SD卡目录下的file文件存在
					if (file.exists()) {
						file.delete();
					}
					InputStream is;
					if (assetDir.length() == 0) {
						is = context.getAssets().open(
								files[i]);
					} else {
						is = context.getAssets().open(
								assetDir + "/" + files[i]);
					}
					OutputStream os = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int count = 0;
					while ((count = is.read(buffer)) > 0) {
						os.write(buffer, 0, count);
					}
					is.close();
					os.close();
				} else {
					// Recursion passes the unmapped dir, so each level looks up formdirhash again
					// for its own folder name. A failure on one entry is logged and the loop goes
					// on.
					if (assetDir.length() == 0) {
						CopyAssets(files[i], dir
								+ files[i] + "/", context, replace,formdirhash);
					} else {
						CopyAssets(assetDir + "/" + files[i], dir
								+ "/" + files[i] + "/", context, replace,formdirhash);
					}
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 单个asset写入SD卡操作
	 * 
	 * @param sassets
	 *            asset文件路径
	 * @param dir
	 *            欲写入的SD卡文件路径
	 */

	public static void oneCopyAssets(String sassets, String dir) {
		FileOutputStream fos;
		InputStream is;
		try {
			// Strips the final component's name from dir to get the folder, creates it if missing,
			// then streams the asset from DRemberValue.BoxContext into dir.
			String[] fileArray = dir.split("/");
			String filename = fileArray[fileArray.length - 1];
			String mDir = dir.replaceAll(filename, "");
			File file1 = new File(mDir);
			// 如果文件路径不存在
			if (!file1.exists()) {
				// 创建文件夹
				file1.mkdirs();
			}
			fos = new FileOutputStream(dir);
			is = DRemberValue.BoxContext.getAssets().open(sassets);

			byte[] buffer_local = new byte[1024];
			int count = 0;
			while ((count = is.read(buffer_local)) > 0) {
				fos.write(buffer_local, 0, count);
			}
			fos.flush();
			is.close();
			fos.close();
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	/**
	 * Recreates the file, unboxes the list into an array and writes it in one call. Errors are
	 * logged, not returned.
	 */
	public static void writeFile(String filename, List<Byte> buf)
	{
		File file=new File(filename);
		try
		{
		if(!file.exists())
			file.createNewFile();
		else
		{
			file.delete();
			file.createNewFile();
		}
		} catch (IOException e) {
		e.printStackTrace();
		Log.e("WEB", "ERROR:"+e.toString());
		}
		FileOutputStream out = null;
		DataOutputStream dout = null;
		try {
		out = new FileOutputStream(file);
		dout = new DataOutputStream(out);
		byte[] data = new byte[buf.size()];
		for(int i = 0;i<buf.size();i++)
		{
			data[i]=buf.get(i);
		}
		try {
		dout.write(data);
		out.close();
		dout.close();
		} catch (IOException e) {
		}
		} catch (FileNotFoundException e) {
		e.printStackTrace();
		Log.e("WEB", "ERROR:"+e.toString());
		}
		}
	
	public static boolean writeFile(String filename,byte[] buf)
	{
		// Strips ':' and '?' from the name before creating it; FileOutputStream then truncates any
		// existing content.
		filename = filename.replaceAll(":", "");
		filename = filename.replaceAll("\\?", "");
		boolean br=true;
		File file=new File(filename);
		try
		{
			if(!file.exists())
				file.createNewFile();
		} catch (IOException e) {
			br=false;
			return br;
		}
		FileOutputStream out = null;
		DataOutputStream dout = null;
		try {
			out = new FileOutputStream(file);
			dout = new DataOutputStream(out);
			try {
				dout.write(buf);
				out.close();
				dout.close();
			} 
			catch(IOException e)
			{
				br=false;
				return br;
			}
		} catch (FileNotFoundException e) {
			br=false;
			return br;
		}
		return br;
	}
	
	public static boolean reNameFile(String FilePath,String oldFname,String newFname)
    {
            // It returns false for the same name or a missing source. An existing target is
            // deleted first, and the result is true whatever renameTo reports.
            if(!oldFname.equals(newFname)){//新的文件名和以前文件名不同时,才有必要进行重命名
            File oldfile=new File(FilePath+"/"+oldFname);
            File newfile= new File(FilePath+"/"+newFname);
            if(!oldfile.exists())
                    return false;//重命名文件不存在
            if(newfile.exists())//若在该目录下已经有一个文件和新文件名相同，则先删除该文件
            {
            	newfile.delete();
            }
            oldfile.renameTo(newfile);
            return true;
            
    }else{
            return false;
    }
}
	
	public static boolean fileExist(String filename)
	{
		try {
			File file = new File(filename);
			if(file.exists())
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return false;
	}
	
	/**
	 * Writes a 4-byte length and then the bytes, the layout readData() reads back. For example,
	 * {7,8} becomes 02 00 00 00 07 08.
	 */
	public static void writeData(byte[] buf,List<Byte> data)
	{
		try
		{
			writeInt(buf.length, data);
			for(int i = 0; i < buf.length; i++)
			{
				data.add(buf[i]);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds raw UTF-8 bytes with no length prefix, so the reader must already know the size, as
	 * readMs does with 6.
	 */
	public static void writeMs(String path,List<Byte> data)
	{
		try {
			byte[] user = path.getBytes("UTF-8");
			for(int i = 0;i<user.length;i++)
			{
				data.add(user[i]);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}
}
