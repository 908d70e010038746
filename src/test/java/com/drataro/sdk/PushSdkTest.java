/*
 * Checks the push SDK's server calls and its local inbox. Each test calls pushSetUp, then sends
 * requests such as DeviceCert, LoginPms, SetConfig and LogoutPms through call, which runs the main
 * looper until the callback gives a code. The code is "000" when a request succeeds; the tests
 * expect 902 with no network or an unreachable server, 908 without the phone permission, and 101
 * for a rejected app key. Results are checked both in the push server's device record and in the
 * SDK's Prefs and PMSUtil getters. The inbox test writes rows straight into PMSDB and follows the
 * unread count through a badge refreshed by the requery broadcast.
 */
package com.drataro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.api.request.DeviceCert;
import com.drataro.sdk.api.request.LoginPms;
import com.drataro.sdk.api.request.SetConfig;
import com.drataro.sdk.bean.Msg;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.Prefs;
import com.drataro.sdk.db.PMSDB;
import com.drataro.sdk.push.mqtt.RestartReceiver;
import com.ralretec.nikeplus.AppHost;
import com.ralretec.nikeplus.AppTestBase;
import com.ralretec.nikeplus.MainApplication;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import standin.PushServer;
import standin.StandIns;

/** Job 17, push registration and sync, and job 20, the inbox on the local DB with its badge. */
public class PushSdkTest extends AppTestBase {

    private Context app() {
        return AppHost.app();
    }

    /**
     * Returns the code the request's callback got; a null code becomes "null", because null in the
     * reference means no answer yet.
     */
    private static String call(java.util.function.Consumer<APIManager.APICallback> request) {
        AtomicReference<String> code = new AtomicReference<String>();
        request.accept((c, json) -> code.set(c == null ? "null" : c));
        // The answer is delivered through the main looper, which only runs while idleUntil idles
        // it.
        AppHost.idleUntil("the push server's answer", () -> code.get() != null);
        return code.get();
    }

    @Test
    public void deviceRegistersAndStartsTheMqttService() {
        String udid = AppHost.pushSetUp();
        // On "000" the SDK stores the appUserId and encKey the server issued for this udid, marks
        // the cert status complete and sets the private flag to "Y".
        assertEquals("000", call(cb -> new DeviceCert(app()).request(cb)));
        PushServer.Device device = StandIns.push().device(udid);
        assertEquals(device.appUserId, PMSUtil.getAppUserId(app()));
        assertEquals(device.encKey, PMSUtil.getEncKey(app()));
        assertEquals("devicecert_complete", PMSUtil.getDeviceCertStatus(app()));
        assertEquals("Y", PMSUtil.getPrivateFlag(app()));
        // getBroadcastIntents records every broadcast sent; the test looks for one aimed
        // explicitly at RestartReceiver.
        Intent restart = shadowOf(AppHost.app()).getBroadcastIntents().stream()
                .filter(i -> i.getComponent() != null && i.getComponent().getClassName().equals(RestartReceiver.class.getName()))
                .findFirst().orElse(null);
        assertNotNull(restart);
    }

    @Test
    public void pushUserLogsInAndOutAndFlagsComeBackFromRegistration() {
        String udid = AppHost.pushSetUp();
        // The server records nike01 as the device's custId and the SDK stores logined_state "Y".
        assertEquals("000", call(cb -> new LoginPms(app()).request("nike01", new JSONObject(), cb)));
        assertEquals("nike01", StandIns.push().device(udid).custId);
        assertEquals("Y", new Prefs(app()).getString("logined_state"));

        assertEquals("000", call(cb -> new SetConfig(app()).request("Y", "Y", "Y", "Y", cb)));
        assertEquals("Y", StandIns.push().device(udid).mktFlag);
        // With the stored flag emptied, registration takes the server's mktFlag ("Y", set by the
        // SetConfig above).
        new Prefs(app()).putString("mkt_flag", "");
        assertEquals("000", call(cb -> new DeviceCert(app()).request(cb)));
        assertEquals("Y", PMS.getInstance(app()).getMktFlag());
        // a stored flag that differs from the server's is sent to the server
        new Prefs(app()).putString("mkt_flag", "N");
        assertEquals("000", call(cb -> new DeviceCert(app()).request(cb)));
        // The differing flag is sent after DeviceCert has answered, so the test waits for the
        // server record to change.
        AppHost.idleUntil("the stored flag sent", () -> "N".equals(StandIns.push().device(udid).mktFlag));
        assertEquals("N", PMS.getInstance(app()).getMktFlag());

        assertEquals("000", call(cb -> new com.drataro.sdk.api.request.LogoutPms(app()).request(cb)));
        // Logout empties custId on the server and sets logined_state to "N".
        assertEquals("", StandIns.push().device(udid).custId);
        assertEquals("N", new Prefs(app()).getString("logined_state"));
    }

