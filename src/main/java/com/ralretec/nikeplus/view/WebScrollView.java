/*
 * Passes every scroll change of the web view to an optional listener.
 */
package com.ralretec.nikeplus.view;

import android.content.Context;
import android.webkit.WebView;

/**
 * A WebView that reports its scrolls to a WebViewScrollListener.
 */
public class WebScrollView extends WebView {
	private WebViewScrollListener onScrollChangedListener;

	public WebScrollView(Context context) {
		super(context);
	}

	public void setOnScrollChangedListener(WebViewScrollListener listener) {
		onScrollChangedListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Called after super with the new and old offsets; with no listener the scroll is only
		// handled by the web view.
		if (onScrollChangedListener != null) {
			onScrollChangedListener.onScrollEvent(l, t, oldl, oldt);
		}
	}
}
