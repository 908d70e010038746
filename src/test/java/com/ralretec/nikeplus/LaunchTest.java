package com.ralretec.nikeplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

@RunWith(AppTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServers();
    }

    @Test
    public void loggedInMemberReachesThePager() {
        AppHost.grantAll();
        AppHost.loginPageSetsSession("sess-nike01");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.dialgo_alert_close_msg), shadowOf(notice).getMessage());

        AppHost.pageFinished(main.webViewForPrepare);
        AppHost.idleUntil("the pager", () -> shadowOf(main).peekNextStartedActivity() != null);

        PagerActivity pager = AppHost.started(main, PagerActivity.class);
        assertNotNull(pager);
        assertEquals("nike01", MainApplication.prefs.getString("loginid", ""));
        assertEquals("1234567", MainApplication.prefs.getString("barcode", ""));
        AppHost.idleUntil("push login", () -> StandIns.push().device(MainApplication.sharedManager().getUDID()) != null
                && "nike01".equals(StandIns.push().device(MainApplication.sharedManager().getUDID()).custId));
        assertTrue(com.ralretec.nikeplus.manager.NPPreferenceManager.sharedManager(main).getPushAble());
    }
}