    @Test
    public void pendingReadAndClickListsAreResentAfterRegistration() throws Exception {
        String udid = AppHost.pushSetUp();
        // Ids put in read_list and click_list stand for reads and clicks that were never reported.
        PMSUtil.arrayToPrefs(app(), "read_list", "M7");
        PMSUtil.arrayToPrefs(app(), "click_list", "M8");
        assertEquals("000", call(cb -> new DeviceCert(app()).request(cb)));
        // After registration both lists are sent, then the prefs are emptied; the two waits follow
        // that order.
        AppHost.idleUntil("the lists resent", () -> StandIns.push().device(udid).readIds.contains("M7")
                && StandIns.push().device(udid).clickIds.contains("M8"));
        AppHost.idleUntil("the lists cleared", () -> new Prefs(app()).getString("read_list").isEmpty()
                && new Prefs(app()).getString("click_list").isEmpty());
    }

    @Test
    public void apiLogsAreCollectedByTheServerOnceADay() {
        String udid = AppHost.pushSetUp();
        assertEquals("000", call(cb -> new DeviceCert(app()).request(cb)));
        // This SetConfig call leaves an API log entry for the later collection.
        assertEquals("000", call(cb -> new SetConfig(app()).request("Y", "Y", "N", "Y", cb)));
        // a later day's registration sends the logs kept since the last collection
        new Prefs(app()).putString("pref_yesterday", "20000101");
        assertEquals("000", call(cb -> new DeviceCert(app()).request(cb)));
        AppHost.idleUntil("the logs collected", () -> StandIns.push().device(udid).logs.toString().contains("\"api\":\"setConfig\""));
        // pref_oneday_log is set once the day's logs are collected.
        AppHost.idleUntil("the day marked collected", () -> new Prefs(app()).getBoolean("pref_oneday_log"));
    }

    @Test
    public void noNetworkIs902AndNoPhonePermissionIs908() {
        AppHost.pushSetUp();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection; the call fails with 902.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("902", call(cb -> new SetConfig(app()).request("Y", "Y", "Y", "Y", cb)));

        // The network is still null, so the 908 answer shows the permission check comes before the
        // network check.
        shadowOf(AppHost.app()).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        assertEquals("908", call(cb -> new SetConfig(app()).request("Y", "Y", "Y", "Y", cb)));
    }

    @Test
    public void serverCodeOtherThan000FailsTheRegistration() throws Exception {
        AppHost.pushSetUp();
        // Changing PMS_APP_KEY makes the server reject the app; SetConfig on an unregistered
        // device goes through registration, which fails with 101, so the status is devicecert_fail
        // and the server keeps no device.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.metaData.putString("PMS_APP_KEY", "another-app");
        assertEquals("101", call(cb -> new SetConfig(app()).request("Y", "Y", "Y", "Y", cb)));
        assertEquals("devicecert_fail", PMSUtil.getDeviceCertStatus(app()));
        assertNull(StandIns.push().device(MainApplication.sharedManager().getUDID()));
    }

    @Test
    public void expiredSession105RegistersAgainAndRetries() {
        String udid = AppHost.pushSetUp();
        assertEquals("000", call(cb -> new DeviceCert(app()).request(cb)));
        String firstId = PMSUtil.getAppUserId(app());
        // Resetting the server drops the device, so the next call fails; the SDK registers again
        // (a new appUserId) and retries, and infoFlag "N" on the server shows the retry went
        // through.
        StandIns.push().reset();
        assertEquals("000", call(cb -> new SetConfig(app()).request("Y", "Y", "Y", "N", cb)));
        assertEquals("N", StandIns.push().device(udid).infoFlag);
        assertTrue(!firstId.equals(PMSUtil.getAppUserId(app())));

        // the last call was 31 minutes ago: the session has expired on the device's clock
        // (after the registration's own follow-up calls, which would renew it)
        AppHost.idleUntilQuiet();
        String encKey = PMSUtil.getEncKey(app());
        // A last-call time 31 minutes back makes the session expired, so the SDK registers again
        // before the call; the new encKey shows it did, and the call still answers "000".
        new Prefs(app()).putString("pref_last_api_time", String.valueOf(System.currentTimeMillis() - 31 * 60 * 1000L));
        assertEquals("000", call(cb -> new SetConfig(app()).request("Y", "Y", "Y", "Y", cb)));
        assertTrue(!encKey.equals(PMSUtil.getEncKey(app())));

        // a registration that fails after an expired session still answers the caller
        AppHost.idleUntilQuiet();
        // Same expiry, but with the app key changed the re-registration fails and the caller gets
        // the server's 101.
        new Prefs(app()).putString("pref_last_api_time", String.valueOf(System.currentTimeMillis() - 31 * 60 * 1000L));
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.metaData.putString("PMS_APP_KEY", "another-app");
        assertEquals("101", call(cb -> new SetConfig(app()).request("Y", "Y", "Y", "Y", cb)));
    }

