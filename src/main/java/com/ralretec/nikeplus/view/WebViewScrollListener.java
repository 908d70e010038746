/*
 * Callback receiving a WebView's new and previous horizontal and vertical scroll offsets.
 */
package com.ralretec.nikeplus.view;

public interface WebViewScrollListener {

	void onScrollEvent(int l, int t, int oldl, int oldt);

}
