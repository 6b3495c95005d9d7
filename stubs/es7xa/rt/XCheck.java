// Engine stand-in: a check box of one sprite showing the off or on image; clickBox() checks it
// and unchecks its partner (a radio pair).
package es7xa.rt;

import android.graphics.Bitmap;

public class XCheck {
	public boolean mouseOn;
	public Object tag;
	private final Bitmap off, on;
	private final XSprite sprite;
	private boolean checked;
	private XCheck other;

	public XCheck(Bitmap off, Bitmap on, boolean checked) {
		this.off = off;
		this.on = on;
		this.checked = checked;
		sprite = new XSprite(checked ? on : off);
	}

	private void refresh() {
		sprite.setBitmap(checked ? on : off);
	}

	public void update() {
		mouseOn = sprite.isSelected();
		refresh();
	}

	public void clickBox() {
		checked = true;
		refresh();
		if (other != null) {
			other.checked = false;
			other.refresh();
		}
	}

	public void setOtherCheck(XCheck other) {
		this.other = other;
	}

	public void setX(int x) {
		sprite.x = x;
	}

	public void setY(int y) {
		sprite.y = y;
	}

	public void setZ(int z) {
		sprite.setZ(z);
	}

	public void setVisible(boolean visible) {
		sprite.visible = visible;
	}

	public void dispose() {
		sprite.dispose();
	}
}