    @Test
    public void pushServerDownIs902() throws Exception {
        AppHost.pushSetUp();
        // With the SDK pointed at a server address where the call fails, DeviceCert answers 902.
        PMS.getInstance(app()).setServerUrl("http://push.brandshop.example:8093/msg-api/");
        assertEquals("902", call(cb -> new DeviceCert(app()).request(cb)));
    }

    @Test
    public void inboxCallsWorkOnTheLocalDbAndTheBadgeFollows() {
        AppHost.pushSetUp();
        // the SDK's start-up clean-up of the DB has run
        AppHost.idleUntil("the DB clean-up", () -> org.robolectric.shadows.ShadowLog.getLogsForTag("PMS").stream()
                .anyMatch(log -> log.msg.equals("refreshDBHandler:end")));
        PMS pms = PMS.getInstance(app());
        PMSDB db = PMSDB.getInstance(app());
        // Three unread messages: 1 and 2 in group G1, 3 in G2 with a past expiry date.
        for (int i = 1; i <= 3; i++) {
            Msg msg = new Msg();
            msg.userMsgId = String.valueOf(i);
            msg.msgId = "M" + i;
            msg.msgGrpCd = i < 3 ? "G1" : "G2";
            msg.pushMsg = "message " + i;
            msg.expireDate = i == 3 ? "20000101" : "";
            db.insertMsg(msg);
        }
        TextView badge = new TextView(app());
        // bindBadge shows the unread count at once: 3.
        pms.bindBadge(badge);
        assertEquals("3", badge.getText().toString());

        // Marking M1 read changes one row; the badge changes only after the requery broadcast.
        assertEquals(1, pms.updateReadMsgWhereMsgId("M1"));
        app().sendBroadcast(new Intent("com.drataro.sdk.requery"));
        AppHost.idleFor(0);
        assertEquals("2", badge.getText().toString());
        // The group, message-by-id and message-by-msgId lookups all read the rows just inserted.
        assertEquals("G1", pms.selectMsGrp("G1").msgGrpCd);
        assertEquals("message 2", pms.selectMsg("2").pushMsg);
        assertEquals("1", pms.selectMsgWhereMsgId("M1").userMsgId);
        try (Cursor page = pms.selectMsgList(1, 2)) {
            assertEquals(2, page.getCount());
        }
        try (Cursor group = pms.selectMsgList("G1")) {
            assertEquals(2, group.getCount());
        }

        // Only message 3 has a past expiry date and is deleted; the rows with empty dates stay. G2
        // is then empty, so deleteEmptyMsgGrp leaves one group.
        assertEquals(1, pms.deleteExpireMsg());
        pms.deleteEmptyMsgGrp();
        try (Cursor groups = pms.selectMsgGrpList()) {
            assertEquals(1, groups.getCount());
        }
        ContentValues cv = new ContentValues();
        cv.put("last_push_msg", "edited");
        // updateMsgGrp returns the number of group rows changed.
        assertEquals(1, pms.updateMsgGrp("G1", cv));
        assertEquals(1, pms.deleteMsg("2"));
        // With 2 deleted and M1 read, no unread message remains.
        assertEquals(0, pms.selectNewMsgCnt());
        pms.deleteAll();
        assertNull(pms.selectMsg("1"));
        app().sendBroadcast(new Intent("com.drataro.sdk.requery"));
        AppHost.idleFor(0);
        // After deleteAll and a requery the count is zero and the badge is hidden.
        assertEquals(View.GONE, badge.getVisibility());
    }
}
