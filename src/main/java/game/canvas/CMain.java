/*
 * Owns the game's visual layer: 50 picture sprites inside one viewport, six message boxes, two
 * choice widgets, the menu buttons, weather, a full-screen flash, screen shake and other effects.
 * `Update`, called once per frame, advances the message boxes and choices, then shake, flash and
 * weather, and finally offsets the viewport by the current shake. `SaveData` and `LoadData` write
 * and read pictures, music and the first message box in one fixed order that must stay in step.
 * `Clear` resets everything before a load, and `Dispose` releases it all for good.
 */
package game.canvas;

import android.text.TextUtils;
import android.util.Log;

import es7xa.rt.XBitmap;
import es7xa.rt.XButton;
import es7xa.rt.XColor;
import es7xa.rt.XSprite;
import es7xa.rt.XVal;
import es7xa.rt.XViewport;

import game.scene.XFloatButton;

import java.util.Hashtable;
import java.util.List;
import java.util.Random;

import main.box.data.DRemberValue;
import main.rbrs.OAudio;
import main.rbrs.OBitmap;
import main.rbrs.OWRFile;
import main.rbrs.XGameValue;
import main.test.opalyer.OrgPlayerActivity;
import main.zhangyue.APopToastTip;

public class CMain {
	private Random random = new Random();
	private XSprite flashSprite;
	public XSprite[] GamePictrue;
	/**
	 * Covers the whole game area at z 1000 and holds every picture sprite and the weather, so
	 * shake moves them together.
	 */
	public XViewport viewport = new XViewport(0, 0, XVal.GWidth, XVal.GHeight);
	public CMessage[] message;
	public CWeather weather;
	public CButtonChoice ButtonChoice;
	public CTextChoice TextChoice;
	private int FlashDuration;
	private int Shake;
	private int ShakeDirection;
	private int ShakeDuration;
	private int ShakePower;
	private int ShakeSpeed;
	//原版菜单键
	public XButton menu;
	//原版主界面菜单
	public XButton xMenuOrg;
	//自定义主界面
	public XFloatButton xFloatButton;
	
	//动态立绘类
	public CNewMovePic movePic;
	//立绘辅助类
	public CLihuiControl picControl;
	//全屏特效
	public CSpeedFast speedFast;
	//心律曲线动态类
	public CLifeLine cLifeLine; 
	public CMain() {
		super();
		viewport.setZ(1000);
		// Starts as a 1x1 placeholder; z 4999 keeps the flash above the viewport and below the
		// message boxes at 5000 and up.
		flashSprite = new XSprite(XBitmap.CBitmap(1, 1));
		flashSprite.setZ(4999);
		GamePictrue = new XSprite[50];
		for (int i = 0; i < GamePictrue.length; i++) {
			GamePictrue[i] = new XSprite(XBitmap.CBitmap(1, 1), viewport);
			GamePictrue[i].opacity = 1;
			// Z equals the slot index, so a higher slot draws over a lower one.
			GamePictrue[i].setZ(i);
			GamePictrue[i].visible = true;
		}
		//动态立绘类
		movePic = new CNewMovePic(viewport);
		//立绘辅助类
		picControl = new CLihuiControl();
		message = new CMessage[6];
		for (int i = 0; i < message.length; i++) {
			try
			{
				// A failing box shows a toast, exits the game and returns, leaving the choices and
				// menus after this loop unset.
				message[i] = new CMessage(i);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Log.e("org", "对加框加载异常");
				APopToastTip.showTextToast(DRemberValue.BoxContext, "对话框加载异常，请重新下载该游戏");
				OrgPlayerActivity.ExitGame();
				return;
			}
			// Each message box gets its own layer of 20: 5000, 5020 and so on up to 5100.
			message[i].SetLevel(i * 20 + 5000);
		}
		ButtonChoice = new CButtonChoice();
		TextChoice = new CTextChoice();

		menu = new XButton(XBitmap.ABitmap("system/menu_normal.png"), XBitmap.ABitmap("system/game_menu.png"),
				"",null, false,false,XGameValue.data.System.textType,XGameValue.data.System.teShadowColor);
		menu.setZ(5800);

		if (XGameValue.data.System.ShowSystemMenu) {
			menu.setOpactiy(0);
			menu.setX(XVal.GWidth - menu.width());
			menu.setY(0 - menu.height());
			// The menu drops in from above the top-right corner: for width 100, height 100 and a
			// game width of 960 it slides to 830,30 over 60 while fading from 0 to 1.
			menu.setSlide((int) (XVal.GWidth - menu.width() * 1.3), (int) (menu.height() * 0.3), 60);
			menu.setFade(1, 60);
			menu.setCale(1, 1, 60);
		} else {
			menu.setVisible(false);
		}
		if(DRemberValue.shouOrgMenu)
		{
			initOrgMenu();
		}
		
		ShakeInit();
		FlashInit();
		WeatherInit();
		SpeedFastInit();
	}
	/**
	 *@desnote 初始化原版主界面菜单
	 */
	private void initOrgMenu()
	{
		xMenuOrg = new XButton(XBitmap.ABitmap("system/alone/tb1130_r16_c23.png"), XBitmap.ABitmap("system/alone/tb1130_r11_c23.png"),
				"",null, false,false,XGameValue.data.System.textType,XGameValue.data.System.teShadowColor);
		xMenuOrg.setZ(5100);

		
		xMenuOrg.setX(menu.getX());
		xMenuOrg.setY(menu.getY());
		// Needs `menu` built first; the button is centred under the menu's slide target and placed
		// 30 below it, then starts hidden.
		xMenuOrg.setSlide((int) (XVal.GWidth - menu.width() * 1.3) + (menu.width() - xMenuOrg.width())/2, (int) (menu.height() * 0.3) + menu.height() + 30, 60);
		xMenuOrg.setOpactiy(0);
		xMenuOrg.setFade(1, 60);
		xMenuOrg.setCale(1, 1, 60);
		xMenuOrg.setVisible(false);
	}
	/**
	 * Each call scales opacity by (d-1)/d, which fades linearly to 0: from 1 with d = 4 it gives
	 * 0.75, 0.5, 0.25, then 0.
	 */
	private void updateFalsh() {
		if (FlashDuration < 1)
			return;
		flashSprite.opacity *= FlashDuration - 1;
		flashSprite.opacity /= FlashDuration;

		FlashDuration--;
	}

