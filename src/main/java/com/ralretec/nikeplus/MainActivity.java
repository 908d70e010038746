/*
 * Runs the app's entry screen: a web view that hosts the site, plus the startup sequence that
 * decides where the user goes next. When the device is online, onCreate builds the web view and
 * calls syncWeb, which loads a login info page in a hidden web view; whether that page loads or
 * fails, the version check runs. The version listener either offers an update or asks for the
 * phone permission, and both permission outcomes call loginCheck. loginCheck either logs out and
 * shows home, or asks LoginService for the login state. That result, like the page-side loginCheck
 * bridge, writes the login fields to shared preferences and opens PagerActivity or the home page,
 * while SmartWebViewClient routes special links and starts login requests as the gate and login
 * main pages load.
 */
package com.ralretec.nikeplus;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.drataro.nikeplus.push.PushNotiReceiver;
import com.drataro.sdk.PMS;
import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.api.request.LoginPms;
import com.drataro.sdk.api.request.LogoutPms;
import com.drataro.sdk.api.request.SetConfig;
import com.drataro.sdk.push.PMSWebViewBridge;
import com.ralretec.nikeplus.manager.GPAlertManager;
import com.ralretec.nikeplus.manager.NPPermissionManager;
import com.ralretec.nikeplus.manager.NPPreferenceManager;
import com.ralretec.nikeplus.manager.NukeSSLCerts;
import com.ralretec.nikeplus.service.AppVersionService;
import com.ralretec.nikeplus.service.LoginService;
import com.ralretec.nikeplus.service.vo.AppVersionNotice;
import com.ralretec.nikeplus.service.vo.AppVersionResult;
import com.ralretec.nikeplus.service.vo.LoginResult;
import com.ralretec.nikeplus.utils.Logger;
import com.ralretec.nikeplus.utils.TransitionUtil;

