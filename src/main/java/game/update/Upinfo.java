/*
 * Holds one update package's fields, all set once in the constructor. The advert array reference
 * is stored as passed.
 */
package game.update;

/** 更新包信息：中包、大包或预告 */
public class Upinfo {
	public final String sou;
	public final String date;
	public final String wordSum;
	public final String name;
	public final int packType;
	public final int size;
	public final byte[] advert;

	public Upinfo(String sou, String date, String wordSum, String name, int packType, int size, byte[] advert) {
		this.sou = sou;
		this.date = date;
		this.wordSum = wordSum;
		this.name = name;
		this.packType = packType;
		this.size = size;
		this.advert = advert;
	}
}