	/**
	 * Returns the canvas to an empty state before loading: pictures are blanked, and the choices,
	 * moving pictures and effects are disposed and rebuilt. Message boxes are kept but hidden and
	 * emptied, and the floating button is reached through the global `XGameValue.canvas`.
	 */
	public void Clear() {
		for (XSprite sprite : GamePictrue) {
			sprite.opacity = 0;
			sprite.visible = false;
			sprite.setBitmap(null);
		}
		movePic.dispose();

		ShakeInit();
		FlashInit();
		WeatherInit();
		weather.dispose();

		TextChoice.Dispose();
		ButtonChoice.Dispose();
		speedFast.dispose();
					
		TextChoice = new CTextChoice();
		ButtonChoice = new CButtonChoice();
		movePic = new CNewMovePic(viewport); 

		flashSprite.opacity = 0;

		for (CMessage message : this.message) {
			if (message != null) {
				message.visible(false);
				message.MegboxClear();
			}
		}

		menu.setVisible(false);
		if(xMenuOrg != null)
		{
			xMenuOrg.setVisible(false);
		}
		SpeedFastInit();
		if(XGameValue.canvas.xFloatButton != null)
		{
			XGameValue.canvas.xFloatButton.dispose();
			XGameValue.canvas.xFloatButton = null;
		}
		if (cLifeLine != null)
		{
			cLifeLine.dispose();
			cLifeLine = null;
		}
	}

	/**
	 * Releases every owned object and nulls the fields, so no other method may be called
	 * afterwards.
	 */
	public void Dispose() {
		for (int i = 0; i < GamePictrue.length; i++) {
			GamePictrue[i].dispose();
			GamePictrue[i] = null;
		}
		movePic.dispose();

		GamePictrue = null;
		flashSprite.dispose();
		flashSprite = null;
		for (CMessage message : this.message) {
			if (message != null)
				message.Dispose();
		}
		this.message = null;
		TextChoice.Dispose();
		TextChoice = null;
		ButtonChoice.Dispose();
		ButtonChoice = null;
		weather.dispose();
		weather = null;
		viewport.dispose();
		viewport = null;
		menu.dispose();
		menu = null;
		if(xMenuOrg != null)
		{
			xMenuOrg.dispose();
		}
		xMenuOrg = null;
		
		speedFast.dispose();
		speedFast = null;
		if (cLifeLine != null)
		{
			cLifeLine.dispose();
			cLifeLine = null;
		}
		if(XGameValue.canvas.xFloatButton != null)
		{
			XGameValue.canvas.xFloatButton.dispose();
			XGameValue.canvas.xFloatButton = null;
		}
	}

