package com.ralretec.nikeplus.view;

import android.webkit.WebChromeClient;

/**
 * The pager pages' chrome client; their script dialogs are the web view's own.
 */
public class CustomWebChromeClient extends WebChromeClient {
}
