/*
 * A plain model for a shop item: source id, name, description, message shown after purchase,
 * price, goods id, a list of included item strings, a discount and an id. It has a no-argument
 * constructor and one taking every field, plus a getter and setter for each field. Only two
 * getters change the stored value: getFlower and getZhekou each return a scaled number instead of
 * the raw field.
 */
package main.box.data;

import java.util.List;

public class DNewDoods {
	private int vid;// 源商品id 厂家ID
	private String name;// 物品名称
	private String msg;// 描述
	private String minmsg;// 购买成功后提示
	private String flower;// 价格 乘100吧 就是元
	public int goodsId;// 商品ID
	private List<String> includes = null;
	/**
	 * Kept as set; getZhekou divides it by 10 on the way out.
	 */
	private double zhekou=1.0;// 折扣
	private int id;

	public DNewDoods() {
	}

	public DNewDoods(int vid, String name, String msg, String minmsg,
			String flower, int goodsid, List<String> items, double zhekou, int id) {
		super();
		this.vid = vid;
		this.name = name;
		this.msg = msg;
		this.minmsg = minmsg;
		this.flower = flower;
		this.goodsId = goodsid;
		this.includes = items;
		this.zhekou = zhekou;
		this.id = id;
	}
	/**
	 * 获取指定鲜花信息
	 */
	public double getFlower() {
		// The string is parsed and divided by 100, e.g. "1500" gives 15.0; a null or non-numeric
		// string makes Double.valueOf throw.
		return (Double.valueOf(flower)/100);
	}

	public int getGoodsId() {
		return goodsId;
	}

	public int getId()
	{
		return id;
	}
	
	public List<String> getIncludes() {
		return includes;
	}

	public String getMinmsg() {
		return minmsg;
	}

	public String getMsg() {
		return msg;
	}

	public String getName() {
		return name;
	}

	public int getVid() {
		return vid;
	}

	public double getZhekou() {
		// A stored 8.0 is returned as 0.8.
		return zhekou/10;
	}

	public void setFlower(String flower) {
		this.flower = flower;
	}

	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}
	
	public void setId(int id)
	{
		this.id = id;
	}

	public void setIncludes(List<String> includes) {
		this.includes = includes;
	}

	public void setMinmsg(String minmsg) {
		this.minmsg = minmsg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setVid(int vid) {
		this.vid = vid;
	}

	public void setZhekou(double zhekou) {
		this.zhekou = zhekou;
	}

	@Override
	public String toString() {
		return "DNewDoods [vid=" + vid + ", name=" + name + ", msg=" + msg
				+ ", minmsg=" + minmsg + ", flower=" + flower + ", goodsId="
				+ goodsId + ", includes=" + includes + ", zhekou=" + zhekou
				+ ", id=" + id + "]";
	}

}
