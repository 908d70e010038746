/*
 * Exercises screens reached from the pager: SubActivity's URL commands, location prompts and photo
 * result, the barcode popup, the first-run guide, push consent, logout, the image popup and the
 * debug panel. Most tests first build a logged-in pager through AppHost.loggedInPager, which sets
 * up the member data, UDID and push registration these screens read; the push-error test leaves it
 * out, so its push server call fails. Server effects are checked on StandIns' brand and push
 * servers by polling with idleUntil, and screen effects through Robolectric shadows of intents,
 * dialogs and toasts.
 */
package com.ralretec.nikeplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.ralretec.nikeplus.manager.GPLogcatActivity;
import com.ralretec.nikeplus.manager.NPPreferenceManager;
import com.ralretec.nikeplus.manager.WebViewManager;
import com.ralretec.nikeplus.view.HorizontalPager;
import com.ralretec.nikeplus.view.ImagePopup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import standin.PushServer;
import standin.StandIns;

/** Jobs 5 to 9, 21 and 22: sub page, barcode popup, guide, push consent, logout, image popup, debug tools. */
public class ScreensTest extends AppTestBase {

    /**
     * Builds SubActivity with the url extra and idles 20 ms so the work queued at creation runs
     * before the test acts.
     */
    private static SubActivity subPage(String url) {
        SubActivity sub = Robolectric.buildActivity(SubActivity.class,
                new Intent(AppHost.app(), SubActivity.class).putExtra("url", url)).setup().get();
        AppHost.idleFor(20);
        // the user touches the page, which gives it the focus (Robolectric's web view can't take it)
        shadowOf(sub).setCurrentFocus(sub.findViewById(R.id.webview));
        return sub;
    }

