/*
 * Drives MainActivity from launch to either the login web page or PagerActivity, with permissions
 * and the login session set through AppHost and app data served by StandIns' brand and push
 * servers. Most tests build the activity, report its prepare web view as finished, then poll with
 * AppHost.idleUntil for a started activity, a dialog or a loaded URL, because the chain runs
 * asynchronously. Server state such as a newer version, a notice, a waiting session or a stopped
 * server is set before launch; the login-page tests then call the page's JavaScript bridge and web
 * view client directly.
 */
package com.ralretec.nikeplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.ralretec.nikeplus.manager.NPPreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.PushServer;
import standin.StandIns;

/** Job 1, the launch chain, and job 2, the login page. */
public class LaunchTest extends AppTestBase {

    /**
     * Builds MainActivity and finishes its prepare page at once; a test that must change server
     * state between these two steps, as the version-check failure test does, builds the activity
     * itself instead.
     */
    private MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.pageFinished(main.webViewForPrepare);
        return main;
    }

    /**
     * Reads the last URL loaded into the main web view from its shadow, which is null until
     * something loads, so callers poll it.
     */
    private static String loginPageUrl(MainActivity main) {
        return shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /**
     * With a session waiting at the login page, launch shows the close notice, then goes straight
     * to the pager, saving the login id and barcode and turning push on.
     */
    @Test
    public void loggedInMemberReachesThePagerAndPushLogin() {
        AppHost.grantAll();
        AppHost.loginPageSetsSession("sess-nike01");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The notice is up right after setup, before the prepare page finishes, so it is the
        // latest dialog here.
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.dialgo_alert_close_msg), shadowOf(notice).getMessage());

        AppHost.pageFinished(main.webViewForPrepare);
        // peekNextStartedActivity leaves the intent queued, so AppHost.started below can still
        // read it.
        AppHost.idleUntil("the pager", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertNotNull(AppHost.started(main, PagerActivity.class));
        assertEquals("nike01", MainApplication.prefs.getString("loginid", ""));
        assertEquals("1234567", MainApplication.prefs.getString("barcode", ""));
        assertTrue(NPPreferenceManager.sharedManager(main).getPushAble());
        String udid = MainApplication.sharedManager().getUDID();
        // Push login follows the pager start, so it gets its own wait: the push server must know
        // this UDID under the same customer id that was saved as loginid.
        AppHost.idleUntil("push login", () -> StandIns.push().device(udid) != null && "nike01".equals(StandIns.push().device(udid).custId));
    }

    /**
     * With no session the chain stops at the login main URL and starts nothing; the default "x"
     * makes a missing is_login key fail, so the key must exist and be empty.
     */
    @Test
    public void loggedOutLaunchShowsTheLoginPage() {
        AppHost.grantAll();
        MainActivity main = launch();
        AppHost.idleUntil("the login page", () -> loginPageUrl(main) != null);
        assertEquals(Constant.getlotte_webName() + Constant.loginMainUrl, loginPageUrl(main));
        assertNull(shadowOf(main).peekNextStartedActivity());
        assertEquals("", MainApplication.prefs.getString("is_login", "x"));
    }

    @Test
    public void newerServerVersionOffersTheUpdate() {
        AppHost.grantAll();
        StandIns.brand().setAppVersion("A", "1.10");
        MainActivity main = launch();
        // The message is checked as well, because the close notice shown at setup is also an
        // AlertDialog.
        AppHost.idleUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null
                && main.getString(R.string.available_upgrade).equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
        AppHost.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.ralretec.nikeplus", market.getDataString());
        assertTrue(main.isFinishing());
    }

    /**
     * A notice set on the brand server appears as a dialog whose positive button opens the notice
     * link and finishes MainActivity.
     */
    @Test
    public void noticeCode9999IsShownAndLeadsToItsPage() {
        AppHost.grantAll();
        StandIns.brand().setNotice("점검 안내", "서비스 점검 중입니다.", "https://www.example.com/notice");
        MainActivity main = launch();
        AppHost.idleUntil("the notice", () -> ShadowDialog.getLatestDialog() != null
                && "서비스 점검 중입니다.".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
        AppHost.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("https://www.example.com/notice", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(main.isFinishing());
    }

    /**
     * Only READ_PHONE_STATE is granted, so every other requested permission stays denied; push
     * ends up off, yet the login check still runs and reaches the pager.
     */
    @Test
    public void deniedPhonePermissionTurnsPushOffAndStillChecksLogin() {
        AppHost.grant(android.Manifest.permission.READ_PHONE_STATE);
        AppHost.loginPageSetsSession("sess-nike02");
        MainActivity main = launch();
        AppHost.idleUntil("the pager", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertFalse(NPPreferenceManager.sharedManager(main).getPushAble());
        assertEquals("nike02", MainApplication.prefs.getString("loginid", ""));
    }

    /**
     * Stopping the brand server between setup and the page-finished call makes the version request
     * fail, which shows an error whose message contains (001).
     */
    @Test
    public void versionCheckFailureShowsError001() throws Exception {
        AppHost.grantAll();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIns.stopBrand();
        try {
            AppHost.pageFinished(main.webViewForPrepare);
            AppHost.idleUntil("the error", () -> ShadowDialog.getLatestDialog() != null
                    && shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("(001)"));
        } finally {
            // The servers are shared by the whole JVM, so restarting in finally keeps later tests
            // working even when the wait times out.
            StandIns.startBrand();
        }
    }

    /**
     * The bridge is given the brand server's login data for the set session; MainActivity then
     * starts the pager with INTENT_MEMBER_CHANGE true and stores the member's name and number.
     */
    @Test
    public void loginPageHandsTheMemberToTheApp() throws Exception {
        AppHost.grantAll();
        MainActivity main = launch();
        WebView page = main.findViewById(R.id.webview);
        // Waiting for a URL matters because the bridge acts only for the login page, as the next
        // test shows with a foreign page.
        AppHost.idleUntil("the login page", () -> page.getUrl() != null);

        AppHost.loginPageSetsSession("sess-nike01");
        AppHost.callJavascript(page, "loginCheck", "callAndroid", StandIns.brand().loginData("sess-nike01"));
        Intent pager = shadowOf(main).getNextStartedActivity();
        assertEquals(PagerActivity.class.getName(), pager.getComponent().getClassName());
        assertTrue(pager.getBooleanExtra(PagerActivity.INTENT_MEMBER_CHANGE, false));
        assertEquals("김나이키", MainApplication.prefs.getString("username", ""));
        assertEquals("100001", MainApplication.prefs.getString("memberNo", ""));
    }

    @Test
    public void loginPageWithoutMemberStaysOnTheLoginPage() throws Exception {
        AppHost.grantAll();
        MainActivity main = launch();
        WebView page = main.findViewById(R.id.webview);
        AppHost.idleUntil("the login page", () -> page.getUrl() != null);
        AppHost.callJavascript(page, "loginCheck", "callAndroid", "[]");
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(Constant.getlotte_webName() + Constant.loginMainUrl, page.getUrl());

        // a page of another site that calls the bridge changes nothing
        page.loadUrl("https://www.example.com/");
        AppHost.callJavascript(page, "loginCheck", "callAndroid", "[]");
        assertEquals("https://www.example.com/", page.getUrl());
    }

    /**
     * Feeds the version listener a list whose only entry has OS code I; with no Android entry no
     * update is offered and the chain goes on to the login check, which, with no session, loads
     * the login page.
     */
    @Test
    public void versionListWithoutAndroidGoesOnToTheLoginCheck() {
        AppHost.grantAll();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        com.ralretec.nikeplus.service.vo.AppVersionResult ios = new com.ralretec.nikeplus.service.vo.AppVersionResult();
        ios.mblOsSctCd = "I";
        ios.mblAppVerVal = "1.10";
        main.versionListener.getVersion_onResult(new com.ralretec.nikeplus.service.vo.AppVersionResult[]{ios});
        AppHost.idleUntil("the login page", () -> loginPageUrl(main) != null);
        assertEquals(Constant.getlotte_webName() + Constant.loginMainUrl, loginPageUrl(main));
    }

    /**
     * navigate returns true when the app takes a URL, each such assert being paired with a started
     * intent, and false when the page is left to load it.
     */
    @Test
    public void loginPageUrlsAutoLoginGateAndExternalSchemes() {
        AppHost.grantAll();
        AppHost.loginPageSetsSession("sess-nike01");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView page = main.findViewById(R.id.webview);

        // auto-login: the page goes on, and its landing on the main page checks the login
        assertFalse(AppHost.navigate(page, Constant.getlotte_webName() + Constant.autoLoginUrl));
        // Landing on the login main URL after auto-login runs the login check, which with the
        // session set starts the pager.
        shadowOf(page).getWebViewClient().onPageFinished(page, Constant.getlotte_webName() + Constant.loginMainUrl);
        AppHost.idleUntil("the pager", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(PagerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the gate page checks the login too
        shadowOf(page).getWebViewClient().onPageStarted(page, Constant.getlotte_webName() + "/login/gate.lecs", null);
        AppHost.idleUntil("the pager again", () -> shadowOf(main).peekNextStartedActivity() != null);
        // Drops the second pager intent so the asserts below read only the intents the links
        // start.
        shadowOf(main).getNextStartedActivity();

        // join, phone and app-blank links leave the app
        assertTrue(AppHost.navigate(page, Constant.getlotte_webName() + "/mobile/member/joinView.lecs"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(AppHost.navigate(page, "tel:0215550101"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(AppHost.navigate(page, "https://pay.example.com/card#app_blank"));
        assertEquals("https://pay.example.com/card", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(AppHost.navigate(page, "market://details?id=com.example.vaccine"));
        assertEquals("market://details?id=com.example.vaccine", shadowOf(main).getNextStartedActivity().getDataString());
        // the payment app takes its link, which the page then leaves alone
        assertTrue(AppHost.navigate(page, "ispmobile://pay?order=1"));
        assertEquals("ispmobile://pay?order=1", shadowOf(main).getNextStartedActivity().getDataString());
        // An intent URL that can't be parsed into an intent is not taken by the app.
        assertFalse(AppHost.navigate(page, "intent://open#Intent;scheme=app;broken;end"));
    }
}
