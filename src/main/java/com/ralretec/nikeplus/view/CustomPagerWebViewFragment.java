/*
 * Builds the page for one pager position around a WebScrollView in a SwipeRefreshLayout, both
 * cached by position in WebViewManager. On first creation it sets up the webview's clients and
 * settings and stores both views. Each time the view is built, it runs that position's setup on
 * the shared PagerActivity: a JavaScript bridge and goHome for page 0, barcode and listener setup
 * for page 1, and view, listener and scroll wiring for page 2. The cached views are then detached
 * from any old parent and put into this fragment's fresh layout.
 */
package com.ralretec.nikeplus.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ralretec.nikeplus.R;
import com.ralretec.nikeplus.manager.NPPreferenceManager;
import com.ralretec.nikeplus.manager.WebViewManager;

public class CustomPagerWebViewFragment extends Fragment {

    public static final String EXTRA_POSITION = "position";
    private int position = 0;


    public CustomPagerWebViewFragment() {
    }

    /**
     * Use this factory rather than the bare constructor. It stores the position in the arguments
     * Bundle, which survives the fragment being recreated.
     */
    public static CustomPagerWebViewFragment create(int position) {
        CustomPagerWebViewFragment customPagerWebViewFragment = new CustomPagerWebViewFragment();
        Bundle b = new Bundle();
        b.putInt(EXTRA_POSITION, position);
        customPagerWebViewFragment.setArguments(b);
        return customPagerWebViewFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is null if the fragment was made without create(), and this line would
        // then throw NullPointerException.
        position = getArguments().getInt(EXTRA_POSITION);
    }


    public SwipeRefreshLayout swipeRefreshLayout;
    public WebScrollView webView;
    RelativeLayout webViewLayout;

    @SuppressLint("JavascriptInterface")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.inflate_fragment, container, false);

        // webviews and refresh layouts are cached per page so they survive fragment recreation
        swipeRefreshLayout = WebViewManager.sharedManager().mapSwipeRefreshLayout.get(position);
        webView = WebViewManager.sharedManager().mapWebView.get(position);

        webViewLayout = (RelativeLayout)rootView.findViewById(R.id.webViewLayout);

        // A refresh layout is made only once per position. Later calls reuse the cached one, along
        // with its listener.
        if (swipeRefreshLayout == null) {
            swipeRefreshLayout = new SwipeRefreshLayout(getContext());

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The webview is looked up when the pull happens rather than captured here,
                    // because it is created below and cached under the same position.
                    if(WebViewManager.sharedManager().mapWebView.get(position) != null) {
                        WebViewManager.sharedManager().mapWebView.get(position).reload();
                    }
                }
            });
            WebViewManager.sharedManager().mapSwipeRefreshLayout.put(position, swipeRefreshLayout);
        }

        if(webView == null) {

            Log.d("onPage", position+"");

            webView = new WebScrollView(getContext());

            CustomWebViewClient customWebViewClient = new CustomWebViewClient(position);
            // The client receives the refresh layout that will wrap this webview.
            customWebViewClient.setSwipeRefreshLayout(swipeRefreshLayout);
            webView.setWebViewClient(customWebViewClient);
            webView.setWebChromeClient(new CustomWebChromeClient());
            WebViewManager.sharedManager().setWebSetting(webView);
            WebViewManager.sharedManager().mapWebView.put(position, webView);

            switch (position) {
                case 0:
                    // Stores how many milliseconds after app open page 0 began loading. For
                    // example, opened at 1,000 and created at 1,800 gives 800.
                    NPPreferenceManager.sharedManager(webView.getContext()).webView1LoadStart =
                            System.currentTimeMillis() - NPPreferenceManager.sharedManager(webView.getContext()).appOpenTime;

                    // Exposes AndroidBridge to the page's JavaScript as window.android, so the
                    // page can switch pull-to-refresh on and off.
                    webView.addJavascriptInterface(
                            new AndroidBridge(), "android"
                    );

                    WebViewManager.sharedManager().pagerActivity.goHome();


                    break;

                case 1:
                    WebViewManager.sharedManager().pagerActivity.initBarcode();
                    WebViewManager.sharedManager().pagerActivity.initListener();
                    break;

                case 2:
                    WebViewManager.sharedManager().pagerActivity.initializeViews(rootView);
                    WebViewManager.sharedManager().pagerActivity.initListener_2();
                    WebViewManager.sharedManager().pagerActivity.assignSoftkeyListeners_2();

                    webView.setOnScrollChangedListener(
                            WebViewManager.sharedManager().pagerActivity);

                    break;

                default:
                    break;
            }

        } else {
            switch (position) {
                case 0:
                    // Adding an interface under a name already in use replaces the earlier object.
                    webView.addJavascriptInterface(
                            new AndroidBridge(), "android"
                    );

                    WebViewManager.sharedManager().pagerActivity.goHome();

                    break;

                case 1:
                    WebViewManager.sharedManager().pagerActivity.initBarcode();
                    WebViewManager.sharedManager().pagerActivity.initListener();
                    WebViewManager.sharedManager().pagerActivity.goHome_1();
                    break;

                case 2:
                    WebViewManager.sharedManager().pagerActivity.initializeViews(rootView);
                    WebViewManager.sharedManager().pagerActivity.initListener_2();
                    WebViewManager.sharedManager().pagerActivity.assignSoftkeyListeners_2();

                    WebViewManager.sharedManager().pagerActivity.goHome_2();

                    webView.setOnScrollChangedListener(
                            WebViewManager.sharedManager().pagerActivity);



                    break;

                default:
                    break;
            }

        }

        // A view can have only one parent. The cached views may still belong to a destroyed
        // fragment's layout, and addView below would throw IllegalStateException if they were not
        // removed first.
        if (webView.getParent() != null)
            ((ViewGroup)webView.getParent()).removeView(webView);

        if (swipeRefreshLayout.getParent() != null)
            ((ViewGroup)swipeRefreshLayout.getParent()).removeView(swipeRefreshLayout);

        // FrameLayout params make the webview fill the refresh layout it is added to.
        webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        swipeRefreshLayout.addView(webView);
        webViewLayout.addView(swipeRefreshLayout);

        return rootView;
    }


    /**
     * Bound to the looper of the thread that constructs the fragment, which the bridge uses to get
     * back onto that thread.
     */
    Handler handler = new Handler();

    // exposed to the page's javascript as "android"
    private class AndroidBridge {

        @JavascriptInterface
        public void pullToRefreshOn() {
            // JavascriptInterface methods run on a WebView background thread, so the view change
            // is posted to the handler rather than done here.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Always targets page 0's refresh layout, the only page that registers this
                    // bridge.
                    WebViewManager.sharedManager().mapSwipeRefreshLayout.get(0).setEnabled(true);
                }
            });
        }

        @JavascriptInterface
        public void pullToRefreshOff() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WebViewManager.sharedManager().mapSwipeRefreshLayout.get(0).setEnabled(false);
                }
            });
        }
    }
}
