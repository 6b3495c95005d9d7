/*
 * Runs a CG gallery screen. Init builds a background, a close button, a grid of picture buttons
 * for each CG entry in a scrollable viewport, and a hidden sprite for viewing one image. Unlocked
 * entries show the image named by MakerBrowseImagePath, and locked ones show a shared noPic
 * picture. FadeScene starts a five-frame counter, and update reads input only after it ends. While
 * an image is being viewed (IsShow), scrolling and grid clicks are off, and a touch release or the
 * back key hides the image. Closing either goes to the title directly or fades out and then calls
 * dispose, which picks the next scene.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import es7xa.rt.XBitmap;
import es7xa.rt.XButton;
import es7xa.rt.XColor;
import es7xa.rt.XInput;
import es7xa.rt.XSprite;
import es7xa.rt.XVal;
import es7xa.rt.XViewport;

import ex7xa.game.scene.SBase;

import game.canvas.CMessage;
import game.data.DButton;
import game.data.DCG;
import game.data.DTitle;

import main.rbrs.OBitmap;
import main.rbrs.XGameValue;

public class XSCG extends SBase {


	private XButton close;
	private XSprite backImage;
	private DCG data;
	private XViewport viewport;
	// 按钮
	private int max;
	private XButton[] buttons;
	private Bitmap[] bmps;
	private DButton[] button;
	private boolean IsTittle;
	/**
	 * Unlike the music room, endPos here subtracts the viewport height, so it is only the scroll
	 * range beyond what fits.
	 */
	private int maxRow,endPos;
	// 文字属性
	private int textType;
	private XColor teShadowColor;
	private XSprite tempTitle;
	public XSCG(boolean isTittle) {
		super(isTittle);
	}

	@Override
	public void Bulid(Object object) {
		IsTittle = (boolean) object;
	}

	/**
	 * Shows the opened CG above everything else at z 8002; IsShow is true while it is visible.
	 */
	private XSprite cgBrowse;
	private boolean IsShow;
	// 点击按钮
	public void CmdClick(int index) {
		// Opens only unlocked entries whose image has a name; the previous browse bitmap is freed
		// before the new one is set.
		if (XGameValue.system.other.cg_index.indexOf(index)>-1 &&
				data.cgList[index].cgPath!=null &&
				data.cgList[index].cgPath.name.length()>0) {
			cgBrowse.disposeBitmap();
			Bitmap bmp = OBitmap.LoadBitamp("Graphics/Background/"+
					data.cgList[index].cgPath.name);
			cgBrowse.setBitmap(bmp);
			cgBrowse.visible = true;
			IsShow = true;
		} 
	}

	// 点击关闭
	public void CmdClose() {
		// From the title the scene switches and frees at once; otherwise update disposes after the
		// fade-out.
		if (IsTittle) {
			XVal.scene = new XSTitle(false);
			dispose();
		} else
			FadeScene( 1, 0,true);
	}
	int wait;
	boolean isExit;
	public void FadeScene(float stat,float end,boolean Exit){
		wait = 5;
		backImage.opacity = stat;
		backImage.fadeTo(end, wait);
		close.setOpactiy(stat);
		close.setFade(end, wait);
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setOpactiy(stat);
			buttons[i].setFade(end, wait);
		}
		isExit = Exit;
	}
	@Override
	public void Init() {
		XGameValue.data.System.SEClick.Play();
		// 文字属性
		textType = XGameValue.data.System.textType;
		teShadowColor = XGameValue.data.System.teShadowColor;
		if (IsTittle) {
			DTitle title = XGameValue.data.System.Title;
			tempTitle = new XSprite(OBitmap.LoadBitamp(
					"Graphics/Background/" + title.titleImage));
			tempTitle.setZ(5999);
		} else {
			CMessage[] MList = XGameValue.canvas.message;
			for (CMessage message : MList) {
				message.MsgboxFadeOut();
			}
		}
		data = XGameValue.data.System.CG;
		button = XGameValue.data.System.Buttons;
		if(data.backimage.name.length() > 0)
			backImage = new XSprite(OBitmap.LoadBitamp("Graphics/UI/"+data.backimage));
		else
			backImage = new XSprite(XBitmap.CBitmap(1,1));
		backImage.setZ(6000);
		close = new XButton(
				OBitmap.LoadBitamp("Graphics/Button/"
						+ button[data.closeButton.index].image01.name),
				OBitmap.LoadBitamp("Graphics/Button/"
						+ button[data.closeButton.index].image02.name), "",
				null, false, true, textType, teShadowColor);
		close.setZ(6004);
		close.setX(data.closeButton.x);
		close.setY(data.closeButton.y);
		close.tag = "cmdBack";
		viewport = new XViewport(data.viewport.x, data.viewport.y,
				data.viewport.width, data.viewport.height);
		
		viewport.setZ(6002);
		max = data.cgList.length;

		// Grid button frames come from the backButton entry of the button table.
		bmps = new Bitmap[2];
		bmps[0] = OBitmap.LoadBitamp("Graphics/Button/"
				+ button[data.backButton.index].image01.name);
		bmps[1] = OBitmap.LoadBitamp("Graphics/Button/"
				+ button[data.backButton.index].image02.name);
		// Logs the unlocked count and each unlocked index.
		Log.d("CG列表长度",XGameValue.system.other.cg_index.size()+"");
		for(int j=0;j<XGameValue.system.other.cg_index.size();j++){
			Log.d("CGindex",XGameValue.system.other.cg_index.get(j)+"");
		}
		// 创建按钮
		buttons = new XButton[max];
		for (int i = 0; i < buttons.length; i++) {
			buttons[i] = setButton(i);
		}
		
		
		maxRow = (max + data.column - 1) / data.column;
		
		// With 10 entries, 3 columns, spanRow 100, 80-pixel buttons and a 200-pixel viewport: 4
		// rows, endPos = 300 + 80 - 200 = 180. When the grid fits, endPos is negative, the range
		// check in updateMove never passes, and the list cannot scroll.
		endPos = (maxRow - 1) * data.spanRow + buttons[0].height() - viewport.height;		
		cgBrowse = new XSprite(XBitmap.CBitmap(1,1));
		cgBrowse.setZ(8002);
		cgBrowse.visible = false;
		IsShow = false;
		FadeScene( 0, 1,false);
	

	}

	/**
	 * Normalises backslashes to slashes, keeps only the last path segment and puts _S before the
	 * extension, so CG\ev01.png becomes ev01_S.png; an empty name returns "". A name with no dot
	 * makes lastIndexOf return -1, and substring then throws.
	 */
	public String MakerBrowseImagePath(String imageFullName) {
		if (imageFullName.length() <= 0)
			return "";
		try {
			imageFullName = imageFullName.replaceAll("\\\\", "/");
			String[] list = imageFullName.split("\\/", -1);

			imageFullName = list[list.length - 1];

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("WEB", imageFullName + e.toString());
		}
		int index = imageFullName.lastIndexOf(".");
		String exName = imageFullName.substring(index);
		String name = imageFullName.substring(0, index);
		return name + "_S" + exName;
	}

	public XButton setButton(int index) {
		// Missing frame bitmaps become 1x1 blanks, so XButton always receives a bitmap.
		if (bmps[0] == null) {
			bmps[0] = XBitmap.CBitmap(1, 1);
		}
		if (bmps[1] == null) {
			bmps[1] = XBitmap.CBitmap(1, 1);
		}
		XButton button = new XButton(bmps[0], bmps[1], "", viewport, true,
				false, textType, teShadowColor);
		int col = index % data.column;
		int row = index / data.column;
		int nx = col * data.spanCol;
		int ny = row * data.spanRow;
		button.setX(nx);
		button.setY(ny);
		button.setVisible(true);
		button.tag = index;
		Bitmap bmp = null;
		// Pictures load from Graphics/System; locked entries with no noPic name get nothing drawn.
		if (XGameValue.system.other.cg_index.indexOf(index) >=0) {
			bmp = OBitmap.LoadBitamp("Graphics/System/"
					+ MakerBrowseImagePath("" + data.cgList[index].cgPath));

		} else {
			// 未解锁时显示默认图片
			if (data.noPic.name.length() > 0)
				bmp = OBitmap.LoadBitamp("Graphics/System/" + data.noPic.name);
		}
		// The picture is painted onto the button sprite's own bitmap at (cgX, cgY) and then
		// recycled, since it is not kept after drawing.
		Canvas canvas = new Canvas(button.getSprite().getBitmap());
		if(bmp != null){
			canvas.drawBitmap(bmp,
					data.cgX, 
					data.cgY, new Paint());
			bmp.recycle();
		}
		
		return button;
	}

	@Override
	public void dispose() {
		if (!IsTittle)
			if (XGameValue.CUIFromIndex != -1)
			{
				Log.d("WEB","XSCG");
				XVal.scene = new XSCUI(XGameValue.CUIFromIndex);
			}
			else
				XVal.scene = new XSGame();
		// tempTitle exists only when the screen was opened from the title.
		if(tempTitle !=null)
			tempTitle.dispose();
		backImage.dispose();
		cgBrowse.dispose();
		close.dispose();
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].dispose();
		}
	}

	@Override
	public void update() {
		// wait falls from 5 to 0 over five frames; an exit fade disposes on the fifth, and input
		// starts on the next frame.
		if(wait > 0)
		{
			wait--;
			if(isExit && wait == 0){
				dispose();
			}
		}
		else
		{
			// The back key is read first, so it works while a CG is shown; a drag then takes
			// precedence over clicks.
			updateKey();
			if(updateMove())
				return;
			updateButton();
			// Any touch release hides the shown CG, and all touch flags are cleared so the same
			// touch is not also read as a drag or tap.
			if(IsShow){
				if(XInput.OnTouchUp){
					XInput.OnTouchMove = false;
					XInput.OnTouchDown = false;
					XInput.OnTouchUp = false;
					cgBrowse.visible = false;
					IsShow = false;
				}
			}
		}
	}

	// 按键判断
	public boolean updateButton() {
		// While a CG is shown, the grid and close button ignore clicks.
		if(IsShow)
			return false;
		if (close.isClick()) {
			XGameValue.data.System.SEClick.Play();
			CmdClose();
			return true;
		}
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i].isClick()) {
				XGameValue.data.System.SEClick.Play();
				CmdClick((int) buttons[i].tag);
				return true;
			}
		}
		
		return false;

	}

	// 返回键判断
	public void updateKey() {
		if (XInput.BackButton) {
			XInput.BackButton = false;
			// The back key closes the viewer first and the screen only on a later press.
			if(IsShow){
				cgBrowse.visible = false;
				IsShow = false;
			}else
			CmdClose();
		}

	}

	public boolean updateMove() {
		boolean isturn = false;
		//展示状态不能滑动
		if(IsShow)
			return false;
		// 进行翻页滑动
		if (XInput.OnTouchMove && viewport.IsIn()) {
			// Same incremental drag step as the music room: oy -40 with TouchDY 300 and TouchY 280
			// gives -60.
			int oy = (int) (viewport.oy - (XInput.TouchDY - XInput.TouchY));
			if (oy <= 0 && oy >= endPos *-1) {
				viewport.oy = oy;
				XInput.TouchDY = XInput.TouchY;
			}
			isturn = true;
		}
		return isturn;
	}
}
