package com.ralretec.nikeplus;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.BrandWebServer;
import standin.StandIns;

/**
 * The host's part that a device plays for the app: permissions, the login page's session cookie,
 * the main looper, building the activities that the app starts, and the web pages' callbacks.
 */
public final class AppHost {
    private AppHost() {
    }

    /** Gives the device its id, and puts the stand-in servers (AppTestRunner starts them) in their shipped state. */
    public static void startServers() throws Exception {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        StandIns.brand().reset();
        StandIns.push().reset();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    public static void grantAll() {
        grant(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** What the login page does for a member of the stand-in's data: it sets the session cookie. */
    public static void loginPageSetsSession(String session) {
        CookieManager.getInstance().setCookie(Constant.getlotte_webName(), BrandWebServer.SESSION_COOKIE + "=" + session);
    }

    /** What the app does once the phone permission is granted: the push SDK set up with the device id. */
    public static String pushSetUp() {
        grantAll();
        com.ralretec.nikeplus.manager.NPPermissionManager.sharedManager().initUdidWithPMS(app());
        return MainApplication.sharedManager().getUDID();
    }

    /**
     * The app as the launch leaves it for a member: logged in (nike01), the push SDK set up with
     * the device id and its push login sent, the guide seen; then the pager opened with the given
     * intent's extras.
     */
    public static org.robolectric.android.controller.ActivityController<PagerActivity> loggedInPager(Intent intent) {
        pushSetUp();
        loginPageSetsSession("sess-nike01");
        MainApplication.prefs.edit().putString("is_login", "1").putString("loginid", "nike01").putString("barcode", "1234567")
                .putString("username", "김나이키").putString("memberNo", "100001").putString("guideState", "1")
                .putBoolean("isPmsAsk2", true).commit();
        com.ralretec.nikeplus.manager.NPPreferenceManager.sharedManager(app()).setPushAble(true);
        new com.drataro.sdk.api.request.LoginPms(app()).request("nike01", new org.json.JSONObject(), null);
        return Robolectric.buildActivity(PagerActivity.class, intent.setClass(app(), PagerActivity.class)).setup();
    }

    /** Runs the main looper until the condition holds (posted work, server replies), or fails. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        // the wall clock: Robolectric's System.currentTimeMillis is the looper's clock
        long end = java.time.Instant.now().toEpochMilli() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (java.time.Instant.now().toEpochMilli() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main looper until the app has gone quiet: no background task running or queued and
     * nothing due on the main looper for half a second (replies to calls in flight have come in).
     */
    public static void idleUntilQuiet() {
        java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        long[] quietSince = {Long.MAX_VALUE};
        idleUntil("the app's background work", () -> {
            long now = java.time.Instant.now().toEpochMilli();
            boolean quiet = tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
            quietSince[0] = quiet ? Math.min(quietSince[0], now) : Long.MAX_VALUE;
            return quiet && now - quietSince[0] >= 500;
        });
    }

    /** Runs the main looper for a while, with its clock. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** The activity that the app started last from this one, built and resumed; null if none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) return null;
        if (!intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + type.getName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps a button of the dialog on screen. */
    public static void clickDialogButton(int which) {
        clickDialogButton((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog(), which);
    }

    public static void clickDialogButton(android.app.AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog that the activity last showed through showDialog (its managed dialogs), or null. */
    public static android.app.AlertDialog managedDialog(Activity activity) {
        Integer id = shadowOf(activity).getLastShownDialogId();
        return id == null ? null : (android.app.AlertDialog) shadowOf(activity).getDialogById(id);
    }

    public static String message(android.app.AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The page of a web view finished loading its current URL. */
    public static void pageFinished(WebView webView) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, webView.getUrl());
    }

    /**
     * The page's script calls method(args) of the object the app added to the web view as name, on
     * the web view's bridge thread as on a device; then the main looper runs what it posted.
     */
    public static void callJavascript(WebView webView, String name, String method, String... args) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface(name);
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        java.lang.reflect.Method m = bridge.getClass().getMethod(method, types);
        if (!m.isAnnotationPresent(android.webkit.JavascriptInterface.class)) {
            throw new AssertionError(method + " is not exposed to the page");
        }
        m.setAccessible(true);
        Throwable[] failure = new Throwable[1];
        Thread javaBridge = new Thread(() -> {
            try {
                m.invoke(bridge, (Object[]) args);
            } catch (java.lang.reflect.InvocationTargetException e) {
                failure[0] = e.getCause();
            } catch (Throwable t) {
                failure[0] = t;
            }
        }, "JavaBridge");
        javaBridge.start();
        javaBridge.join();
        if (failure[0] != null) throw new AssertionError("the bridge failed", failure[0]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page of a web view navigates to url, as a link or script would. */
    public static boolean navigate(WebView webView, String url) {
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }
}
