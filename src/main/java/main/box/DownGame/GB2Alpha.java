/*
 * Converts Chinese text to initial letters and measures or trims strings by display width, using
 * each character's GBK code. gbValue turns a character into a 16-bit value from its first two GBK
 * bytes, or 0 for single-byte characters. The static ChineseLen and intercept count such two-byte
 * characters as width 2 and others as 1. Char2Alpha and String2Alpha need an instance, because the
 * constructor fills table with the GBK values of the boundary characters in chartable, which match
 * compares against to pick a letter.
 */
package main.box.DownGame;

public class GB2Alpha {
	  private char[] chartable = {'啊', '芭', '擦', '搭', '蛾', '发', '噶', '哈', '哈', '击', '喀', 
			    '垃', '妈', '拿', '哦', '啪', '期', '然', '撒', '塌', '塌', '塌', '挖', '昔', 
			    '压', '匝', '座'};  
	  
	  private char[] alphatable = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 
			    'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y','Z'}; 
	  
	  /**
	   * GBK value of each chartable entry; where neighbouring entries are equal, only the first of
	   * them can match, since match skips ahead to the next distinct bound.
	   */
	  private int[] table = new int[27];


	/**
	 * 汉字区字符数(GBK汉字计2，其他字符计1)
	 * 
	 * @param oldstr待处理串 <br>
	 * @return int可视区字符数
	 */

	public static int ChineseLen(String oldstr) {
		String otherstr = "";
		if (oldstr.equals("")) {
			return 0;
		} else {

			int temp = 0;
			for (int i = 0, len = oldstr.length(); i < len; i++) {
				otherstr = oldstr.substring(i, i + 1);
				if (gbValue(otherstr.charAt(0)) > 0)
					temp += 2;
				else
					temp += 1;
			}
			return temp;
		}
	}

	/**
	 * 汉字可视区字符截取函数
	 * 
	 * @param oldstr待处理串 <br>
	 * @param len要截取长度 <br>
	 * @param ellipsis是否以省略号结尾 <br>
	 * @return String截取特定区字符串
	 */

	public static String intercept(String oldstr, int len, boolean ellipsis) {
		String newstr = "";
		String temp = "";
		if (len <= 0)
			return oldstr;
		if (oldstr.equals("")) {
			return "";
		} else {
			if (len >= ChineseLen(oldstr))
				return oldstr;
			// Room for the ellipsis is taken only when len is over 5: intercept("abcdefgh", 6,
			// true) keeps 3 characters and returns abc...; a two-byte character can overshoot len
			// by one, since the loop stops only once size reaches it.
			boolean dots = ellipsis && len > 5;
			if (dots)
				len -= 3;
			int size = 0;
			int i = 0;
			while (size < len) {
				try {
					temp = oldstr.substring(i, i + 1);
					newstr += temp;
					if (gbValue(temp.charAt(0)) > 0)
						size += 2;
					else
						size += 1;
					i++;
				} catch (Exception e) {
					break;
				}
			}

			if (dots)
				newstr += "...";
		}
		return newstr;
	}

	 public GB2Alpha() {
		    for (int i = 0; i < 27; i++) {
		      table[i] = gbValue(chartable[i]);
		    }
		  }

	private static int gbValue(char ch) {
		int gbValue = 0;
		String str = new String();
		str += ch;
		try {
			byte[] bytes = str.getBytes("GBK");
			// Single-byte characters give 0; otherwise the first two bytes form a big-endian
			// value, so bytes 0xB0 0xA1 give 0xB0A1.
			if (bytes.length < 2) {
				return 0;
			} else {
				gbValue = (bytes[0] << 8) & 0xFF00;
				gbValue += (bytes[1] & 0xFF);
				return gbValue;

			}
		} catch (Exception e) {

		}
		return 0;
	}

	 /**
	   * 判断汉字区位码是否属于第i个字母
	   * 
	   * @param i
	   *            字母序号
	   * @param gbValue
	   *            汉字区位码
	   * @return boolean 是否匹配
	   */
	  private boolean match(int i, int gbValue) {
	    if (gbValue < table[i]) {
	      return false;
	    }
	    int j = i + 1;

	    // 跳过与当前字母共用同一个边界的字母
	    while (j < 26 && (table[j] == table[i])) {
	      j++;
	    }

	    if (j == 26) {
	      // The last letter's range includes the final boundary table[26].
	      return gbValue <= table[j];
	    } else {
	      return gbValue < table[j];
	    }
	  }
	 
	 
	  /**
	   * 取出汉字的首字母
	   * 
	   * @param ch
	   *            汉字
	   * @return char 首字母
	   */
	  public char Char2Alpha(char ch) {

	    if (ch >= 'a' && ch <= 'z') {
	      return (char) (ch - 'a' + 'A');
	    }
	    if (ch >= 'A' && ch <= 'Z') {
	      return ch;
	    }
	    
	    int gb = gbValue(ch);
	    // Codes below the first boundary, including the 0 of any single-byte character other than
	    // a letter, map to '0'.
	    if ((gb < table[0])) {
	      return '0';
	    }

	    int i;
	    for (i = 0; i < 26; i++) {
	      if (match(i, gb)) {
	        break;
	      }
	    }

	    if (i >= 26) {
	      return '0';
	    } else {
	      return alphatable[i];
	    }
	  }

	  /**
	   * 取出汉字字符串的首字母
	   * 
	   * @param str
	   *            汉字字符串
	   * @return String 首字母字符串
	   */
	  public String String2Alpha(String str) {
	    String ret = "";
	    int l= str.length();
	    for (int i = 0; i < l; i++) {
	      try {
			ret += Char2Alpha(str.charAt(i));
		} catch (Exception e) {
			// One failing character makes the whole result empty.
			return "";
		}
	    }
	    return ret;
	  }
}
