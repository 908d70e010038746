/*
 * Runs one web page of the app's site in a WebView, with a slide-in side menu, and routes app
 * actions that the page triggers by navigating to special URLs. The start page comes from the
 * "url" extra, or from a custom-scheme deep link whose host must match the home URL's host; later
 * deep links arrive through onNewIntent and load into the same WebView. Menu picks and logout
 * first close the menu with goFrontWebview, then post delayed messages to Handlers, so loads and
 * activity launches run after the closing animation. SmartWebViewClient turns custom-scheme,
 * intent: and payment-app URLs into app actions or outside launches: push consent toggling through
 * SetConfig and pushSetCallback, the location permission check, the menu and finishing. Gallery,
 * camera, file-chooser and barcode activities report back through onActivityResult, which relies
 * on mImgPath being set when the picker or camera is launched.
 */
package com.ralretec.nikeplus;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.api.request.SetConfig;
import com.ralretec.nikeplus.barcode.InputBarcodeActivity;
import com.ralretec.nikeplus.barcode.SearchBarcodeActivity;
import com.ralretec.nikeplus.manager.GPAlertManager;
import com.ralretec.nikeplus.manager.ImageCommentManager;
import com.ralretec.nikeplus.manager.NPPermissionManager;
import com.ralretec.nikeplus.manager.NPPreferenceManager;
import com.ralretec.nikeplus.map.NearStoreActivity;
import com.ralretec.nikeplus.service.PushOnOffService;
import com.ralretec.nikeplus.setting.SettingActivity;
import com.ralretec.nikeplus.utils.ImageUtil;
import com.ralretec.nikeplus.utils.Logger;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Acts as its own click and list-item listener, so the toolbar buttons, logout rows, dim overlay
 * and side-menu rows all end up in onClick or onItemClick.
 */
