/*
 * Verifies a game package on disk. CheckMapStatus parses map.oge into parallel lists holding each
 * resource's length and start offset. CheckResStatus then reads each resource at those positions
 * and compares its MD5 with the record at the same index. The object is built from either a
 * DDownFileList or a DDownOverData, and the boolean passed to each check must match that choice
 * because the other source field stays null. CheckMapStatus has to run first; without it the lists
 * are empty and CheckResStatus returns true whenever game.oge exists.
 */
package main.box.DownGame;

import android.util.Log;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import main.rbrs.OWRFile;

public class BDownCheck {
	private String FilePath;

	private DDownFileList data;

	private DDownOverData dataOver;

	private List<Integer> posList;

	private List<Integer> sizeList;

	public BDownCheck(DDownFileList d) {
		data = d;
		FilePath = data.BasePath;

		posList = new ArrayList<Integer>();
		sizeList = new ArrayList<Integer>();

	}
	
	public BDownCheck(DDownOverData d) {
		dataOver = d;
		FilePath = dataOver.path;

		posList = new ArrayList<Integer>();
		sizeList = new ArrayList<Integer>();

	}

	/**
	 * Returns false when map.oge is absent or any read throws. Each call appends to posList and
	 * sizeList, so a second call on the same object doubles their entries.
	 */
	public boolean CheckMapStatus(boolean isNew) {
		try {
			String filename = FilePath + "map.oge";
			File ff = new File(filename);
			if (ff.exists()) {
				Log.d("CHECK", "START");
				OWRFile map = new OWRFile(filename, false);
				// The header is read as a readMs value, a version int and the entry count. Each
				// entry holds a name, an MD5, a length and a start position, and only the last two
				// are kept.
				Log.d("CHECK", "MS:" + map.readMs());
				Log.d("CHECK", "ver:" + map.read_int32());
				int count = map.read_int32();
				Log.d("CHECK", "count:" + count);

				for (int i = 0; i < count; i++) {
					Log.d("CHECK", "FileName:" + map.read_string());
					Log.d("CHECK", "MD5:" + map.read_string());

					int pl = map.read_int32();
					Log.d("CHECK", "len:" + pl);
					sizeList.add(pl);

					int sp = map.read_int32();
					Log.d("CHECK", "startPos:" + sp);
					posList.add(sp);
				}

				if (isNew) {
					// The lists are already filled by this point, so a wrong isNew throws on the
					// null source, is caught, and returns false with the entries left in place.
					Log.d("CHECK", "MAP OK" + data.title);
				} else {
					Log.d("CHECK", "MAP OK" + dataOver.title);
				}

				return true;

			} else
				return false;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean CheckResStatus(Boolean IsDownFile) {
		if (IsDownFile) {
			try {
				String filename = FilePath + "game.oge";
				File ff = new File(filename);
				if (ff.exists()) {
					for (int i = 0; i < posList.size(); i++) {
						byte[] bb = OWRFile.ReadRes(FilePath, posList.get(i),
								sizeList.get(i));
						if (bb == null) {
							return false;
						} else {
							String md5 = getFileMD5(bb);
							// Only records of type 1 can fail the check; a mismatch on any other
							// type is let through.
							if (!md5.equalsIgnoreCase(data.files.get(i).md5)
									&& data.files.get(i).type == 1) {
								Log.d("CHECK", "ERROR:"
										+ data.files.get(i).fileName);
								return false;
							}
						}
					}
					Log.d("CHECK", "RES OK" + data.title);
					return true;

				} else
					return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

		} else {
			try {
				String filename = FilePath + "game.oge";
				File ff = new File(filename);
				if (ff.exists()) {
					for (int i = 0; i < posList.size(); i++) {
						byte[] bb = OWRFile.ReadRes(FilePath, posList.get(i),
								sizeList.get(i));
						// A null read is not tested here: getFileMD5 returns null, toLowerCase
						// throws, and the catch returns false, the same outcome as the branch
						// above.
						String md5 = getFileMD5(bb);
						md5=md5.toLowerCase(Locale.getDefault());
						if (!md5.equals(dataOver.files.get(i).md5.toLowerCase())&& dataOver.files.get(i).type == 1) {
								Log.d("CHECK", "ERROR:"
										+ dataOver.files.get(i).fileName);
								return false;
							}
							
						
					}
					Log.d("CHECK", "RES OK" + dataOver.title);
					return true;

				} else
					return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

		}

	}

	// 获取文件的MD5值
	public String getFileMD5(byte[] bb) {
		// Builds the lowercase hex MD5 with two characters per byte: a byte of -1 becomes 255 and
		// "ff", and a byte of 10 becomes "a", padded to "0a". Returns null for null input or when
		// the digest cannot be created.
		String fileMD5 = null;
		if (bb != null) {
			MessageDigest digest = null;
			try {
				byte[] buffer = bb;
				StringBuffer sb = new StringBuffer("");
				digest = MessageDigest.getInstance("MD5");
				digest.update(buffer, 0, buffer.length);
				byte[] bResult = digest.digest();
				for (int i = 0; i < bResult.length; i++) {
					int a = bResult[i];
					if (a < 0) {
						a += 256;
					}

					if (a < 16) {
						sb.append("0");
					}

					sb.append(Integer.toHexString(a));

				}
				fileMD5 = sb.toString();

			} catch (Exception ex) {
				ex.printStackTrace();
				return fileMD5;
			}
		}
		return fileMD5;
	}

}
