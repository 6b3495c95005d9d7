/*
 * Loads a game's resource index file, map.oge, either from a directory on disk or from the app
 * assets under game/, depending on DRemberValue.sourceFromAssets. The index holds a version int
 * and an entry count, then one record per file. The resulting DFileData list is then mapped by
 * lower-cased file name so lookups ignore case. The constructor runs the whole load, so a new
 * instance is ready to use.
 */
package main.box.data;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import main.rbrs.OWRFile;

public class DGameSource {

	
	public String path ;
	public List<DFileData> files;
	public HashMap<String, DFileData> resFiles;
	public int ver;
	public DGameSource(String path)
	{
		this.path = path;
		this.GetAllFiles();
	}
	public void GetAllFiles()
	{
		files = new ArrayList<DFileData>();
		OWRFile rf;
		
		int length;
		
		if (DRemberValue.sourceFromAssets == false)
		{
			// path is joined directly to the file name, so it must end with a path separator.
			rf = new OWRFile(path+"map.oge");
			
			File gg = new File(path+"map.oge");
			
			if (gg.exists() == false)
			{
				System.out.println("DGameSource.GetAllFiles()");
			}
			
			rf.readMs();
			
			ver = rf.read_int32();
			
			length = rf.read_int32();
			
			for(int i=0;i<length;i++)
			{
				// Java evaluates arguments left to right, so each record is read as name, md5,
				// size, startPos; md5 comes before size here, unlike DFileData's own layout. type
				// is fixed at 1.
				DFileData dfd = new DFileData(rf.read_string(),rf.read_string(),rf.read_int32(),1,rf.read_int32());
				
				files.add(dfd);
				Log.d("WEB","Fname:"+dfd.fileName);
			}
		}
		else
		{
			InputStream is;
			
			try {
				is = DRemberValue.BoxContext.getAssets().open("game/map.oge");
				rf = new OWRFile(is);
				
				rf.readMs();
				
				ver = rf.read_int32();
				
				length = rf.read_int32();
				
				
				for(int i=0;i<length;i++)
				{
					DFileData dfd = new DFileData(rf.read_string(),rf.read_string(),rf.read_int32(),1,rf.read_int32());
					
					files.add(dfd);
					Log.d("WEB","Fname:"+dfd.fileName);
				}
				
			} catch (IOException e) {
				// If opening or reading the asset fails, files keeps whatever entries were read,
				// and GetHashRes still indexes them.
				e.printStackTrace();
			}
		}
		
		GetHashRes();
	}
	public void GetHashRes()
	{
		resFiles = new HashMap<String, DFileData>();
		
		if(files!=null)
		{
			for(int i=0;i<files.size();i++)
			{
				String fn = files.get(i).fileName;
				
				// Names that differ only in case share a key, and the later entry replaces the
				// earlier one.
				resFiles.put(fn.toLowerCase(),files.get(i));
			}
		}
		
	}
}
