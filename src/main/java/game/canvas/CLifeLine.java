/*
 * Keeps a vertically scrolling log of dialogue entries inside one viewport: text bubbles, whose
 * background is a nine-slice image stretched around the message, and choice lists backed by
 * CTextChoice. Each add method builds a DTalkingItem at the running offset currntY, advances
 * currntY by the item's height plus lineSpace, and scrolls the viewport so the newest entry meets
 * the bottom once content exceeds height. update drives the newest choice and disposes entries far
 * above the view, while getScreenShot redraws live entries onto a canvas. SaveData and the OWRFile
 * constructor share one field order, and every saved item is restored as a flat image.
 */
package game.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import es7xa.rt.XBitmap;
import es7xa.rt.XButton;
import es7xa.rt.XSprite;
import es7xa.rt.XVal;
import es7xa.rt.XViewport;

import game.data.DTextAdvance;

import java.util.ArrayList;
import java.util.List;

import main.rbrs.OBitmap;
import main.rbrs.OWRFile;
import main.rbrs.XGameValue;

public class CLifeLine {
	private XViewport viewport;
	public List<DTalkingItem> talkItems;
	public int x;
	public int y;
	public int width;
	public int height;
	/**
	 * Duration passed to viewport.ShiftingTo when an add scrolls the log; the loading constructor
	 * scrolls with 1 instead.
	 */
	public int frames;
	/**
	 * Vertical gap added below every item when currntY advances.
	 */
	private int lineSpace = 5;
	/**
	 * Bottom of the stacked content in viewport coordinates and the y of the next item; it only
	 * grows, and getScreenShot and update measure from it.
	 */
	private int currntY;
	/**
	 * Counts items added by the add methods and by the loading constructor; disposing items does
	 * not lower it.
	 */
	public int index;
	/**
	 * Insets of the nine-slice border, passed to every item; a text item's message image sits
	 * paddingLeft and paddingTop inside its background.
	 */
	public int paddingLeft;
	public int paddingTop;
	public int paddingRight;
	public int paddingBottom;
	private String UIBasePath = "Graphics/UI/";
	/**
	 * Default background file name, looked up under UIBasePath, for text items without a custom
	 * background.
	 */
	public String talkWinPath;
	/**
	 * One log entry, either a text bubble using background and msg or a choice list using
	 * textChoice; type selects which fields are in use.
	 */
	public class DTalkingItem{
		public int xBase;
		public int yBase;
		public XSprite msg;
		/**
		 * Vertical space the item takes; the owning log advances currntY by it, and update sums
		 * it.
		 */
		private int height;
		public int paddingLeft;
		public int paddingRight;
		public int paddingTop;
		public int paddingBottom;
		public XSprite background;
		private String TalkPath = "";
		public CTextChoice textChoice;
		private int  type = 0;  //  0   表示为文本   1  表示为选择支
		public String talkingMsg = "";
		/**
		 * Set by dispose; getScreenShot and SaveData skip items that have it set.
		 */
		private boolean isDisPose = false;
		/**
		 * Writes fields in the order the OWRFile constructor reads them, ending with one image:
		 * the msg bitmap for text items, or a snapshot of the buttons for choices, so a reloaded
		 * choice comes back as a plain picture.
		 */
		public void writeData(List<Byte> bytes){
			OWRFile.writeInt(xBase, bytes);
			OWRFile.writeInt(yBase, bytes);
			OWRFile.writeString(talkingMsg, bytes);
			OWRFile.writeString(TalkPath, bytes);
			OWRFile.writeInt(height, bytes);
			if(type == 0){
				OWRFile.writeData(OBitmap.BitmapToBytes(msg.getBitmap()), bytes);
			}else{
				 // The full game width and the item's height give room for the stacked buttons;
				 // the temporary bitmap is recycled once its bytes are written.
				 Bitmap b= Bitmap.createBitmap(XVal.GWidth , height, Bitmap.Config.ARGB_4444);
				 
				 getTextChoiseScreenShot(new Canvas(b),height);
				 OWRFile.writeData(OBitmap.BitmapToBytes(b), bytes);
				 b.recycle();
			}
		}
		/**
		 * Wraps an existing bitmap with no background sprite, so the item's height is just the
		 * bitmap's height.
		 */
		public DTalkingItem(int xBase, int yBase, int paddingLeft,
				int paddingRight, int paddingTop, int paddingBottom,
				XViewport v, Bitmap t_msgbitmap){
			this.xBase = xBase;
			this.yBase = yBase;
			this.paddingLeft = paddingLeft;
			this.paddingRight = paddingRight;
			this.paddingTop = paddingTop;
			this.paddingBottom = paddingBottom;
			
			msg = new XSprite(t_msgbitmap,v);
			msg.x = this.xBase + paddingLeft;
			msg.y = this.yBase + paddingTop;
			msg.visible = true;
			// Z 6000 keeps the message above the background sprites, which use 5900.
			msg.setZ(6000);
			this.height = msg.height;
		}
		/**
		 * Rebuilds an item written by writeData as a text item, whatever its saved type.
		 */
		public DTalkingItem(OWRFile reader,int paddingLeft,int paddingRight,int paddingTop,int paddingBottom,XViewport v,int currry){
			this.xBase = reader.read_int32();
			this.yBase = reader.read_int32();
			
			// The stored yBase is read only to keep the reader in step; the caller's running
			// offset replaces it so restored items stack from the top.
			this.yBase  = currry;
			this.talkingMsg = reader.read_string();
			this.TalkPath = reader.read_string();
			this.height = reader.read_int32();
			this.paddingLeft = paddingLeft;
			this.paddingRight = paddingRight;
			this.paddingTop = paddingTop;
			this.paddingBottom = paddingBottom;
			
			
			// The background is rebuilt from its saved path and restretched around the saved
			// message rather than read back as pixels.
			Bitmap sourceBitmap = OBitmap.LoadBitamp(UIBasePath+TalkPath);
			if(sourceBitmap!=null){
				Bitmap bitmap = nineCellDiv(paddingLeft, paddingRight, paddingTop, paddingBottom,sourceBitmap,talkingMsg);
				background = new XSprite(bitmap, v);
			}else{
				background = new XSprite(sourceBitmap, v);
				
			}
			background.x = this.xBase;
			background.y = this.yBase;
			background.setZ(5900);
			
			background.opacity = 0;
			// Starts transparent and fades in, so the bubble appears gradually.
			background.fadeTo(1.0F, 10);

			
			
			Bitmap bitmap = OBitmap.LoadBitmap(reader.readData());
			msg = new XSprite(bitmap, v);
			// Items saved with an empty message, which includes every choice snapshot, place their
			// image at yBase without the top padding.
			if(talkingMsg.equals("")){
				msg.y = yBase;
			}else{
				msg.y = yBase + paddingTop;
			}
			msg.x = xBase + paddingLeft;
			msg.visible = true;
			msg.setZ(6000);
			
		}
		/**
		 * Builds a text bubble; paddingAll is only the left inset. A non-empty extBgPath overrides
		 * the default path and is drawn at its own size, while the default background is stretched
		 * around the text.
		 */
		public DTalkingItem(int xBase,
				int yBase,
				int paddingAll,
				int paddingRight,int paddingTop,int paddingBottom,
				String DiaLogPath,
				XSprite msgSprite,
				XViewport v,
				String talkmsg,String extBgPath){
			this.xBase = xBase;
			this.yBase = yBase;
			this.paddingLeft = paddingAll;
			this.paddingRight = paddingRight;
			this.paddingTop = paddingTop;
			this.paddingBottom = paddingBottom;
			talkingMsg = talkmsg;

			
			
			if(extBgPath.equals("")){
				TalkPath = DiaLogPath;
			}else{
				TalkPath = extBgPath;
			}
			Bitmap sourceBitmap = OBitmap.LoadBitamp(UIBasePath+TalkPath);
			// Falls back to a built-in image when the UI file cannot be loaded.
			if(sourceBitmap == null){
				sourceBitmap = XBitmap.ABitmap("system/talking_back.png");
			}
			if(sourceBitmap!=null){
				if(extBgPath.equals("")){
					long b = System.currentTimeMillis();
					Bitmap bitmap = nineCellDiv(paddingAll, paddingRight, paddingTop, paddingBottom,sourceBitmap,talkingMsg);
					Log.d("WEB", "时间差:"+(System.currentTimeMillis()-b));
					background = new XSprite(bitmap, v);
					
				}else{
					
					background = new XSprite(sourceBitmap, v);
				}
				
			}else{
				background = new XSprite(sourceBitmap, v);
			}
			// Height follows the background, so a custom background sets the spacing to the next
			// item regardless of text length.
			this.height = background.height;
			background.x = this.xBase;
			background.y = this.yBase;
			background.setZ(5900);
			
			background.opacity = 0;
			background.fadeTo(1.0F, 10);

			
			
			
			// The source sprite is moved off screen and its bitmap reused by a new sprite in this
			// log's viewport; getIsDispose later compares against that shared bitmap.
			msgSprite.x = -9999;
			msgSprite.y = -9999;
			msg = new XSprite(msgSprite.getBitmap(), v);
			msg.x = xBase + paddingAll;
			msg.y = yBase + paddingTop;
			msg.visible = true;
			msg.setZ(6000);
			msg.clearBitmap();
			
		}

