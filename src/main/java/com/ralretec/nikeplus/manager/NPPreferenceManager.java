package com.ralretec.nikeplus.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The start-up timing fields (milliseconds since appOpenTime, read by the timer mode's alert) and
 * the app's flags kept in preferences.
 */
public class NPPreferenceManager {
	private static NPPreferenceManager instance;
	private final Context context;
	private final SharedPreferences prefs;

	public long appOpenTime;
	public long appOpenTime2;
	public long mainEntryTime;
	public long getVersionCheckStart;
	public long getVersionCheckEnd;
	public long getLoginCheckStart;
	public long getLoginCheckEnd;
	public long appMainOpen;
	public long webView1LoadStart;
	public long webView1LoadEnd;
	/** true until the first page's timing alert has been shown */
	public boolean isFirst = true;

	private NPPreferenceManager(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("NPPreference", Context.MODE_PRIVATE);
	}

	/** One per application (a new application, as in a new process, starts afresh). */
	public static synchronized NPPreferenceManager sharedManager(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new NPPreferenceManager(context.getApplicationContext());
		}
		return instance;
	}

	public boolean getPushAble() {
		return prefs.getBoolean("pushAble", false);
	}

	public void setPushAble(boolean pushAble) {
		prefs.edit().putBoolean("pushAble", pushAble).commit();
	}

	public boolean getPrefTimer() {
		return prefs.getBoolean("prefTimer", false);
	}

	public void setPrefTimer(boolean prefTimer) {
		prefs.edit().putBoolean("prefTimer", prefTimer).commit();
	}

	public boolean getLocationAsk() {
		return prefs.getBoolean("locationAsk", false);
	}

	public void setLocationAsk(boolean locationAsk) {
		prefs.edit().putBoolean("locationAsk", locationAsk).commit();
	}

	public boolean getCameraAsk() {
		return prefs.getBoolean("cameraAsk", false);
	}

	public void setCameraAsk(boolean cameraAsk) {
		prefs.edit().putBoolean("cameraAsk", cameraAsk).commit();
	}
}