	/**
	 * A duration of 1 makes every picture and moving-picture layer reach opacity 0 almost at once.
	 */
	public void FadeOut() {
		for (int i = 0; i < GamePictrue.length; i++) {
			GamePictrue[i].fadeTo(0,1);
			//动态立绘
			movePic.fadeTo(0,1,i);
		}

		TextChoice.CloseChoice();
		ButtonChoice.CloseChoice();
	}

	public void FlashInit() {
		FlashDuration = 0;
	}

	/**
	 * `Clear` runs first so nothing from the previous state survives; the read order must mirror
	 * `SaveData`.
	 */
	public void LoadData(OWRFile file) {
		Clear();

		LoadPic(file);
		LoadMusic(file);
		LoadMsg(file);

	}

	public void LoadMsg(OWRFile file) {
		// A nonzero flag is followed by a count and that many strings; a zero flag restores the
		// box with no arguments.
		boolean isfirst = file.read_int32() != 0;
		if (isfirst) {
			String[] Args = new String[file.read_int32()];
			for (int i = 0; i < Args.length; i++) {
				Args[i] = file.read_string();
			}
			message[0].Talk(Args, false,true);
		} else {
			message[0].Talk(null, false,true);
		}
	}

	public void LoadMusic(OWRFile file) {
		XGameValue.system.BgmP = file.read_string();
		XGameValue.system.BgmV = file.read_int32();
		XGameValue.system.BgsP = file.read_string();
		XGameValue.system.BgsV = file.read_int32();
		OAudio.StartBGM(XGameValue.system.BgmP, XGameValue.system.BgmV);
		OAudio.StartBGS(XGameValue.system.BgsP, XGameValue.system.BgsV);
	}

	public void LoadPic(OWRFile file) {
		for (int i = 0; i < GamePictrue.length; i++) {
			XSprite sprite = GamePictrue[i];

			// Each slot's record is its path, x, y, opacity 0-255, visible flag, and zoomX and
			// zoomY in percent; an empty path gives a 1x1 blank bitmap.
			String path = file.read_string();
			if(!TextUtils.equals(path, ""))
				sprite.setBitmap(OBitmap.LoadBitamp(path));
			else
				sprite.setBitmap(XBitmap.CBitmap(1, 1));
			// The path kept in the tag is what `SavePic` writes back later.
			sprite.tag = new Hashtable<String, Object>();
			((Hashtable<String, Object>) sprite.tag).put("path", path);
			int x = file.read_int32();
			int y = file.read_int32();
			sprite.x = -999;
			sprite.y = -999;
			// Opacity 128 becomes about 0.502; zoom 150 becomes 1.5.
			sprite.opacity = (file.read_int32() * 1f / 255f);
			sprite.visible = file.read_int32() != 0;
			sprite.zoomX = 1;
			sprite.zoomY = 1;
			float zoomX = (file.read_int32() * 1f / 100f);
			float zoomY = (file.read_int32() * 1f / 100f);
			// The sprite sits at -999,-999 at zoom 1 and tweens to the saved place over 1 and to
			// the saved zoom over 3.
			sprite.slideTo(x, y, 1);
			sprite.scaleTo(zoomX, zoomY, 3);
		}
	}

	public void SaveData(List<Byte> list) {
		SavePic(list);
		SaveMusic(list);
		SaveMsg(list);
	}

	/**
	 * Only `message[0]` is stored: a 0 flag for no arguments, else 1, the count and each string.
	 */
	public void SaveMsg(List<Byte> list) {
		if (message[0].Args == null) {
			OWRFile.writeInt(0, list);
		} else {
			OWRFile.writeInt(1, list);
			OWRFile.writeInt(message[0].Args.length, list);
			for (int i = 0; i < message[0].Args.length; i++) {
				OWRFile.writeString(message[0].Args[i],list);
			}
		}
	}

	/**
	 * Path then volume for the BGM, then the same for the BGS, in the order `LoadMusic` reads
	 * them.
	 */
	public void SaveMusic(List<Byte> list) {

		OWRFile.writeString(XGameValue.system.BgmP,list);
		OWRFile.writeInt(XGameValue.system.BgmV,list);
		OWRFile.writeString(XGameValue.system.BgsP,list);
		OWRFile.writeInt(XGameValue.system.BgsV,list);
	}

