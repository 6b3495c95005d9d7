/*
 * Static helpers for game lists: a gindex membership test and a deep copy by serialization. It
 * offers two ways to sort a list by a named field: an in-place iterative quicksort that reads int
 * fields by reflection, and a Collections.sort comparator that picks a comparison from the field's
 * type. It also compares names after String2Alpha conversion and compares time strings.
 */
package main.box.DownGame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

/**
 * 过通用方法类，提供各种方法处理列表的属性
 *
 */
@SuppressWarnings("unchecked") //去掉不必要的警告
public class OGeneralMethod {
	/**
	 * 查找数组中有无这一个游戏，如果有则返回true，如果无返回false
	 */
	public static Boolean ArrListContainChild(List<DDownOverData> frList, DDownOverData fri) {
		for(int i=0;i<frList.size();i++) {
			// Matches on gindex only, so a different object with the same gindex counts as
			// present.
			if(fri.gindex == frList.get(i).gindex) {
				return true;
			}
		}
		return false;
	}
	/**
	 *实现序列化深克隆 
	 */
	public static Object DeepClone(Object obj) throws IOException, ClassNotFoundException {
		// Writes the object graph to an in-memory byte array and reads it back, giving a copy with
		// no shared references; every object reached must be Serializable or writeObject throws.
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bout);
		//将对象序列化到流
		oos.writeObject(obj);
		ByteArrayInputStream bin = new ByteArrayInputStream(bout.toByteArray());
		ObjectInputStream ois = new ObjectInputStream(bin);
		//将流反序列化成对象
		return ois.readObject();
	}
	
	/**
	 * 获取类的某个属性值
	 */
	public static <T>int GetAttributeValue(T types,String args) {
		int rvar = 0;
		try {
			@SuppressWarnings("rawtypes")
			Class cs = types.getClass();
			// getDeclaredField sees only fields declared on the runtime class, not inherited ones;
			// a missing field, or a value that is not an Integer, is printed and 0 is returned.
			Field fieldName = cs.getDeclaredField(args);
			fieldName.setAccessible(true);
			rvar = (Integer) fieldName.get(types);	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rvar;
	}
	/**
	 * 快速排序法（非递归方法）
	 */
	public static <T> void lnonRecrutSort(List<T> entry, String att){
		if(entry == null || entry.size() <= 0)
			return;
		// Two parallel stacks hold the low and high bounds of ranges still to partition, replacing
		// recursion; a range is pushed only if it has at least two elements.
		Stack<Integer> lowStack = new Stack<Integer>();
		Stack<Integer> highStack = new Stack<Integer>();
		int vlength = entry.size()- 1 ;
		lowStack.push(0);
		highStack.push(vlength);
		while(!lowStack.isEmpty()){
			int low = lowStack.pop();
			int high = highStack.pop();
			int index = lpartition(entry,low ,high ,att);
			if(low < index -1 ){
				lowStack.push(low);
				highStack.push(index-1);
			}
			if(high > index+1){
				lowStack.push(index+1);
				highStack.push(high);
			}
		}
	}
	/**
	 * Takes the element at low as pivot and alternately fills holes from the right with values
	 * below the pivot and from the left with values above it, then places the pivot where the
	 * scans meet and returns that index. For field values [3, 1, 2], 2 moves to slot 0 and the
	 * left scan runs to index 2. Pivot 3 is then set there, giving [2, 1, 3], and 2 is returned.
	 */
	public static <T> int lpartition(List<T> entry , int low,int high,String att){
		T pivotPos = entry.get(low);
		while(low < high){
			while(low < high && GetAttributeValue(entry.get(high),att) >= GetAttributeValue(pivotPos,att))
				high--;
			entry.set(low,entry.get(high)) ;
			while(low < high && GetAttributeValue(entry.get(low),att) <= GetAttributeValue(pivotPos,att))
				low++;
			entry.set(high,entry.get(low)) ;
		}
		entry.set(low, pivotPos);		
		return low;
	}
	
	/**
	 * 按首字母拼音比较，s1排在s2之后时返回true
	 * 
	 */
	public static Boolean sorderByLetter(String s1, String s2) {
		// Both strings are converted through String2Alpha, and the results are compared ignoring
		// case.
		GB2Alpha mGB2Alpha = new GB2Alpha();
		String alpha1 = mGB2Alpha.String2Alpha(s1);
		String alpha2 = mGB2Alpha.String2Alpha(s2);
		return alpha1.compareToIgnoreCase(alpha2) > 0;
	}
	/**
	 * 通用对List<T>表排序方法 T 表排泄属性排序类型 sortField排序字段asc升序 无表示为升序
	 * */
	public static <T> void sortList(List<T> list, final String sortField,
			final String sortMode) {
		Collections.sort(list, new Comparator<T>() {
			public int compare(T before, T after) {
				int ret = 0;
				try {
					Field field = before.getClass().getDeclaredField(sortField);
					field.setAccessible(true);
					// The lower-cased field type name decides the comparison by its suffix, so
					// both int and java.lang.Integer reach the integer branch.
					String aa = field.getType().getName().toLowerCase();
					Object value1 = field.get(before);
					Object value2 = field.get(after);
					// Any sortMode other than ASC (in any case) or null sorts descending by
					// swapping operands; for int values 5 and 3, descending gives 3.compareTo(5) =
					// -1, so 5 sorts first.
					boolean asc = "ASC".equalsIgnoreCase(sortMode)
							|| sortMode == null;

					if (aa.endsWith("string")) {
						if (asc) {
							ret = value1.toString().compareTo(
									value2.toString());
						} else {
							ret = value2.toString().compareTo(
									value1.toString());
						}
					} else if (aa.endsWith("short")) {
						Short short0 = Short.parseShort(value1.toString());
						Short short1 = Short.parseShort(value2.toString());
						if (asc) {
							ret = short0.compareTo(short1);
						} else {
							ret = short1.compareTo(short0);
						}
					} else if (aa.endsWith("byte")) {
						Byte byte0 = Byte.parseByte(value1.toString());
						Byte byte1 = Byte.parseByte(value2.toString());
						if (asc) {
							ret = byte0.compareTo(byte1);
						} else {
							ret = byte1.compareTo(byte0);
						}
					} else if (aa.endsWith("char")) {
						Integer char0 = (int) (value1.toString().charAt(0));
						Integer char1 = (int) (value2.toString().charAt(0));
						if (asc) {
							ret = char0.compareTo(char1);
						} else {
							ret = char1.compareTo(char0);
						}
					} else if(aa.endsWith("int") || aa.endsWith("integer")) {
						Integer number0 = Integer.parseInt(value1.toString());
						Integer number1 = Integer.parseInt(value2.toString());
						if (asc) {
							ret = number0.compareTo(number1);
						} else {
							ret = number1.compareTo(number0);
						}
					} else if (aa.endsWith("long")) {
						Long long0 = Long.parseLong(value1.toString());
						Long long1 = Long.parseLong(value2.toString());
						if (asc) {
							ret = long0.compareTo(long1);
						} else {
							ret = long1.compareTo(long0);
						}
					} else if (aa.endsWith("float")) {
						Float float0 = Float.parseFloat(value1.toString());
						Float float1 = Float.parseFloat(value2.toString());
						if (asc) {
							ret = float0.compareTo(float1);
						} else {
							ret = float1.compareTo(float0);
						}
					} else if (aa.endsWith("double")) {
						Double double0 = Double.parseDouble(value1.toString());
						Double double1 = Double.parseDouble(value2.toString());
						if (asc) {
							ret = double0.compareTo(double1);
						} else {
							ret = double1.compareTo(double0);
						}
					} else if (aa.endsWith("boolean")) {
						Boolean bool0 = Boolean
								.parseBoolean(value1.toString());
						Boolean bool1 = Boolean
								.parseBoolean(value2.toString());
						if (asc) {
							ret = bool0.compareTo(bool1);
						} else {
							ret = bool1.compareTo(bool0);
						}
					} else if (aa.endsWith("date")) {
						java.util.Date date0 = (java.util.Date) value1;
						java.util.Date date1 = (java.util.Date) value2;
						if (asc) {
							ret = date0.compareTo(date1);
						} else {
							ret = date1.compareTo(date0);
						}
					} else if (aa.endsWith("timestamp")) {
						java.sql.Timestamp t0 = (java.sql.Timestamp) value1;
						java.sql.Timestamp t1 = (java.sql.Timestamp) value2;
						if (asc) {
							ret = t0.compareTo(t1);
						} else {
							ret = t1.compareTo(t0);
						}
					} else {
						// Other types fall back to a compareTo declared on the field type itself
						// that takes that type; the result is negated for descending.
						Method method = field.getType().getDeclaredMethod(
								"compareTo", field.getType());
						method.setAccessible(true);
						ret = (Integer) method.invoke(value1, value2);
						if (!asc)
							ret = ret * (-1);
					}
				} catch (Exception e) {
                   // Any failure, such as a missing field or a null value, is printed and the pair
                   // is treated as equal (0).
                   String err = e.getLocalizedMessage();
                   System.out.println("ERR:"+err);
					e.printStackTrace();
				}
				return ret;
			}
		});
	}
	/**
	 * 判断日期大小,时间早为true，时间晚则为false
	 */
	public static Boolean timeEarly(String time1,String time2){
		// Order matters: the "0" cases are checked first, so any time other than "0", even an
		// empty one, counts as earlier than "0", while an empty time counts as earlier than a
		// non-empty one.
		if(time1.equals("0") && time2.equals("0"))
			return false;
		if(!time1.equals("0") && time2.equals("0"))
			return true;
	    if(time1.equals("0") && !time2.equals("0"))
	    	return false;
		if(time1.equals("") && time2.equals(""))
			return false;
	    if(!time1.equals("") && time2.equals(""))
			return false;
	    if(time1.equals("") && !time2.equals(""))
	    	return true;
		
		// Both strings must match yyyy-MM-dd_HH:mm:ss; a parse failure is printed and yields
		// false.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss",Locale.CHINA);
		try {
			return sdf.parse(time1).before(sdf.parse(time2));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}
}
