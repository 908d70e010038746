/*
 * Common parent of the app's activities. On create it picks up the shared MainApplication object
 * and its preferences and remembers itself as the context, and on destroy it leaves the static
 * activity list. On resume in a debuggable build it registers debug buttons: a logcat viewer,
 * timer mode on and off, and a script injected into the first mapped web view. onNewIntent records
 * a push-ask preference and, when the intent carries a true "pms_ask", forwards the marketing flag
 * to the application's push setup.
 */
package com.ralretec.nikeplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ralretec.nikeplus.manager.GPDebugManager;
import com.ralretec.nikeplus.manager.GPLogcatActivity;
import com.ralretec.nikeplus.manager.NPPreferenceManager;
import com.ralretec.nikeplus.manager.WebViewManager;

import java.util.ArrayList;

public class BaseActivity extends FragmentActivity {

	/**
	 * Static and overwritten by every subclass's onCreate with the same
	 * MainApplication.sharedManager() result.
	 */
	public static MainApplication appContext;
	/**
	 * Static list shared by every subclass; subclasses add themselves in onCreate so GuideActivity
	 * can finish them all at once, and leave it when destroyed.
	 */
	public static ArrayList<Activity> actList = new ArrayList<Activity>();
	/**
	 * Set to this activity in onCreate, so it is null in any code that runs earlier.
	 */
	Context mContext;
	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appContext = MainApplication.sharedManager();
		prefs = MainApplication.prefs;
		mContext = this;
	}

	// 앱 전체 액티비티 종료
	protected void removeAllAct() {
		// Only calls finish() on each entry; entries leave the list as each activity reaches
		// onDestroy.
		for (int i = 0; i < actList.size(); i++) {
			actList.get(i).finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The buttons are registered on every resume, and only when isDebuggable() is true.
		if (isDebuggable())
		{
			// The debug manager is initialized and pointed at the resumed activity before any
			// button is added.
			GPDebugManager.sharedManager(mContext).initialize();
			GPDebugManager.sharedManager(mContext).setContext(mContext);
			GPDebugManager.sharedManager(mContext).addButton("Logcat", new GPDebugManager.GPDebugListener() {
				
				@Override
				public void onClick() {
					Intent i = new Intent(mContext, GPLogcatActivity.class);
					startActivity(i);
				}
			});

			// The timer buttons only store a preference, and their labels say the app must be
			// restarted for it to take effect.
			GPDebugManager.sharedManager(mContext).addButton("타이머모드 켜기(앱재시작필요)", new GPDebugManager.GPDebugListener() {
				
				@Override
				public void onClick() {
					NPPreferenceManager.sharedManager(mContext).setPrefTimer(true);
				}
			});
			
			GPDebugManager.sharedManager(mContext).addButton("타이머모드 끄기(앱재시작필요)", new GPDebugManager.GPDebugListener() {
				
				@Override
				public void onClick() {
					NPPreferenceManager.sharedManager(mContext).setPrefTimer(false);
				}
			});

			GPDebugManager.sharedManager(mContext).addButton("PullToRefresh JS 인젝트", new GPDebugManager.GPDebugListener() {
				
				@Override
				public void onClick() {
					// Assumes mapWebView holds at least one view; get(0) throws on an empty list.
					// The script binds click handlers to the menu and overlay that turn
					// pull-to-refresh off or on through window.android on Android, or through the
					// app's custom URL scheme elsewhere.
					WebViewManager.sharedManager().mapWebView.get(0).loadUrl("javascript:if($('.global_nav_menu').on('click',function(a){$('.global_login_modal').hasClass('is_active')?($('.global_login_modal').fadeOut().removeClass('is_active'),$('.global_menu_type1').addClass('is_active'),$('.global_menu_overlay').addClass('is_active'),$('html, body').css('overflow','hidden')):($('.global_menu_type1').addClass('is_active'),$('.global_menu_overlay').addClass('is_active'),$('html, body').css('overflow','hidden'));var b=navigator.userAgent.indexOf('/NKPLUS')!=-1,c=/Android/i.test(navigator.userAgent);b&&(c?window.android&&window.android.pullToRefreshOff():location.href='nikepremiumplus://pullToRefreshOff'),a.preventDefault()}),$('.global_menu_overlay').on('click',function(a){$(this).removeClass('is_active'),$('.global_menu_type1').removeClass('is_active'),$('.global_slide').removeClass('is_active'),$('html, body').css('overflow','');var b=navigator.userAgent.indexOf('/NKPLUS')!=-1,c=/Android/i.test(navigator.userAgent);b&&(c?window.android&&window.android.pullToRefreshOn():location.href='nikepremiumplus://pullToRefreshOn'),a.preventDefault()}),1==$(this).parents('.global_menu_slide').find('.global_slide.is_active').length&&0==$('.global_menu_type1').hasClass('is_active')){$('.global_menu_overlay').removeClass('is_active'),$('html, body').css('overflow','');var IS_APP=navigator.userAgent.indexOf('/NKPLUS')!=-1,IS_ANDROID=/Android/i.test(navigator.userAgent);IS_APP&&(IS_ANDROID?window.android&&window.android.pullToRefreshOn():location.href='nikepremiumplus://pullToRefreshOn')}");
				}
			});
		}
		
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// remove(Object) does nothing if this activity was never added.
		actList.remove(this);
	}

	/** Whether url is a page of the app's own site (its home URL), the only one trusted with the app's data. */
	protected boolean isOwnSite(String url) {
		return url != null && url.startsWith(appContext.getHomeURL() + "/");
	}

	/** Whether the app is built debuggable: debug buttons and web debugging are for such builds only. */
	protected boolean isDebuggable() {
		// Tests the FLAG_DEBUGGABLE bit of the installed application's flags.
		return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (intent != null) {

			// Written as true on every non-null new intent, before its extras are read. commit()
			// writes synchronously.
			prefs.edit().putBoolean("isPmsAsk", true).commit();
			if (intent.hasExtra("pms_ask")) {
				boolean isPmsAsk = intent.getBooleanExtra("pms_ask", false);
				if (isPmsAsk) {
					// The activity context is handed over before setPmsConfig runs.
					appContext.setActivityContext(mContext);

					boolean isMarketingPush = false;
					if (intent.hasExtra("pms_mkt")) {
						isMarketingPush = intent.getBooleanExtra("pms_mkt", false);
						// "pms_mkt" defaults to false when absent and is removed from the intent
						// once it has been read.
						intent.removeExtra("pms_mkt");
					}
					appContext.setPmsConfig(isMarketingPush);

				}
			}
		}
	}
}
