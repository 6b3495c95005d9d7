// Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata.TCAgent): it sends nothing,
// and keeps the events it was given in EVENTS, one "eventId|label" line each.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TCAgent {
	public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());
	private static String appId, channelId;

	public static void init(Context context, String appId, String channelId) {
		TCAgent.appId = appId;
		TCAgent.channelId = channelId;
	}

	public static void onEvent(Context context, String eventId, String label) {
		EVENTS.add(eventId + "|" + label);
	}

	public static void onResume(Activity activity) {
		EVENTS.add("resume|" + activity.getClass().getSimpleName());
	}

	public static void onPause(Activity activity) {
		EVENTS.add("pause|" + activity.getClass().getSimpleName());
	}
}
