/*
 * Routes page loads for one numbered page of a pager of WebViews. It decides which URLs stay in
 * the WebView and which go to other apps, the dialer, the store or app screens. It also drives the
 * pull-to-refresh spinner from the page start, finish and error callbacks. Each instance records
 * in the shared load-start map whether its page has begun loading. Page 0's first finish calls
 * goHome_1 and goHome_2, and an 8-second timer set in the constructor calls them again for page 1
 * or 2 if that page still has not started. The spinner is updated only after setSwipeRefreshLayout
 * has been called.
 */
package com.ralretec.nikeplus.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import com.ralretec.nikeplus.BuildConfig;
import com.ralretec.nikeplus.Constant;
import com.ralretec.nikeplus.DeployPhase;
import com.ralretec.nikeplus.PagerActivity;
import com.ralretec.nikeplus.R;
import com.ralretec.nikeplus.manager.GPAlertManager;
import com.ralretec.nikeplus.manager.NPPreferenceManager;
import com.ralretec.nikeplus.manager.WebViewManager;
import com.ralretec.nikeplus.utils.Logger;

import java.net.URISyntaxException;

public class CustomWebViewClient extends WebViewClient {

	/**
	 * Index of the page this client serves; 0, 1 and 2 get special handling in the constructor
	 * timer, onPageFinished and onPageStarted.
	 */
	public int position = 0;
	PagerActivity pagerActivity;
	SwipeRefreshLayout swipeRefreshLayout;

	public CustomWebViewClient(int position) {
		this.position = position;
		// Cached from the shared manager at construction, so the pager activity must be registered
		// there before any client is created.
		pagerActivity = WebViewManager.sharedManager().pagerActivity;
		// Marks this page as not yet started; onPageStarted flips it to true for pages other than
		// 0, and onPageFinished does so for page 0 on its first finish.
		WebViewManager.sharedManager().mapLoadStart.put(position, false);
		
		int delayTime = 8000;
		
		// reload pages 1 and 2 if they have not started loading in time
		Handler handler = new Handler();
		// The runnable reads the flag 8000 ms later on the thread whose looper created the
		// Handler; a null flag skips the retry, and false means onPageStarted never ran for this
		// page.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (position == 1) {
					if (WebViewManager.sharedManager().mapLoadStart.get(position)!= null && !WebViewManager.sharedManager().mapLoadStart.get(position)) {
						Logger.d("onPageloadStart1", "loadStart : " + WebViewManager.sharedManager().mapLoadStart.get(position));
						WebViewManager.sharedManager().pagerActivity.goHome_1();
					}	
				}
				
