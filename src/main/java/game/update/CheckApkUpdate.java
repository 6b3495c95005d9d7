/*
 * Holds the client update details passed to its constructor. Only content, the download URL and
 * the force switch have getters.
 */
package game.update;

import android.os.Handler;

/** 客户端版本更新信息 */
public class CheckApkUpdate {
	private String force_switch;
	private String tip;
	private String[] update_tips;
	private String down_url;
	private String add_time;
	private String content;
	private String title;
	private Handler handler;

	/**
	 * Keeps each argument as given; none is checked for null.
	 */
	public CheckApkUpdate(String force_switch, String tip, String[] update_tips, String down_url, String add_time,
			String content, String title, Handler handler) {
		this.force_switch = force_switch;
		this.tip = tip;
		this.update_tips = update_tips;
		this.down_url = down_url;
		this.add_time = add_time;
		this.content = content;
		this.title = title;
		this.handler = handler;
	}

	public String getContent() {
		return content;
	}

	public String getDown_url() {
		return down_url;
	}

	public String getForce_switch() {
		return force_switch;
	}
}
