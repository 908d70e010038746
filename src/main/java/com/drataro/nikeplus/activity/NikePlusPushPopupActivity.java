/*
 * Shows a pushed message as a full-screen dimmed popup that can appear over the lock screen: a web
 * or image panel for message types "H" and "L", and a title-and-text panel for any other type.
 * onCreate builds a padded backdrop with a centered container, and setPushPopup, called from
 * onCreate and again from onNewIntent, reads the intent extras into pushMsg and replaces the
 * container's child. A background thread counts mShowingTime down in one-second steps and finishes
 * the activity once it drops below zero; touches on the web view reset it to the full time. Taps
 * that open the message can record its id in the read list, broadcast the current intent's extras
 * to a configurable action and cancel the status-bar notification.
 */
package com.drataro.nikeplus.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.drataro.nikeplus.R;
import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.bean.PushMsg;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.Prefs;
import com.drataro.sdk.push.PMSWebViewBridge;
import com.drataro.sdk.push.mqtt.MQTTService;
import com.drataro.sdk.view.BitmapLruCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * 얼럿커스텀팝업을 띄우는 액티비티.
 * </pre>
 */
public class NikePlusPushPopupActivity extends Activity implements IPMSConsts {

    private static final String TAG = "[" + NikePlusPushPopupActivity.class.getSimpleName() + "]";
    /**
     * Countdown length in milliseconds. The thread runs its loop for the values 25000 down to 0,
     * which is 26 passes of one second, before finishing.
     */
    private static final int DEFAULT_SHOWING_TIME = 25 * 1000;
    /**
     * Written by the UI thread (reset on new message or touch, set to -1 in onDestroy) and read
     * and decremented by the timer thread, hence volatile.
     */
    private volatile int mShowingTime;
    private WebView mWv;
    private ImageView mImg;
    private PushMsg pushMsg;
    /**
     * Touch-down position kept from ACTION_DOWN until ACTION_UP so the image listener can tell a
     * tap from a drag.
     */
    private float touchX, touchY;
    private LayoutInflater inflater;
    /**
     * mLayBack is the full-screen translucent backdrop; mLayOuter is the centered container whose
     * only child is swapped for each message.
     */
    private FrameLayout mLayOuter, mLayBack;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // requestWindowFeature must run before setContentView, so the window is set up before any
        // layout is attached.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//타이틀 바 감추기
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);//잠금 화면 위에 표시

        inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        mLayBack = new FrameLayout(this);
        mLayOuter = new FrameLayout(this);

        mLayBack.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Padding in pixels (left 50, top 100, right 50, bottom 50) keeps the popup clear of the
        // screen edges.
        mLayBack.setPadding(50, 100, 50, 50);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        mLayOuter.setLayoutParams(lp);
        // Alpha 200 of 255 black dims whatever is behind the popup without hiding it.
        mLayBack.setBackgroundColor(Color.argb(200, 0, 0, 0));

        mLayBack.addView(mLayOuter);
        setContentView(mLayBack);

        // The popup content is built only after the container is attached, because setPushPopup
        // fills mLayOuter.
        setPushPopup(getIntent());
    }
    
    @Override
    protected void onResume() {
        // Runs the WebView resume by reflection. For a text popup mWv is never assigned, so invoke
        // throws, the exception is swallowed and resumeTimers is skipped.
        try { 
            //웹뷰 재개
            WebView.class.getMethod("onResume").invoke(mWv); 
            mWv.resumeTimers();
        } catch (Exception e) {} 
        super.onResume();
        
        // Zero animation ids make the popup appear with no transition.
        overridePendingTransition(0, 0);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent matters because startNotiReceiver reads getIntent(); without it a second
        // message would broadcast the first message's extras.
        setIntent(intent);
        setPushPopup(intent);
    }

    /** 메시지 타입에 따른 팝업 표시 */
    private void setPushPopup(Intent intent) {
        pushMsg = new PushMsg(intent.getExtras());
        CLog.i(TAG + pushMsg);

        // Clearing first keeps exactly one popup in the container when a new message arrives while
        // one is showing.
        mLayOuter.removeAllViews();
        if ("H".equals(pushMsg.msgType) || "L".equals(pushMsg.msgType)) {
            mLayOuter.addView(getRichPopup(mContext, pushMsg.message));
        } else {
            mLayOuter.addView(getTextPopup(mContext, pushMsg.notiMsg, pushMsg.notiTitle));
        }

        // Every new message restarts the countdown at the full 25 seconds.
        mShowingTime = DEFAULT_SHOWING_TIME;
        // The thread is started only once; later messages just reset the shared counter it reads.
        if (!mThread.isAlive()) {
            mThread.start();
        }
    }

    /** 일반 신규팝업 (H, L 메시지타입) */
    private View getRichPopup(Context context, String message) {
        CLog.i(TAG + "getRichPopup");

        View view = inflater.inflate(R.layout.pms_rich_popup, null);
        LinearLayout mTxtClose = (LinearLayout)view.findViewById(R.id.pms_btn_close);
        mTxtClose.setOnClickListener(onClickListener);

        ProgressBar mPrg = (ProgressBar)view.findViewById(R.id.pms_prg);
        mWv = (WebView)view.findViewById(R.id.pms_wv);

        mImg = (ImageView)view.findViewById(R.id.pms_img);

        // Image mode needs type "L" and a message that starts with "http" and ends in .png, .jpg
        // or .gif. An "L" message starting with "http" but ending otherwise goes to the web view
        // as a remote page, and "H" is always loaded as HTML.
        if ("L".equals(pushMsg.msgType) && message.startsWith("http") && (message.endsWith(".png") || message.endsWith(".jpg") || message.endsWith(".gif"))) {

            mPrg.setVisibility(View.GONE);
            mWv.setVisibility(View.GONE);
            mImg.setVisibility(View.VISIBLE);

            // A new request queue is built per popup. The bitmap is set when the response arrives;
            // a failure is only logged, leaving the image view empty.
            RequestQueue queue = Volley.newRequestQueue(context);
            ImageLoader imageLoader = new ImageLoader(queue, new BitmapLruCache());

            imageLoader.get(message, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response != null && response.getBitmap() != null) {
                        mImg.setImageBitmap(response.getBitmap());
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    CLog.e(TAG + "onErrorResponse:" + error.getMessage());
                }
            });

            // Tapping the image broadcasts and closes, but unlike the detail button it does not
            // add the id to "read_list".
            mImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startNotiReceiver();
                    finish();
                }
            });
            mWv.setOnTouchListener(onTouchImageListener);


        } else {
            mPrg.setVisibility(View.VISIBLE);
            mWv.setVisibility(View.VISIBLE);
            mImg.setVisibility(View.GONE);

            //캐쉬 삭제, 페이지 이동 기록 삭제
            mWv.clearCache(true);
            mWv.clearHistory();
            mWv.clearFormData();
            mWv.clearView();
            //초기 배율 설정
            mWv.setInitialScale(1);
            mWv.setBackgroundColor(0x00000000);
            mWv.setHorizontalScrollBarEnabled(false);
            mWv.setVerticalScrollBarEnabled(false);

            WebSettings mWs = mWv.getSettings();
            mWs.setJavaScriptEnabled(true);
            mWs.setJavaScriptCanOpenWindowsAutomatically(true);
            mWs.setSupportMultipleWindows(true);
            mWs.setUseWideViewPort(true);
            mWs.setLoadWithOverviewMode(true);
            mWs.setPluginState(PluginState.OFF);
            mWs.setRenderPriority(RenderPriority.HIGH);
            // LOAD_NO_CACHE makes each popup fetch its content afresh rather than from a stored
            // copy.
            mWs.setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWs.setGeolocationEnabled(false);
            mWs.setDomStorageEnabled(true);
            mWs.setUseWideViewPort(true);

            mWv.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    mPrg.setProgress(newProgress);

                    // The progress bar stays visible until loading reports 100.
                    if (newProgress >= 100) {
                        mPrg.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                    super.onConsoleMessage(message, lineNumber, sourceID);
                    CLog.d(TAG + "onConsoleMessage(1):" + sourceID + ":" + lineNumber + " - " + message);
                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage cm) {
                    CLog.d(TAG + "onConsoleMessage(2):" + cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
                    return true;
                }
            });

            // remotePage is true only for an "L" message starting with "http" that was not routed
            // to image mode; such a message is a URL to load, while any other message is itself
            // the HTML.
            boolean remotePage = "L".equals(pushMsg.msgType) && message.startsWith("http");
            PMSWebViewBridge mBridge = new PMSWebViewBridge(mContext);
            if (!remotePage) {
                // only the message's own HTML gets the bridge, never a remote page
                mWv.addJavascriptInterface(mBridge, "pms");
            }

            //웹 메시지
            if (remotePage) {
                mWv.loadUrl(message);
            } else {
                mWv.loadData(message, "text/html; charset=utf-8", null);
            }

            // This touch listener later replaces the WebViewClient set just below, so link taps
            // are intercepted only after the user has touched the page.
            mWv.setOnTouchListener(onTouchLinkListener);
        }

        // This client only logs and keeps the default handling, so navigation that happens before
        // any touch loads inside the popup.
        mWv.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                CLog.i(TAG +  "webViewClient:url=" + url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        return view;
    }

    /** 문자 안내팝업 (H, L 이외 메시지타입) */
    private View getTextPopup(Context context, String notiMsg, String title) {
        CLog.i(TAG + "getTextPopup");
        
        View view = inflater.inflate(R.layout.pms_text_popup, null);
        ((TextView)view.findViewById(R.id.pms_title_msg)).setText(title);
        ((TextView)view.findViewById(R.id.pms_txt_msg)).setText(notiMsg);
        LinearLayout mTxtDetail = (LinearLayout)view.findViewById(R.id.pms_btn_detail);
        LinearLayout mTxtClose = (LinearLayout)view.findViewById(R.id.pms_btn_close);

        // The detail link comes from key "l" of the JSON in pushMsg.data. If parsing fails or the
        // key is missing, url stays "" and the stack trace is printed.
        String url = "";
        try {
            JSONObject jobj = new JSONObject(pushMsg.data);
            url = jobj.getString("l");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /**
         * 확인
         */
        mTxtDetail.setOnClickListener(onClickListener);
        /**
         * 닫기
         */
        mTxtClose.setOnClickListener(onClickListener);

        // The detail button is shown only for a link of at least 5 characters; a 4-character value
        // such as "abcd" hides it.
        if (url.equals("") || url.length() < 5) {
            mTxtDetail.setVisibility(View.GONE);
        } else {
            mTxtDetail.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /** 지정 뷰 클릭 */
    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            final int id = v.getId();
            // Only the detail button records the message id in "read_list" and broadcasts; the
            // close button just finishes.
            if (id == R.id.pms_btn_detail) {
                PMSUtil.arrayToPrefs(mContext, "read_list", pushMsg.msgId);
                startNotiReceiver();
            }
            finish();
        }
    };

    /** 이미지뷰 클릭 */
    private OnTouchListener onTouchImageListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Any touch extends the countdown back to the full time so the popup stays while the
            // user is interacting.
            if (mShowingTime < DEFAULT_SHOWING_TIME) {
                mShowingTime = DEFAULT_SHOWING_TIME;
            }

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchX = event.getX();
                touchY = event.getY();

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                //클릭
                if (Math.abs(touchX - event.getX()) < 10 && Math.abs(touchY - event.getY()) < 10) {
                    PMSUtil.arrayToPrefs(mContext, "read_list", pushMsg.msgId);
                    startNotiReceiver();
                    finish();
                }
            }
            // Returning false leaves the event for the view's own handling.
            return false;
        }
    };

    /** 웹뷰 클릭 */
    private OnTouchListener onTouchLinkListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mShowingTime < DEFAULT_SHOWING_TIME) {
                mShowingTime = DEFAULT_SHOWING_TIME;
            }

            // Move events are ignored; any other touch installs a client that takes over the next
            // navigation the page starts.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {

            } else {
                ((WebView)v).setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        CLog.i(TAG +  "webViewClient:url=" + url);

                        // A followed link marks the message read, opens the given main activity
                        // with type "T" and the URL under "l", then closes the popup.
                        PMSUtil.arrayToPrefs(mContext, "read_list", pushMsg.msgId);

                        Intent i = new Intent();
                        i.setComponent(new ComponentName("com.ralretec.nikeplus", "com.ralretec.nikeplus.MainActivity"));
                        // CLEAR_TOP with SINGLE_TOP brings an existing instance of the target
                        // forward instead of stacking a new one.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        i.putExtra("msgType", "T");
                        i.putExtra("l",  url);
                        startActivity(i);

                        finish();

                        // Returning true stops the web view from loading the URL itself.
                        return true;
                    }
                });
            }
            return false;
        }
    };

    /**
     * push notification receiver 호출
     */
    private void startNotiReceiver() {
        // The broadcast action comes from the "noti_receiver" preference, falling back to a fixed
        // action when it is absent.
        String notiReceiver = new Prefs(mContext).getString("noti_receiver");
        if (notiReceiver == null) {
            notiReceiver = "com.drataro.sdk.notification";
        }
        Intent broadcast = new Intent(notiReceiver);
        // The current intent's extras are forwarded unchanged, so the receiver gets the same
        // fields that built pushMsg.
        broadcast.putExtras(getIntent().getExtras());
        mContext.sendBroadcast(broadcast);

        hideNotification();
    }

    /** 남아있는 알림 제거 */
    private void hideNotification() {
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the notification with MQTTService.NOTIFICATION_ID is cancelled.
        notificationManager.cancel(MQTTService.NOTIFICATION_ID);
    }

    /** 팝업창 노출 시간 스레드 */
    private Thread mThread = new Thread(new Runnable() {

        @Override
        public void run() {
            // Each pass subtracts 1000 ms and sleeps one second; a reset from the UI thread pushes
            // the end further out.
            while (mShowingTime > -1) {
                System.out.println("while:" + mShowingTime);
                mShowingTime -= 1000;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt ends the current sleep early; the loop then checks the counter
                    // again.
                    e.printStackTrace();
                }
            }
            finish();
        }
    });

    /** 팝업이 사라지면 노출 시간 스레드도 끝낸다 */
    @Override
    protected void onDestroy() {
        // Setting -1 makes the loop condition false, and the interrupt cuts short the current
        // sleep so the thread ends promptly.
        mShowingTime = -1;
        mThread.interrupt();
        super.onDestroy();
    }

    /** 창 닫음 */
    @Override
    public void finish() {
        super.finish();
        // Every close path goes through this override, so the popup always disappears without an
        // exit animation.
        overridePendingTransition(0, 0);
    }
}