				if (position == 2) {
					if (WebViewManager.sharedManager().mapLoadStart.get(position)!= null && !WebViewManager.sharedManager().mapLoadStart.get(position)) {
						Logger.d("onPageloadStart2", "loadStart : " + WebViewManager.sharedManager().mapLoadStart.get(position));
						WebViewManager.sharedManager().pagerActivity.goHome_2();
					}	
				}
			}
		}, delayTime);
	}
	
	public void setSwipeRefreshLayout (SwipeRefreshLayout swipeRefreshLayout) {
		this.swipeRefreshLayout = swipeRefreshLayout;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true stops the WebView from loading the URL; the checks run in order and the
		// first matching branch wins, so #app_blank, logout and login links are handled before any
		// scheme test.
		boolean isOverrideAction = false;
		Logger.d("KOH", "shouldOverrideUrlLoading Pager: " + url);

		// links marked with #app_blank are opened outside the app
		if (url.contains("#app_blank")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The marker is stripped so the external viewer receives the plain URL.
			Uri uri = Uri.parse(url.replace("#app_blank", ""));
			intent.setData(uri);
			view.getContext().startActivity(intent);
			isOverrideAction = true;
		
		} else if (url.contains("/mobile/member/showLogout.lecs")) {
			pagerActivity.goLogout();
			isOverrideAction =  true;
			
		} else if (url.contains(Constant.loginUrl)) {
			pagerActivity.goLoginActivity();
			isOverrideAction =  true;
			
		} else if(url.contains("nikepremiumplus://ticketoff")) {

			// The barcode button is looked up inside the WebView at index 1 of the shared map;
			// when it is absent, the barcode title bar is embedded and loaded first and the lookup
			// is repeated.
			View mainView = WebViewManager.sharedManager().mapWebView.get(1).findViewById(R.id.button_image);
			if(mainView == null){
				pagerActivity.setEmbeddedTitleBar(WebViewManager.sharedManager().mapWebView.get(1),pagerActivity.vImageBarcode,228);
				pagerActivity.loadBarcode();
				mainView = WebViewManager.sharedManager().mapWebView.get(1).findViewById(R.id.button_image);
			}

			Logger.d("sneeke",view.getContext().getResources().getDisplayMetrics().density+"");

			// The y offset is given in dp and scaled by display density: with density 3.0 the
			// default 200 becomes 600 px, and model names containing N920 use 245, i.e. 735 px.
			if(Build.MODEL.contains("N920"))
				mainView.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0 , (int)(245 * view.getContext().getResources().getDisplayMetrics().density)));
			else
				mainView.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0 , (int)(200 * view.getContext().getResources().getDisplayMetrics().density)));
			isOverrideAction = true;

		} else if(url.contains("nikepremiumplus://ticketon")) {

			// Same lookup as the ticketoff branch, but the embedded bar uses 285 and the button is
			// placed lower.
			View mainView = WebViewManager.sharedManager().mapWebView.get(1).findViewById(R.id.button_image);
			if(mainView == null){
				pagerActivity.setEmbeddedTitleBar(WebViewManager.sharedManager().mapWebView.get(1),pagerActivity.vImageBarcode,285);
				pagerActivity.loadBarcode();
				mainView = WebViewManager.sharedManager().mapWebView.get(1).findViewById(R.id.button_image);
			}
			// With density 2.0 the offset is 255 * 2 = 510 px, or 315 * 2 = 630 px on model names
			// containing N920.
			if(Build.MODEL.contains("N920"))
				mainView.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0 , (int)(315 * view.getContext().getResources().getDisplayMetrics().density)));
			else
				mainView.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0 , (int)(255 * view.getContext().getResources().getDisplayMetrics().density)));
			isOverrideAction = true;

		} else if (url.contains("nikepremiumplus://scanopen")) {
			pagerActivity.openBarcodeActivity();
			isOverrideAction = true;

		} else {
			// Showing the barcode image here does not end processing; the URL still runs through
			// the branches below.
			if(url.contains(Constant.mainUrl[1])) pagerActivity.vImageBarcode.setVisibility(View.VISIBLE);
			
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				view.getContext().startActivity(intent);
				isOverrideAction = true;

			} else {
				if (url.startsWith("intent://") || url.startsWith("intent:")) {

					Intent intent = null;
					try {
						// URI_INTENT_SCHEME reads the action, package and extras encoded in an
						// intent: URL; a parse failure leaves intent null, and returning false
						// lets the WebView load the URL itself.
						intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						Logger.d("KOH", "intent getScheme : " + intent.getScheme());
						Logger.d("KOH","intent getDataString : " + intent.getDataString());

					} catch (URISyntaxException ex) {
						Logger.e("KOH", "URISyntaxException" + ex.getMessage());
					}
					if (intent == null) {
						return false;
					}

					// try to find fallback Url
					if (view.getContext().getPackageManager().resolveActivity(intent, 0) == null) {
						String packageName = intent.getPackage();
						if (packageName != null) {
							Uri uri = Uri.parse("market://search?q=pname:" + packageName);
							intent = new Intent(Intent.ACTION_VIEW, uri);
							view.getContext().startActivity(intent);

							Logger.d("KOH", "packageName : " + packageName);
							return true;
						}
					}
					// Run this intent as an Activity.
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					// Adding BROWSABLE and clearing component and selector means the launch
					// resolves only to activities accepting browsable intents, not to an explicit
					// target named in the URL.
					intent.setComponent(null);
					intent.setSelector(null);

					try {
						// The context must be an Activity for this cast; if startActivityIfNeeded
						// returns false, control falls through to the scheme list below with the
						// same URL.
						if (((Activity) view.getContext()).startActivityIfNeeded(intent, -1)) {
							return true;
						}
					} catch (ActivityNotFoundException e) {
						Logger.e("KOH", "ActivityNotFoundException" + e.getMessage());
						return false;
					}
				}
				
				// Store, download, security-app and payment-app schemes or hosts are handed to
				// whatever app handles ACTION_VIEW for them; if the start throws, isOverrideAction
				// stays false and the WebView loads the URL.
				if (url.contains("http://market.android.com") || 
						url.contains("play.google.com") ||
						url.contains("vguard") ||
						url.contains("smshinhanansimclick://") ||
						url.contains("smhyundaiansimclick://") ||
						url.contains("smshinhancardusim://") ||
						url.contains("shinhan-sr-ansimclick://") ||
						url.contains("market://") ||
						url.contains("tstore://") ||
						url.contains("ansimclickscard://") ||
						url.contains("v3mobile") || 
						url.contains("ahnlabv3mobile:") || 
						url.contains("https://ansimclick.hyundaicard.com") ||
						url.contains("droidxantivirus:") ||
						url.contains("droidxantivirusweb://") ||
						url.contains("antivirusweb://") ||
						url.contains("hanaansim://") ||
						url.contains("lottesmartpay://") ||
						url.endsWith(".apk") ||	url.contains("ansimclick") ||
						url.contains("http://m.ahnlab.com/kr/site/download") ||
						url.contains("visasktsecurity://") ||
						url.contains("ilkansimmobilevaccine://") ||
						url.contains("vguardstart://")) {
					try {
						Context context = view.getContext();
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						context.startActivity(intent);
						isOverrideAction = true;
					} catch (Exception e) {

					}
		        }
				else {
					// On success this returns at once; if the start throws, the URL continues
					// through the kb-acp and main-page checks.
					if(url.contains("ispmobile://")){
						try{
							Context context = view.getContext();
							Uri uri = Uri.parse(url);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							context.startActivity(intent);
							return true;
						} catch (Exception e) {

						}
					}
					if (url.contains("kb-acp://")) {
						// When the card app is missing its store details page opens instead;
						// either way the URL is consumed.
						boolean checkApp_exist = pagerActivity.isAppInstalled(view.getContext(), "com.kbcard.cxh.appcard");
						if(checkApp_exist){
							// launch the installed card app through its custom scheme
							Context context = view.getContext();
							Uri uri = Uri.parse(url);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							context.startActivity(intent);
							isOverrideAction = true;
						}else{
							Context context = view.getContext();
							Uri uri = Uri.parse("market://details?id=com.kbcard.cxh.appcard");
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							context.startActivity(intent);
							isOverrideAction = true;
						}
					}
					else {
						// URLs matching main pages, the error page, or the home URL with or
						// without a trailing slash stay in this WebView; every other URL opens in
						// a sub-activity and the method returns true.
						if (url.contains(Constant.mainUrl[0]) || 
								url.contains(Constant.mainUrl[1]) ||
								url.contains(Constant.mainUrl[2]) ||
								url.contains("/app/eventMain") ||
								url.contains("/mobile/display/displayShop") ||
								url.contains(Constant.erroUrl) || 
								url.contains("m.nikestore.co.kr/index.jsp") ||
								url.contains("m.nike.co.kr/index.jsp") || 
								url.contains("mlecs.nike.co.kr/index.jsp") || 
								url.contains("/helpdesk_temp_error.html") ||
								url.equals(PagerActivity.appContext.getHomeURL())||
								url.equals(PagerActivity.appContext.getHomeURL() + "/")) {
						}else{
							pagerActivity.openSubActivity(url);
							return true;
						}
						
						// Reached only for main-page URLs, so an app-scheme URL is consumed here
						// only when it also matches one of those patterns.
						if (url.contains("nikepremiumplus://")) {
							isOverrideAction = true;
						}
						
					}
				}
			}

		}

		return isOverrideAction;
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}

	@Override
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		super.doUpdateVisitedHistory(view, url, isReload);
		Logger.v("doUpdate", ""+ url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		Logger.v("onReceivedError", view.getId() + " failingUrl" + description);
		
		// Stops the spinner so a failed load does not leave it running.
		if (swipeRefreshLayout != null)
			swipeRefreshLayout.setRefreshing(false);
	}

	
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		if (BuildConfig.DEPLOY_PHASE == DeployPhase.Release) {
			super.onReceivedSslError(view, handler, error);
			return;
		}
		
		handler.proceed();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Focus is requested so the loaded page can receive input.
		view.requestFocus();
		
		// CookieSyncManager.sync pushes in-memory cookies to persistent storage; it is called at
		// both page start and page finish.
		CookieSyncManager.getInstance().sync();
		Logger.d("KOH", "onPageFinished Pager <<<<<<<<<< " + url);

		if (swipeRefreshLayout != null)
			swipeRefreshLayout.setRefreshing(false);

		if (position == 0) {
			// Unboxes the flag stored by the constructor; only the first finish of page 0 sets it
			// and calls goHome_1 and goHome_2, so later reloads of page 0 do not reload pages 1
			// and 2.
			if (!WebViewManager.sharedManager().mapLoadStart.get(position)) {
				WebViewManager.sharedManager().mapLoadStart.put(position, true);
				WebViewManager.sharedManager().pagerActivity.goHome_1();
				WebViewManager.sharedManager().pagerActivity.goHome_2();
			}
			
			// Pull-to-refresh on page 0 is enabled once it has finished loading.
			if (WebViewManager.sharedManager().mapSwipeRefreshLayout.get(0) != null)
				WebViewManager.sharedManager().mapSwipeRefreshLayout.get(0).setEnabled(true);
			
			// With the timer preference on, the first page-0 finish stores the time elapsed since
			// appOpenTime and shows one dialog listing each startup milestone; isFirst is cleared
			// first so the dialog appears once.
			if (NPPreferenceManager.sharedManager(view.getContext()).getPrefTimer() && NPPreferenceManager.sharedManager(view.getContext()).isFirst) {
				NPPreferenceManager.sharedManager(view.getContext()).isFirst = false;
				NPPreferenceManager.sharedManager(view.getContext()).webView1LoadEnd = System.currentTimeMillis() - NPPreferenceManager.sharedManager(view.getContext()).appOpenTime;
				StringBuilder stringbuilder = new StringBuilder();
				stringbuilder.append("0.00 - 앱 초기화 시작\n");
				// Milestones are kept in milliseconds and divided by 1000f, so 1534 is shown as
				// 1.534 seconds.
				stringbuilder.append(NPPreferenceManager.sharedManager(view.getContext()).appOpenTime2 / 1000f + " - 앱 초기화 완료\n");
				stringbuilder.append(NPPreferenceManager.sharedManager(view.getContext()).mainEntryTime / 1000f + " - 인트로 화면 진입\n");
				stringbuilder.append(NPPreferenceManager.sharedManager(view.getContext()).getVersionCheckStart / 1000f + " - 버전체크 API 시작\n");
				stringbuilder.append(NPPreferenceManager.sharedManager(view.getContext()).getVersionCheckEnd / 1000f + " - 버전체크 API 완료\n");
				stringbuilder.append(NPPreferenceManager.sharedManager(view.getContext()).getLoginCheckStart / 1000f + " - 로그인체크 API 시작\n");
				stringbuilder.append(NPPreferenceManager.sharedManager(view.getContext()).getLoginCheckEnd / 1000f + " - 로그인체크 API 완료\n");
				stringbuilder.append(NPPreferenceManager.sharedManager(view.getContext()).appMainOpen / 1000f + " - 메인페이지로 이동\n");
				stringbuilder.append(NPPreferenceManager.sharedManager(view.getContext()).webView1LoadStart / 1000f + " - 웹뷰 1페이지 로딩시작\n");
				stringbuilder.append(NPPreferenceManager.sharedManager(view.getContext()).webView1LoadEnd / 1000f + " - 웹뷰 1페이지 로딩완료");
				GPAlertManager.sharedManager().showAlert(view.getContext(), stringbuilder.toString(), "확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				Logger.d("KOH", stringbuilder.toString());
			}
				
		}
		
		
		// The barcode image is shown each time page 1 finishes a load.
		if (position == 1) {
			pagerActivity.vImageBarcode.setVisibility(View.VISIBLE);
		}

		if (url.contains(Constant.mainUrl[2])) {
		}

		if (url.contains("nolayout=yes")) {
		}
		if (url.contains(Constant.erroUrl)) {

		}
		if (url.contains(Constant.logoutUrl)) {

		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// Recording the start here cancels the constructor's retry for pages 1 and 2; page 0's
		// flag is left for onPageFinished to set.
		if (position != 0) WebViewManager.sharedManager().mapLoadStart.put(position, true);
		CookieSyncManager.getInstance().sync();
		Logger.d("KOH", "onPageStarted Pager <<<<<<<<<<< " + url);
		// The spinner turns on here and is turned off by onPageFinished or onReceivedError.
		if (swipeRefreshLayout != null)
			swipeRefreshLayout.setRefreshing(true);
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		super.onReceivedHttpAuthRequest(view, handler, host, realm);
	}

}
