/*
 * Process-wide application object that loads device, version and stored login values at startup
 * and exposes them through a static singleton. onCreate sets up crash reporting, analytics and
 * cookie sync. When the call-phone permission is not granted, it also records the push flag as off
 * and reports that to PushOnOffService. The push-consent popup is offered at most once, guarded by
 * the isPmsAsk2 preference. The user's choice then goes through setPmsConfig to a SetConfig
 * request, whose callback saves msgFlag and shows a toast or error dialog on the activity context
 * last handed in.
 */
package com.ralretec.nikeplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.api.request.SetConfig;
import com.ralretec.nikeplus.manager.NPPermissionManager;
import com.ralretec.nikeplus.manager.NPPreferenceManager;
import com.ralretec.nikeplus.service.PushOnOffService;
import com.ralretec.nikeplus.utils.Logger;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class MainApplication extends Application {

    /**
     * Set in onCreate, so sharedManager returns null before then. It is volatile so other threads
     * see the assigned reference.
     */
    private static volatile MainApplication instance = null;
    /**
     * Activity that the consent callback shows its toast or dialog on. It is set by pmsAsk or
     * setActivityContext, and it must be an Activity for the cast in the error branch.
     */
    private Context activityContext;

    public static MainApplication sharedManager() {
        return instance;
    }
    public enum STATUS {
        LOADING, MAIN
    }

    /**
     * Starts as LOADING in onCreate and changes only through setStatus.
     */
    private STATUS status;
    private String home_url = "";
    private String UDID = "";
    private String version;
    private String device_name = "";
    private String os_version = "";
    private String login_object = "";
    private String username = "";
    private String barcode = "";
    private String guideState = "";
    public boolean isPushClickAble = true;

    private Tracker mTracker;

    /**
     * Static so MenuListAdapter and PushAskPopupActivity can read it without a context. It stays
     * null until getSharedPreferencesInstance runs from onCreate.
     */
    public static SharedPreferences prefs;

    /**
     * Last push choice. It is false when the call-phone permission is missing, otherwise whatever
     * setPmsConfig received. The consent callback reads it to pick the toast wording and the
     * stored msgFlag.
     */
    private boolean isPush = false;

    @Override
    public void onCreate() { //변수 등의 초기화 작업 수행
        Logger.d("KOH", "Application create");
        super.onCreate();

        instance = this;

        // Timestamp taken first so that appOpenTime2, at the end of onCreate, measures the whole
        // startup in milliseconds.
        NPPreferenceManager.sharedManager(this).appOpenTime = System.currentTimeMillis();

        // Crash reporting is built with its core explicitly enabled and registered before the rest
        // of startup, so failures in the steps below are reported.
        final Crashlytics crashlyticsKit = new Crashlytics.Builder()
            .core(new CrashlyticsCore.Builder().disabled(false).build())
            .build();
        Fabric.with(this, crashlyticsKit);

        status = STATUS.LOADING;

        String version_temp = null;
        try
        {
            version_temp = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + "";
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        // Formats the version code as major.minor: 105 becomes "1" + "." + "05" = "1.05". It needs
        // at least three digits, and digits past the third are dropped, so 1052 also gives "1.05".
        version = version_temp.substring(0, 1) + "." + version_temp.substring(1, 3);
        home_url = Constant.getlotte_webName();
        device_name = getDeviceInfo();
        os_version = android.os.Build.VERSION.RELEASE;
        // Preferences must be loaded before the reads below and before the permission check that
        // writes msgFlag.
        prefs = getSharedPreferencesInstance();
        login_object = prefs.getString("is_login", "");
        username = prefs.getString("username", "");
        barcode = prefs.getString("barcode", "");
        guideState = prefs.getString("guideState", "");
        // commit writes synchronously, so the value is stored before startup continues.
        prefs.edit().putString("latestAppVersion", version).commit();

        // Failures in analytics or cookie setup are logged and swallowed so startup still
        // completes.
        try {
            // Google Analytics
            this.getDefaultTracker();
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        try {
            // for cookie sharing
            CookieSyncManager.createInstance(this);
            CookieSyncManager.getInstance().startSync();
            CookieSyncManager.getInstance().sync();
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        //iPush compare
        Logger.d("KOH", "android.Manifest.permission.CALL_PHONE check");
        // Without the call-phone permission, push is forced off: msgFlag becomes "N" and the
        // server is told. The request is flagged as logged in only when a non-empty loginid is
        // stored.
        if(!NPPermissionManager.sharedManager().getPermissionStatus(MainApplication.this, android.Manifest.permission.CALL_PHONE)) {
            Logger.d("KOH", "android.Manifest.permission.CALL_PHONE OFF");
            isPush = false;
            prefs.edit().putString("msgFlag", isPush ? "Y" : "N").commit();
            Logger.d("KOH", "Application msgFlag " + prefs.getString("msgFlag", ""));
            String login_id = prefs.getString("loginid", "");
            PushOnOffService.sharedManager().sendPushOnOffSave(MainApplication.this, isPush, login_id.equals("") ? false : true, null, null);
        }

        // Elapsed startup time in milliseconds; an open time of 1000 and a current time of 1250
        // give 250.
        NPPreferenceManager.sharedManager(this).appOpenTime2 = System.currentTimeMillis()-NPPreferenceManager.sharedManager(this).appOpenTime;
    }


    /**
     * Fills UDID in one of three ways. A telephony device id that passes isValidUDID is kept as
     * is, and one that fails is replaced by alterUDIDGenerate. A null id, or a SecurityException
     * from missing permission, falls back to the ANDROID_ID setting. onCreate does not call this,
     * so UDID stays empty until a caller does.
     */
    public void initUDID(Context context) {
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            UDID = mTelephonyMgr.getDeviceId();
            Log.d("UDID", "UDID : " + UDID);

            if (UDID != null && !isValidUDID(UDID)) {
                UDID = alterUDIDGenerate();
                Log.d("UDID", "alterUDIDGenerate UDID : " + UDID);
            } else if (UDID == null) {
                // 단말기 ID를 얻지 못한 경우 ANDROID_ID 사용
                UDID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                Log.d("UDID", "ANDROID_ID UDID : " + UDID);
            }
        } catch (SecurityException e) {
            // TELEPHONY_SERVICE permission 없을 경우 ANDROID_ID 사용
            UDID = Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            Log.d("UDID", "ANDROID_ID UDID : " + UDID);
        }
    }

    public String getOs_version() {
        return os_version;
    }

    public String getDevice_name() {
        return device_name;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public String getVersion() {
        return version;
    }

    public String getHomeURL() {
        return home_url;
    }

    public String getUDID() {
        return UDID;
    }

    /**
     * Lazily opens the private "PrefName" file once and caches it in the static field, so every
     * later call returns the same object.
     */
    public SharedPreferences getSharedPreferencesInstance() {
        if(prefs == null) {
            prefs = getSharedPreferences("PrefName", MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * Deletes files under dir depth-first, recursing into subdirectories; a null dir means the app
     * cache directory. Directories themselves are left in place. Any exception, including one from
     * a null listing, ends the loop silently.
     */
    private void clearApplicationCache(File dir){
        if (dir == null)
            dir = getCacheDir();
        if (dir != null) {
            File[] children = dir.listFiles();
            try {
                for (int i = 0; i < children.length; i++)
                    if (children[i].isDirectory())
                        clearApplicationCache(children[i]);
                    else
                        children[i].delete();
            } catch (Exception e) {}
        }
    }


    // 단말 UDID 검증 로직, 유효하면 true
    private boolean isValidUDID(String UDID) {
        // Valid only if the whole id parses as a long, is not zero (value + 1 differs from 1) and
        // is longer than 8 characters. For example, "123456789" passes, "12345678" fails on
        // length, and any id containing letters fails in parsing.
        boolean validation = false;
        try {
            long isNaN = Long.parseLong(UDID);
            isNaN += 1;
            if (isNaN != 1L && UDID.length() > 8) {
                validation = true;
            }
        } catch (Exception e) {
        }
        return validation;
    }

    // 대체 UDID 생성 로직
    private String alterUDIDGenerate() {
        // Builds "alterudid" followed by 13 digits, each being the length of one Build field
        // modulo 10; a MODEL of 12 characters adds the digit 2. The result depends only on build
        // strings, so devices with identical build values give the same id.
        String alterUDID = "";
        alterUDID = "alterudid"
                + android.os.Build.BOARD.length() % 10
                + android.os.Build.BRAND.length() % 10
                + android.os.Build.CPU_ABI.length() % 10
                + android.os.Build.DEVICE.length() % 10
                + android.os.Build.DISPLAY.length() % 10
                + android.os.Build.HOST.length() % 10
                + android.os.Build.ID.length() % 10
                + android.os.Build.MANUFACTURER.length() % 10
                + android.os.Build.MODEL.length() % 10
                + android.os.Build.PRODUCT.length() % 10
                + android.os.Build.TAGS.length() % 10
                + android.os.Build.TYPE.length() % 10
                + android.os.Build.USER.length() % 10;
        return alterUDID;
    }

    public String getLoginObject() {
        // Re-reads "is_login" from prefs on every call, so a value passed to setLoginObject is
        // replaced on the next get.
        login_object = prefs.getString("is_login", "");
        Logger.v("KOH", "login_object = " + login_object);
        return login_object;
    }

    public void setLoginObject(String loginObject) {
        this.login_object = loginObject;
    }

    public String getUsername() {
        return username;
    }

    public String getBarcode() {
        return barcode;
    }

    public STATUS getStatus() {
        return status;
    }

    public void setStatus(STATUS status) {
        this.status = status;
    }

    /**
     * Returns only the Build model string.
     */
    private String getDeviceInfo() {
        String info = "";
        String MODEL = android.os.Build.MODEL;
        info = MODEL;
        return info;
    }

    /**
     * Shows the consent popup once per install: if isPmsAsk2 is already true it returns, otherwise
     * it sets the flag before starting PushAskPopupActivity, so a second call does nothing. It
     * records context for the consent callback even when it returns early.
     */
    public void pmsAsk(final Context context, final int activityNumber) {
        activityContext = context;
        // 푸시 알림 수신동의 팝업
        boolean isPmsAsk2 = prefs.getBoolean("isPmsAsk2", false);
        if (isPmsAsk2) return;
        prefs.edit().putBoolean("isPmsAsk2", true).commit();
        {
            Intent pushAskIntent = new Intent(context, PushAskPopupActivity.class);
            pushAskIntent.putExtra(PushAskPopupActivity.ACTIVITY_NUMBER, activityNumber);
            context.startActivity(pushAskIntent);
        }
    }

    /**
     * Stores the choice in isPush before the asynchronous request so the callback can report it.
     * Agreeing sends Y for all four values; refusing sends N for the first three and Y for the
     * fourth.
     */
    public void setPmsConfig(boolean isMktYn) {
        isPush = isMktYn;
        if (isMktYn) {
            SetConfig setConfig = new SetConfig(getApplicationContext());
            setConfig.request("Y", "Y", "Y", "Y", apiCallbackAsk);
        }
        else {
            SetConfig setConfig = new SetConfig(getApplicationContext());
            setConfig.request("N", "N", "N", "Y", apiCallbackAsk);
        }
    }

    /**
     * Handles the SetConfig reply. Code "000" shows a toast with today's date and agree or refuse
     * wording chosen by isPush, saves msgFlag, and forwards the choice to PushOnOffService. Any
     * other code shows an error dialog, but only if activityContext is set and not finishing.
     * isPmsAsk2 is set true in both cases.
     */
    private APIManager.APICallback apiCallbackAsk = new APIManager.APICallback() {

        @Override
        public void response(String code, JSONObject json) {
            Logger.d("KOH", "apiCallbackAsk Response : " + String.format("code:%s\n\n%s", code, json.toString()));

            if (code.equals("000")) {
                // Year, month and day pattern formatted with the device's default locale and time
                // zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy년 MM월 dd일");
                String today = sdf.format(Calendar.getInstance().getTime());
                Toast.makeText(activityContext, today +" 요청하신 마케팅(광고성) 앱 알림 수신"+ (isPush ? "동의" : "거부") +"가 정상적으로 처리되었습니다.", Toast.LENGTH_SHORT).show();
                prefs.edit().putString("msgFlag", isPush ? "Y" : "N").commit();
                String login_id = prefs.getString("loginid", "");

                PushOnOffService.sharedManager().sendPushOnOffSave(activityContext, isPush, login_id.equals("") ? false : true, null, null);
            }
            else {
                if (activityContext != null) {
                    // 오류
                    if (!((Activity)activityContext).isFinishing()) {
                        AlertDialog.Builder aDialog = new AlertDialog.Builder(activityContext);
                        aDialog.setTitle(getString(R.string.dialog_alert));
                        aDialog.setMessage(getString(R.string.dialog_pms_err));
                        aDialog.setNegativeButton(getString(R.string.dialog_ok), null);
                        AlertDialog alertDialog = aDialog.create();
                        alertDialog.show();
                    }
                }
            }

            // Set regardless of the result, so the popup is not offered again.
            prefs.edit().putBoolean("isPmsAsk2", true).commit();
        }
    };

    /**
     * Same once-only gate as pmsAsk, but it leaves activityContext unchanged.
     */
    public void startPmsAskActivity (Context context, int activityNumber) {
        boolean isPmsAsk2 = prefs.getBoolean("isPmsAsk2", false);
        if (isPmsAsk2) return;

        prefs.edit().putBoolean("isPmsAsk2", true).commit();

        Intent pushAskIntent = new Intent(context, PushAskPopupActivity.class);
        pushAskIntent.putExtra(PushAskPopupActivity.ACTIVITY_NUMBER, activityNumber);
        context.startActivity(pushAskIntent);

    }

    public void setActivityContext(Context context) {
        activityContext = context;
    }

    /**
     * Synchronized so that concurrent first calls create only one tracker from the global_tracker
     * configuration.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }
}