    @Test
    public void subPageLoadsItsUrlAndRunsThePageCommands() {
        AppHost.loggedInPager(new Intent());
        SubActivity sub = subPage("https://m.brandshop.example/app/event.lecs");
        WebView page = sub.findViewById(R.id.webview);
        assertEquals("https://m.brandshop.example/app/event.lecs", page.getUrl());

        // menuopen is taken by the app and shows the side menu inside the sub page.
        assertTrue(AppHost.navigate(page, "nikepremiumplus://menuopen"));
        assertEquals(View.VISIBLE, sub.findViewById(R.id.list_menu).getVisibility());

        String udid = MainApplication.sharedManager().getUDID();
        // messageon sets marketing consent on the push server for this UDID, shows a confirming
        // toast and saves msgFlag Y; messageoff turns both back to N.
        assertTrue(AppHost.navigate(page, "nikepremiumplus://messageon"));
        AppHost.idleUntil("marketing on", () -> "Y".equals(StandIns.push().device(udid).mktFlag));
        AppHost.idleUntil("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("동의가 정상적으로 처리되었습니다."));
        assertEquals("Y", MainApplication.prefs.getString("msgFlag", ""));
        assertTrue(AppHost.navigate(page, "nikepremiumplus://messageoff"));
        AppHost.idleUntil("marketing off", () -> "N".equals(StandIns.push().device(udid).mktFlag));
        AppHost.idleUntil("msgFlag off", () -> "N".equals(MainApplication.prefs.getString("msgFlag", "")));

        // With the GPS provider enabled, checkGPSState answers the page by loading the javascript
        // call onAppGPSState(true).
        shadowOf((LocationManager) sub.getSystemService(Activity.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppHost.navigate(page, "nikepremiumplus://checkGPSState");
        assertEquals("javascript:onAppGPSState(true);", shadowOf(page).getLastLoadedUrl());

        // the location goes to the app's own pages only
        boolean[] granted = new boolean[2];
        android.webkit.WebChromeClient chrome = shadowOf(page).getWebChromeClient();
        // A prompt from the app's home URL is allowed and one from another origin refused; each
        // callback writes its verdict into the array.
        chrome.onGeolocationPermissionsShowPrompt(MainApplication.sharedManager().getHomeURL() + "/", (origin, allow, retain) -> granted[0] = allow);
        chrome.onGeolocationPermissionsShowPrompt("https://www.example.com/", (origin, allow, retain) -> granted[1] = allow);
        assertTrue(granted[0]);
        assertFalse(granted[1]);

        assertTrue(AppHost.navigate(page, "tel:0215550101"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(sub).getNextStartedActivity().getAction());
        assertFalse(AppHost.navigate(page, "intent://open#Intent;scheme=app;broken;end"));
        // historyback is taken by the app and finishes SubActivity here.
        assertTrue(AppHost.navigate(page, "nikepremiumplus://historyback"));
        assertTrue(sub.isFinishing());
    }

    /**
     * Hands back a 20x20 PNG as the result of request code 100 and expects no error dialog.
     */
    @Test
    public void subPageTakesAPhotoPickedForAReview() throws Exception {
        SubActivity sub = subPage("https://m.brandshop.example/app/review.lecs");
        File photo = new File(AppHost.app().getCacheDir(), "review.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        sub.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    /**
     * Without location permission the first GPS check only records that it asked; the second shows
     * the permission dialog and answers the page with onAppGPSState(false).
     */
    @Test
    public void subPageGpsCheckWithoutLocationPermissionAsksTheSecondTime() {
        SubActivity sub = subPage("https://m.brandshop.example/app/store.lecs");
        WebView page = sub.findViewById(R.id.webview);
        AppHost.navigate(page, "nikepremiumplus://checkGPSState");
        assertTrue(NPPreferenceManager.sharedManager(sub).getLocationAsk());
        AppHost.navigate(page, "nikepremiumplus://checkGPSState");
        assertEquals(sub.getString(R.string.location_permission_message),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertEquals("javascript:onAppGPSState(false);", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void subPagePushSettingServerErrorShowsTheError() {
        SubActivity sub = subPage("https://m.brandshop.example/app/event.lecs");
        // no device id and push set-up yet: the push server call fails
        assertTrue(AppHost.navigate((WebView) sub.findViewById(R.id.webview), "nikepremiumplus://messageon"));
        AppHost.idleUntil("the error", () -> ShadowDialog.getLatestDialog() != null);
        // The error shown is the push-error string resource.
        assertEquals(sub.getString(R.string.dialog_pms_err), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    /**
     * Native graphics mode gives the barcode bitmap real pixels, which the ZXing decode below
     * needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void barcodePopupShowsTheMemberCode128() throws Exception {
        AppHost.loggedInPager(new Intent());
        CodePopupActivity popup = Robolectric.buildActivity(CodePopupActivity.class).setup().get();
        AppHost.idleFor(100);
        assertEquals("M1234567", ((TextView) popup.findViewById(R.id.txt_num)).getText().toString());
        Bitmap code = ((BitmapDrawable) popup.findViewById(R.id.imgPicker).getBackground()).getBitmap();
        // The code is drawn 100 wide by 300 tall, standing on its side; rotating by -90 degrees
        // gives 300 by 100 with the bars read across.
        assertEquals(100, code.getWidth());
        assertEquals(300, code.getHeight());
        android.graphics.Matrix upright = new android.graphics.Matrix();
        upright.postRotate(-90);
        code = Bitmap.createBitmap(code, 0, 0, code.getWidth(), code.getHeight(), upright, true);
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // Decoding the pixels proves the image encodes M1234567, not only that the label says it.
        assertEquals("M1234567", new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());
        popup.findViewById(R.id.close).performClick();
        assertTrue(popup.isFinishing());
    }

    /**
     * guideState is cleared again after the pager is built, so it is empty whatever creation
     * wrote; onNewIntent then opens the guide, closing it stores "1", and a later onNewIntent
     * starts nothing.
     */
    @Test
    public void guideOpensOnFirstRunOnlyAndIsClosedForGood() {
        MainApplication.prefs.edit().putString("guideState", "").commit();
        PagerActivity pager = AppHost.loggedInPager(new Intent()).get();
        MainApplication.prefs.edit().putString("guideState", "").commit();
        pager.onNewIntent(new Intent());
        GuideActivity guide = AppHost.started(pager, GuideActivity.class);
        guide.findViewById(R.id.guide_close).performClick();
        assertTrue(guide.isFinishing());
        assertEquals("1", MainApplication.prefs.getString("guideState", ""));
        pager.onNewIntent(new Intent());
        assertEquals(null, shadowOf(pager).getNextStartedActivity());
    }

    @Test
    public void pushConsentAnswerReachesThePushServerThroughThePager() {
        ActivityController<PagerActivity> controller = AppHost.loggedInPager(new Intent());
        PagerActivity pager = controller.get();
        String udid = MainApplication.sharedManager().getUDID();
        AppHost.idleUntil("push login", () -> StandIns.push().device(udid) != null);
        // With isPmsAsk2 false, pmsAsk(pager, 1) opens PushAskPopupActivity.
        MainApplication.prefs.edit().putBoolean("isPmsAsk2", false).commit();
        MainApplication.sharedManager().pmsAsk(pager, 1);
        PushAskPopupActivity ask = AppHost.started(pager, PushAskPopupActivity.class);
        ask.findViewById(R.id.pushAskYes).performClick();
        Intent answer = shadowOf(ask).getNextStartedActivity();
        assertEquals(PagerActivity.class.getName(), answer.getComponent().getClassName());
        // The yes button answers with an intent for PagerActivity; the controller delivers it to
        // the existing pager as a new intent, which sets consent on the push server, shows the
        // toast, saves msgFlag Y and saves push info with APP_7 Y.
        controller.newIntent(answer);

        AppHost.idleUntil("marketing consent", () -> "Y".equals(StandIns.push().device(udid).mktFlag));
        AppHost.idleUntil("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("동의가 정상적으로 처리되었습니다."));
        assertEquals("Y", MainApplication.prefs.getString("msgFlag", ""));
        AppHost.idleUntil("push info saved as on", () -> StandIns.brand().savedPushInfo.containsKey(udid)
                && "Y".equals(StandIns.brand().savedPushInfo.get(udid).get("APP_7")));
    }

    /**
     * Logout saves push info with APP_9 N and loads the logout URL into tab 0; that page's move to
     * the login URL starts MainActivity with logout "1", and its loginCheck shows the login page
     * while the push server's customer id for the device becomes empty.
     */
    @Test
    public void logoutSavesPushInfoOpensTheLogoutPageAndReturnsToTheLogin() {
        PagerActivity pager = AppHost.loggedInPager(new Intent()).get();
        String udid = MainApplication.sharedManager().getUDID();
        pager.findViewById(R.id.btn_logout).performClick();
        AppHost.idleFor(400);
        AppHost.idleUntil("push info saved as logged out", () -> StandIns.brand().savedPushInfo.containsKey(udid)
                && "N".equals(StandIns.brand().savedPushInfo.get(udid).get("APP_9")));
        WebView home = WebViewManager.sharedManager().mapWebView.get(0);
        AppHost.idleUntil("the logout page", () -> (Constant.getlotte_webName() + Constant.logoutUrl).equals(home.getUrl()));

        // the logout page sends the app to the login page
        assertTrue(AppHost.navigate(home, Constant.getlotte_webName() + Constant.loginUrl));
        Intent main = shadowOf(pager).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("1", main.getStringExtra("logout"));
        // A removed key would return the default "x", so "" shows loginid is kept but blanked.
        assertEquals("", MainApplication.prefs.getString("loginid", "x"));

        MainActivity login = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        login.loginCheck();
        assertEquals(Constant.getlotte_webName() + Constant.loginMainUrl, ((WebView) login.findViewById(R.id.webview)).getUrl());
        AppHost.idleUntil("push logout", () -> "".equals(StandIns.push().device(udid).custId));
    }

    @Test
    public void imagePopupDeletesTheShownImage() throws Exception {
        ArrayList<String> paths = new ArrayList<String>();
        for (int i = 0; i < 2; i++) {
            File file = new File(AppHost.app().getCacheDir(), "photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(file.getPath());
        }
        ImagePopup popup = Robolectric.buildActivity(ImagePopup.class,
                new Intent(AppHost.app(), ImagePopup.class).putStringArrayListExtra("array2", paths)).setup().get();
        HorizontalPager images = popup.findViewById(R.id.horizontal_pager);
        // With two images the pager opens on the second, so scrollX equals the view width.
        assertEquals(2, images.getChildCount());
        assertEquals(images.getWidth(), images.getScrollX());

        long now = SystemClock.uptimeMillis();
        images.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
        // Dragging right from x 10 to 300 within 100 ms moves back to the first image, scrollX 0.
        images.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 300, 100, 0));
        assertEquals(0, images.getScrollX());

        ((Button) popup.findViewById(R.id.delete)).performClick();
        AppHost.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
        // Deleting after confirming returns RESULT_OK with image_del "0", the position of the
        // image on screen.
        assertEquals("0", shadowOf(popup).getResultIntent().getStringExtra("image_del"));
    }

    /**
     * The debug panel is the Logcat button's parent and holds four buttons: 0 opens
     * GPLogcatActivity, 1 turns the timer preference on, 2 turns it off and 3 loads a script into
     * tab 0.
     */
    @Test
    public void debugButtonsInDebuggableBuilds() {
        PagerActivity pager = AppHost.loggedInPager(new Intent()).get();
        ArrayList<View> found = new ArrayList<View>();
        pager.getWindow().getDecorView().findViewsWithText(found, "Logcat", View.FIND_VIEWS_WITH_TEXT);
        ViewGroup panel = (ViewGroup) found.get(0).getParent();
        assertEquals(4, panel.getChildCount());

        panel.getChildAt(0).performClick();
        assertEquals(GPLogcatActivity.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
        panel.getChildAt(1).performClick();
        assertTrue(NPPreferenceManager.sharedManager(pager).getPrefTimer());

        // timer mode: the first page's load shows the start-up timings once
        AppHost.pageFinished(WebViewManager.sharedManager().mapWebView.get(0));
        // The timings dialog text begins at 0.00 for the app start and includes the first page's
        // load step.
        String timings = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        assertTrue(timings.startsWith("0.00 - 앱 초기화 시작"));
        assertTrue(timings.contains("웹뷰 1페이지 로딩완료"));

        panel.getChildAt(3).performClick();
        // Only the script's prefix is checked, the jQuery test on the global nav menu.
        assertTrue(shadowOf(WebViewManager.sharedManager().mapWebView.get(0)).getLastLoadedUrl().startsWith("javascript:if($('.global_nav_menu')"));
        panel.getChildAt(2).performClick();
        assertFalse(NPPreferenceManager.sharedManager(pager).getPrefTimer());
    }
}
