/*
 * Runs the main screen: a three-page CustomPager of web views held by WebViewManager, a slide-in
 * side menu with a dimming overlay, and a title bar whose text and indicator dots follow the
 * selected page. onCreate wires the views, posts device and login data to the server on a
 * background thread, registers the message and login listeners, and calls loadPush, which either
 * logs out when no login is stored or opens the URL carried by the launching intent. Opening the
 * menu also requests the unread message count, and the listener answers through setPushCount or
 * setPushCountNo. Closing the menu runs goFrontWebview, and menu taps are posted to wrapHandler
 * with a delay so that navigation happens after the menu has started closing. The static mContext,
 * MainApplication.prefs and the web views indexed 0 to 2 are shared with other classes.
 */
package com.ralretec.nikeplus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.drataro.nikeplus.push.PushNotiReceiver;
import com.drataro.sdk.common.util.PMSUtil;
import com.ralretec.nikeplus.barcode.InputBarcodeActivity;
import com.ralretec.nikeplus.barcode.SearchBarcodeActivity;
import com.ralretec.nikeplus.manager.IndicatorManager;
import com.ralretec.nikeplus.manager.NPPreferenceManager;
import com.ralretec.nikeplus.manager.WebViewManager;
import com.ralretec.nikeplus.map.NearStoreActivity;
import com.ralretec.nikeplus.service.LoginService;
import com.ralretec.nikeplus.service.MessageService;
import com.ralretec.nikeplus.service.PushOnOffService;
import com.ralretec.nikeplus.service.vo.LoginResult;
import com.ralretec.nikeplus.service.vo.MessageCountResult;
import com.ralretec.nikeplus.service.vo.NewMessage;
import com.ralretec.nikeplus.setting.SettingActivity;
import com.ralretec.nikeplus.utils.Logger;
import com.ralretec.nikeplus.utils.Util;
import com.ralretec.nikeplus.view.CustomPager;
import com.ralretec.nikeplus.view.WebViewScrollListener;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * Takes view clicks, side-menu row clicks and web view scroll events, which it forwards to the
 * pager through onScrollEvent.
 */
public class PagerActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, WebViewScrollListener {

	/**
	 * Intent extra key read by loadPush. A value containing the app scheme with host "openurl" has
	 * its url query parameter opened in SubActivity.
	 */
	public static final String INTENT_DATA_STRING = "data_string";

	/**
	 * Request code for SubActivity launches. onActivityResult has no case for it, so those results
	 * pass through without action.
	 */
	static final int SUB_CODE = 2000;
	/**
	 * MAP_CODE and SCAN_CODE are used as wrapHandler message codes. They must stay distinct from
	 * the codes 1 to 8 below, which share the same switch.
	 */
	static final int MAP_CODE = 100;
	static final int SCAN_CODE = 101;

	// 뒤로가기 버튼 이벤트
	private SoftkeyCheck softkeyCheck = new SoftkeyCheck();
	/**
	 * Set by the first back press and cleared 1800 ms later by a delayed runnable. A second back
	 * press inside that window exits the app.
	 */
	private boolean isUserWantExit = false;

	private CustomPager mPager;
	private ListView menuList;
	private LinearLayout list_menu;
	private FrameLayout list_btn;
	private TextView username;
	private TextView barcodeNum;
	private TextView title_view;
	private LinearLayout btn_logout, ll_logout;
	private LinearLayout disable_wrap;
	private View mainContainer;
	public View vImageBarcode = null;
	private IndicatorManager indicatorManager;
	private LinearLayout indicator;
	private LinearLayout keyboard_controll_2;
	private LinearLayout keyboard_hide_btn_2;
	ImageButton barcodeTitleBtn;

	private View titleLayout;

	LayoutInflater mInflater;

	/**
	 * Filled by initMenuData. A row's position is the index that onItemClick switches on.
	 */
	private ArrayList<LinkMenuItem> shareList; // 메뉴리스트 데이터
	private MenuListAdapter adapter; // 메뉴 리스트 어댑터

	/**
	 * Set in onCreate and used as the Context for services and the preference manager. Being
	 * static, it refers to the most recently created instance.
	 */
	public static Context mContext;

	TextView message_cnt;

	/**
	 * Intent whose push or deep link is still pending. loadPush consumes it and sets it to null so
	 * the same link is not reopened. goLoginActivity forwards it to MainActivity if it is still
	 * set.
	 */
	Intent pushIntent;
	String push_token = "";

	/**
	 * Indexed by page position 0 to 2 in setCurrentTitle, so any other index throws.
	 */
	private final String[] arrTitle = { "NIKE.COM", "MEMBERSHIP", "MEMBERS ONLY" };

	private ImageView barcodePicker;

	SharedPreferences prefs;

	URI loginSaveUrl;

	protected MessageService service;

	URI newMessageCountUrl;

	/**
	 * Holds the JSON request body built by getNewMessageCount before it is URL-encoded.
	 */
	String strMessageCount = "";

	/**
	 * Shared by SearchBarcodeActivity and InputBarcodeActivity, so onActivityResult can switch
	 * between the two and keep handling results with one case.
	 */
	public static final int REQUEST_BARCODE = 3999;