	public void SavePic(List<Byte> list) {
		for (int i = 0; i < GamePictrue.length; i++) {
			XSprite sprite = GamePictrue[i];
			String path = "";
			if (sprite.tag != null) {
				// A sprite without a tag or path is saved with an empty path, which loads back as
				// a blank bitmap.
				path = (String) ((Hashtable<String, Object>) sprite.tag).get("path");
			}
			if (path == null)
				path = "";
			OWRFile.writeString(path, list);
			OWRFile.writeInt(sprite.x,list);
			OWRFile.writeInt(sprite.y,list);
			// Opacity is truncated when scaled, so 0.502 × 255 = 128.01 is stored as 128.
			OWRFile.writeInt((int) (sprite.opacity * 255),list);
			OWRFile.writeInt(sprite.visible ? 1 : 0,list);
			OWRFile.writeInt((int) (sprite.zoomX * 100),list);
			OWRFile.writeInt((int) (sprite.zoomY * 100),list);
		}
	}

	public void ShakeInit() {
		ShakePower = 0;
		ShakeSpeed = 0;
		ShakeDuration = 0;
		ShakeDirection = 1;
		Shake = 0;
	}
	//全屏特效初始化
	public void SpeedFastInit()
	{
		speedFast = new CSpeedFast();
	}

	/**
	 * A duration of -1 keeps the shake running; `UpdateShack` then holds `Shake` at power × speed.
	 */
	public void StartShack(int power, int speed, int duration) {
		ShakePower = power;
		ShakeSpeed = speed;
		ShakeDuration = duration;
	}

	public void StartWeather(int type) {
		WeatherInit();
		weather.SetWeatherType(type);
	}

	/**
	 * A 1x1 sprite of the given colour is scaled to the full game size at opacity 1, and
	 * `updateFalsh` fades it out over `duration` calls.
	 */
	public void StatFlash(XColor color, int duration) {
		if (flashSprite != null) {
			flashSprite.dispose();
			flashSprite = null;
		}
		flashSprite = new XSprite(1, 1, color);
		flashSprite.setZ(4999);
		flashSprite.zoomX = XVal.GWidth * 1f;
		flashSprite.zoomY = XVal.GHeight * 1f;
		flashSprite.opacity = 1;
		flashSprite.visible = true;

		FlashDuration = duration;
	}

	public void Update() {
		if (cLifeLine != null)
		{
			cLifeLine.update();
		}
		for (CMessage message : this.message) {
			if (message != null)
				message.update();
		}
		ButtonChoice.Update();
		TextChoice.Update();
		UpdateShack();
		updateFalsh();
		UpdateWeather();
		// Runs after `UpdateShack` so the viewport uses this frame's shake value.
		updateViewPort();
		if(speedFast != null)
		{
			speedFast.update();
		}
	}

	public void UpdateShack() {
		if (ShakeDuration >= 1 || Shake != 0 || ShakeDuration == -1) {
			// With power 2 and speed 1, `Shake` goes 2, 4; at 4 (≥ 2 × power) the direction drops
			// to 0, then to -1, and it swings back down.
			int i = ShakePower * ShakeSpeed * ShakeDirection;
			// On the last frame, a step that would cross zero sets `Shake` to 0 instead, so the
			// shake ends centred.
			if (ShakeDuration != -1 && ShakeDuration <= 1 && Shake * (Shake + i) < 0)
				Shake = 0;
			else
				Shake += i;
			if (Shake >= ShakePower * 2)
				ShakeDirection -= 1;
			if (Shake < -ShakePower * 2)
				ShakeDirection += 1;
			if (ShakeDuration >= 1)
				ShakeDuration -= 1;
			else if (ShakeDuration == -1) {
				Shake = ShakePower * ShakeSpeed;
			} else
				ShakeInit();
		}
	}

	public void UpdateWeather() {
		weather.update();
	}

	public void WeatherInit() {
		// Any existing weather is disposed and replaced with a fresh one on the picture viewport,
		// so `StartWeather` always starts clean.
		if (weather != null) {
			weather.dispose();
			weather = null;
		}
		weather = new CWeather(0, 40, 0, 0, viewport);
		weather.Init();
	}

	public void updateViewPort() {
		int i = random.nextInt(10);
		// The offset is 2√Shake on each axis, with a random sign per axis each frame; `Shake` 9
		// gives 6 pixels, and 0 gives no offset.
		int x = (int) (2 * Math.sqrt(Shake));
		viewport.ox = i % 2 == 0 ? x : x * -1;
		i = random.nextInt(10);
		viewport.oy = i % 2 == 0 ? x : x * -1;
	}
}
