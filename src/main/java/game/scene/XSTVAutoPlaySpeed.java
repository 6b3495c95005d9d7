/*
 * A settings scene for the auto-play wait value. Init fades in a full-screen backdrop and builds a
 * 0–100 scrollbar that starts at XGameValue.AutoWaitCount. Each update moves the bar with the
 * direction keys and writes the result straight back to that shared value. Touch key 3 ends the
 * scene and switches to XSGame.
 */
package game.scene;

import android.graphics.Bitmap;

import es7xa.rt.XColor;
import es7xa.rt.XInput;
import es7xa.rt.XScrollbar;
import es7xa.rt.XSprite;
import es7xa.rt.XVal;

import ex7xa.game.scene.SBase;

import game.data.DSetting;

import main.rbrs.OBitmap;
import main.rbrs.XGameValue;

public class XSTVAutoPlaySpeed extends SBase
{
	private int x = 0;
	private int y = 0;
	private DSetting data ;
	private XScrollbar scrollbar;
	private XSprite mianzeBack;
	public XSTVAutoPlaySpeed()
	{
	}

	private void CmdAutoSpeed()
	{

		// The float scrollbar value is truncated to int. This write is the only point where the
		// setting leaves this scene.
		XGameValue.AutoWaitCount = (int) (scrollbar.value);
	}

	@Override
	public void Init()
	{

		data = XGameValue.data.System.Setting;
		mianzeBack = new XSprite(1, 1, new XColor(255, 255, 255));
		mianzeBack.setBitmap(OBitmap.LoadBitmapAssets(
				XVal.context.getResources(), "system/mianzeback.png")
				.copy(Bitmap.Config.ARGB_8888, true));
		// Z 10000 keeps the backdrop just below the scrollbar, which SetBar places at Z 10001.
		mianzeBack.setZ(10000);
		mianzeBack.x = 0;
		mianzeBack.y = 0;
		// Starting at opacity 0 lets the fadeTo call bring the backdrop in from invisible.
		mianzeBack.opacity = 0;
		mianzeBack.fadeTo(1.0F, 30);

		scrollbar = SetBar(data.BarNone + "", data.BarMove + "", "cmdAutoPlaySpeed",
				XGameValue.AutoWaitCount, x, y);
	}

	/**
	 * Builds a bar with a maximum of 100, centred horizontally, two thirds down the screen.
	 * Integer division runs first: with GHeight 720, 720 / 3 * 2 gives 480.
	 */
	public XScrollbar SetBar(String bg, String move, String Tag, int Value,
			int x, int y)
	{
		XScrollbar b = new XScrollbar(
				OBitmap.LoadBitamp("Graphics/UI/" + bg),
				OBitmap.LoadBitamp("Graphics/UI/" + move), Value, 100);
		int hpw = XVal.GHeight / 3 * 2;
		b.setX((XVal.GWidth - b.width()) / 2);
		b.setY(hpw);
		b.SetVisible(true);
		b.setZ(10001);
		b.tag = Tag;
		return b;
	}

	@Override
	public void dispose()
	{
		if (mianzeBack != null)
		{
			mianzeBack.dispose();
			mianzeBack = null;
		}
		if (scrollbar != null)
		{
			scrollbar.dispose();
			scrollbar = null;
		}

		// Disposing also replaces the active scene, so any call to dispose leaves this screen for
		// XSGame.
		XVal.scene = new XSGame();
	}

	@Override
	public void update()
	{

		scrollbar.update();

		if (XInput.OnTouchKey_3)
		{

			// Keys are cleared before dispose so the new scene does not react to the same touch.
			XInput.clearAllKey();
			dispose();
			return;
		} else if (XInput.OnTouchLeftKey||XInput.OnTouchUpKey)
		{

			// Left and up add 3 while right and down subtract 3, within 0 to 100; each press
			// clears all keys, so one touch changes the value by one step.
			this.scrollbar.updateValue();
			scrollbar.value = Math.min(100, scrollbar.value + 3);
			XInput.clearAllKey();
			CmdAutoSpeed();

			return;
		} else if (XInput.OnTouchRightKey||XInput.OnTouchDownKey)
		{

			this.scrollbar.updateValue();
			scrollbar.value = Math.max(0, scrollbar.value - 3);
			XInput.clearAllKey();
			CmdAutoSpeed();
			return;
		}

	}
}