	/**
	 * Last unread count shown. The runnable in setPushCount reads it when it runs.
	 */
	String strPushCnt = "";

	boolean isMemberChanged = false;

	/**
	 * Message codes handled by wrapHandler. LOG_OUT and MENU_BRING_TO_FRONT below go to
	 * bringToFrontHandler instead.
	 */
	static final int RESET_MENULIST = 1;

	static final int MAIN_PAGE1 = 2;
	static final int MAIN_PAGE2 = 3;
	static final int MAIN_PAGE3 = 4;
	static final int TICKETBOX = 5;
	static final int CARTLIST = 6;
	static final int MESSAGELIST = 7;
	static final int SETTING = 8;

	static final int LOG_OUT = 200;
	static final int MENU_BRING_TO_FRONT = 201;

	public static final String INTENT_MEMBER_CHANGE = "member_change";

	/**
	 * Order matters here: actList registration lets removeAllAct finish this screen later, and
	 * prefs must be assigned before loadPush reads it. On a member change the push-setting prompt
	 * takes priority over the guide; on a normal launch the guide and the push prompt can both be
	 * started.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {

		Logger.d("KOH", "PagerActivity onCreate");
		Logger.d("KOH", "PagerActivity onCreate savedInstanceState : " + savedInstanceState);

		actList.add(this);

		// Remove title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		WebViewManager.sharedManager().pagerActivity = this;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.pager);

		mContext = this;

		// Stores how long it took to reach the main screen. For example, an appOpenTime of 1000
		// and a current time of 3500 give 2500 ms.
		NPPreferenceManager.sharedManager(mContext).appMainOpen = System.currentTimeMillis() - NPPreferenceManager.sharedManager(mContext).appOpenTime;

		pushIntent = getIntent();

		mPager = (CustomPager) findViewById(R.id.pager);
		// Vertical bounds taken from dimension resources. The pager combines them with the web
		// view scroll positions it receives through onScrollEvent.
		mPager.setMinY((int) getResources().getDimension(R.dimen.js_slide_min));
		mPager.setMaxY((int) getResources().getDimension(R.dimen.js_slide_max));
		
		// Keeps paging, the indicator dot, the title and the lazy page loading in step with
		// swipes.
		mPager.addOnPageChangeListener(onPageChangeListener);

		list_btn = (FrameLayout) findViewById(R.id.list_btn);
		list_menu = (LinearLayout) findViewById(R.id.list_menu);

		mainContainer = findViewById(R.id.linear);
		titleLayout = findViewById(R.id.ll_title_layout);

		btn_logout = (LinearLayout) findViewById(R.id.btn_logout);
		ll_logout = (LinearLayout) findViewById(R.id.ll_logout);

		appContext.setStatus(MainApplication.STATUS.MAIN);

		message_cnt = (TextView) findViewById(R.id.message_cnt);

		list_btn.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
		ll_logout.setOnClickListener(this);

		// 메뉴 리스트
		shareList = new ArrayList<LinkMenuItem>();
		// The list must be filled before the adapter is built, because the adapter is given this
		// same list.
		initMenuData();
		menuList = (ListView) findViewById(R.id.listshare);
		menuList.setOnItemClickListener(this);
		menuList.setDivider(null);
		// The adapter shares shareList with this activity, so notifyDataSetChanged in setPushCount
		// and setPushCountNo redraws the rows from it.
		adapter = new MenuListAdapter(this, shareList);
		menuList.setAdapter(adapter);

		// 메인 화면 인디케이터
		indicator = (LinearLayout) findViewById(R.id.indicator);
		if (indicatorManager == null) {
			indicatorManager = new IndicatorManager(this);
		}
		// Creates one dot per page and selects the first dot to match the initial page 0.
		indicatorManager.createDotPanel(indicator, 3);
		indicatorManager.selectDot(0);

		// title
		title_view = (TextView) findViewById(R.id.title_text);

		username = (TextView) findViewById(R.id.username);

		disable_wrap = (LinearLayout) findViewById(R.id.disable_wrap);
		// An alpha of 80 out of 255 leaves the overlay about 31 percent opaque. Tapping it closes
		// the menu through the disable_wrap case in onClick.
		disable_wrap.getBackground().setAlpha(80); // 투명도 (0~255),0이 완전 투명
		disable_wrap.setOnClickListener(this);

		// 웹뷰끼리 동시에 움직임
		mPager.setOffscreenPageLimit(3);

		// 타이틀 초기화
		setCurrentTitle(0);

		// Fires the device and login report on its own thread, so onCreate does not wait for the
		// network.
		sendLoginData();

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		service = new MessageService(mContext);
		service.setEventListener(listener);
		
		loginService = new LoginService(mContext);
		loginService.setEventListener(loginListener);

		prefs = MainApplication.prefs;

		try {
			// WebView.setWebContentsDebuggingEnabled exists from API level 19 onwards, so older
			// devices skip it.
			if (Build.VERSION.SDK_INT >= 19) {
				WebView.setWebContentsDebuggingEnabled(isDebuggable());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// PMS
		loadPush();

		GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		barcodeTitleBtn = (ImageButton) findViewById(R.id.barcode_title_btn);
		barcodeTitleBtn.setOnClickListener(this);

		// Defaults to false when the launching intent lacks the extra.
		isMemberChanged = getIntent().getBooleanExtra(INTENT_MEMBER_CHANGE, false);
		
		Logger.i("memberNo2",""+isMemberChanged);
		
		if(isMemberChanged){
			if(NPPreferenceManager.sharedManager(mContext).getPushAble()){
				//앱싸 푸시 셋팅 변경 안내
				appContext.startPmsAskActivity(mContext, 1);
			}else if(!prefs.getString("guideState", "").equals("1")){
				Intent guideIntent = new Intent(PagerActivity.this,
						GuideActivity.class);
				startActivity(guideIntent);				
			}
		}else{
			if(!prefs.getString("guideState", "").equals("1")){
				Intent guideIntent = new Intent(PagerActivity.this,
						GuideActivity.class);
				startActivity(guideIntent);
			}
			
			if(NPPreferenceManager.sharedManager(mContext).getPushAble()){
				appContext.pmsAsk(mContext, 1);
			}
			
		}

		setDebug();

	}

	public void forceCrash() {
		throw new RuntimeException("This is a crash");
	}

	private void setDebug() {
	}

	private void loadPush() {
		
		if (prefs.getString("is_login", "").equals("")) {
			// 비로그인
			goLogout();
		} else {
			// 로그인
			if (pushIntent != null) {
				String intentData = null;
				if (pushIntent.getStringExtra(INTENT_DATA_STRING) != null) {
					intentData = pushIntent.getStringExtra(INTENT_DATA_STRING);
				}
				
				if (!TextUtils.isEmpty(intentData) && intentData.contains(getString(R.string.app_scheme))) {
					Uri uri = Uri.parse(intentData);
					if (uri.getHost().equals("openurl")) {
						String url = uri.getQueryParameter("url");
						// Cleared before the sub screen opens so that a later loadPush call does
						// not handle the same link again.
						pushIntent = null;
						openSubActivity(url);
						return;
					}
				}
				String pushUrl = pushIntent.getStringExtra("l");
				// Cleared even when "l" holds no http URL, so each intent is examined once.
				pushIntent = null;
				if (pushUrl != null && pushUrl.startsWith("http")) {

					openSubActivity(pushUrl);
				}

			}
		}
	}

	/**
	 * Passes the web view's new vertical scroll position to the pager, which checks it against the
	 * min and max set in onCreate.
	 */
	@Override
	public void onScrollEvent(int l, int t, int oldh, int newh) {
		mPager.setCurrentY(newh);
	}

