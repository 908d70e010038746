package com.drataro.sdk.push;

import android.content.Context;

/**
 * The object that the app's web views expose to their pages as "pms".
 */
public class PMSWebViewBridge {
	private final Context mContext;

	public PMSWebViewBridge(Context context) {
		mContext = context;
	}
}
