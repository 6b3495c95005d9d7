/*
 * Keeps a snapshot of each picture slot's position, zoom, opacity, visibility and mirroring, read
 * from and written back to the shared canvas sprites in `XGameValue.canvas.GamePictrue`.
 * `saveAllLihuiOrginPos` copies the live state of slots 3 to 22 into the snapshot.
 * `regainOrginPos` animates those sprites back to it, and `stressTalking` enlarges the speaking
 * slot while returning and dimming the others. A snapshot must be taken first, or the tweens aim
 * at the constructor defaults.
 */
package game.canvas;

import game.data.DTextAdvance;

import main.rbrs.XGameValue;

public class CLihuiControl {


	/**
	 * Fills every entry so later writes never meet null; until saved, each entry holds -999,-999
	 * with alpha and zoom at 0 and both flags false.
	 */
	public CLihuiControl() {
		super();
		int i;
		for(i = 0;i < oPos.length;i++)
		{
			oPos[i] = new OrginPos(-999,-999);
		}
	}
	
	public class OrginPos
	{
		public int x;
		public int y;
		public float alpha;
		public float xZoom;
		public float yZoom;
		public boolean isStree;
		public boolean visible;
		public boolean ismirror;
		public OrginPos(int x,int y)
		{
			this.x = x;
			this.y = y;
			this.isStree = false;
		}
	}
	
	/**
	 * Indexed by the same slot number as `GamePictrue`, which `CMain` also sizes at 50.
	 */
	public OrginPos[] oPos = new OrginPos[50];
	
	private void setOneOrginPos(int index,int x,int y,float alpha,float xZoom,float yZoom,boolean visible,boolean ismirror )
	{
		if(index >=0 && index <=50)
		{
			oPos[index].x = x;
			oPos[index].y = y;
			oPos[index].alpha = alpha;
			oPos[index].xZoom = xZoom;
			oPos[index].yZoom = yZoom;
			oPos[index].visible = visible;
			oPos[index].ismirror = ismirror;
		}
	}
	
	public void regainOrginPos()
	{
		int i;
		// Only slots 3 to 22 are restored; each tween is given 20 as its duration, while
		// visibility and mirroring change at once.
		for( i = 3 ; i <= 22; i++)
		{
			if(XGameValue.canvas.GamePictrue[i] == null)
			{
				continue;
			}
			if(XGameValue.canvas.GamePictrue[i]!=null)
			{
				XGameValue.canvas.GamePictrue[i].slideTo(oPos[i].x, oPos[i].y, 20);
				XGameValue.canvas.GamePictrue[i].scaleTo(oPos[i].xZoom, oPos[i].yZoom, 20);
				XGameValue.canvas.GamePictrue[i].fadeTo(oPos[i].alpha, 20);
				XGameValue.canvas.GamePictrue[i].visible = oPos[i].visible;
				XGameValue.canvas.GamePictrue[i].mirror = oPos[i].ismirror;
			}
		}
	}
	//保存所有立绘的位置坐标
	public void saveAllLihuiOrginPos()
	{
		int i;
		for(i = 3;i <= 22;i++)
		{
			if(XGameValue.canvas.GamePictrue[i] == null)
			{
				continue;
			}
			if(XGameValue.canvas.GamePictrue[i] != null)
			{
				setOneOrginPos(i,XGameValue.canvas.GamePictrue[i].x,XGameValue.canvas.GamePictrue[i].y,
						XGameValue.canvas.GamePictrue[i].opacity,XGameValue.canvas.GamePictrue[i].zoomX,XGameValue.canvas.GamePictrue[i].zoomY
						,XGameValue.canvas.GamePictrue[i].visible,XGameValue.canvas.GamePictrue[i].mirror);
			}
		}
	}
	
	//保存对应索引的位置坐标
	public void seveOnePos(Integer index,int x,int y,float alpha,float xZoom,float yZoom,boolean visible,boolean ismirror)
	{
		// Accepts slots 3 to 23 and only writes the snapshot; the sprite itself is not moved.
		if(index >= 3 && index <= 23)
		{
			oPos[index].x = x;
			oPos[index].y = y;
			oPos[index].alpha = alpha;
			oPos[index].xZoom = xZoom;
			oPos[index].yZoom = yZoom;
			oPos[index].visible = visible;
			oPos[index].ismirror = ismirror;
		}
	}
	/**
	 * @desnote 根据对话信息，找到谁在说话，并强调发话者，强调主要通过放大处理
	 * @param advance 转化后的文字信息
	 */
	public void stressTalking(DTextAdvance advance) {
		// Gives a target scale of 1.15 for the speaker, fixed and independent of the saved zoom.
		float talkPercent = 0.15f; //说话者放大倍数
		for(int i = 3; i <= 22; i++)
		{
			if(XGameValue.canvas.GamePictrue[i] == null)
				continue;
			if(XGameValue.canvas.GamePictrue[i] != null)
			{
				if(i == advance.talkIndex)
				{
					//图片位置放大
					XGameValue.canvas.GamePictrue[i].scaleTo(1f+talkPercent, 1f + talkPercent, 20);

					int nWidth = XGameValue.canvas.GamePictrue[i].width;
					int nHeight = XGameValue.canvas.GamePictrue[i].height;

					float nRealx = 0;//原来的位置
					//按放大量的一半向左上偏移，保持居中
					int nX = (int)(oPos[i].x + (nRealx - (float)(nWidth * 0.075)));
					int nY = (int)(oPos[i].y + (nRealx - (float)(nHeight * 0.075)));

					XGameValue.canvas.GamePictrue[i].slideTo(nX,nY,20);
					// The speaker fades to full opacity 1 whatever its saved alpha.
					XGameValue.canvas.GamePictrue[i].fadeTo(1, 20);
				}
				else
				{
					//其余的xpic都恢复原来的大小
					XGameValue.canvas.GamePictrue[i].slideTo(oPos[i].x, oPos[i].y, 20);
					XGameValue.canvas.GamePictrue[i].scaleTo(oPos[i].xZoom, oPos[i].yZoom, 20);
					// Non-speakers return to their saved place and zoom but fade to 80% of the
					// saved alpha, e.g. 1.0 becomes 0.8.
					XGameValue.canvas.GamePictrue[i].fadeTo(oPos[i].alpha*0.8f, 20);
					XGameValue.canvas.GamePictrue[i].visible = oPos[i].visible;
					XGameValue.canvas.GamePictrue[i].mirror = oPos[i].ismirror;
				}
			}
		}
	}
	
}
