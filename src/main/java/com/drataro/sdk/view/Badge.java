package com.drataro.sdk.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.drataro.sdk.db.PMSDB;

import java.util.ArrayList;
import java.util.List;

/**
 * Unread-message count badges: TextViews bound by the app, refreshed from the server's count and
 * from the local DB whenever the inbox is requeried.
 */
public class Badge {
	private static Badge instance;
	private final Context context;
	private final List<TextView> badges = new ArrayList<TextView>();
	private final BroadcastReceiver requeryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			updateBadge(String.valueOf(PMSDB.getInstance(c).selectNewMsgCnt()));
		}
	};

	private Badge(Context context) {
		this.context = context;
		context.registerReceiver(requeryReceiver, new IntentFilter("com.drataro.sdk.requery"));
	}

	public static synchronized Badge getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new Badge(context.getApplicationContext());
		}
		return instance;
	}

	public void addBadge(Context c, int id) {
		addBadge((TextView) ((Activity) c).findViewById(id));
	}

	public void addBadge(TextView badge) {
		badges.add(badge);
		updateBadge(String.valueOf(PMSDB.getInstance(context).selectNewMsgCnt()));
	}

	/** Shows the count on every badge; a count of 0 or less, or none, hides them. */
	public void updateBadge(String count) {
		int cnt;
		try {
			cnt = Integer.parseInt(count);
		} catch (NumberFormatException e) {
			cnt = 0;
		}
		for (TextView badge : badges) {
			badge.setText(String.valueOf(cnt));
			badge.setVisibility(cnt > 0 ? View.VISIBLE : View.GONE);
		}
	}

	public void unregisterReceiver() {
		try {
			context.unregisterReceiver(requeryReceiver);
		} catch (IllegalArgumentException e) {
			// already unregistered
		}
		badges.clear();
		instance = null;
	}
}
