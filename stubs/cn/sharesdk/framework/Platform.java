// Stand-in for ShareSDK's Platform (cn.sharesdk.framework.Platform): share() writes the text, the
// title, the link and the image path to a file in ShareSDK.outbox(), then tells the listener the
// real outcome of that write: onComplete when it succeeded, onError when it failed.
package cn.sharesdk.framework;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class Platform {
	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_SHARE = 9;
	private static int count;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** No platform client app is installed on this device. */
	public boolean isClientValid() {
		return false;
	}

	/**
	 * Ignored here, unlike ShareSDK, which sets single sign-on by it.
	 */
	public void SSOSetting(boolean disable) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams sp) {
		try {
			File dir = ShareSDK.outbox();
			dir.mkdirs();
			String text = "platform=" + name + "\ntitle=" + sp.title + "\ntext=" + sp.text + "\nurl="
					+ (sp.url != null ? sp.url : sp.titleUrl) + "\nimagePath=" + sp.imagePath + "\nimageUrl="
					+ sp.imageUrl + "\nshareType=" + sp.shareType + "\n";
			FileOutputStream out = new FileOutputStream(new File(dir, (++count) + "-" + name + ".txt"));
			try {
				out.write(text.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			if (listener != null)
				listener.onError(this, ACTION_SHARE, e);
			return;
		}
		if (listener != null)
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
	}

	public static class ShareParams {
		String text, title, titleUrl, url, imagePath, imageUrl;
		int shareType;

		public void setText(String text) {
			this.text = text;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}
