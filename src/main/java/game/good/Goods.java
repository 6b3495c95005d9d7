/*
 * Keeps a lazily created shared instance that reads and writes integer counts in GameLocalInfor by
 * key, and checks a remembered goods list for an open entry with a given flower count.
 */
package game.good;

import main.box.data.DRemberValue;

public class Goods {
	public static Goods goods;
	public static Goods  getInstance(){
		if(goods == null){
			goods = new Goods();
		}
		return goods;
	}
	//鲜花
 	public int flowers;
	public final String goodsKey  = "flowers" ;
	/**
	 * Parses the stored string as an int; a missing or non-numeric value gives 0.
	 */
	public int getGoods(String key){
		
		int flo = 0;
		try{
		String info = GameLocalInfor.getInstance().GetGameInfor(key);
		flo = Integer.valueOf(info);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return flo;
		
	}
	/**
	 * True only if some open entry of DRemberValue.goods_old has exactly needFlo flowers; closed
	 * entries are ignored.
	 */
	public boolean getMaxFlowers(int needFlo){
		boolean isFull = false ;
		for(int i = 0 ;i<DRemberValue.goods_old.size();i++)
		{
			if(!DRemberValue.goods_old.get(i).isOpen)
			{
				continue;
			}
			if(DRemberValue.goods_old.get(i).flowers == needFlo)
			{
				isFull = true ; 
				break ;
			}
			
		}
		return isFull; 
	}
	
	public void setGoods(String key,int value){
		
		GameLocalInfor.getInstance().SetGameInfor(key, value+"");
	}
	public Goods(){
		
		
	}
	
	
}