import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the main web view, the logo and container views it swaps between, and the login and
 * version services whose listeners drive the startup flow. It adds itself to actList in onCreate
 * and implements View.OnClickListener with an empty handler.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener{
	private WebView webView;
	private ProgressBar progressBar;
	private SoftkeyCheck softkeyCheck = new SoftkeyCheck();
	/**
	 * Set by the first back press and cleared again 1800 ms later or by the second press; a second
	 * press while it is still true exits.
	 */
	private boolean isUserWantExit = false;
	private View mLogoView;
	private View mainContainer;
	private View main;
	
	private PMS pms;

	
	/**
	 * Assigned this activity in onCreate; the service listeners, dialogs and permission check
	 * below all use it as their context, and most of them test isFinishing on it before showing a
	 * dialog.
	 */
	public static Context mContext;
	
	static boolean isNetError = false;
	
	/**
	 * Marks that the auto-login URL was requested; onPageFinished consumes it when the login main
	 * page finishes loading, and onCreate and onResume reset it to false.
	 */
	private Boolean isAutoLoginProcess = false;
	
	protected LoginService loginService;
	protected AppVersionService versionService;
	
	boolean isGetWebHost = false;
	
	SharedPreferences prefs;
	
	
	/**
	 * Server version string for OS code "A", filled in by the version listener; stays empty if no
	 * entry matches.
	 */
	public String appVersion = "";
	
	/**
	 * Launch intent, replaced in onNewIntent; goPager copies its extras and data string into the
	 * pager intent.
	 */
	Intent intent;
	
	/**
	 * The "logout" extra of the launch intent; the value "1" makes loginCheck take the logout path
	 * instead of requesting login.
	 */
	String logout = null;

	/**
	 * Passed to PagerActivity as "member_change"; the login handlers set it when a different,
	 * non-empty member number arrives.
	 */
	boolean isMemberChanged = false;
	
	/**
	 * Builds the screen and starts the startup chain: services and web view first, then either
	 * syncWeb or a no-network dialog, then the logo background and web debugging. Both services
	 * are created before initWebView and syncWeb, because the web view callbacks call loginService
	 * and the hidden page load calls versionService.
	 */
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		Logger.d("KOH", "MainActivity create");
		
		actList.add(this);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Stores the milliseconds elapsed between the recorded app open time and this point; for
		// example, an open time 1200 ms earlier gives 1200.
		NPPreferenceManager.sharedManager(this).mainEntryTime = 
					System.currentTimeMillis() - NPPreferenceManager.sharedManager(this).appOpenTime;

		// A failing super.onCreate is caught and finish is requested, but finish only schedules
		// the close, so setContentView and the rest of this method still run.
		try {
			super.onCreate(savedInstanceState);
		} catch (NullPointerException e) {
			e.printStackTrace();
			finish();
		} catch (RuntimeException e) {
			e.printStackTrace();
			finish();
		}
		
		
		setContentView(R.layout.main);
		
		if ( BuildConfig.DEPLOY_PHASE != DeployPhase.Release ) {
			NukeSSLCerts.nuke();
		}
		
		prefs = MainApplication.prefs;
		
		// Copies a true isPmsAsk into isPmsAsk2 before the login handlers reset isPmsAsk to false,
		// so the earlier value stays readable afterwards.
		if ( prefs.getBoolean("isPmsAsk", false) ) {
			prefs.edit().putBoolean("isPmsAsk2", prefs.getBoolean("isPmsAsk", false)).commit();
		}
		
		mContext = this;
		
		isAutoLoginProcess = false;
		mLogoView = findViewById(R.id.logo);
		main = findViewById(R.id.main);
		mainContainer = findViewById(R.id.linear);
		
		// Register version service
		versionService = new AppVersionService(mContext);
		versionService.setEventListener(versionListener);
							
		// Register login service
		loginService = new LoginService(mContext);	
		loginService.setEventListener(loginListener);				
		initWebView();
				
		intent = getIntent();
		
		logout = intent.getStringExtra("logout");

		// Shown on every create, before the network check. Its button calls removeAllAct, finishes
		// this activity and opens an external page in a browser; dismissing it any other way
		// leaves the startup flow running.
		new AlertDialog.Builder(mContext)
		.setTitle("NP+ App 서비스 종료")
		.setMessage(getString(R.string.dialgo_alert_close_msg))
		.setPositiveButton("확인", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				removeAllAct();
				finish();
				Intent intent  = new Intent(Intent.ACTION_VIEW);
				Uri externalUri = Uri.parse("https://www.nike.com/kr/ko_kr/");
				intent.setData(externalUri);
				mContext.startActivity(intent);
			}
		}).show();

		// Only the online path starts the version and login chain; offline, the single button ends
		// the activity, so nothing else loads.
		if(isOnline()){
			Logger.d("KOH2", "isOnline true");
			syncWeb();
		}
		else{
			Logger.d("KOH2", "isOnline false");
			if(mContext != null && !((Activity) mContext).isFinishing()){
				new AlertDialog.Builder(mContext)
				.setTitle("네트워크 연결 확인")
				.setMessage(getString(R.string.dialgo_alert_network_no))
				.setPositiveButton("예", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {

						removeAllAct();
						finish();
					}
				}).show(); 
			}
		}

		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		// Orientation values 1 and 3 are the 90 and 270 degree rotations, that is landscape. Each
		// branch here and the width check below assign the same loading drawable.
		if (display.getOrientation() == 1 || display.getOrientation() == 3) {
			if (getResources().getDisplayMetrics().density < 2.0f && getResources().getDisplayMetrics().widthPixels > 800) {
				mLogoView.setBackgroundResource(R.drawable.loading);
			} 
			else {
	            mLogoView.setBackgroundResource(R.drawable.loading);
	        }
		}
		
		if (getResources().getDisplayMetrics().density < 2.0f && getResources().getDisplayMetrics().widthPixels > 480) {
			mLogoView.setBackgroundResource(R.drawable.loading);
    	}
		
		// The web contents debugging switch exists from API 19; it follows isDebuggable().
		if(Build.VERSION.SDK_INT>=19){
			WebView.setWebContentsDebuggingEnabled(isDebuggable());
		}
		
	}
	
	/**
	 * Hidden web view created anew by each syncWeb call. It is not added to any layout here and
	 * only loads the login info page before the version check.
	 */
	WebView webViewForPrepare;
	int versionServiceFaultCount;
	
	/**
	 * Loads the login info page in a hidden web view and checks the app version once it has loaded or failed.
	 */
	private void syncWeb(){
		// Reads the main web view's user agent, so initWebView must have run first. onPageFinished
		// and onReceivedError both call versionService.getVersion, so the version check starts
		// whether the login info page loads or fails.
		Logger.i("KOH2", "syncWeb funtion");		
		versionServiceFaultCount = 0;
		webViewForPrepare = new WebView(mContext);
		webViewForPrepare.setNetworkAvailable(true); 
		webViewForPrepare.getSettings().setUserAgentString(webView.getSettings().getUserAgentString()+" /NKPLUS_"+appContext.getVersion()+"/");
		webViewForPrepare.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error) 
			{
	        	if ( BuildConfig.DEPLOY_PHASE == DeployPhase.Release ){
					super.onReceivedSslError(view, handler, error);
				}
				else{
					handler.proceed() ;
				}
			}
        	
        	public void onPageStarted(WebView view, String url, Bitmap favicon) {
        		super.onPageStarted(view, url, favicon);
				Logger.d("KOH2", "@@ prepare onPageStarted "+url);
        	}
        	
        	public void onPageFinished(WebView view, String url) {
	    		super.onPageFinished(view, url);
	    		Logger.d("KOH2", "@@ prepare onPageFinished");
	            versionService.getVersion();	    	
	    	}
        	
        	public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
        		super.onReceivedError(view, errorCode, description, failingUrl);
        		Logger.d("KOH2", "@@ prepare onReceivedError");
        		versionService.getVersion();
        	}
        	
        });
		webViewForPrepare.loadUrl(Constant.getlotte_webName()+Constant.loginInfo);
	}
	
	
	/**
	 * True when an active network exists and is connected or connecting. A null active network, as
	 * in airplane mode, gives false.
	 */
	public boolean isOnline() {
		Logger.d("KOH2", "isOnline function");	
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
    }
	
	
	/**
	 * Reports the stored login state to the push SDK. An empty "loginid" sends LogoutPms;
	 * otherwise LoginPms is sent with the id and a JSON object whose "data1" holds the stored
	 * member number. Because goHome clears "loginid", any call made after goHome sends the logout
	 * request.
	 */
	public void sendPmsLoginInfo(){
		String login_id = prefs.getString("loginid", "");
		if(StringUtils.isEmpty(login_id)){
			Logger.d("KOH", "sendPmsLoginInfo is_login No");
			new LogoutPms(BaseActivity.appContext).request(apiCallbackOut);
		}
		else{
			Logger.d("KOH", "sendPmsLoginInfo is_login : "+login_id);
			JSONObject jsonObject = new JSONObject();  
			try {
				jsonObject.put("data1", prefs.getString("memberNo", ""));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			new LoginPms(BaseActivity.appContext).request(login_id, jsonObject, apiCallback);
		}
	}
	
	/**
	 * Both SDK callbacks only log the response code and body; a null body is not logged.
	 */
	private APIManager.APICallback apiCallback = new APIManager.APICallback(){
		public void response(String code, JSONObject json)
		{
			if (json != null) {
				Logger.d("KOH", "ApiCallback Response : " + String.format("code:%s\n\n%s", code, json.toString()));
			}
		}
	};
	
	private APIManager.APICallback apiCallbackOut = new APIManager.APICallback(){
		public void response(String code, JSONObject json)
		{
			if (json != null) {
				Logger.d("KOH", "ApiCallbackOut Response : " + String.format("code:%s\n\n%s", code, json.toString()));
			}
		}
	};
	
	/**
	 * Both outcomes record whether push is allowed and then call loginCheck, so the login flow
	 * continues even when CALL_PHONE is denied. On denial, the SDK config is set to "N" for all
	 * four options.
	 */
	PermissionListener permissionListener = new PermissionListener() {
	    @Override
	    public void onPermissionGranted() {
	        Log.d("onPermissionGranted", "onPermissionGranted") ;
	        NPPreferenceManager.sharedManager(mContext).setPushAble(true);
	        NPPermissionManager.sharedManager().initUdidWithPMS(mContext);
	        
			loginCheck();
	    }
	    @Override
	    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
	        NPPreferenceManager.sharedManager(mContext).setPushAble(false);
			new SetConfig(getApplicationContext()).request("N", "N", "N", "N", null);
	    	Log.d("onPermissionDenied", "onPermissionDenied : " + deniedPermissions.toString()) ;
	        
			loginCheck();
	    }
	    
	};
	
	
	/**
	 * Handles LoginService results. A null login result, like a logout result, leads to goHome. A
	 * login result is scanned for its fields, saved, and followed by goPager or goHome and then
	 * sendPmsLoginInfo. Fault and parse errors show an alert whose button finishes the activity.
	 */
	protected LoginService.EventListener loginListener = new LoginService.EventListener () {
		@Override
		public void loginDisabled () {
			super.loginDisabled();

		}
		
		@Override
		public void login_onResult(LoginResult[] result) {
			
			// Log
			Logger.i("KOH2", "Login listener result "+result);
			
			 if(result == null){
				 goHome();
			 }
			 else{ // Success
				 String login_id = "";
				 String username = "";
				 String barcode = "";
				 String memberNo = "";
				 
				 // Keys are matched by name, and a later entry overwrites an earlier one.
				 // "loginid" and "memberNo" are taken only when non-empty, while "cust_id" (stored
				 // as barcode) and "membersNm" (stored as username) are taken even when empty.
				 for (int i = 0; i < result.length; i++) {
					 Logger.i("result[i].key", result[i].key+", "+result[i].value);
					 if (result[i].key.equals("loginid") && !StringUtils.isEmpty(result[i].value)) {
						 login_id = result[i].value;
			         }
					
					 if (result[i].key.equals("cust_id")) {
						 barcode = result[i].value;
					 }
					 if (result[i].key.equals("membersNm")) {
						 username = result[i].value;
					 }
					 if (result[i].key.equals("memberNo") && !StringUtils.isEmpty(result[i].value)) {
						 memberNo = result[i].value;
			         }
				 }
				 
				 SharedPreferences.Editor ed = appContext.getSharedPreferencesInstance().edit();
				 
				 ed.putString("is_login", "1");
				 ed.putString("loginid", login_id);
				 ed.putString("username", username);
				 ed.putString("barcode", barcode);
				 
				 // The member counts as changed only when the new number is non-empty and differs
				 // from the stored one. The flag is cleared again when isPmsAsk is true and
				 // autoLoginYn is "Y". Example: stored "100", new "200", isPmsAsk false gives
				 // true; the same numbers with isPmsAsk true and autoLoginYn "Y" give false.
				 Logger.i("memberNo", memberNo+", "+prefs.getString("memberNo", ""));
				 if(!memberNo.equals("")){
					 if(!memberNo.equals(prefs.getString("memberNo", ""))){
						 isMemberChanged = true;
						 if(prefs.getBoolean("isPmsAsk", false)){
							 if(prefs.getString("autoLoginYn", "N").equals("Y")){
								 isMemberChanged = false;
							 }
						 }
					 }
				 }
				 
				 // isPmsAsk is cleared after the member check has read it, so it only affects the
				 // first login result after being set.
				 prefs.edit().putBoolean("isPmsAsk", false).commit();
				 
				 ed.putString("memberNo", memberNo);
				 
				 ed.commit();
				 
				 // An empty login id counts as logged out: goHome runs and clears the just-saved
				 // fields. sendPmsLoginInfo then reads the cleared id and sends the logout
				 // request.
				 if(StringUtils.isNotEmpty(login_id)) {
					 goPager();
				 }
				 else {
					 goHome();
				 }
				 
				 sendPmsLoginInfo();
			 }
		}
		// Both branches end at the home page, so a logout result always clears the login
		// preferences.
		@Override
		public void logout_onResult (LoginResult[] result) {
			Logger.i("KOH2", "Logout listener result "+result);
			if(result == null){
				 goHome();
			 }
			 else{ // Success
				 goHome();
			 }
		}
		
		// Shown only while the activity is not finishing; confirming finishes the activity.
		public void requestLogin_onFault () {
			Logger.i("KOH2", "LoginService failed ");
			if(mContext != null && !((Activity) mContext).isFinishing()) {
		    	AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		    	alert.setPositiveButton("확인",  new DialogInterface.OnClickListener() {
		    		@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
		        	}
		        });
		    	  
		    	alert.setMessage("서버에서 데이타를 가져오는 중에 에러가 발생했습니다.(002)");
		    	alert.create().show();
		    }
		}
		
		public void requestLogin_onParseError () {
			Logger.i("KOH2", "LoginService JSON parseError ");
			if(mContext != null && !((Activity) mContext).isFinishing()) {
		    	AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		    	alert.setPositiveButton("확인",  new DialogInterface.OnClickListener() {
		    		@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
		        	}
		        });
		    	  
		    	alert.setMessage("로그인 데이타를 파싱하는 중에 에러가 발생했습니다.");
		    	alert.show();
		    }
		}
	};


	/******************************************************************************************
	 * 
	 * App Version Service Listener
	 * 
	 ********************************************************************************************/
	protected AppVersionService.EventListener versionListener = new AppVersionService.EventListener () {
		// Gets version
		public void getVersion_onResult (AppVersionResult[] result) {

			// Log
			Logger.i("KOH2", "versionListener result "+result);

			// Only the first entry whose OS code is "A" is used. A null result array just logs, so
			// neither the update dialog nor the permission check runs and login never starts.
			if(result != null){
				Logger.i("KOH2", "versionListener result !null");
				for (int i = 0; i < result.length; i++) {
		            if( result[i].mblOsSctCd.equals("A")){
		            	appVersion = result[i].mblAppVerVal;
		                break;
		            }
		        }
				
				Logger.i("KOH", "server appVersion : "+appVersion);
				
				// Versions are compared as integers with the dots removed. Short server values are
				// scaled up to three digits: "2" becomes 2, then 200; "1.5" becomes 15, then 150.
				// An empty server version becomes 0, so it never exceeds the device version.
				// Example: device "1.2.3" is 123, and server "1.2.4" is 124, so the update branch
				// runs.
				int dVersion = Integer.parseInt(appContext.getVersion().replace(".", ""));
				int sVersion = StringUtils.isEmpty(appVersion) ? 0 : Integer.parseInt(appVersion.replace(".", ""));
				
				if(sVersion < 10){
					sVersion = sVersion*100;
				}
				if(sVersion < 100){
					sVersion = sVersion*10;
				}
				
				// When the server version is newer but Constant.isUpdateDialogShow() is false,
				// neither the dialog nor the permission check runs, so loginCheck is not reached.
				if(sVersion > dVersion){
					Logger.i("KOH2", "versionListener result sVersion > dVersion true");
					if(Constant.isUpdateDialogShow()){
						Logger.d("KOH", "server version : "+sVersion+", device version : "+dVersion);
						openUpdateDialog();	
					}
				}
				else{
					Logger.i("KOH2", "versionListener result sVersion > dVersion false");
					// The permission request continues the chain: whichever way the user answers,
					// permissionListener calls loginCheck.
					new TedPermission(mContext)
		            .setPermissionListener(permissionListener)
		            .setPermissions(Manifest.permission.CALL_PHONE)
		            .check();
				}
			}
			else{ // Fault
				Logger.i("KOH2", "versionListener result null");
			}

		}

		@Override
		public void getVersion_onResult(AppVersionNotice appVersionNotice) {
			super.getVersion_onResult(appVersionNotice);

			Logger.d("sneeke", "versionListener result : " + appVersionNotice.toString());

			// Acts only when the notice code is "9999" and data is present. The button opens the
			// redirect URL only if it starts with "http" in any letter case, and in every case
			// closes all activities.
			if("9999".equals(appVersionNotice.code) && appVersionNotice.data != null) {

				GPAlertManager.sharedManager().showAlertWithTitle(mContext, appVersionNotice.data.instruction_title,
						appVersionNotice.data.instruction_message, getResources().getString(R.string.dialog_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if(appVersionNotice.data.instruction_redirect_url != null && appVersionNotice.data.instruction_redirect_url.toLowerCase().startsWith("http")) {
									Intent intent = new Intent(Intent.ACTION_VIEW,
											Uri.parse(appVersionNotice.data.instruction_redirect_url));
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(intent);
								}
								removeAllAct();
								MainActivity.this.finish();
							}
						}, false);
			}
		}

		// Same pattern as the login fault: an alert, shown unless the activity is finishing, whose
		// button finishes it.
		public void getVersion_onFault () {
			Logger.i("KOH", "VersionService failed ");
			Logger.i("KOH2", "VersionService versionalert");
		    if(mContext != null && !((Activity) mContext).isFinishing()) {
		    	AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		    	alert.setPositiveButton("확인",  new DialogInterface.OnClickListener() {
		    		@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
		        	}
		        });
		    	  
		    	alert.setMessage("서버에서 데이타를 가져오는 중에 에러가 발생했습니다.(001)");
		    	alert.create().show();
		    }
			
		}
	};
	
	
	//홈으로 가라
	public void goHome() {
		// Loads the login main page and clears the login preferences except "memberNo", so the
		// next login can still detect a member change. It also swaps the logo for the web
		// container if the logo is still showing.
		Logger.i("KOH2", "goHome function");	
		//웹 돌리고
		webView.loadUrl(appContext.getHomeURL()+Constant.loginMainUrl);		
		webView.requestFocus();
		
		//쉐어드프리퍼런스 로그인 관련해서 지우고
		SharedPreferences.Editor ed = appContext.getSharedPreferencesInstance().edit();		
		ed.putString("is_login", "");
		ed.putString("barcode", "");
		ed.putString("username", "");
		ed.putString("loginid", "");
		ed.commit();
		Logger.d("KOH", "로그인 관련 pref 초기화");
		
		if(mLogoView.getVisibility() != View.GONE) {
			mLogoView.setVisibility(View.GONE);
			mainContainer.setVisibility(View.VISIBLE);
		}
	}
	
	private void goURL(String url) {
		Logger.d("KOH", "url : "+url);
		webView.loadUrl(url);
	}


	
	@Override
	public void onClick(View v) {

	}
	

	/**
	 * Forwards the launch intent's extras, its data string as "data_string" and the member-changed
	 * flag to PagerActivity in a new, cleared task.
	 */
	public void goPager(){
		
		Intent intent = new Intent(this, PagerActivity.class);
		
		intent.putExtras(this.intent);
		if ( this.intent != null && this.intent.getDataString() != null ){
			intent.putExtra("data_string", this.intent.getDataString()); 		
		}
		intent.putExtra("member_change", isMemberChanged);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		
		// This activity finishes 400 ms after the pager starts, which leaves room for the fade
		// transition.
		Handler mExitHandler = new Handler();
		mExitHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 400L);
	}
	
	/**
	 * Keeps the new intent so a later goPager forwards its extras. A "pFLAG" of 3000 or 4000 opens
	 * the matching network dialog, and the web container is revealed if the logo is still showing.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.intent = intent;
		Logger.d("KOH", "########################## getIntent() : " + intent.getExtras());

		int nPFlag = intent.getIntExtra("pFLAG", 0);
		// 비행기 모드 실행중 네트워크 연결이 안되었을경우
		if ( nPFlag == 3000 || nPFlag == 4000) {
			onNetworkStateUnAvailable(nPFlag);
		}
	
		
		if(mLogoView.getVisibility() != View.GONE) {
			mLogoView.setVisibility(View.GONE);
			mainContainer.setVisibility(View.VISIBLE);
		}
		

	}
	
	@Override
	public void onStart() {
		super.onStart();
		CookieSyncManager.createInstance(this);
	}
	
	/**
	 * Resets the auto-login flag and PushNotiReceiver.receiveType to 0 on every return to the
	 * foreground, and restarts cookie syncing, which onPause stops.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		CookieSyncManager.getInstance().startSync();
		
		Logger.d("KOH", "MainActivity onResume");
		isAutoLoginProcess = false;
		PushNotiReceiver.receiveType = 0;
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (CookieSyncManager.getInstance() != null) {
			CookieSyncManager.getInstance().stopSync();
		}
	}
	
	/**
	 * Clears the push SDK state and, when the cookieManager field is set, removes all cookies.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		PMS.clear();
		
		if (cookieManager != null) {
			cookieManager.removeAllCookie();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}
	
	/**
	 * Only logs; no request code is acted on here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d("KOH", "onActivityResult : " + requestCode + " / " + resultCode + " / " + data);
	}
	
	/**
	 * Crossfades from the logo view to the web container; onPageFinished calls this once, when the
	 * login page loads during LOADING status.
	 */
	public void switchToWebView() {
		Logger.d("KOH", "switchToWebView");
		TransitionUtil.crossfade(mLogoView, mainContainer);
	}
	
	public CookieManager cookieManager;
	
	
	/**
	 * 3000 offers the airplane mode settings and 4000 the general settings. Both dialogs cannot be
	 * cancelled by touch or back, only by their buttons, and any other code does nothing.
	 */
	private void onNetworkStateUnAvailable(int errorCode) {
		switch ( errorCode ) {
		case 3000:
			//비행기 모드 
			if(mContext != null && !((Activity) mContext).isFinishing()) {
				new AlertDialog.Builder(mContext)
				.setTitle(mContext.getString(R.string.dialog_alert))
				.setMessage(mContext.getString(R.string.dialog_alert_airplane))
				.setCancelable(false)
				.setPositiveButton("비행기모드 설정", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
						startActivity(intent);
						dialog.dismiss(); 
					}
				}).setNegativeButton("취소", null).create().show();
			}	
			break;
		case 4000:
			//네트워크 연결
			if(mContext != null && !((Activity) mContext).isFinishing()) {
				new AlertDialog.Builder(mContext)
				.setTitle(mContext.getString(R.string.dialog_alert))
				.setMessage(mContext.getString(R.string.dialgo_alert_network_error))
				.setCancelable(false)
				.setPositiveButton("네트워크 설정", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent(Settings.ACTION_SETTINGS);
						startActivity(intent);
						dialog.dismiss(); 
					}
				}).setNegativeButton("취소", null).create().show();
			}	
			break;
		default : break;
		}		
	}
	
	/**
	 * Back needs two presses within 1800 ms to exit. The first shows a toast and arms
	 * isUserWantExit, and the second clears it, calls removeAllAct and finishes. The back key is
	 * always consumed here, so the web view never goes back in its history through this key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
			if(keyCode == KeyEvent.KEYCODE_BACK) {
				
				if(isUserWantExit){
					isUserWantExit = false;
					removeAllAct();
					finish();
					return true;
				}
				else{

					Toast.makeText(this, "'뒤로'버튼을 한번 더 누르시면 앱이 종료됩니다.", Toast.LENGTH_SHORT).show();
					isUserWantExit = true;
					Handler mExitHandler = new Handler();
					mExitHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							isUserWantExit = false;
						}
					}, 1800L);
					
					return true;
				}
								
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * True only if the package manager has the named package; a missing package throws
	 * NameNotFoundException, which gives false.
	 */
	private boolean isAppInstalled(Context c, String package_name){
		boolean ret = false;
		try{
			PackageManager pm = c.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(package_name,0);
			ret = info.packageName.equals(package_name);
		}catch(PackageManager.NameNotFoundException e){
			ret = false;
		}
		return ret;
	}

	
	
	/**
	 * Sets up cookies, clients, user agent and settings for the main web view. It must run before
	 * syncWeb, which copies this view's user agent.
	 */
	public void initWebView() {
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		CookieSyncManager.getInstance().sync();
		
		webView = (WebView) findViewById(R.id.webview);
		
		if(Build.VERSION.SDK_INT>=21){
	      webView.getSettings().setMixedContentMode(0);
	      CookieManager cookieManager = CookieManager.getInstance();
	      cookieManager.setAcceptThirdPartyCookies(webView , true);
	    }
		
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		
		webView.setWebViewClient(new SmartWebViewClient());
		webView.setWebChromeClient(new SmartWebChromeClient());
				
		// User agent
		webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString()+" /NKPLUS_"+appContext.getVersion()+"/");

		// WebSettings
		webView.getSettings().setJavaScriptEnabled(true);
		
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		webView.setNetworkAvailable(true); 
		webView.getSettings().setSupportMultipleWindows(false);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		
		// Page scripts can call the login check bridge as "loginCheck" and the push SDK bridge as
		// "pms".
		webView.addJavascriptInterface(new MyJavaScriptInterface_loginCheck(), "loginCheck");

		webView.getSettings().setCacheMode(0);
																		
		// PMS		
		PMSWebViewBridge pmsBridge = new PMSWebViewBridge(BaseActivity.appContext);
		webView.addJavascriptInterface(pmsBridge, "pms");
		
		
		// User zoom.
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		
		webView.getSettings().setSavePassword(true);
		webView.getSettings().setSaveFormData(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setVerticalScrollbarOverlay(true);
		
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setDatabaseEnabled(true);
		// DOM storage and the web database use a private "localstorage" directory of the app.
		final String databasePath = this.getApplicationContext().getDir("localstorage",
				Context.MODE_PRIVATE).getPath();
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabasePath(databasePath);
		webView.requestFocus(View.FOCUS_DOWN);
	}
		
	/**
	 * Routes navigation in the main web view and ties page loads to the login flow and the
	 * loading-to-main switch.
	 */
	private class SmartWebViewClient extends WebViewClient {
		@Override
		public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error) 
		{
        	if ( BuildConfig.DEPLOY_PHASE == DeployPhase.Release ){
    			super.onReceivedSslError(view, handler, error);
    		}
    		else{
    			handler.proceed() ;
    		}
		}
		
		/**
		 * Returning true keeps the web view from loading the URL, and false lets it load. Cases
		 * are tested in order, so a URL matching an earlier case never reaches a later one.
		 */
		@Override
		public boolean  shouldOverrideUrlLoading (WebView view, String url) {
			Logger.d("KOH", "shouldOverrideUrlLoading Main : " + url);
			boolean leave = false;
			if(url.contains("#app_blank")) {
				Intent intent  = new Intent(Intent.ACTION_VIEW);
				String replacesUrl = url.replace("#app_blank", "");
			    Uri externalUri = Uri.parse(replacesUrl);
			    intent.setData(externalUri);
			    view.getContext().startActivity(intent);
			    return true;
			}
			else if ( url.contains("/mobile/member/joinView.lecs") || url.contains("/mobile/member/showFindId.lecs") || url.contains("/mobile/member/showFindPasswd.lecs") ) {
			    Intent intent  = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			    startActivity(intent);
			    return true;				
			}
			else if(url.contains(Constant.autoLoginUrl)) {
				isAutoLoginProcess  = true;
				return false;
			}
			
			else if(url.contains("nikepremiumplus://menuopen")) {
				leave = true;
			}
			else if(url.contains("nikepremiumplus://ticketoff")){
				leave = true;
			}
			else if(url.contains("nikepremiumplus://ticketon")){
				leave = true;
			}
						
			// 전화
			else if (url != null && url.startsWith("tel:")) {
				Intent tel = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(tel);
				return true;
			}
			
			else {
				// "intent:" URLs are parsed into an Intent, and a parse failure returns false. If
				// no activity resolves it but a package is named, the store search for that
				// package opens instead.
				if (url != null && (url.startsWith("intent://") || url.startsWith("intent:"))) {
					Intent intent = null;
			        try {
			            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

			            Logger.d("KOH", "intent getScheme : " + intent.getScheme());
			            Logger.d("KOH", "intent getDataString : " + intent.getDataString());

			        } catch (URISyntaxException e) {
			        	Logger.e("KOH", "URISyntaxException" + e.getMessage() );
			        }
			        if (intent == null) {
			        	return false;
			        }

			        if(getPackageManager().resolveActivity(intent, 0) == null) {
			            String packageName = intent.getPackage();
			            if (packageName != null) {
			            	Uri uri = Uri.parse("market://search?q=pname:" + packageName);
			                intent = new Intent(Intent.ACTION_VIEW, uri);
			                startActivity(intent);
			                Logger.d("KOH", "packageName : " + packageName);
			                return true;
			            }
			        }

			        // Adding BROWSABLE and clearing the component limits the launch to activities
			        // that accept browser links, not one fixed component.
			        intent.addCategory(Intent.CATEGORY_BROWSABLE);
			        intent.setComponent(null);

			        try {
			            // If startActivityIfNeeded returns false, control falls through to the app
			            // and store checks below with leave still false.
			            if (startActivityIfNeeded(intent, -1)) {
			                return true;
			            }
			        } catch (ActivityNotFoundException ex) {
			        	Logger.e("KOH", "ActivityNotFoundException" + ex.getMessage() );
			            return false;
			        }
				}
				
				// Store, installer and payment or security app links are opened with ACTION_VIEW.
				// If that throws, leave stays false and the web view loads the URL itself.
				if(
					// 개별 앱 설치 페이지
					url.contains("http://market.android.com") || url.contains("play.google.com")
					|| url.contains("vguard")
					|| url.contains("smshinhanansimclick://")
					|| url.contains("smhyundaiansimclick://")
					|| url.contains("smshinhancardusim://")
					|| url.contains("shinhan-sr-ansimclick://")
					|| url.contains("market://")
					|| url.contains("tstore://")
					|| url.contains("ansimclickscard://")
					|| url.contains("v3mobile")
					|| url.contains("ahnlabv3mobile:")
					|| url.contains("https://ansimclick.hyundaicard.com")
					|| url.contains("droidxantivirus:")
					|| url.contains("droidxantivirusweb://")
					|| url.contains("antivirusweb://")
					|| url.contains("hanaansim://")
					|| url.contains("lottesmartpay://")
					|| url.endsWith(".apk")
					|| url.contains("ansimclick")
					|| url.contains("http://m.ahnlab.com/kr/site/download")
					|| url.contains("visasktsecurity://")
					|| url.contains("ilkansimmobilevaccine://")
					|| url.contains("vguardstart://")
				  ) {
					leave = false;
		            try
		            {
		              Context context = view.getContext();
		              Uri uri = Uri.parse(url);
		              Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		              context.startActivity(intent);
		              leave = true;
		            }
		            catch (Exception e)
		            {
		            }
				}
				
				else {
					// On a launch failure this falls through to the next check, not to a return.
					if (url.contains("ispmobile://"))	{
					      try
					      {
					        Context context = view.getContext();
					        Uri uri = Uri.parse(url);
					        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					        context.startActivity(intent);
					        return true;
					      }
					      catch (Exception e)
					      {
					      }
					}
					
					// If the card app package is installed the link is opened; otherwise its store
					// page opens. Either way the web view does not load the URL.
					if(url.contains("kb-acp://") )	{
					      if (isAppInstalled(MainActivity.this,"com.kbcard.cxh.appcard"))	{

					    	 Uri uri = Uri.parse(url);
					    	 Intent intent = new Intent(Intent.ACTION_VIEW,uri);
					         Context context = view.getContext();

					         context.startActivity(intent);
					         leave = true;
					      }	else	{
					    	Uri uri = Uri.parse("market://details?id=com.kbcard.cxh.appcard");
					        Intent intent =new Intent(Intent.ACTION_VIEW, uri);
					        Context context = view.getContext();
					        context.startActivity(intent);
					        leave = true;
					      }
					}
				}
			}
			
			// Reached by the app-scheme cases, the link lists and all unmatched URLs; unmatched
			// URLs return false and load normally.
			return leave;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
	    public void doUpdateVisitedHistory(WebView view,String url, boolean isReload) {
	    	super.doUpdateVisitedHistory(view, url, isReload);
	    	Logger.v("doUpdate", ""+url);
	    }
		
		@Override
		public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Logger.v("onReceivedError", "failingUrl" + description );
		}

		/**
		 * On each finished load it syncs cookies, saves the current host, continues the auto-login
		 * or startup switch, and hides the progress bar.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Logger.d("KOH", "OnPageFinished <<<<<<<<<<< Main " + url);
			if(url != null) {
				CookieSyncManager.getInstance().sync();

				if ( webView.getUrl() != null ) {
					Uri uri = Uri.parse(webView.getUrl());

					SharedPreferences.Editor ed = appContext.getSharedPreferencesInstance().edit();

					// The host is taken from webView.getUrl(), not from the url parameter, and is
					// saved under "urlHost".
					ed.putString("urlHost", uri.getHost());
					ed.commit();
				}

				// Consumes the flag set in shouldOverrideUrlLoading, so each auto-login URL
				// triggers only one login request.
				if (url.contains(Constant.loginMainUrl)) {
					if(isAutoLoginProcess) {
						isAutoLoginProcess = false;
						loginService.requestLogin();
					}
				}
				
				// Only in LOADING status, which loginCheck sets before requesting login, does the
				// login page switch the status to MAIN and reveal the web view; later loads of the
				// page do nothing here.
				if ( url.contains(Constant.loginUrl) && appContext.getStatus() == MainApplication.STATUS.LOADING ) {
					appContext.setStatus(MainApplication.STATUS.MAIN);
					switchToWebView();
				}
			
				progressBar.setVisibility(View.GONE);
				webView.requestFocus(View.FOCUS_DOWN);
			}
		}

					
		/**
		 * Every page start shows the progress bar, which onPageFinished hides again.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);						
			CookieSyncManager.getInstance().sync();
			progressBar.setVisibility(View.VISIBLE);			
						
			Logger.d("KOH", "onPageStarted Main <<<<<<<<<<<< " + url);
			//여기서 gate에 들어오면 login서비스 HTTP로 호출해야함
			if ( url.contains("/login/gate.lecs") ) {
				main.setVisibility(View.GONE);
				loginService.requestLogin();
			}
		}
		
		@Override
		public void onReceivedHttpAuthRequest (WebView view, HttpAuthHandler handler, String host, String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
				
		}
	}
	
	
	/**
	 * Draws page progress with a custom drawable and shows page alerts and confirms as native
	 * dialogs.
	 */
	private class SmartWebChromeClient extends WebChromeClient {

		/**
		 * The drawable is loaded once, when the client is created, and reapplied on each progress
		 * change.
		 */
		Resources res = getResources();
		Drawable draw = res.getDrawable(R.drawable.customprogressbar);
		
		
		@Override
		public void onProgressChanged(WebView view, int progress) {

			progressBar.setProgressDrawable(draw);
			progressBar.setProgress(progress);
		}

		/**
		 * Returning true tells the web view the alert is handled here; the script resumes when the
		 * button calls confirm.
		 */
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

			if(view.getContext() != null && !((Activity) view.getContext()).isFinishing()) {
				new AlertDialog.Builder(view.getContext()).setTitle("").setMessage(message).setPositiveButton("확인",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						}).setCancelable(true).create().show();
			}
			return true;
		}
		
		/**
		 * OK confirms and Cancel cancels, which gives the script true or false.
		 */
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

			if(view.getContext() != null && !((Activity) view.getContext()).isFinishing()) {
				new AlertDialog.Builder(view.getContext()).setTitle("").setMessage(message)
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.cancel();
							}
						}).setCancelable(true).create().show();
			}
			return true;
		}
		
		
		/**
		 * Returning false leaves prompt dialogs to the web view's default handling.
		 */
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			return false;
		}
	}
	
	/**
	 * Exposed to page scripts as "loginCheck". It accepts the login state as a JSON array of
	 * LoginResult entries and applies it the same way the login service listener does.
	 */
	final class MyJavaScriptInterface_loginCheck {
		@JavascriptInterface
		public void callAndroid(final String str) {
			// The page calls in on the web view's bridge thread, so the login is handled on the UI
			// thread, and only for a page of the app's own site.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
			// Calls are ignored unless isOwnSite accepts the URL currently shown in the main web
			// view.
			if (!isOwnSite(webView.getUrl())) return;
			Logger.d("KOH", "MyJavaScriptInterface_loginCheck : " + str);
				
			
			// Despite its name, true here means success: it is set only when a non-empty "loginid"
			// is found.
			Boolean fault = false;
			String login_id = "";
			String username = "";
			String barcode ="";
			String memberNo = "";
			
			if (StringUtils.isEmpty(str)) {
				Logger.i("KOH", "loginCheck empty data");
			}
			else {
				Gson gson = new Gson();
				
				// Gson returns null for input such as "null", and the instanceof check then fails,
				// so that input is handled as a failed login.
				Object result = gson.fromJson(str, LoginResult[].class);
				
				if(result instanceof LoginResult[]){
	
					Logger.i("KOH", "loginCheck result == loginResult");
					
					LoginResult[] loginResult = (LoginResult[])result;
					Logger.i("KOH", "loginResult"+loginResult.toString());
					
					for (int i = 0; i < loginResult.length; i++) {
						if (loginResult[i].key.equals("loginid") && !StringUtils.isEmpty(loginResult[i].value)) {
							fault = true;
							login_id = loginResult[i].value;
						}
							
						if (loginResult[i].key.equals("cust_id")) {
							barcode = loginResult[i].value;
						}
						if (loginResult[i].key.equals("membersNm")) {
							username = loginResult[i].value;
						}
						if (loginResult[i].key.equals("memberNo") && !StringUtils.isEmpty(loginResult[i].value)) {
							memberNo = loginResult[i].value;
						}
					}
				}
				else {
					Logger.i("KOH", "loginCheck result != loginResult");
				}
			}

			Logger.i("KOH", ""+fault);
			
			// Login fail
			if (!fault) {
				 // A failed or empty login goes home, which clears the login preferences.
				 goHome();
			}
			
			// Login success
			else {
				SharedPreferences.Editor ed = appContext.getSharedPreferencesInstance().edit();
				 
				 ed.putString("is_login", "1");
				 ed.putString("loginid", login_id);
				 ed.putString("username", username);
				 ed.putString("barcode", barcode);
				 
				 Logger.i("memberNo", memberNo+", "+prefs.getString("memberNo", ""));
				 if(!memberNo.equals("")){
					 if(!memberNo.equals(prefs.getString("memberNo", ""))){
						 isMemberChanged = true;
						 if(prefs.getBoolean("isPmsAsk", false)){
							 if(prefs.getString("autoLoginYn", "N").equals("Y")){
								 isMemberChanged = false;
							 }
						 }
					 }
				 }
				 
				 prefs.edit().putBoolean("isPmsAsk", false).commit();
				 
				 ed.putString("memberNo", memberNo);
				 
				 ed.commit();
				 goPager();
			}
			
			// Runs after both branches, so a failed check sends the push logout and a successful
			// one sends the login with the stored id.
			sendPmsLoginInfo();
				}
			});
		} 
	}
	
	/**
	 * Both buttons finish the activity: yes first opens this app's store page, no only dismisses.
	 * Back cannot cancel the dialog, and any exception while building or showing it is ignored.
	 */
	private void openUpdateDialog(){
		
		try{
			if(mContext != null && !((Activity) mContext).isFinishing()) {
				new AlertDialog.Builder(mContext)
				.setMessage(R.string.available_upgrade)
				.setCancelable(false)
				.setPositiveButton(mContext.getResources().getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try{
							String urlp = "market://details?id="+getPackageName();
							
							Uri uri = Uri.parse(urlp);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							mContext.startActivity(intent);

						}catch(Exception e){
							e.printStackTrace();
						}

						finish();
					}
				})
				.setNegativeButton(mContext.getResources().getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				})
				.show();
			}
		}catch(Exception e1){} 

	}


	/**
	 * The logout path reveals the container at once, sets the status to MAIN, notifies the push
	 * SDK and goes home. Otherwise the container is hidden, the status is set to LOADING until
	 * onPageFinished sees the login page, and the login state is requested.
	 */
	public void loginCheck(){
		Logger.i("KOH2", "loginCheck function");
		if(logout != null && logout.equals("1")){
			Logger.i("KOH2", "loginCheck logout");
			mLogoView.setVisibility(View.GONE);
			mainContainer.setVisibility(View.VISIBLE); 
			appContext.setStatus(MainApplication.STATUS.MAIN);
			new LogoutPms(BaseActivity.appContext).request(apiCallbackOut);
			goHome();
		}
		else{
			Logger.i("KOH2", "loginCheck login");
			mainContainer.setVisibility(View.INVISIBLE);
			appContext.setStatus(MainApplication.STATUS.LOADING);
			loginService.requestLogin();
		}
	}	
}