	/**
	 * Saves the count under "push_count" and shows the badge. The text is set through
	 * runOnUiThread, while the visibility and image calls run on the calling thread.
	 */
	public void setPushCount(final String value) {
		Logger.d("KOH", "setPushCount : " + value);

		SharedPreferences.Editor ed = appContext.getSharedPreferencesInstance().edit();
		ed.putString("push_count", value);
		ed.commit();

		FrameLayout count_wrap = (FrameLayout) findViewById(R.id.count_wrap);
		ImageView message_bg = (ImageView) findViewById(R.id.message_bg);

		strPushCnt = value;
		
		count_wrap.setVisibility(View.VISIBLE);
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				message_cnt.setText(strPushCnt);
			}
		});
		
		message_bg.setImageResource(R.drawable.red_dot);

		adapter.notifyDataSetChanged();
	}

	/**
	 * Stores an empty "push_count" and hides the badge. Reached when the message list is empty or
	 * has no unread entries.
	 */
	public void setPushCountNo() {
		Logger.d("KOH", "setPushCountNo : ");
		SharedPreferences.Editor ed = appContext.getSharedPreferencesInstance().edit();
		ed.putString("push_count", "");
		ed.commit();
		FrameLayout count_wrap = (FrameLayout) findViewById(R.id.count_wrap);

		count_wrap.setVisibility(View.GONE);

		adapter.notifyDataSetChanged();
	}

	/**
	 * Returns the WebView cookies for the web host, so background HTTP requests carry the same
	 * session as the pages.
	 */
	public static String getCookieForRequest() {
		return CookieManager.getInstance().getCookie(Constant.getlotte_webName());
	}

	/**
	 * Posts a form with device name, UDID, "ANDROID", OS version, app version, push token, the
	 * msgFlag preference (default "N"), a fixed "1", and a logged-in flag. Any failure is only
	 * logged, and the caller never receives a result.
	 */
	public void sendLoginData() {
		try {
			loginSaveUrl = new URI(Constant.getlotte_webName() + "/app/loginInfoSave.lecs");
			prefs = MainApplication.prefs;

			// The token is read on the calling thread, before the worker starts, and the worker's
			// run method reads it from the push_token field.
			push_token = PMSUtil.getGCMToken(mContext);

			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						ArrayList<BasicNameValuePair> post = new ArrayList<BasicNameValuePair>();

						final String login_id = prefs.getString("loginid", "");

						post.add(new BasicNameValuePair("APP_1", appContext.getDevice_name()));
						post.add(new BasicNameValuePair("APP_2", appContext.getUDID()));
						post.add(new BasicNameValuePair("APP_3", "ANDROID"));
						post.add(new BasicNameValuePair("APP_4", appContext.getOs_version()));
						post.add(new BasicNameValuePair("APP_5", appContext.getVersion()));
						post.add(new BasicNameValuePair("APP_6", push_token));
						post.add(new BasicNameValuePair("APP_7", prefs.getString("msgFlag", "N")));
						post.add(new BasicNameValuePair("APP_8", "1"));
						// An empty "loginid" preference sends "N"; any stored id sends "Y".
						post.add(new BasicNameValuePair("APP_9", "".equals(login_id) ? "N" : "Y"));

						HttpParams httpParams = new BasicHttpParams();
						// Connect and read timeouts are both 5000 ms, so an unreachable server
						// ends the thread within seconds with a logged exception.
						HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
						HttpConnectionParams.setSoTimeout(httpParams, 5000);

						HttpClient httpclient = new DefaultHttpClient(httpParams);

						Logger.i("KOH", "sendLoginData : " + loginSaveUrl + ", " + post);

						// 머리 세팅
						HttpPost httpPost = new HttpPost(loginSaveUrl);
						UrlEncodedFormEntity entity = new UrlEncodedFormEntity(post);
						httpPost.setEntity(entity);

						// 쿠키 설정
						httpPost.setHeader("Cookie", getCookieForRequest());

						ResponseHandler<String> responseHandler = new BasicResponseHandler();

						// BasicResponseHandler throws for error status codes, and that exception
						// lands in the catch below.
						String response = httpclient.execute(httpPost, responseHandler);
						Logger.i("KOH", "sendLoginData postResponseCode : " + response);
					} catch (final Exception e) {
						e.printStackTrace();

						Log.e("KOH", e.toString());
					}
				}
			};
			thread.start();
		} catch (Exception e1) {
			Log.e("KOH", e1.toString());
		}
	}

	/**
	 * Builds a JSON request for page 1 with 20 rows of type "P" messages and hands it to
	 * MessageService. The reply arrives later in listener, so the unread count covers only the
	 * messages that this one page returns.
	 */
	public void getNewMessageCount() {

		try {

			JSONObject job = new JSONObject();

			job.put("appKey", "YOUR_APP_KEY");

			job.put("uuid", appContext.getUDID());

			JSONObject data = new JSONObject();
			data.put("type", "P");
			data.put("reqUserMsgId", "-1");
			data.put("msgGrpCd", "-1");
			JSONObject pageInfo = new JSONObject();
			pageInfo.put("page", "1");
			pageInfo.put("row", "20");

			data.put("pageInfo", pageInfo);

			job.put("data", data);

			// If building the JSON fails, the previous strMessageCount value (initially empty) is
			// sent instead.
			strMessageCount = job.toString();

			Logger.d("KOH", "strMessageCount : " + strMessageCount);

		} catch (final Throwable e) {
			Log.e("KOH", "Could not parse malformed JSON:");
		}

		String query;
		try {
			// Java platforms must support UTF-8, so the exception branch is not expected to run.
			query = URLEncoder.encode(strMessageCount, "utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException("failed to encode", e);
		}

		service.getNewCount(query);
	}

	protected MessageService.EventListener listener = new MessageService.EventListener() {
		// Counts the messages whose readYn is "N". For example, N, Y, N gives "2" and shows the
		// badge, while an empty array clears it. A null result or a null msgs array leaves the
		// badge as it was.
		@Override
		public void messageCount_onResult(final MessageCountResult result) {
			Logger.i("KOH", "MessageService listener result " + result);
			if (result != null) {

				NewMessage[] newMessage = result.msgs;
				if (newMessage != null) {
					if (newMessage.length > 0) {

						int count = 0;

						for (int index = 0; index < newMessage.length; index++) {
							if (newMessage[index].readYn.equals("N")) {
								count++;
							}
						}

						if (count > 0) {

							setPushCount(count + "");
						} else {
							setPushCountNo();
						}

					} else {
						setPushCountNo();
					}
				}
			}
		}

		@Override
		public void messageCount_onFault() {
			Logger.i("KOH", "MessageService failed ");
		}
	};

	protected LoginService loginService;
	
	/**
	 * All three callbacks only log. loginService is created in onCreate with this listener.
	 */
	protected LoginService.EventListener loginListener = new LoginService.EventListener() {
		@Override
		public void login_onResult(final LoginResult[] result) {
			Logger.i("KOH", "Login listener result " + result.toString());
		}

		@Override
		public void logout_onResult(final LoginResult[] result) {
			Logger.i("KOH", "Logout listener result " + result.toString());
		}

		@Override
		public void requestLogin_onFault() {
			Logger.i("KOH", "LoginService failed ");
		}
	};
	
	private void openSettingActivity() {
		Intent intent = new Intent(this, SettingActivity.class);
		startActivity(intent);
	}

	private void openMapActivity() {
		Intent intent = new Intent(this, NearStoreActivity.class);
		startActivity(intent);
	}

	/**
	 * Uses REQUEST_BARCODE so that the scanner's result reaches the REQUEST_BARCODE case in
	 * onActivityResult.
	 */
	public void openBarcodeActivity() {
		Intent intent = new Intent(this, SearchBarcodeActivity.class);
		startActivityForResult(intent, REQUEST_BARCODE);
	}

	/**
	 * Requires initBarcode to have run first, so that barcodeNum and barcodePicker exist. Any
	 * exception, including a non-numeric or empty stored barcode, is caught and logged, and
	 * nothing is drawn.
	 */
	public void loadBarcode() {

		try {
			prefs = MainApplication.prefs;

			String str = prefs.getString("barcode", "");
			String login_id = prefs.getString("loginid", "");
			int strint = Integer.parseInt(str);

			Logger.d("KOH", "login_id " + login_id);
			// Prefixes "M" and zero-pads the number to seven digits. For example, 42 becomes
			// "M0000042".
			String suffix = "M" + String.format("%07d", strint);
			barcodeNum.setText(suffix);

			Logger.d("KOH", "loadBarcode " + suffix);

			if (str != null && str != "") {

				// The barcode image goes through a string round trip (setNumberData encodes it,
				// Util.StringToBitMap decodes it) and is then scaled to the dimension resources.
				Bitmap bitmap = Util.StringToBitMap(setNumberData(suffix));
				// 원하는 사이즈 입력
				Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmap, (int) getResources().getDimension(R.dimen.main_barcode_width), (int) getResources().getDimension(R.dimen.main_barcode_height), true);

				Drawable drawable = new BitmapDrawable(bitmapScaled);

				barcodePicker.setBackgroundDrawable(drawable);
			}
		} catch (Exception e) {

			Logger.e("KOH", "Number Format Exception Message: " + e.getMessage());
		}

	}

	/**
	 * Renders the text as a CODE_128 barcode, SAMPLE_IMAGE_LONGEST wide and a third of that high,
	 * and returns it in string form. It returns an empty string if encoding throws
	 * WriterException.
	 */
	private String setNumberData(String str) {
		Logger.d("KOH", "setNumberData " + str);

		String result = "";

		try {
			result = Util.BitMapToString(Util.encodeAsBitmap(str, BarcodeFormat.CODE_128, Constant.SAMPLE_IMAGE_LONGEST, Constant.SAMPLE_IMAGE_LONGEST / 3));

		} catch (WriterException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Clears the list first, so repeated calls do not duplicate rows. Each entry of Constant.items
	 * becomes an item carrying its index.
	 */
	protected void initMenuData() {
		shareList.clear();
		for (int i = 0; i < Constant.items.length; i++) {
			LinkMenuItem channel = new LinkMenuItem(i, Constant.items[i]);
			shareList.add(channel);
		}
	}

	// 리스트 아이템 눌렀을 때
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Starts closing the menu, whose RESET_MENULIST message fires at 300 ms. The 350 ms delays
		// below make each navigation run after the menu has been hidden.
		goFrontWebview();

		// Positions 0 to 2 select pages, and 3 to 8 open the scanner, two sub pages, the map, the
		// message list and the settings. Other positions do nothing.
		switch (position) {
		case 0:
			wrapHandler.sendEmptyMessageDelayed(MAIN_PAGE1, 350);
			break;
		case 1:
			wrapHandler.sendEmptyMessageDelayed(MAIN_PAGE2, 350);
			break;
		case 2:
			wrapHandler.sendEmptyMessageDelayed(MAIN_PAGE3, 350);
			break;

		case 3:
			wrapHandler.sendEmptyMessageDelayed(SCAN_CODE, 350);
			break;

		case 4:
			wrapHandler.sendEmptyMessageDelayed(TICKETBOX, 350);
			break;

		case 5:
			wrapHandler.sendEmptyMessageDelayed(CARTLIST, 350);
			break;

		case 6:
			wrapHandler.sendEmptyMessageDelayed(MAP_CODE, 350);
			break;

		case 7:
			wrapHandler.sendEmptyMessageDelayed(MESSAGELIST, 350);
			break;

		case 8:
			wrapHandler.sendEmptyMessageDelayed(SETTING, 350);
			break;

		default:
			break;
		}
	}

	/**
	 * Back key handling has three outcomes: if already armed, the app exits; if paging is enabled,
	 * a toast is shown and exit is armed for 1800 ms; if paging is disabled, as when the menu is
	 * open or the keyboard is shown, the menu is closed instead.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (isUserWantExit) {
					isUserWantExit = false;
					NPPreferenceManager.sharedManager(mContext).isFirst = true;

					// Finishes every registered activity, then kills the process. isFirst is reset
					// so the next launch is treated as a first open.
					removeAllAct();
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);

					return true;
				} else if (mPager.getPageEnabled()) {

					Toast.makeText(this, "'뒤로'버튼을 한번 더 누르시면 앱이 종료됩니다.", Toast.LENGTH_SHORT).show();
					isUserWantExit = true;
					Handler mExitHandler = new Handler();
					mExitHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							isUserWantExit = false;
						}
					}, 1800);

					return true;
				} else {
					goFrontWebview();
					return true;
				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	// WebView View 초기화
	public void initializeViews(View v) {
		// Both keyboard views are optional. assignSoftkeyListeners_2 and hideKeyboard check them
		// for null before use.
		keyboard_controll_2 = (LinearLayout) v.findViewById(R.id.keyboard_controll);
		keyboard_hide_btn_2 = (LinearLayout) v.findViewById(R.id.keyboard_hide_btn);
	}

	/**
	 * Inflates the barcode view without attaching it anywhere, leaving it invisible. This must run
	 * before loadBarcode and initListener, which use the views found here.
	 */
	public void initBarcode() {
		mInflater = this.getLayoutInflater();
		vImageBarcode = mInflater.inflate(R.layout.image_barcode, null);
		vImageBarcode.setVisibility(View.INVISIBLE);

		barcodePicker = (ImageView) vImageBarcode.findViewById(R.id.imgPicker);
		barcodeNum = (TextView) vImageBarcode.findViewById(R.id.txt_num);
	}

	public void initListener() {
		barcodePicker.setOnClickListener(this);
	}

	public void initListener_2() {
		keyboard_hide_btn_2.setOnClickListener(this);
	}

	/**
	 * Adds a full-screen detector view. While the keyboard is shown, paging is disabled so that
	 * swipes do not change pages during typing, and it is enabled again when the keyboard hides.
	 */
	public void assignSoftkeyListeners_2() {

		SoftKeyboardDectectorView softKeyboardDecector = new SoftKeyboardDectectorView(this);
		addContentView(softKeyboardDecector, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		softKeyboardDecector.setOnShownKeyboard(new SoftKeyboardDectectorView.OnShownKeyboardListener() {

			@Override
			public void onShowSoftKeyboard() {

				// softkeyCheck records the keyboard state for other code to query.
				softkeyCheck.setKeyboardShown(true);

				if (keyboard_controll_2 != null) {
					keyboard_controll_2.setVisibility(View.VISIBLE);
				}

				// 키보드 올라왔을 때 슬라이드 불능 처리
				mPager.setPagingDisabled();
			}
		});

		softKeyboardDecector.setOnHiddenKeyboard(new SoftKeyboardDectectorView.OnHiddenKeyboardListener() {

			@Override
			public void onHiddenSoftKeyboard() {

				softkeyCheck.setKeyboardShown(false);

				if (keyboard_controll_2 != null) {
					keyboard_controll_2.setVisibility(View.INVISIBLE);
				}

				mPager.setPagingEnabled();
			}
		});
	}

	// 로그아웃
	public void goLoginActivity() {
		// Clears the four login preferences, finishes all activities, and restarts at MainActivity
		// with logout set to "1". Any pending push extras are copied along so that the link
		// survives re-login.
		Logger.d("KOH", "로그인 관련 pref 초기화");
		SharedPreferences.Editor ed = appContext.getSharedPreferencesInstance().edit();

		ed.putString("is_login", "");
		ed.putString("barcode", "");
		ed.putString("username", "");
		ed.putString("loginid", "");
		ed.commit();
		removeAllAct();
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("logout", "1");
		if(pushIntent!=null){
			intent.putExtras(pushIntent);
		}
		startActivity(intent);
		finish();

	}

	// 메인 첫 페이지로 이동
	public void goHome() {
		// Reloads page 0 from its base URL with the traffic query appended. It assumes
		// WebViewManager already holds a web view at index 0.
		WebViewManager.sharedManager().mapWebView.get(0).loadUrl(Constant.getlotteM_webName() + Constant.mainUrl[0] + "?" + Constant.trafficUrl);
		WebViewManager.sharedManager().mapWebView.get(0).requestFocus();
	}

	// 지정한 웹뷰로 이동
	public void setPagerIndex(final int num) {
		// Only 0, 1 and 2 are handled; any other value does nothing. Focus is moved to the page's
		// web view so it receives key input.
		if (num == 0) {
			mPager.setCurrentItem(0);

			if (WebViewManager.sharedManager().mapWebView.get(0) != null) {
				WebViewManager.sharedManager().mapWebView.get(0).requestFocus();
			}
		} else if (num == 1) {
			mPager.setCurrentItem(1);

			if (WebViewManager.sharedManager().mapWebView.get(1) != null) {
				WebViewManager.sharedManager().mapWebView.get(1).requestFocus();
			}
		} else if (num == 2) {
			mPager.setCurrentItem(2);

			if (WebViewManager.sharedManager().mapWebView.get(2) != null) {
				WebViewManager.sharedManager().mapWebView.get(2).requestFocus();
			}
		}
	}

	// 멤버십 페이지로 이동
	public void goHome_1() {
		// Unlike goHome and goHome_2, this page URL gets no traffic query.
		WebViewManager.sharedManager().mapWebView.get(1).loadUrl(appContext.getHomeURL() + Constant.mainUrl[1]);
		WebViewManager.sharedManager().mapWebView.get(1).requestFocus();
	}

	// 멤버스온리 페이지로 이동
	public void goHome_2() {
		WebViewManager.sharedManager().mapWebView.get(2).loadUrl(appContext.getHomeURL() + Constant.mainUrl[2] + "?" + Constant.trafficUrl);
		WebViewManager.sharedManager().mapWebView.get(2).requestFocus();
	}

	// 메뉴 종료시
	public void goFrontWebview() {

		// Reverses the opening done in onClick: the container and overlay come to the front, the
		// title returns, and both animations play backwards. The overlay and menu are hidden 300
		// ms later by RESET_MENULIST.
		mainContainer.bringToFront();
		disable_wrap.bringToFront();

		titleLayout.setVisibility(View.VISIBLE);

		CustomPager pager = (CustomPager) findViewById(R.id.pager);

		Animation animation = AnimationUtils.loadAnimation(this, R.anim.view_front);
		pager.startAnimation(animation);
		animation.setFillAfter(true);

		animateMenuBack();
		mPager.setPagingEnabled();

		Logger.d("KOH", "goFrontWebview ");
		wrapHandler.sendEmptyMessageDelayed(RESET_MENULIST, 300);

	}

	/**
	 * getCurrentFocus can be null, and the resulting exception is caught, so the keyboard controls
	 * are still hidden afterwards.
	 */
	private void hideKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (keyboard_controll_2 != null) {
			keyboard_controll_2.setVisibility(View.GONE);
		}
	}

	// 이벤트 함수
	@Override
	public void onClick(View v) {
		// The list_btn case opens the menu. It disables paging (which also makes the back key
		// close the menu), dims the pager, brings the menu to the front after 300 ms, and
		// refreshes the unread count.
		switch (v.getId()) {
		case R.id.list_btn:

			hideKeyboard();

			prefs = MainApplication.prefs;

			String strName = prefs.getString("username", "");

			if (strName != null && strName != "") {
				username.setText(strName);
			}

			mPager.setPagingDisabled();

			CustomPager pager = (CustomPager) findViewById(R.id.pager);

			Animation animation = AnimationUtils.loadAnimation(this, R.anim.view_back);
			pager.startAnimation(animation);
			animation.setFillAfter(true);

			disable_wrap.setVisibility(View.VISIBLE);
			list_menu.setVisibility(View.VISIBLE);

			titleLayout.setVisibility(View.INVISIBLE);
			
			// The 300 ms delay lets the menu's animation start before the menu is raised above the
			// pager.
			bringToFrontHandler.sendEmptyMessageDelayed(MENU_BRING_TO_FRONT, 300);
			animateMenuFront();

			getNewMessageCount();

			break;

		case R.id.imgPicker:

			Intent intent = new Intent(this, CodePopupActivity.class);
			startActivity(intent);

			break;
		case R.id.keyboard_hide_btn:
			hideKeyboard();
			break;

		case R.id.ll_logout:
		// Both logout buttons close the menu first and then log out 300 ms later, through
		// bringToFrontHandler.
		case R.id.btn_logout:

			Logger.d("KOH", "click logout");
			goFrontWebview();
			bringToFrontHandler.sendEmptyMessageDelayed(LOG_OUT, 300);

			break;

		case R.id.barcode_title_btn:
			openBarcodeActivity();

			break;

		case R.id.disable_wrap:

			Logger.d("KOH", "disable_wrap");

			goFrontWebview();
			break;
		}
	}

	/**
	 * Created during field initialisation on the main thread, so its messages run on the main
	 * looper.
	 */
	private Handler wrapHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// clearAnimation drops the fill-after state left by animateMenuBack before the menu is
			// hidden.
			case RESET_MENULIST:
				disable_wrap.setVisibility(View.GONE);
				list_menu.clearAnimation();
				list_menu.setVisibility(View.GONE);
				break;
			case MAIN_PAGE1:
				setPagerIndex(0);
				break;
			case MAIN_PAGE2:
				setPagerIndex(1);
				break;
			case MAIN_PAGE3:
				setPagerIndex(2);
				break;
			case MAP_CODE:
				openMapActivity();
				break;
			case SCAN_CODE:
				openBarcodeActivity();
				break;
			case TICKETBOX:
				openSubActivity(appContext.getHomeURL() + Constant.menuUrl[3]);
				break;
			case CARTLIST:
				openSubActivity(appContext.getHomeURL() + Constant.menuUrl[4]);
				break;
			case MESSAGELIST:
				openSubActivity(appContext.getHomeURL() + Constant.menuUrl[7] + "?uuid=" + appContext.getUDID());
				break;
			case SETTING:
				openSettingActivity();
				break;
			}
		}
	};

	/**
	 * Handles the delayed raise of the menu and the delayed logout.
	 */
	private Handler bringToFrontHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MENU_BRING_TO_FRONT:
				list_menu.bringToFront();
				break;
			case LOG_OUT:
				goLogout();
				break;

			}
		}
	};

	// 로그아웃
	public void goLogout() {

		// Sends the current push on/off flag ("Y" gives true) through PushOnOffService together
		// with web view 0. Exceptions are caught and printed.
		try {
			PushOnOffService.sharedManager().sendPushOnOffSave(mContext, (prefs.getString("msgFlag", "N").equals("Y") ? true : false), false, WebViewManager.sharedManager().mapWebView.get(0), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 메뉴 오픈
	private void animateMenuFront() {
		// setFillAfter keeps the menu at the animation's end position. animateMenuBack does the
		// same for the closed position.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.menu_front);
		list_menu.startAnimation(animation);
		animation.setFillAfter(true);
	}

	// 메뉴 닫기
	private void animateMenuBack() {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.menu_back);
		list_menu.startAnimation(animation);
		animation.setFillAfter(true);
	}

	// 서브페이지 이동 공용 메소드
	public void openSubActivity(String url) {
		// Opens the URL in SubActivity under SUB_CODE. This is the common route for links from
		// pushes, menu entries and scanned barcodes.
		Logger.d("KOH", "openSubActivity url : " + url);
		Intent intent = new Intent(this, SubActivity.class);
		intent.putExtra("url", url);
		startActivityForResult(intent, SUB_CODE);
	}

	public void setEmbeddedTitleBar(WebView webView, View titlebar, int ypos) {
		try {
			// Looks up setEmbeddedTitleBar by reflection. If the lookup or call throws, the title
			// bar is added as the web view's first child at ypos converted from dp to pixels, for
			// example 50 at density 2.0 gives 100 px.
			Method method = WebView.class.getMethod("setEmbeddedTitleBar", new Class[] { View.class });
			method.invoke(webView, titlebar);
		} catch (Exception ex) {
			try {
				webView.addView(titlebar, 0, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, (int) (ypos * getResources().getDisplayMetrics().density)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Creates the CookieSyncManager instance that onResume and onPause use through
		// getInstance, so it must run first.
		CookieSyncManager.createInstance(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set to 1 while this screen is resumed; onDestroy resets it to 0.
		PushNotiReceiver.receiveType = 1;
		CookieSyncManager.getInstance().startSync();
		Logger.d("KOH", "PagerActivity onResume");

		// The unread badge is refreshed on every resume, not only when the menu opens.
		getNewMessageCount();
	}

	@Override
	protected void onPause() {
		super.onPause();
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onDestroy() {
		Logger.d("KOH", "onDestroy ");
		PushNotiReceiver.receiveType = 0;
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the pending intent and handles it again, so a push that arrives while this
		// screen is running opens its link.
		pushIntent = intent;
		loadPush();
		
		Logger.d("KOH", "########################## getIntent() Pager : " + intent.getExtras());
		
		// Shows the guide screen if the "guideState" preference is not "1".
		if(!prefs.getString("guideState", "").equals("1")){
			Intent guideIntent = new Intent(PagerActivity.this,
					GuideActivity.class);
			startActivity(guideIntent);
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Logger.d("KOH", "onActivityResult : " + requestCode + " / " + resultCode + " / " + data);

		super.onActivityResult(requestCode, resultCode, data);

		// Request code 0 posts MAP_CODE to open the map. REQUEST_BARCODE results are handled only
		// when resultCode is RESULT_OK.
		switch (requestCode) {
		case 0:
			wrapHandler.sendEmptyMessageDelayed(MAP_CODE, 350);
			break;
		case REQUEST_BARCODE:

			Logger.d("KOH", "barcode resultCode : " + resultCode);

			if (resultCode == RESULT_OK) {
				String contents = data.getStringExtra("SCAN_RESULT");

				Logger.d("KOH", "barcode data?" + contents);

				// "user_input_code" and "scan_code" switch between manual entry and the scanner,
				// keeping the same request code. Any other content that contains "http:" opens in
				// SubActivity, and all else is ignored.
				if (contents.equals("user_input_code")) {

					Intent intent = new Intent(this, InputBarcodeActivity.class);
					startActivityForResult(intent, REQUEST_BARCODE);
				} else if (contents.equals("scan_code")) {

					Intent intent = new Intent(this, SearchBarcodeActivity.class);
					startActivityForResult(intent, REQUEST_BARCODE);

				} else {
					Logger.d("KOH", "contents " + contents);

					if (contents.contains("http:")) {
						openSubActivity(contents);
					}
				}
			}

			break;
		}
	}

	// ===================================================================
	// Check the package already installed
	public boolean isAppInstalled(final Context context,
			final String package_name) {
		// getApplicationInfo throws NameNotFoundException for a package that is not installed, so
		// the result stays false.
		boolean ret = false;
		try {
			final ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(package_name, 0);
			ret = info.packageName.equals(package_name);
		} catch (final PackageManager.NameNotFoundException e) {
		}

		return ret;
	}

	public void setCurrentTitle(int num) {

		Logger.d("KOH", "PagerActivity setCurrentTitle " + num);

		// Sets the title text for the page index; values above 2 throw.
		title_view.setText(arrTitle[num]);
	}

	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {

			// Paging is disabled while the pager is settling after a swipe and enabled in every
			// other state.
			if (state != CustomPager.SCROLL_STATE_SETTLING) {
				mPager.setPagingEnabled();
			} else {
				mPager.setPagingDisabled();
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {

			// Keeps the pager's index, the indicator dot and the title in step with the selected
			// page.
			mPager.setCurrentIndex(position);
			indicatorManager.selectDot(position);
			setCurrentTitle(position);

			try {
				// 아직 로드되지 않은 페이지만 초기 로드
				if (position == 1) {

					// Pages 1 and 2 load lazily the first time they are selected, and only if
					// WebViewManager has not marked them as started. Page 0 is never loaded here.
					if (!WebViewManager.sharedManager().mapLoadStart.get(position)) {
						goHome_1();
					}
				}

				else if (position == 2) {
					if (!WebViewManager.sharedManager().mapLoadStart.get(position)) {
						goHome_2();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	};

}