		/**
		 * Text items keep msg alive while a message window still shows the same bitmap, but always
		 * release background; choice items release their CTextChoice.
		 */
		public void dispose() {
			if(type == 0){
				if(getIsDispose()){
					if(msg!=null){
						msg.dispose();
						msg = null;
					}
				}
				if(background!=null){
					background.dispose();
					background = null;
				}
			}else{
				if(textChoice!=null){
					textChoice.Dispose();
					textChoice = null;
				}
			}
			isDisPose = true;
		}
		/**
		 * Returns false when any CMessage's TalkMsg holds the very same Bitmap instance as msg,
		 * compared by reference.
		 */
		private boolean getIsDispose() {
			boolean b = true;
			if(XGameValue.canvas.message!=null){
				for(CMessage message : XGameValue.canvas.message){
					if(msg!=null){
						if(message.TalkMsg!=null){
							if(msg.getBitmap() == message.TalkMsg.getBitmap()){
								b = false;
								break;
							}
						}
					}
				}
			}
			return b;
		}
		/**
		 * Cuts the source into a 3×3 grid with the given insets, stretches the edge and centre
		 * tiles to fit the text block and stitches them into a new ARGB_8888 bitmap; the tiles and
		 * the source are recycled, so callers must not reuse sourceBitmap.
		 */
		private Bitmap nineCellDiv(int left,int right,int top,int bottom,Bitmap sourceBitmap,String talkingMsg) {
			int newWidth = 0;
			int newHeight = 0;
			Bitmap bitmap = null;
			// Splits on a backslash followed by N or n, the line-break marker in message text.
			String[] t_strings = talkingMsg.split("\\\\[Nn]");
			
			int fontHeight = 0;
			if(XGameValue.IsUserBitmapFont){
				// Bitmap fonts measure a sample glyph; otherwise the configured system font size
				// is used.
				fontHeight = XGameValue.font.GetHeight("尚");
			}else{
				fontHeight = XGameValue.data.System.FontSize;  
			}
			
			int maxstringWidth = getMaxWidth(t_strings);
			int fcount = t_strings.length;
			
			int allStringWidthAndHeight=fontHeight;
			if(fcount>=1){
				// Lines after the first take 1.5 font heights each: 3 lines at font height 20 give
				// 2*20*1.5+20 = 80.
				allStringWidthAndHeight = ((int)((fcount-1)*fontHeight*1.5+fontHeight));
			}
			
			int newBottom = bottom;
			List<Bitmap> bitmaps = OBitmap.split(sourceBitmap, 3, 3, left,top,right,bottom);
			// Tiles 1 and 7 widen to the text width, 3 and 5 grow to the text height and 4 does
			// both; corners keep their size. With fewer than nine tiles nothing is stretched.
			if(bitmaps.size()>=9){
				bitmaps.set(1, OBitmap.zoom(bitmaps.get(1),maxstringWidth, bitmaps.get(1).getHeight()));
				bitmaps.set(3, OBitmap.zoom(bitmaps.get(3), bitmaps.get(3).getWidth(), allStringWidthAndHeight));
				bitmaps.set(4, OBitmap.zoom(bitmaps.get(4),maxstringWidth, allStringWidthAndHeight));
				bitmaps.set(5, OBitmap.zoom(bitmaps.get(5), bitmaps.get(5).getWidth(), allStringWidthAndHeight));
				bitmaps.set(7, OBitmap.zoom(bitmaps.get(7), maxstringWidth, bitmaps.get(7).getHeight()));
				
			}
			// Example: insets 12 and 12 around text 200 wide and 80 high, with top and bottom 10,
			// give a 224 by 100 bitmap.
			newWidth = (left + right+maxstringWidth);
			newHeight = top+newBottom+allStringWidthAndHeight;

			
			bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			
			for(int i=0;i<bitmaps.size();i++){
				int bitmapxi = 0;
				int bitmapyi = 0;
				// Row i/3 and column i%3 pick each tile's origin; right and bottom tiles are
				// anchored to the far edges of the new size.
				if(i/3 == 0)bitmapyi = 0;
				if(i/3 == 1)bitmapyi = top;
				if(i/3 == 2)bitmapyi = newHeight - newBottom;
				if(i%3 == 0)bitmapxi = 0;
				if(i%3 == 1)bitmapxi = left;
				if(i%3 == 2)bitmapxi = newWidth - right;
				canvas.drawBitmap(bitmaps.get(i), bitmapxi,bitmapyi, null);
				if(bitmaps.get(i)!=null && !bitmaps.get(i).isRecycled()){
					bitmaps.get(i).recycle();
				}
			}
			bitmaps.clear();
					
			if(sourceBitmap!=null && !sourceBitmap.isRecycled()){
				sourceBitmap.recycle();
			}
			return bitmap;
		}
		/**
		 * Returns the width of the widest line after CMessage.MadeString, never below 10; if
		 * measuring throws, the widest width found so far is returned.
		 */
		private int getMaxWidth(String[] t_strings) {
			int minWidth = 10;
			try{
				for(String s : t_strings){
					s = CMessage.MadeString(s, 0, 0);
					int width = XGameValue.font.GetWidth(s);
					if(width>=minWidth){
						minWidth = width;
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return minWidth;
		}

		/**
		 * Draws the buttons top to bottom within height, spreading the leftover space evenly
		 * between them: height 200 with three 50-high buttons gives a gap of 25 and rows at 0, 75
		 * and 150. Only lists of two or more buttons are drawn, which keeps fcount-1 above zero.
		 */
		public void getTextChoiseScreenShot(Canvas c,int height) {
			int height2 = 0;
			int fcount = textChoice.usedLits.size();
			if(fcount>1){
				for(int i=0;i<textChoice.usedLits.size();i++){
					height2 += textChoice.usedLits.get(i).height(); 
				}
				int inter = (height -height2)/(fcount -1);
				int sy = 0;
				if(textChoice.usedLits!=null){
					for(XButton btn : textChoice.usedLits){
						if(btn.back!=null && btn.back.getBitmap()!=null){
							c.drawBitmap(btn.back.getBitmap(), btn.back.x, sy, null);
						}
						if(btn.draw1!=null && btn.draw1.getBitmap()!=null){
							c.drawBitmap(btn.draw1.getBitmap(), btn.draw1.x, sy, null);
						}
						if(btn.draw2!=null && btn.draw2.getBitmap()!=null){
							c.drawBitmap(btn.draw2.getBitmap(), btn.draw2.x, sy, null);
						}
						sy+=btn.height() + inter;
					}
				}
			}
			
		}
		/**
		 * Choice item from a plain string array; its height comes from the CTextChoice layout.
		 */
		public DTalkingItem(int xBase, int yBase, int paddingLeft,
				int paddingRight, int paddingTop, int paddingBottom,
				String[] as, XViewport v) {
			type = 1;
			this.xBase = xBase;
			this.yBase = yBase;
			this.paddingLeft = paddingLeft;
			this.paddingRight = paddingRight;
			this.paddingTop = paddingTop;
			this.paddingBottom = paddingBottom;
			
			textChoice = new CTextChoice();
			textChoice.SetuptChoice(as,xBase, yBase, v);
			height = textChoice.tHeight;
		}
		public DTalkingItem(int xBase, int yBase, int paddingLeft,
				int paddingRight, int paddingTop, int paddingBottom,
				List<String> texts, List<Integer> values, int numberOfLines, int width, XViewport v) {
			type = 1;
			this.isDisPose = false;
			this.xBase = xBase;
			this.yBase = yBase;
			this.paddingLeft = paddingLeft;
			this.paddingRight = paddingRight;
			this.paddingTop = paddingTop;
			this.paddingBottom = paddingBottom;
			
			textChoice = new CTextChoice();
			textChoice.SetuptChoiceEX(texts,values, numberOfLines, width, xBase, yBase, v);
			height = textChoice.tHeight;
			
		}
		/**
		 * Choice variant whose display texts, switch, picture and orientation options all go to
		 * SetuptChoiceEX2.
		 */
		public DTalkingItem(int xBase, int yBase, int paddingLeft,
				int paddingRight, int paddingTop, int paddingBottom,
				List<String> texts,//文本
				List<Integer> values,  //值
				List<String> vList,   //显示
				int numberOfLines, int width,
				boolean switchs,
				String picName,int picWidth,int picHeight,String value,boolean vertical,XViewport v) {
			type = 1;
			this.isDisPose = false;
			this.xBase = xBase;
			this.yBase = yBase;
			this.paddingLeft = paddingLeft;
			this.paddingRight = paddingRight;
			this.paddingTop = paddingTop;
			this.paddingBottom = paddingBottom;
			
			textChoice = new CTextChoice();
			textChoice.SetuptChoiceEX2(texts,values, vList, numberOfLines, width, switchs, picName, picWidth, picHeight, value, vertical, xBase, yBase, v);
			height = textChoice.tHeight;
		}
		/**
		 * Called on the preceding item when a choice is appended; for text items it rebinds msg to
		 * a bitmap made by Bitmap.createBitmap from its current one, and does nothing for choices.
		 */
		public void sevaItem(){
			if(type == 0){
				Bitmap bitmap = Bitmap.createBitmap(msg.getBitmap());
				msg.changeOtherBitmap(bitmap);
			}
		}
		
	}
	
	/**
	 * Starts with no items and currntY at 0; the viewport spans the whole screen at z 5100 until
	 * setViewportPos applies x, y, width and height.
	 */
	public CLifeLine(){
		viewport=new XViewport(0, 0, XVal.GWidth, XVal.GHeight);
		viewport.setZ(5100);
		this.currntY = 0;
		this.index = 0;
		this.x = 0;
		this.y = 0;
		lineSpace = 5;
		if(talkItems==null){
			talkItems = new ArrayList<CLifeLine.DTalkingItem>();
		}
	}
	/**
	 * Restores a log from SaveData's byte layout beginning at frames, so the leading flag written
	 * by SaveData is not read here.
	 */
	public CLifeLine(OWRFile reader,int len){
		lineSpace = 5;
		viewport=new XViewport(0, 0, XVal.GWidth, XVal.GHeight);
		viewport.setZ(5100);
		if(talkItems==null){
			talkItems = new ArrayList<CLifeLine.DTalkingItem>();
		}else{
			talkItems.clear();
		}
		this.currntY = 0;
		
		this.frames = reader.read_int32();
		this.talkWinPath = reader.read_string();
		paddingLeft = reader.read_int32();
		paddingTop = reader.read_int32();
		paddingRight = reader.read_int32();
		paddingBottom = reader.read_int32();
		this.x = reader.read_int32();
		this.y = reader.read_int32();
		
		CMessage message[]=XGameValue.canvas.message;
		for(CMessage s : message){
			s.MessageType = 2;
		}
		int ten = reader.read_int32();
		for(int i=0;i<ten;i++){
			// Items are restacked from currntY 0 in saved order, each placed below the last by its
			// height plus lineSpace.
			DTalkingItem talkingItem = new DTalkingItem(reader, paddingLeft, paddingRight, paddingTop, paddingBottom,viewport,currntY);
			talkItems.add(talkingItem);
			this.index++;
			currntY += talkingItem.height + lineSpace;
		}
		this.width = reader.read_int32();
		this.height = reader.read_int32();
		// Jumps to the bottom in one step rather than over frames; content that fits within height
		// stays unshifted.
		if(currntY<=height){
			viewport.ShiftingTo(0, 0, 1);
		}else{
			viewport.ShiftingTo(0, height-currntY, 1);
		}
		setViewportPos();
	}
	/**
	 * Adds a text bubble for img's bitmap. h may be null; bGShow swaps in its background path and
	 * coordinateCust places the bubble at h.x with h.y extra space above it.
	 */
	public void addItem(XSprite img,String msg,DTextAdvance h){
		this.index++;
		int c = 0;
		int x = c = 0;
		int y = c = 0;
		String bitmapPath = "";
		if(h!=null){
			if(h.bGShow){
				bitmapPath = h.bGPath;
			}
			if(h.coordinateCust){
				c = 1;
				x = h.x;
				y = h.y;
			}
		}
		if(c==0){
			DTalkingItem talkingItem = new DTalkingItem(0, currntY, paddingLeft, paddingRight, paddingTop, paddingBottom,talkWinPath,img,viewport,msg,bitmapPath);
			talkItems.add(talkingItem);
			currntY+=talkingItem.height + lineSpace;
		}else{
			// Example: currntY 100, h.y 20, item height 60: the bubble sits at 120, currntY ends
			// at 185 and the item's height is recorded as 80 so update counts the gap.
			currntY += y;
			DTalkingItem talkingItem = new DTalkingItem(x+0, currntY, paddingLeft, paddingRight, paddingTop, paddingBottom,talkWinPath,img,viewport,msg,bitmapPath);
			talkItems.add(talkingItem);
			currntY+=talkingItem.height + lineSpace;
			talkingItem.height += y;
		}
		
		// Once content passes the viewport height it scrolls so the newest bottom edge meets the
		// bottom: height 400 and currntY 520 shift to -120.
		if(currntY<=height){
			viewport.ShiftingTo(0, 0, frames);
		}else{
			viewport.ShiftingTo(0, height-currntY, frames);
		}
		
	}
	public void addTextChoise(String[] s_choices){
		this.index++;
		DTalkingItem talkingItem = new DTalkingItem(0, currntY, paddingLeft, paddingRight, paddingTop, paddingBottom,s_choices,viewport);
		talkItems.add(talkingItem);
		// The previous entry gets sevaItem before the choice follows it.
		if(talkItems.size()>=2){
			talkItems.get(talkItems.size() - 2).sevaItem();
		}
		
		currntY+=talkingItem.height + lineSpace;
		if(currntY <= height){
			viewport.ShiftingTo(0, 0, frames);
		}else{
			viewport.ShiftingTo(0, height-currntY, frames);
		}
	}
	public void addTextChoiseEX(List<String> texts, List<Integer> values, int numberOfLines, int width) {
		this.index++;
		DTalkingItem talkingItem = new DTalkingItem(0, currntY, paddingLeft, paddingRight, paddingTop, paddingBottom,texts,values,numberOfLines,width,viewport);
		talkItems.add(talkingItem);
		if(talkItems.size()>=2){
			talkItems.get(talkItems.size() - 2).sevaItem();
		}
		currntY+=talkingItem.height + lineSpace;
		
		if(currntY<=height){
			viewport.ShiftingTo(0, 0, frames);
		}else{
			viewport.ShiftingTo(0, height-currntY, frames);
		}
	}
	public void addTextChoiseEX2(List<String> texts, List<Integer> values, 
			List<String> vList, int numberOfLines, int width, 
			boolean switchs, String picName, int picWidth,
			int picHeight, String value, boolean vertical) {
		this.index++;
		DTalkingItem talkingItem = new DTalkingItem(0, currntY, paddingLeft, paddingRight, paddingTop, paddingBottom,texts,values,vList,numberOfLines,width,switchs,picName,picWidth,picHeight,value,vertical,viewport);
		talkItems.add(talkingItem);
		if(talkItems.size()>=2){
			talkItems.get(talkItems.size() - 2).sevaItem();
		}
		currntY+=talkingItem.height + lineSpace;
		
		
		if(currntY<=height){
			viewport.ShiftingTo(0, 0, frames);
		}else{
			viewport.ShiftingTo(0, height-currntY, frames);
		}
	}
	public void dispose(){
		if(viewport!=null){
			viewport.dispose();
			viewport = null;
		}
		for(DTalkingItem talkingItem : talkItems){
			talkingItem.dispose();
		}
		talkItems.clear();
	}
	/**
	 * Returns the newest item's choice, which is null when the newest item is text; an empty list
	 * also gives null.
	 */
	public CTextChoice getCTextChoise() {
		int index = talkItems.size() - 1;
		if(index >= 0 && index < talkItems.size()){
			return talkItems.get(index).textChoice;
		}
		return null;
	}
	/**
	 * Redraws live items at the given scale, offset by x and y; each sprite's y is shifted so
	 * currntY maps to XVal.GHeight, keeping the newest content at the bottom: with currntY 900 and
	 * GHeight 720, a sprite at 850 lands at 670 before scaling.
	 */
	public void getScreenShot(Canvas c, Paint paint, float scale) {
		int size = talkItems.size();
		for(int i = 0;i<size;i++){
			if(!talkItems.get(i).isDisPose){
				if(talkItems.get(i).type == 0){
					if(talkItems.get(i)!=null && talkItems.get(i).background!=null){
						final Bitmap bitmap = talkItems.get(i).background.getBitmap();
						float xf = x + talkItems.get(i).background.x*scale;
						float yf = y;
						c.drawBitmap(bitmap, xf, (yf + (talkItems.get(i).background.y-currntY+XVal.GHeight)*scale), paint);
					}
					if(talkItems.get(i)!=null && talkItems.get(i).msg!=null){
						final Bitmap bitmap = talkItems.get(i).msg.getBitmap();
						float xf = x + talkItems.get(i).msg.x*scale;
						float yf = y;
						c.drawBitmap(bitmap, xf, (yf + (talkItems.get(i).msg.y-currntY+XVal.GHeight)*scale), paint);
					}
				}else{
					if(talkItems.get(i).textChoice.usedLits!=null){
						for(XButton btn : talkItems.get(i).textChoice.usedLits){
							if(btn.back!=null && btn.back.getBitmap()!=null){
								c.drawBitmap(btn.back.getBitmap(), btn.back.x*scale + x, y + (btn.back.y-currntY+XVal.GHeight)*scale, paint);
							}
							if(btn.draw1!=null && btn.draw1.getBitmap()!=null){
								c.drawBitmap(btn.draw1.getBitmap(), btn.draw1.x*scale + x, y + (btn.draw1.y-currntY+XVal.GHeight)*scale, paint);
							}
							if(btn.draw2!=null && btn.draw2.getBitmap()!=null){
								c.drawBitmap(btn.draw2.getBitmap(), btn.draw2.x*scale + x, y + (btn.draw2.y-currntY+XVal.GHeight)*scale, paint);
							}
						}
					}
				}
			}
		}
		
	}
	/**
	 * Copies the log's bounds onto the viewport, so it must run again after x, y, width or height
	 * change.
	 */
	public void setViewportPos(){
		viewport.x = x;
		viewport.y = y;
		viewport.width = width;
		viewport.height = height;
	}
	/**
	 * Writes a true flag, the settings in the loading constructor's order, the item count and
	 * items, then width and height.
	 */
	public void SaveData(List<Byte> bytes, int clear){
		OWRFile.writeBool(true, bytes);
		OWRFile.writeInt(frames, bytes);
		OWRFile.writeString(talkWinPath, bytes);
		OWRFile.writeInt(paddingLeft, bytes);
		OWRFile.writeInt(paddingTop, bytes);
		OWRFile.writeInt(paddingRight, bytes);
		OWRFile.writeInt(paddingBottom, bytes);
		OWRFile.writeInt(x, bytes);
		OWRFile.writeInt(y, bytes);
		int size = talkItems.size();
		int size2 = 0;
		// The newest item is never written and the one before it only if it is a choice; disposed
		// items are skipped. With five live items, indexes 0 to 2 are written, 3 only if a choice
		// and 4 never; a single item writes none. This counting pass mirrors the write pass so the
		// stored count matches.
		for(int i=0;i<size;i++){
			if(!talkItems.get(i).isDisPose){
				if(i == size-2){
					if(talkItems.get(i).type == 1){
						size2++;
					}
				}else{
					if(i > size-2)break;
					size2++;
				}
			}
		}
		
		OWRFile.writeInt(size2, bytes);
		for(int i=0;i<size;i++){
			if(!talkItems.get(i).isDisPose){
				if(i == size-2){
					if(talkItems.get(i).type == 1){
						talkItems.get(i).writeData(bytes);
					}
				}else{
					if(i > size-2)break;
					talkItems.get(i).writeData(bytes);
				}
			
			}
		}
		OWRFile.writeInt(width, bytes);
		OWRFile.writeInt(height, bytes);
	}
	/**
	 * Only the newest item's choice gets Update. Heights are summed from the top; items whose
	 * running total stays below currntY minus twice height are disposed, except the newest and any
	 * item directly followed by a choice. With height 400 and currntY 2000 the mark is 1200, and
	 * once the total reaches it isSave stays false for the rest.
	 */
	public void update(){
		int ty = 0;
		boolean isSave = true;
		for(int i=0;i<talkItems.size();i++){
			
			if(talkItems.get(i).type == 1){
				if(i == talkItems.size() -1){
					talkItems.get(i).textChoice.Update();	
				}
			}
			ty += talkItems.get(i).height;
			if(ty >= currntY- height*2){
				isSave = false;
			}
			if(isSave){
				if(i+1<talkItems.size() && talkItems.get(i+1).type == 1){
					// an item followed by a choice is kept
				}else{
					if(!talkItems.get(i).isDisPose  && i!=talkItems.size()-1){
						talkItems.get(i).dispose();
					}
				}
				
			}
			
			
			
		}
	}

}
