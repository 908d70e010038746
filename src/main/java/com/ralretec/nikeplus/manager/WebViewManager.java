package com.ralretec.nikeplus.manager;

import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ralretec.nikeplus.MainApplication;
import com.ralretec.nikeplus.PagerActivity;
import com.ralretec.nikeplus.view.WebScrollView;

import java.util.HashMap;

/**
 * The pager's web views, refresh layouts and load-start flags by page position, kept for the
 * process so that they outlive the pager's fragments.
 */
public class WebViewManager {
	private static WebViewManager instance;
	private final MainApplication application;

	public PagerActivity pagerActivity;
	public HashMap<Integer, WebScrollView> mapWebView = new HashMap<Integer, WebScrollView>();
	public HashMap<Integer, SwipeRefreshLayout> mapSwipeRefreshLayout = new HashMap<Integer, SwipeRefreshLayout>();
	public HashMap<Integer, Boolean> mapLoadStart = new HashMap<Integer, Boolean>();

	private WebViewManager(MainApplication application) {
		this.application = application;
	}

	/** One per application (a new application, as in a new process, starts afresh). */
	public static synchronized WebViewManager sharedManager() {
		if (instance == null || instance.application != MainApplication.sharedManager()) {
			instance = new WebViewManager(MainApplication.sharedManager());
		}
		return instance;
	}

	/** The settings of every pager page: scripts and storage on, and the app's user agent. */
	public void setWebSetting(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		settings.setUserAgentString(settings.getUserAgentString() + " /NKPLUS_" + application.getVersion() + "/");
	}
}
