/*
 * Calls the app's login, logout, city list, message count and push toggle services against the
 * server that StandIns runs, mostly with that server stopped. Each test checks that the service
 * reaches its fault path or its fallback path. Results come back asynchronously, so listeners
 * write into AtomicReferences and tests wait with AppHost.idleUntil. The @After hook restarts the
 * server, so a test may stop it without restoring it.
 */
package com.ralretec.nikeplus.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;

import com.ralretec.nikeplus.AppHost;
import com.ralretec.nikeplus.AppTestBase;
import com.ralretec.nikeplus.MainActivity;
import com.ralretec.nikeplus.MainApplication;
import com.ralretec.nikeplus.PagerActivity;
import com.ralretec.nikeplus.service.vo.MessageCountResult;
import com.ralretec.nikeplus.service.vo.PostCityResult;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import standin.StandIns;

/** The app's services against the stand-in web server, and their fault paths with it down. */
public class ServicesTest extends AppTestBase {

    @After
    public void serverBackUp() throws Exception {
        StandIns.startBrand();
    }

    @Test
    public void loginCheckWithTheServerDownShowsError002() {
        AppHost.grantAll();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The server is stopped after setup, so the activity starts normally and only the explicit
        // loginCheck meets the stopped server.
        StandIns.stopBrand();
        main.loginCheck();
        // Accepts any latest dialog whose text contains the (002) code.
        AppHost.idleUntil("the error", () -> ShadowDialog.getLatestDialog() != null
                && AppHost.message((AlertDialog) ShadowDialog.getLatestDialog()).contains("(002)"));
    }

    @Test
    public void logoutEndsTheServerSessionAndReturnsToTheLogin() {
        PagerActivity pager = AppHost.loggedInPager(new Intent()).get();
        new LogoutService(pager).requestLogout();
        AppHost.idleUntil("the login screen", () -> shadowOf(pager).peekNextStartedActivity() != null);
        // The intent that returns to the login screen carries logout set to 1.
        assertEquals("1", shadowOf(pager).getNextStartedActivity().getStringExtra("logout"));

        AtomicReference<String> loginId = new AtomicReference<String>();
        // A fresh login check after logout must report logout_onResult, which shows the server
        // session is gone.
        new LoginService(pager).setEventListener(new LoginService.EventListener() {
            @Override
            public void login_onResult(com.ralretec.nikeplus.service.vo.LoginResult[] result) {
                loginId.set("logged in");
            }

            @Override
            public void logout_onResult(com.ralretec.nikeplus.service.vo.LoginResult[] result) {
                loginId.set("logged out");
            }
        }).requestLogin();
        AppHost.idleUntil("the login check", () -> loginId.get() != null);
        assertEquals("logged out", loginId.get());
    }

    @Test
    public void logoutWithTheServerDownStillReturnsToTheLogin() {
        PagerActivity pager = AppHost.loggedInPager(new Intent()).get();
        StandIns.stopBrand();
        new LogoutService(pager).requestLogout();
        AppHost.idleUntil("the login screen", () -> shadowOf(pager).peekNextStartedActivity() != null);
        // Even when the server call fails, the pager starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cityListAndMessageCountFailWithTheServerDown() {
        StandIns.stopBrand();
        AtomicReference<String> outcome = new AtomicReference<String>();
        new PostService(AppHost.app()).setEventListener(new PostService.EventListener() {
            @Override
            public void postCityData_onResult(PostCityResult[] result) {
                outcome.set("cities");
            }

            @Override
            public void postCityData_onFault() {
                outcome.set("fault");
            }
        }).postData("0", "", "0");
        AppHost.idleUntil("the city list", () -> outcome.get() != null);
        assertEquals("fault", outcome.get());

        // Reset so that the second wait sees only the message service's outcome.
        outcome.set(null);
        new MessageService(AppHost.app()).setEventListener(new MessageService.EventListener() {
            @Override
            public void messageCount_onResult(MessageCountResult result) {
                outcome.set("count");
            }

            @Override
            public void messageCount_onFault() {
                outcome.set("fault");
            }
        }).getNewCount("%7B%22uuid%22%3A%22x%22%7D");
        AppHost.idleUntil("the message count", () -> outcome.get() != null);
        assertEquals("fault", outcome.get());
    }

    @Test
    public void pushInfoSaveWithTheServerDownStillReleasesTheToggle() {
        StandIns.stopBrand();
        CheckBox toggle = new CheckBox(AppHost.app());
        // The toggle and the global flag are both turned off first, so the test proves the fault
        // path turns them back on.
        toggle.setEnabled(false);
        MainApplication.sharedManager().isPushClickAble = false;
        PushOnOffService.sharedManager().sendPushOnOffSave(AppHost.app(), true, true, null, toggle);
        AppHost.idleUntil("the toggle released", toggle::isEnabled);
        assertTrue(MainApplication.sharedManager().isPushClickAble);
    }
}