public class SubActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Used for the first scan and again whenever the scanner returns "user_input_code" or
	 * "scan_code", so every step of that loop comes back to the same onActivityResult branch.
	 */
	public static final int REQUEST_BARCODE	= 9001;

	/**
	 * The one WebView that every load, history step and JavaScript call (pushSend, onAppGPSState)
	 * in this activity targets.
	 */
	private WebView webView;

	private View mainContainer;
	private View main;
	private View linear_botton;
	private LinearLayout keyboard_controll;
	private LinearLayout keyboard_hide_btn;
	private Button home_btn, refresh_btn, back_btn, forward_btn;
	private ImageButton thumnail1, thumnail2, thumnail3;
	private TextView textview, username;
	private ProgressBar progressBar;

	/**
	 * Inflated with a null parent in initButtonsAndTextView; the three thumbnail buttons and the
	 * button text are looked up inside it rather than in the content view.
	 */
	private View vImageButton = null;
	private LayoutInflater mInflater;
	private LinearLayout image_button;

	private LinearLayout list_menu;
	private LinearLayout disable_wrap;

	/**
	 * Holds the list of picked image paths (getIntent_file); onActivityResult appends to it and
	 * updateImageView draws from it.
	 */
	private ImageCommentManager commentManager = new ImageCommentManager();
	/**
	 * Set to the target file Uri string when the gallery or camera is launched, read back in
	 * onActivityResult when the result carries no usable data Uri, and set to "" after each result
	 * that is not a cancel.
	 */
	private String mImgPath;
	private Context mContext;

	/**
	 * Stays null when the intent has neither a "url" extra nor a deep link that passes
	 * isHomeHostUrl; goHome loads whatever value it holds.
	 */
	private String strHome;
	
	private ListView menuList;
	private LinearLayout btn_logout;
	private LinearLayout ll_logout;
	/**
	 * Filled by initMenuData and handed to MenuListAdapter; list positions map one-to-one to the
	 * indices used in onItemClick.
	 */
	private ArrayList<LinkMenuItem> shareList;
	private MenuListAdapter adapter;
	
	private FrameLayout frame_main;
	
	private TextView message_cnt;
	private ImageView message_bg;
	
	/**
	 * Becomes true the first time a page whose URL contains Constant.messageUrl finishes loading
	 * and stays true afterwards; while it is true every back step sets needRefresh.
	 */
	private Boolean isLastUrlMessageList = false;
	private Boolean needRefresh = false;
	
	// PUSH Setting Action
	private boolean isPush = false;

	/* Local Value Declaration*/
	private SoftkeyCheck softkeyCheck = new SoftkeyCheck();
	/**
	 * Boxed Boolean, so grantNextPermission checks it for null before reading it.
	 */
	private Boolean isGPSEnabled;
	private LocationManager locationManager;


	/**
	 * Message codes for wrapHandler, except LOAD_HOME, which backgroundProcessor handles; MAP_CODE
	 * shares the value 100 with the gallery request code, but message codes and request codes
	 * never meet in the same switch.
	 */
	static final int DISABLE_WRAP = 1;
	static final int LOAD_HOME = 3;
	static final int TICKETBOX 	= 4;
    static final int CARTLIST 	= 5;
	static final int SETTING = 8;
	static final int MAP_CODE = 100;
	static final int SCAN_CODE = 101;


	/**
	 * Message codes for bringToFrontHandler only.
	 */
	static final int LOG_OUT = 200;
	static final int MENU_BRING_TO_FRONT = 201;
	static final int MESSAGELIST = 6;

	/**
	 * Registers the activity in actList before anything else, so removeAllAct in goLogin can close
	 * it along with the others.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		actList.add(this);   // Activity stack 에 넣기.

		// The platform only accepts window features before content is set, so this call must stay
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub);

		mContext = SubActivity.this;

		if(getIntent().hasExtra("url")) {
			strHome = getIntent().getStringExtra("url");		}else if(getIntent().getDataString() != null) {
			String dataString = getIntent().getDataString();

			Logger.d("NKPLUS", "dataString : " + dataString);
			if(dataString.startsWith("nikepremiumplus://")) {
				dataString = dataString.replace("nikepremiumplus://", "");
				if(isHomeHostUrl(dataString)) {
					strHome = dataString;
				}
			}

		}
		
		mainContainer = findViewById(R.id.linear);
		frame_main = (FrameLayout) findViewById(R.id.frame_main);

		// Views are looked up before initListener attaches listeners to them, and the WebView is
		// configured before anything loads into it.
		initializeViews();
		initButtonsAndTextView();
		initWebView();
		initListener();

		// Posted with a 10 ms delay, so the first load runs after onCreate has finished building
		// the menu, the overlay and the debug setting below.
		backgroundProcessor.sendEmptyMessageDelayed(LOAD_HOME, 10);

		list_menu = (LinearLayout)findViewById(R.id.list_menu);
		mainContainer = findViewById(R.id.linear);

		appContext.setStatus(MainApplication.STATUS.MAIN);  // 메인상태로 설정.

		btn_logout = (LinearLayout)findViewById(R.id.btn_logout);
		ll_logout = (LinearLayout)findViewById(R.id.ll_logout);
		btn_logout.setOnClickListener(this);
		ll_logout.setOnClickListener(this);

		// The list is filled before the adapter is built, so the adapter gets every menu entry
		// from the start.
		shareList = new ArrayList<LinkMenuItem>();
		initMenuData();

		menuList = (ListView)findViewById(R.id.listshare);
		menuList.setOnItemClickListener(this);
		adapter = new MenuListAdapter(this, shareList);
		menuList.setAdapter(adapter);
		menuList.setDivider(null);

		disable_wrap = (LinearLayout)findViewById(R.id.disable_wrap);
		// Alpha 80 out of 255 leaves the overlay background about 31 percent opaque.
		disable_wrap.getBackground().setAlpha(80);
		disable_wrap.setOnClickListener(this);

		username = (TextView)findViewById(R.id.username);  //get username for display

		isLastUrlMessageList = false;
		needRefresh = false;
		// WebView debugging can only be switched on from API 19, and it follows whatever
		// isDebuggable reports.
		if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(isDebuggable());
        }

	}

	/**
	 * Clears the list first so repeated calls do not duplicate entries, then adds one LinkMenuItem
	 * per Constant.items entry, with its array index as the id.
	 */
	protected void initMenuData() {
		shareList.clear();
		for(int i=0; i<Constant.items.length; i++) {

			LinkMenuItem channel = new LinkMenuItem(i, Constant.items[i]);
			shareList.add(channel);
		}
	}

	/**
	 * Every pick closes the menu first. Positions 0 to 2 switch the pager tab and finish at once,
	 * while positions 3 to 8 post wrapHandler messages 350 ms later, after the 300 ms DISABLE_WRAP
	 * step has hidden the menu. Position 4, for example, loads the home URL plus
	 * Constant.menuUrl[3]; positions above 8 do nothing.
	 */
	@Override 
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		goFrontWebview();
        try {

            // A failed cast of PagerActivity.mContext throws inside the try, so the catch stops
            // the pick and the finish call after it is skipped.
            switch (position) {
            	case 0:
            		((PagerActivity)(PagerActivity.mContext)).setPagerIndex(0);
                	SubActivity.this.finish();
            		break;
            	case 1:
            		((PagerActivity)(PagerActivity.mContext)).setPagerIndex(1);
                	SubActivity.this.finish();
            		break;
            	case 2:
            		((PagerActivity)(PagerActivity.mContext)).setPagerIndex(2);
                	SubActivity.this.finish();
            		break;
            	case 3: // 바코드 스캔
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

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	private void openSettingActivity() {
		Intent intent = new Intent(this, SettingActivity.class);
		startActivity(intent);
	}

	private void openMapActivity() {
		Intent intent = new Intent(this, NearStoreActivity.class);
		startActivity(intent);
	}

	/**
	 * Opened for a result under REQUEST_BARCODE, so the scanned value comes back through
	 * onActivityResult.
	 */
	private void openBarcodeActivity() {
		Intent intent = new Intent(this , SearchBarcodeActivity.class);
		startActivityForResult(intent , REQUEST_BARCODE);
	}

	/**
	 * Back is consumed in every case: with the menu open it closes the menu, otherwise it steps
	 * back in WebView history or finishes when there is no history. Other keys fall through to
	 * super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if( list_menu.getVisibility() != View.VISIBLE ) {
					if (webView.canGoBack() == true) {
						// Once a message list page has loaded, any back step asks onPageFinished
						// to reload the message list when it is shown again.
						if (isLastUrlMessageList)
							needRefresh = true;
						webView.goBack();
					} else {
						SubActivity.this.finish();
					}
				} else {
					goFrontWebview();
				}
				handled = true;
				break;
			default:
				break;
			}
		}
		return handled || super.onKeyDown(keyCode, event);
	}


	/*Handler */
	Handler backgroundProcessor = new Handler() {

		// Created by a field initializer during construction, so it is bound to the main thread's
		// looper, and messages run there.
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case LOAD_HOME:
					goHome();
					break;

				default:
					break;
			}
		}

	};

	/**
	 * Runs menu actions after the close animation; DISABLE_WRAP hides the overlay and menu and
	 * clears the menu animation, whose fill-after end state would otherwise stay applied.
	 */
	private Handler wrapHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch(msg.what) {
				case DISABLE_WRAP:
					disable_wrap.setVisibility(View.GONE);
					list_menu.clearAnimation();
					list_menu.setVisibility(View.GONE);
					break;
				case TICKETBOX :
					// Menu URLs are relative paths appended to the home URL, e.g. home +
					// Constant.menuUrl[3] for the ticket box.
					webView.loadUrl(appContext.getHomeURL()+Constant.menuUrl[3]);
					break;
                case CARTLIST :
					webView.loadUrl(appContext.getHomeURL()+Constant.menuUrl[4]);
                    break;

				case SETTING :
					openSettingActivity();
					// The settings and map screens replace this page rather than sit above it, so
					// the activity finishes right after starting them.
					SubActivity.this.finish();
					break;
				case MAP_CODE :
					openMapActivity();
					SubActivity.this.finish();
					break;
				case SCAN_CODE :
					openBarcodeActivity();
					break;

				case MESSAGELIST:
					// The device id is set up lazily when it is null or empty, then appended as a
					// query parameter: home + Constant.menuUrl[7] + "?uuid=" + id.
					if(appContext.getUDID() == null || appContext.getUDID().isEmpty()) {
						MainApplication.sharedManager().initUDID(mContext);
					}
					webView.loadUrl(appContext.getHomeURL()+Constant.menuUrl[7]+"?uuid="+appContext.getUDID());
					break;

				default:
					break;
			}
		};
	};

	/**
	 * Both messages are posted with a 300 ms delay, matching the menu animations: logout runs
	 * after the menu has closed, and the menu is raised after it has opened.
	 */
	private Handler bringToFrontHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch(msg.what) {

				case LOG_OUT:
					goLogout();
					break;
				case MENU_BRING_TO_FRONT:
					list_menu.bringToFront();
					break;
			}
		}

	};

	/**
	 * CookieSyncManager.createInstance has to run before the getInstance calls in onResume,
	 * onPause and the page callbacks.
	 */
	public void initWebView() {
		CookieSyncManager.createInstance(this);
		webView = (WebView)findViewById(R.id.webview);
		// http/https 혼용 허용
		if (Build.VERSION.SDK_INT >= 21) {
			// Both calls exist only from API 21, hence the version guard.
			webView.getSettings().setMixedContentMode(0); // http https 를 동시에~~
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptThirdPartyCookies(webView, true);
		}
		progressBar = (ProgressBar)findViewById(R.id.progressbar);

		webView.setWebViewClient(new SmartWebViewClient());

		// Each openFileChooser overload stores the page's callback in mUploadMessage and opens a
		// chooser under FILECHOOSER_RESULTCODE; only one upload can be pending, and a second
		// request replaces the stored callback.
		webView.setWebChromeClient(new SmartWebChromeClient() {
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT); 
				i.addCategory(Intent.CATEGORY_OPENABLE); 
				i.setType("image/*"); 
				SubActivity.this.startActivityForResult( Intent.createChooser( i, "File Chooser" ), FILECHOOSER_RESULTCODE );
			}

			// Unlike the other two overloads this one allows any MIME type, and the acceptType
			// argument is not used.
			public void openFileChooser( ValueCallback uploadMsg, String acceptType ) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent( Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE); 
				i.setType("*/*");
				SubActivity.this.startActivityForResult( Intent.createChooser( i, "File Browser" ), FILECHOOSER_RESULTCODE);
			}

			@Override
			public void openFileChooser(final ValueCallback<Uri> uploadMsg, final String acceptType, final String capture) {
				SubActivity.this.mUploadMessage = uploadMsg;
				Intent i = new Intent( Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE); 
				i.setType("image/*");
				SubActivity.this.startActivityForResult( Intent.createChooser( i, "File Chooser" ), FILECHOOSER_RESULTCODE );
			}



            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				// only a page of the app's own site gets the device's location
				callback.invoke(origin, isOwnSite(origin), true);
            }
        });
		// Appends " /NKPLUS_" plus appContext.getVersion() plus "/" to the default user agent, so
		// every request from this WebView carries the app version.
		webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString()+" /NKPLUS_"+appContext.getVersion()+"/");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		webView.setNetworkAvailable(true);
		// With multiple windows off, links that ask for a new window load in this same WebView.
		webView.getSettings().setSupportMultipleWindows(false); 
		webView.getSettings().setCacheMode(0);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setSavePassword(true);
		webView.getSettings().setSaveFormData(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setVerticalScrollbarOverlay(true);
		webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setDatabaseEnabled(true);
        // Web database storage goes to a private app directory named "localstorage", and DOM
        // storage is turned on for the pages' localStorage.
        String databasePath = this.getApplicationContext().getDir("localstorage", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabasePath(databasePath);


		// Returns false, so the WebView still gets every touch for scrolling and clicks.
		webView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				if(event.getAction() == MotionEvent.ACTION_UP) {
				}
				return false;
			}
		});



	}

	public void initializeViews() {
		main = findViewById(R.id.main);
		linear_botton = findViewById(R.id.linearlayout_botton);
		keyboard_controll = (LinearLayout)findViewById(R.id.keyboard_controll);
		keyboard_hide_btn = (LinearLayout)findViewById(R.id.keyboard_hide_btn);
	}

	/**
	 * The thumbnails and their text live in a separately inflated layout, not in the content view
	 * set in onCreate.
	 */
	public void initButtonsAndTextView() {
		home_btn = (Button)findViewById(R.id.home);
		refresh_btn = (Button)findViewById(R.id.refresh);
		back_btn = (Button)findViewById(R.id.back);
		forward_btn = (Button)findViewById(R.id.forward);

		mInflater = getLayoutInflater();

		vImageButton = mInflater.inflate(R.layout.image_button, null);
		thumnail1 = (ImageButton)vImageButton.findViewById(R.id.thumnail1);
		thumnail2 = (ImageButton)vImageButton.findViewById(R.id.thumnail2);
		thumnail3 = (ImageButton)vImageButton.findViewById(R.id.thumnail3);

		textview = (TextView)vImageButton.findViewById(R.id.button_text);
	}

	public void initListener() {
		home_btn.setOnClickListener(this);
		refresh_btn.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		forward_btn.setOnClickListener(this);
		keyboard_hide_btn.setOnClickListener(this);
	}


	/* Soft key controller */
	public void assignSoftkeyListeners() {

		// Adds a full-screen detector view over the content; its shown and hidden callbacks keep
		// softkeyCheck and the keyboard controls in step with the soft keyboard.
		SoftKeyboardDectectorView softKeyboardDecector = new SoftKeyboardDectectorView(this);
		addContentView(softKeyboardDecector, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

        softKeyboardDecector.setOnShownKeyboard(new SoftKeyboardDectectorView.OnShownKeyboardListener() {

        	public void onShowSoftKeyboard() {
        		softkeyCheck.setKeyboardShown(true);
				keyboard_controll.setVisibility(View.VISIBLE);
			}
		});

		softKeyboardDecector.setOnHiddenKeyboard(new SoftKeyboardDectectorView.OnHiddenKeyboardListener() {
			public void onHiddenSoftKeyboard() {
				softkeyCheck.setKeyboardShown(false);

				if(linear_botton.getVisibility() == View.VISIBLE){
					linear_botton.setVisibility(View.INVISIBLE);
				}
				keyboard_controll.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * A negative bottom margin pushes the bar below the screen edge, and the WebView margin
	 * shrinks by the same amount. With a 120 px bar, pos 0 gives bar margin 0 and WebView margin
	 * 120; pos 120 hides the bar and gives WebView margin 0. Before the first layout the measured
	 * height is 0.
	 */
	private void setBottomBarPos(int pos) {
		int barHeight = linear_botton.getMeasuredHeight();

		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)linear_botton.getLayoutParams();
		layoutParams.bottomMargin = -pos;
		linear_botton.setLayoutParams(layoutParams);
		int webPos = barHeight - pos; 
		setWebViewBottomMargin(webPos);
		setDimmBottomMargin(webPos);

	}

	private void setWebViewBottomMargin(int pos) {
		LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams)webView.getLayoutParams(); 
		linearLayoutParams.bottomMargin = pos; 
		webView.setLayoutParams(linearLayoutParams);
	}
	private void setDimmBottomMargin(int pos) {
		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		frameLayoutParams.bottomMargin= pos;
	}

	/**
	 * Loads strHome and gives the WebView focus so keys reach the page.
	 */
	public void goHome() {
		webView.loadUrl(strHome);
		webView.requestFocus();
	}

	/**
	 * Puts the page container and overlay back in front, plays the page-forward and menu-out
	 * animations, and hides the overlay and menu 300 ms later through DISABLE_WRAP.
	 */
	public void goFrontWebview(){

		mainContainer.bringToFront();
		disable_wrap.bringToFront();
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.view_front);
		frame_main.startAnimation(animation);
		animation.setFillAfter(true);

		animateMenuBack();
		Logger.d("NKPLUS", "goFrontWebview ");
		wrapHandler.sendEmptyMessageDelayed(DISABLE_WRAP, 300);
	}
	
	/**
	 * Home, back and logout share the menu and back-key rules above; refresh reloads the WebView's
	 * current URL.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.home:
				try {
					((PagerActivity)(PagerActivity.mContext)).setPagerIndex(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs outside the try, so the activity finishes even if switching the pager tab
				// failed.
				SubActivity.this.finish();
				break;
			case R.id.keyboard_hide_btn:
				hideKeyboard();
				break;

			case R.id.ll_logout:
			case R.id.btn_logout:
				Logger.d("NKPLUS","click logout");

				goFrontWebview();
				// Logout waits 300 ms so the menu closing animation finishes before goLogout runs.
				bringToFrontHandler.sendEmptyMessageDelayed(LOG_OUT, 300);
				break;

			case R.id.disable_wrap:
				Logger.d("NKPLUS","disable_wrap");
				goFrontWebview();
				break;

			case R.id.back:
				Logger.d("NKPLUS", "back");
				if (webView.canGoBack() == true) {
					if (isLastUrlMessageList)
						needRefresh = true;
					webView.goBack();
				} else {
					SubActivity.this.finish();
				}
				break;
			case R.id.forward:
				Logger.d("NKPLUS", "forward");
				if (webView.canGoForward() == true) {
					webView.goForward();
				}
				break;
			case R.id.refresh:
				Logger.d("NKPLUS", "refresh");
				webView.requestFocus();
				// Reload goes through loadUrl with the current URL rather than WebView.reload.
				String r_url = webView.getUrl();
				webView.loadUrl(r_url);
				break;
		}
	}

	/**
	 * Code 3000 offers airplane-mode settings and 4000 the general settings; any other code shows
	 * nothing.
	 */
	private  void onNetworkStateUnAvailable(int errorCode)
	{
		switch (errorCode)
		{
			case 3000: // 비행기모드
				// mContext is this activity, and dialogs are only built while it is not finishing,
				// because a dialog cannot attach to a closing window.
				if(mContext != null && !((Activity) mContext).isFinishing()){
					new AlertDialog.Builder(mContext)
							.setTitle(getString(R.string.dialog_alert))
							.setMessage(getString(R.string.dialog_alert_airplane))
							.setCancelable(false)
							.setPositiveButton("비행기모드 설정", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
									startActivity(intent);
									dialog.dismiss();
								}
							})
							.setNegativeButton("취소", null)
							.create()
							.show();
				}
				break;
			case 4000: // 네트워크 오류
				if(mContext != null && !((Activity) mContext).isFinishing()){
					new AlertDialog.Builder(mContext)
							.setTitle(getString(R.string.dialog_alert))
							.setMessage(getString(R.string.dialgo_alert_network_error))
							.setCancelable(false)
							.setPositiveButton("네트워크 설정", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(Settings.ACTION_SETTINGS);
									startActivity(intent);
									dialog.dismiss();
								}
							})
							.setNegativeButton("취소", null)
							.create()
							.show();
				}
				break;

			default:
				break;
		}

	}
	
	/**
	 * Used when the activity is already running: a network flag shows its dialog, and a deep link
	 * loads into the existing WebView under the same host check as onCreate.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d("onNewIntent", "onNewIntent");
		
		Logger.d("NKPLUS" ,"########################## getIntent() Sub : " + intent.getExtras());

		// The flag defaults to 0 when absent, which matches no case.
		int nPFlag = intent.getIntExtra("pFLAG", 0);
		switch (nPFlag)
		{
			case 3000:
			case 4000:
				onNetworkStateUnAvailable(nPFlag);
				break;

		}

		if(intent.getDataString() != null) {
			String dataString = intent.getDataString();

			Logger.d("NKPLUS", "dataString : " + dataString);
			if(dataString.startsWith("nikepremiumplus://")) {
				dataString = dataString.replace("nikepremiumplus://", "");
				if(isHomeHostUrl(dataString)) {
					goURL(dataString);
				}
			}
		}
	} 

	/**
	 * Accepts only http or https URLs whose host equals the home URL's host or is a subdomain of
	 * it, compared without case. With home host "example.com", "M.Example.com" passes, while
	 * "badexample.com" fails because the match needs the leading dot.
	 */
	private boolean isHomeHostUrl(String url) {
		if(url == null) return false;
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		if(!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) return false;
		String host = uri.getHost();
		String homeUrl = appContext.getHomeURL();
		String homeHost = homeUrl == null ? null : Uri.parse(homeUrl).getHost();
		if(host == null || homeHost == null) return false;
		host = host.toLowerCase();
		homeHost = homeHost.toLowerCase();
		// Any null along the way (url, home URL, either host) already returned false above.
		return host.equals(homeHost) || host.endsWith("." + homeHost);
	}
	
	private void goURL(String url) {
		webView.loadUrl(url);
		webView.requestFocus();
		Logger.d("NKPLUS","goURL");
	}
	
	/**
	 * Reports the stored consent ("Y" gives true, and a missing value defaults to "N") to
	 * PushOnOffService, with false in the slot that pushSetCallback fills with whether a login id
	 * is stored.
	 */
	private void goLogout() {

		PushOnOffService.sharedManager().sendPushOnOffSave(mContext, MainApplication.prefs.getString("msgFlag", "N").equals("Y"), false, webView, null);
		Logger.d("NKPLUS","goLogout");
	}
	
	
	/**
	 * Hides the keyboard for the focused view's window and hides the keyboard controls with GONE,
	 * while the detector's hidden callback uses INVISIBLE.
	 */
	private void hideKeyboard() {

		InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		keyboard_controll.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the stored username, runs the page-back and menu-in animations, shows the overlay and
	 * menu, and raises the menu 300 ms later through MENU_BRING_TO_FRONT.
	 */
	public void openListMenu(){
		hideKeyboard();
		prefs = MainApplication.prefs;
		String strName = prefs.getString("username", "");
		if(strName != null && strName != "") username.setText(strName);
		
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.view_back);
		frame_main.startAnimation(animation);
		animation.setFillAfter(true);

		animateMenuFront();

		disable_wrap.setVisibility(View.VISIBLE);
		list_menu.setVisibility(View.VISIBLE);
		bringToFrontHandler.sendEmptyMessageDelayed(MENU_BRING_TO_FRONT, 300);
	}
	
	private void animateMenuFront(){
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.menu_front);
		list_menu.startAnimation(animation);
		animation.setFillAfter(true);
	}
	
	private void animateMenuBack(){
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.menu_back);
		list_menu.startAnimation(animation);
		animation.setFillAfter(true);
		
	}

	//---------------------------------------  PUSH 수신 설정 ---------------------------------------------------------
	public void pushSetting(Boolean flag) {
		// Consent on sends "Y" in all four positions; consent off sends "N" in the first three and
		// keeps "Y" in the fourth. The outcome arrives in pushSetCallback, which reads the isPush
		// field that shouldOverrideUrlLoading sets before this call.
		if(flag) {

		new SetConfig(appContext).request("Y", "Y", "Y","Y", pushSetCallback);

	} else {

		new SetConfig(appContext).request("N", "N", "N", "Y", pushSetCallback);


	}

}
	/**
	 * Code "000" means success: the new choice is stored, shown in a dated toast, pushed to the
	 * page and reported to PushOnOffService. Any other code shows an error and sends the
	 * previously stored flag back to the page.
	 */
	private APIManager.APICallback pushSetCallback = new APIManager.APICallback() {

		@Override
		public void response(String code, JSONObject json) {

			Logger.d("NKPLUS", "pushSetCallback Response : " + String.format("code:%s\n\n%s", code, json.toString()));

			// With isPush true, success stores msgFlag "Y" and runs pushSend('Y') in the page.
			if(code.equals("000")) {

				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy년 MM월 dd일");
				String date = simpleDateFormat.format(Calendar.getInstance().getTime());
				Toast.makeText(mContext, date+" 요청하신 마케팅(광고성) 앱 알림 수신"+(isPush ? "동의" : "거부")+"가 정상적으로 처리되었습니다.", Toast.LENGTH_SHORT).show();

				SharedPreferences.Editor ed = appContext.getSharedPreferencesInstance().edit();
				ed.putString("msgFlag", (isPush ? "Y" : "N"));
				ed.commit();
				// Runs only after the preference has been written, so the page and msgFlag agree.
				webView.loadUrl("javascript:pushSend('"+(isPush ? "Y" : "N")+"');");

				String login_id = MainApplication.prefs.getString("loginid", "");
				PushOnOffService.sharedManager().sendPushOnOffSave(mContext, isPush, !"".equals(login_id), webView, null);

			} else {


				if(mContext != null && !((Activity) mContext).isFinishing()){
					AlertDialog.Builder aDialog = new AlertDialog.Builder(mContext);
					aDialog.setTitle(getString(R.string.dialog_alert));
					aDialog.setMessage(getString(R.string.dialog_pms_err));
					aDialog.setNegativeButton(getString(R.string.dialog_ok), null);
					aDialog.create().show();
				}

				SharedPreferences msgPrefs = MainApplication.prefs;
				// On failure the page gets the old stored value (or "" if none), so its toggle
				// goes back to the last saved state.
				webView.loadUrl("javascript:pushSend('"+msgPrefs.getString("msgFlag", "")+"');");

			}
		}

	};

	/**
	 * Blanks the four login-related keys and commits them synchronously, closes every tracked
	 * activity, then opens MainActivity with "logout" set to "1".
	 */
	private void goLogin() {
		Logger.d("NKPLUS","로그인 관련 pref 초기화");
		SharedPreferences.Editor ed = appContext.getSharedPreferencesInstance().edit();
		ed.putString("is_login", "");
		ed.putString("barcode", "");
		ed.putString("username", "");
		ed.putString("loginid", "");
		
		ed.commit();
		
		// Runs before startActivity, so the new MainActivity is not among the activities it
		// closes.
		removeAllAct();
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("logout", "1");
		startActivity(intent);
		SubActivity.this.finish();
	}

	/**
   	 * 상품평 등록에서 사진을 추가하기 위한 다이얼로그를 띄운다.
   	 */
	public void please_guide_dialog(){
		dialog();
	}

	/**
	 * Gallery picks return under request code 100 and camera shots under 300; both are handled in
	 * onActivityResult, and cancel does nothing.
	 */
	public void dialog(){
		if(mContext != null && !((Activity) mContext).isFinishing()){
			new AlertDialog.Builder(mContext)
			.setTitle("사진추가")
			.setCancelable(true)
			.setPositiveButton("갤러리",
		    		new DialogInterface.OnClickListener() {
		
				public void onClick(DialogInterface dialog,
						int which) {
					 // The file name is the current time in milliseconds, e.g. 1700000000000.jpg,
					 // inside an NKPLUSTemp folder on external storage.
					 String picFileName = System.currentTimeMillis()+".jpg";
					Uri iUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/NKPLUSTemp/", picFileName));
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					intent.putExtra("crop", "true");
					intent.putExtra(MediaStore.EXTRA_OUTPUT, iUri);
					SubActivity.this.startActivityForResult(intent, 100);
					mImgPath = iUri.toString();
				}
		    }).setNeutralButton("카메라",
		    		new DialogInterface.OnClickListener() {
		
				public void onClick(DialogInterface dialog,
						int which) {
					// Opening the camera only checks that a back camera exists; it is released at
					// once so the capture app can use it. A null result shows the
					// unsupported-feature alert instead.
					Camera camera = Camera.open();

				    if (camera != null)
				    {
				      camera.release();
				
				    String picFileName = System.currentTimeMillis()+".jpg";
				    
	   	  			Uri iUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/NKPLUSTemp/", picFileName));
	   	  					
				    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				    // The crop extra is left out for one specific device model, and only that
				    // model records mImgPath before the launch; the assignment after the launch
				    // sets it for every model.
				    if(!android.os.Build.MODEL.equals("Nexus 5")) intent.putExtra("crop", "true");
	   	  			if(android.os.Build.MODEL.equals("Nexus 5")) mImgPath = iUri.toString();
				    intent.putExtra(MediaStore.EXTRA_OUTPUT, iUri);
       				intent.putExtra("return-data", true);

				    SubActivity.this.startActivityForResult(intent, 300);

					    mImgPath = iUri.toString();

				
				    } else if(mContext != null && !((Activity) mContext).isFinishing()){
				    		AlertDialog.Builder aDialog = new AlertDialog.Builder(mContext);
					    	aDialog.setTitle(getString(R.string.dialog_alert));
					    	aDialog.setMessage("현재 사용중인 장비에서는 지원하지 않는 기능입니다.");
					    	aDialog.setNegativeButton("확인", null);
					    	aDialog.show();
				    }
				}
		    }).setNegativeButton("취소",
		    		new DialogInterface.OnClickListener() {
		
				public void onClick(DialogInterface dialog,
						int which) {
				}
		    }).show();
		}
	}

	/**
	 * A plain alert for a failed review upload, shown only while the activity is alive.
	 */
	public void crit_regist_fail_dialog(){
		if(mContext != null && !((Activity) mContext).isFinishing()){
			new AlertDialog.Builder(mContext)
			.setMessage("상품평 등록을 실패하였습니다.\n다시 시도하여주시기 바랍니다.")
			.setPositiveButton("확인", null).show();
		}
	}

	/**
	 * Tries the WebView method setEmbeddedTitleBar by reflection; if that fails, the bar is added
	 * as the WebView's first child at a y offset of 350 dp, e.g. 700 px at density 2.0.
	 */
	public void setEmbeddedTitleBar(WebView webView, View titlebar) {
		try {
			Method method = WebView.class.getMethod("setEmbeddedTitleBar", new Class[] {View.class}); method.invoke(webView, titlebar);

		} catch (Exception ex) {
			try {
				// If this fallback also throws, the stack trace printed is the reflection
				// failure's, not this one's.
				webView.addView(titlebar, 0, new AbsoluteLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,

				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 0, (int)(350.0f * getResources().getDisplayMetrics().density)));

			} catch (Exception e) {

				ex.printStackTrace();

			}
		}
	}

	/**
	 * createInstance returns the existing singleton when one exists, so calling it again here is
	 * harmless.
	 */
	@Override
	public void onStart() {
		super.onStart();
		CookieSyncManager.createInstance(this);
	}

	@Override 
	protected void onResume() {

		super.onResume();
		// Cookie syncing runs only while the activity is in the foreground; onPause stops it.
		CookieSyncManager.getInstance().startSync();
		Logger.d("NKPLUS", "SubActivity onResume");
	}

	@Override
	protected void onPause() {  

		super.onPause(); 
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onDestroy() {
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

	/**
	 * Set by the file-chooser overloads and answered and cleared in the FILECHOOSER_RESULTCODE
	 * branch.
	 */
	private ValueCallback<Uri> mUploadMessage;
	public static final int FILECHOOSER_RESULTCODE = 1000;

	/**
	 * Dispatches on the request code: 0 reopens the map after 350 ms, 100 is the gallery, 300 the
	 * camera, FILECHOOSER_RESULTCODE the web upload and REQUEST_BARCODE the scanner.
	 */
	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d("NKPLUS" ,"onActivityResult : " + requestCode + " / " + resultCode + " / " + data);
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 0:
				wrapHandler.sendEmptyMessageDelayed(MAP_CODE, 350);
            	break;
			case 100: // 갤러리
				// A cancel skips everything, including the reset, so mImgPath keeps the value set
				// at launch.
				if (resultCode != Activity.RESULT_CANCELED) {
					if(data != null) {
						Uri mImageUri = data.getData();

						// The picked Uri is preferred; without one, the output Uri saved at launch
						// is resolved instead.
						if(mImageUri != null ) {
							mImgPath = getPath(mImageUri);
						} else {
							Uri mu = Uri.parse(mImgPath);
							mImgPath = getPath(mu);
						}

						Logger.d("NKPLUS", "getData : " + String.valueOf(data.getExtras()) + " / " + "mImagePath : " + mImgPath + "/ mImageUri : " + mImageUri);

						if(mImgPath != null && mImgPath != "") {
							commentManager.getIntent_file().add(mImgPath);
							updateImageView();

						} else {
							if(mImageUri.toString().startsWith("content://com.google.android.gallery3d")) {
								if(mContext != null && !((Activity) mContext).isFinishing()){
									AlertDialog.Builder aDialog = new AlertDialog.Builder(mContext);
									aDialog.setMessage("Picasa 이미지는 지원하지 않습니다.\n다른 이미지를 선택하여 주시기 바랍니다.");
									aDialog.setNegativeButton("확인", null);
									aDialog.show();
								}
							}
						}

					} else {
						if(mContext != null && !((Activity) mContext).isFinishing()){
							AlertDialog.Builder aDialog = new AlertDialog.Builder(mContext);
							aDialog.setMessage("사진을 가져오는 중 오류가 발생하였습니다.\n다시 시도하여 주시기 바랍니다.");
							aDialog.setNegativeButton("확인", null);
							aDialog.show();
						}
					}

					// Cleared after each non-cancelled result so a later result cannot reuse this
					// path.
					mImgPath = "";
				}
				break;
			case 300: // 카메라
				// Three sources for the photo, in order: the result's data Uri, then the output
				// Uri saved at launch when only extras came back, then the saved Uri when there is
				// no result intent at all.
				if (resultCode != Activity.RESULT_CANCELED) {
					if(data != null) {
						if(data.getData() != null) {
							Uri mImageUri = data.getData();

							// A data Uri containing "mnt" is not resolved, so the mImgPath saved
							// at launch is added unchanged.
							if(mImageUri != null && !mImageUri.toString().contains("mnt")) {
								mImgPath = getPath(mImageUri);
							}

							if(mImgPath != null) {
								commentManager.getIntent_file().add(mImgPath);
								updateImageView();
							}
						} else if (data.getExtras() != null) {
							// Extras-only results, such as an inline thumbnail, are ignored in
							// favour of the file written to the saved output Uri.
							Uri mu = Uri.parse(mImgPath);
							mImgPath = getPath(mu);

							if(mImgPath != null) {
								commentManager.getIntent_file().add(mImgPath);
								updateImageView();
							}
						} else {
							if(mContext != null && !((Activity) mContext).isFinishing()){
								AlertDialog.Builder aDialog = new AlertDialog.Builder(mContext);
								aDialog.setMessage("사진을 가져오는 중 오류가 발생하였습니다.\n다시 시도하여 주시기 바랍니다.");
								aDialog.setNegativeButton("확인", null);
								aDialog.show();
							}
						}
					} else if (mImgPath != null) {
						// 결과 Intent 없이 저장 경로만 있는 경우
						try {
							// Without a result intent the photo is read from the path saved at
							// launch; a parse or lookup failure shows the error alert.
							Uri mu = Uri.parse(mImgPath);
							mImgPath = getPath(mu);

							if(mImgPath != null) {
								commentManager.getIntent_file().add(mImgPath);
								updateImageView();
							}
						} catch (Exception e) {
							e.printStackTrace();
							if(mContext != null && !((Activity) mContext).isFinishing()) {
								AlertDialog.Builder aDialog = new AlertDialog.Builder(mContext);
								aDialog.setMessage("사진을 가져오는 중 오류가 발생하였습니다.\n다시 시도하여 주시기 바랍니다.");
								aDialog.setNegativeButton("확인", null);
								aDialog.show();
							}
						}
					} else {
						if(mContext != null && !((Activity) mContext).isFinishing()) {
							AlertDialog.Builder aDialog = new AlertDialog.Builder(mContext);
							aDialog.setMessage("사진을 가져오는 중 오류가 발생하였습니다.\n다시 시도하여 주시기 바랍니다.");
							aDialog.setNegativeButton("확인", null);
							aDialog.show();
						}
					}

					mImgPath = "";
				}
				break;
			case FILECHOOSER_RESULTCODE:
				Log.d("NKPLUS", "onActivityResult ( requestCode is FILECHOOSER_RESULTCODE");
				// The page's callback gets null when the chooser was cancelled or returned
				// nothing, and is cleared afterwards because it may be answered only once.
				if (null == mUploadMessage)
					return; Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
				break;

			case REQUEST_BARCODE:
				Logger.d("NKPLUS", "barcode resultCode : " + resultCode);
				// Any result other than RESULT_OK, such as a cancel, ends the scan loop.
				if (resultCode == RESULT_OK) {

					String contents = data.getStringExtra("SCAN_RESULT");
					String formatName = data.getStringExtra("SCAN_RESULT_FORMAT");
					Logger.d("NKPLUS", "barcode format?" + formatName + " , data?" + contents);

					// The two marker strings reopen the manual-entry or scanner screen under the
					// same request code; any other value is treated as a link.
					if (contents.equals("user_input_code")) {
						Intent intent = new Intent(this, InputBarcodeActivity.class);
						startActivityForResult(intent, REQUEST_BARCODE);

					} else if(contents.equals("scan_code")) {
						Intent intent = new Intent(this, SearchBarcodeActivity.class);
						startActivityForResult(intent, REQUEST_BARCODE);
					} else {
						Logger.d("NKPLUS", "contents " + contents);
						if (contents.contains("http:"))
							webView.loadUrl(contents);
					}

				}
				break;
		}
	}

	/**
	 * Turns a Uri into a file path; schemes or authorities it does not know give "", which the
	 * gallery branch treats as a failed pick.
	 */
	private String getPath(Uri uri) {
		String path = "";

		if(uri.getScheme().equals("file")) {
			path = uri.toString().replace("file://", "");
		} else if (uri.toString().startsWith("content://com.android.providers.media.documents")){
			Cursor cursor = getContentResolver().query(uri, null, null, null, null);
			cursor.moveToFirst();
			String document_id = cursor.getString(0);
			// The media query below needs the bare numeric id, not the typed document id.
			document_id = document_id.substring(document_id.lastIndexOf(":")+1);
			cursor.close();

			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
			cursor.moveToFirst();
			path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

			cursor.close();
		} else if(uri.toString().startsWith("content://media")) {
			// Media Uris carry the DATA column directly; a failed query is caught and leaves the
			// path "".
			String[] projection = { MediaStore.Images.Media.DATA };
			ContentResolver cr = getContentResolver();
			try {
				Cursor cursor = cr.query(uri, projection, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				path = cursor.getString(column_index);
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return path;
	}

	/**
	 * Decodes every stored image again on each call, downscaled and turned upright by its EXIF
	 * orientation, and fills the first three thumbnails; later images are decoded but not shown.
	 */
	private void updateImageView() {
		ArrayList<String> intent_file = commentManager.getIntent_file();

		Bitmap rotateBitmap[] = new Bitmap[intent_file.size()];

		BitmapFactory.Options options;
		Bitmap resize;
		int degrees;

		for(int i=0; i<intent_file.size(); i++) {

			options = new BitmapFactory.Options();
			// A sample size of 4 reads a quarter of the width and height, so a 4000x3000 photo
			// decodes as 1000x750.
			options.inSampleSize = 4;

			resize = BitmapFactory.decodeFile(intent_file.get(i), options);
			degrees = ImageUtil.GetExifOrientation(intent_file.get(i));
			rotateBitmap[i] = ImageUtil.GetRotatedBitmap(resize, degrees);

			// Only indexes 0 to 2 have a thumbnail; each one is enabled once it shows an image.
			if(i==0) {
				thumnail1.setImageBitmap(rotateBitmap[i]);
				thumnail1.setScaleType(ImageView.ScaleType.FIT_XY);
				thumnail1.setEnabled(true);
			} else if(i==1) {
				thumnail2.setImageBitmap(rotateBitmap[i]);
				thumnail2.setScaleType(ImageView.ScaleType.FIT_XY);
				thumnail2.setEnabled(true);
			} else if(i==2) {
				thumnail3.setImageBitmap(rotateBitmap[i]);
				thumnail3.setScaleType(ImageView.ScaleType.FIT_XY);
				thumnail3.setEnabled(true);
			}

			webView.scrollTo(0, 0);
		}
	}
	
	/**
	 * The package manager throws NameNotFoundException for a package that is not installed, which
	 * leaves the result false.
	 */
	private boolean isAppInstalled(Context c, String package_name){
		boolean ret = false;
		try {
			ApplicationInfo info = c.getPackageManager().getApplicationInfo(package_name, 0);
			ret = info.packageName.equals(package_name);
		} catch(PackageManager.NameNotFoundException e) {

		}

		return ret;
	}
	
	private boolean checkSchemaPackage(String url, String schema, String packageName) {
		boolean ret = false;

		if(packageName != null) {
			Uri uri = Uri.parse(url);
			Intent intent;

			try {
				// A different scheme leaves ret false, so the caller moves on to its next check.
				if(schema.equals(uri.getScheme())) {
					if(isAppInstalled(mContext, packageName)) {
						intent = new Intent(Intent.ACTION_VIEW, uri);
					} else {
						uri = getMarketUri(packageName);
						intent = new Intent(Intent.ACTION_VIEW, uri);
					}
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK );
					mContext.startActivity(intent);
					ret = true;
				}

			} catch(android.content.ActivityNotFoundException e) {
				e.printStackTrace();

				try {
					// Only the store-page fallback is retried over the web; a failed launch of the
					// app's own URL returns false.
					if(uri.toString().contains("market://")) {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+packageName));
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK );
						mContext.startActivity(intent);
						ret = true;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					ret = true;
				}
			}
		}
		return ret;
	}

	private Uri getMarketUri(String packageName) {
		return Uri.parse("market://details?id="+packageName);
	}

	/* 위치 권한 확인 */
	private void checkGPSState()
	{
        // Asks for coarse and fine location together; the outcome goes to permissionListener
        // below.
        new TedPermission(mContext)
                .setPermissionListener(permissionListener)
                .setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .check();
	}


	/**
	 * Runs once location permission is granted: an enabled GPS provider is reported to the page as
	 * true, otherwise a dialog offers location settings.
	 */
	private void grantNextPermission() {
		Logger.d("NKPLUS", "SubActivity grantNextPermission");

		/* check GPS state */
		try{
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// isProviderEnabled checks the GPS provider only; network location does not count
			// here.
			isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if(isGPSEnabled != null && isGPSEnabled == true) {
				webView.loadUrl("javascript:onAppGPSState(true);");
			} else {
				// Cancel and dismissing the dialog both report false to the page; the settings
				// button opens location settings without telling the page anything.
				if(mContext != null && !((Activity) mContext).isFinishing() ){
					new AlertDialog.Builder(mContext)
							.setTitle(getString(R.string.location_setting_title))
							.setMessage(getString(R.string.location_setting_message))
							.setNegativeButton(
									"취소",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, 	int which) {
											webView.loadUrl("javascript:onAppGPSState(false);");
										}
									})
							.setNeutralButton(
									"설정",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, 	int which) {
											startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
										}
									}).setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							webView.loadUrl("javascript:onAppGPSState(false);");
						}
					})
							.show();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			Logger.i("NKGPS", "getMyLocation catch");
		}
	}

	// 위치 권한 요청 결과 처리
	PermissionListener permissionListener = new PermissionListener() {
		// A grant leads straight into the GPS-state check.
		@Override
		public void onPermissionGranted() {
			grantNextPermission();
		}

		@Override
		public void onPermissionDenied(ArrayList<String> deniedPermissions) {
			/*first denial only records it.
            after that, a popup guides the user to the app settings.
            * */
			if(NPPreferenceManager.sharedManager(mContext).getLocationAsk()) {
				// From the second denial on, the user is pointed to the app details screen and the
				// page is told false; on the first denial the page gets no answer.
				askLocationPermission();
				webView.loadUrl("javascript:onAppGPSState(false);");
			} else
				NPPreferenceManager.sharedManager(mContext).setLocationAsk(true);
		}
	};

	/**
	 * The OK button opens this app's details screen in system settings, where permissions can be
	 * changed by hand.
	 */
	private void askLocationPermission() {
		GPAlertManager.sharedManager().showAlertWithTitle(mContext,
				getResources().getString(R.string.location_permission_title),
				getResources().getString(R.string.location_permission_message),
				getResources().getString(R.string.dialog_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						NPPermissionManager.sharedManager().startInstalledAppDetailsActivity(mContext);

					}
				},
				getResources().getString(R.string.dialog_cancel_btn)
		);
	}

	/**
	 * Its resources are fetched when an instance is created in initWebView, after setContentView,
	 * using the activity's resources.
	 */
	private class SmartWebChromeClient extends WebChromeClient {
		Resources res = getResources();
		Drawable draw = res.getDrawable(R.drawable.customprogressbar);

		@Override 
		public void onProgressChanged(WebView view, int progress) {
			// Reapplies the custom progress drawable on every update before setting the 0 to 100
			// value.
			progressBar.setProgressDrawable(draw);
			progressBar.setProgress(progress); 
		} 

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

			// Returning true tells the WebView the app shows the alert itself; the page stays
			// paused until result.confirm runs.
			if(mContext != null && !((Activity) mContext).isFinishing()){
				new AlertDialog.Builder(view.getContext())
				.setTitle("")
				.setMessage(message)
				.setPositiveButton("확인",
						new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				})
				.setCancelable(true)
				.create()
				.show();
			}
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

			if(mContext != null && !((Activity) mContext).isFinishing()){
				new AlertDialog.Builder(view.getContext())
				.setTitle("")
				.setMessage(message)
				.setPositiveButton("확인",
					new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				})
				.setNegativeButton("취소",
						new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				})
				.setCancelable(true)
				.create()
				.show();
			}

			return true;
		}

		/**
		 * Returning false leaves prompts to the WebView's default handling.
		 */
		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			return false;
		}
	}


	/**
	 * Returning true from shouldOverrideUrlLoading stops the WebView from loading the URL itself;
	 * the checks run in order and the first match wins.
	 */
	private class SmartWebViewClient extends WebViewClient {


		/**
		 * A custom-scheme checkGPSState URL only starts the permission check and continues; no
		 * later branch matches it, so it ends with ret = true from its scheme prefix and is never
		 * loaded.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			Logger.d("NKPLUS", "shouldOverrideUrlLoading Sub << " + url);
			boolean ret = false;

			if (url.contains("#app_blank")) {
			    Intent intent = new Intent(Intent.ACTION_VIEW);
			    String externalUri = url.replace("#app_blank","");
			    Uri external_link = Uri.parse(externalUri);
			    intent.setData(external_link);
			    view.getContext().startActivity(intent);
			    ret = true;
			} else if(url.contains("/mobile/member/showLogout.lecs")) { //logout check
				goLogout();
				ret = true;
			}
			else if( url.contains(Constant.loginUrl) ) {
				goLogin();
				ret = true;
			} else if(url.contains("nikepremiumplus://menuopen")) {
				openListMenu();
				ret = true;
			} else if(url.contains("nikepremiumplus://historyback")) {
				SubActivity.this.finish();
				ret = true;
			} else if(url.contains("nikepremiumplus://messageon")) {
				isPush = true;
				pushSetting(isPush);
				ret = true;
			} else if(url.contains("nikepremiumplus://messageoff")) {
				isPush = false;
				pushSetting(isPush);
				ret = true;
			} else {

				// The check is started without setting ret, so the URL still goes through the
				// checks below.
				if(url.contains("nikepremiumplus://checkGPSState")) {
					checkGPSState();
				}

				if( url.startsWith("tel:") ) {
					Intent intent = new Intent(Intent.ACTION_DIAL,  Uri.parse(url)); 
					startActivity(intent);
					ret = true;
				} else {
					// An intent: URL that cannot be parsed is handed back to the WebView; one that
					// no installed activity resolves sends the user to a store search for its
					// package when it names one.
					if( url.startsWith("intent://") || url.startsWith("intent:") ) {

						Intent intent = null;

						try { 
							intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME); 
							Logger.d("NKPLUS","intent getScheme : " + intent.getScheme());
							Logger.d("NKPLUS","intent getDataString : " + intent.getDataString());
						} catch (URISyntaxException e) { 
							Logger.e("NKPLUS", "URISyntaxException" + e.getMessage());
						}
						if (intent == null) {
							return false;
						}

						// When no activity resolves and the intent names no package, control falls
						// through to the generic launch below.
						if (getPackageManager().resolveActivity(intent, 0) == null) {
							String packageName = intent.getPackage(); 

							if (packageName != null) { 
								Uri uri = Uri.parse("market://search?q=pname:" + packageName); 
								intent = new Intent(Intent.ACTION_VIEW, uri); 
								startActivity(intent); 
								Logger.d("NKPLUS","packageName : " + packageName);
								return true; 
							} 
						}


						// Adding BROWSABLE and clearing the component leaves only activities that
						// accept browser links; if startActivityIfNeeded returns false, the URL
						// goes on to the checks below.
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						try { 
							if ( startActivityIfNeeded(intent, -1) ) {
								return true; 
							}
						} catch(ActivityNotFoundException e) {
							Logger.e("NKPLUS", "ActivityNotFoundException" + e.getMessage());
							return false;
						}
					}

					// Store links, APK downloads and payment, card and antivirus app schemes open
					// in whichever app handles them; a failed launch is ignored and ret stays
					// false, so the WebView tries the URL itself.
					if (
							url.contains("http://market.android.com")
							|| url.contains("play.google.com")
							|| url.contains("vguard://")
							|| url.contains("smshinhanansimclick://")
							|| url.contains("smhyundaiansimclick://")
							|| url.contains("smshinhancardusim://")
							|| url.contains("shinhan-sr-ansimclick://")
							|| url.contains("market://")
							|| url.contains("tstore://")
							|| url.contains("ansimclickscard://")
							|| url.contains("v3mobile://")
							|| url.contains("ahnlabv3mobile:")
							|| url.contains("droidxantivirus:")
							|| url.contains("droidxantivirusweb://")
							|| url.contains("antivirusweb://")
							|| url.contains("hanaansim://")
							|| url.contains("lottesmartpay://") // 롯데 앱카드 추가
							|| url.endsWith(".apk")
							|| url.contains("ansimclick://") //농협 앱카드
							|| url.contains("ansimclickscard://") //농협 앱카드
							|| url.contains("mpocket.online.ansimclick://") // 농협 간편결제
							|| url.contains("hdcardappcardansimclick://") // 현대
							|| url.contains("tswansimclick://")  //hana sk card
							|| url.contains("http://m.ahnlab.com/kr/site/download")
							|| url.contains("visasktsecurity://")
							|| url.contains("ilkansimmobilevaccine://")
							|| url.contains("vguardstart://")
							) {

						Intent intent;
						// Reset here so that only a successful launch below marks the URL as
						// handled.
						ret = false;
						try {
							Context context = view.getContext();
							Uri uri = Uri.parse(url);
							intent = new Intent(Intent.ACTION_VIEW, uri);
							context.startActivity(intent);
							ret = true;

						} catch(Exception e) { 
						}
					} else {
						// A failed launch opens a fixed store page instead, and this branch does
						// not return, so the card checks below still run.
						if(url.contains("ispmobile://")) //isp인 경우
						{
							Logger.i("ispmobile", "url : " + url);
							try {
								Context context = view.getContext();
								Uri uri = Uri.parse(url);
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								context.startActivity(intent);
								return true;
							} catch (Exception e) {
								// Runs when the app for this scheme cannot be opened.
								Context context = view.getContext();
								Uri uri = Uri.parse("market://details?id=kvp.jjy.MispAndroid320");
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								context.startActivity(intent);
							}
						}

						if(url.contains("kb-acp://")) //KB개인인증서 인 경우
						{
							// The URL goes to the app when its package is installed, otherwise to
							// its store page; both paths count as handled.
							if(isAppInstalled(SubActivity.this, "com.kbcard.cxh.appcard"))
							{
								Context context = view.getContext();
								Uri uri = Uri.parse(url);
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								context.startActivity(intent);
								ret = true;
							}
							else //앱이 설치가되있지 않는 경우
							{
								//마켓으로 이동
								Context context = view.getContext();
								Uri uri = Uri.parse("market://details?id=com.kbcard.cxh.appcard");
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								context.startActivity(intent);

								ret = true;
							}
						}
						else if (checkSchemaPackage(url, "nonghyupcardansimclick", "com.nonghyupcard") ) {
							// Each checkSchemaPackage call launches only on a scheme match, so at
							// most one of these branches opens anything.
							ret = true;

						} else if(checkSchemaPackage(url, "nhappcardansimclick", "nh.smart.mobilecard")) {
							ret = true;
						} else if(checkSchemaPackage(url, "nhallonepayansimclick", "nh.smart.nhallonepay")) {
							ret = true;

						} else if(checkSchemaPackage(url, "hhcs", "com.hanaskcard.rocomo.potal")) {
							ret = true;
						} else  {
							// This host under that scheme opens the app's store page when no check
							// above matched it.
							if(url.startsWith("hhcs://cardpotal.hanaskcard.com")) {
								Uri uri = Uri.parse("market://details?id=com.hanaskcard.rocomo.potal");
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								view.getContext().startActivity(intent);
							}
							// Unmatched custom-scheme URLs are swallowed so the WebView never
							// tries to load them; anything else loads normally.
							ret = url.startsWith("nikepremiumplus://");
						}
					}
				}
			}
			return ret;
		}

		@Override
		public void onLoadResource (WebView view, String url) {
			super.onLoadResource(view, url);  
		}

		@Override
		public void doUpdateVisitedHistory (WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);

			Logger.v("doUpdate", ""+url);
		}

		/**
		 * Restores the bottom bar to its resting position after a failed load.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { 
			super.onReceivedError(view, errorCode, description, failingUrl);
			Logger.v("onReceivedError", "failingUrl"+description); 
			
			setBottomBarPos(0);
		}

		/**
		 * Hides the progress bar, handles the message list page, refreshes the forward button and
		 * resets the bottom bar.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {  
			super.onPageFinished(view, url);
			// Writes the cookies from this load to storage.
			CookieSyncManager.getInstance().sync();
			
			Logger.d("NKPLUS","OnPageFinished Sub <<<<<<<<<<<< "+url);

			progressBar.setVisibility(View.GONE);

			// A pending refresh reloads the page once and clears the flag, so the reload's own
			// finish takes the other path and sends the stored push flag to the page with
			// pushSend.
			if(url.contains(Constant.messageUrl)) {
				isLastUrlMessageList = true;
				Logger.d("NKPLUS","needRefresh : " + String.valueOf(needRefresh));
				// needRefresh is set only by back steps, so arriving on the message list by a
				// normal link never triggers the reload.
				if (needRefresh) {
					needRefresh = false;
					webView.loadUrl(url);
				}
				else{
					String msgFlag = MainApplication.prefs.getString("msgFlag", "");
					Logger.d("NKPLUS" , "pushSend : " + msgFlag);
					webView.loadUrl("javascript: pushSend('" + msgFlag + "');");
				}

			}

			if(url.contains(Constant.logoutUrl)) {
			}

			// The forward button is usable only while there is forward history.
			forward_btn.setEnabled(webView.canGoForward());
			
			setBottomBarPos(0);
		}

		/**
		 * Shows the progress bar at the start of each load; onPageFinished hides it again.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) { 
			super.onPageStarted(view, url, favicon);
			CookieSyncManager.getInstance().sync();
			
			progressBar.setVisibility(View.VISIBLE);
		}

		/**
		 * Defers to the default handling, which cancels the authentication request.
		 */
		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}
	}
}
