// Engine stand-in: a moving picture. setBitmap gives the background; the sprite's own bitmap is a
// canvas (grown by setBitMapOnly) on which the background and the parts' current cells are drawn
// whenever a cell changes. In save-memory mode cells are decoded from BaseSrc when drawn.
package es7xa.rt;

import android.graphics.Bitmap;

import ex7xa.game.data.DMovePicData;

public class XMovePicSprite extends XSprite {
	public boolean SaveMemoryMode;
	public byte[] BaseSrc;
	public DMovePicData movePicData = new DMovePicData();
	private Bitmap background;
	private boolean dirty;

	public XMovePicSprite(Bitmap bitmap, XViewport viewport) {
		super(bitmap, viewport);
	}

	@Override
	public void setBitmap(Bitmap bitmap) {
		background = bitmap;
		super.setBitmap(bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true));
	}

	public void setBitMapOnly(Bitmap bitmap) {
		super.setBitmap(bitmap);
		dirty = true;
	}

	@Override
	public void disposeBitmap() {
		super.disposeBitmap();
		background = null;
		movePicData = new DMovePicData();
	}

	@Override
	void tick() {
		super.tick();
		if (movePicData != null && (movePicData.step() || dirty) && bitmap != null && !bitmap.isRecycled()) {
			dirty = false;
			movePicData.compose(bitmap, background, SaveMemoryMode ? BaseSrc : null);
		}
	}
}
