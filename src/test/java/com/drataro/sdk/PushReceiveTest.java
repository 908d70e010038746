/*
 * Drives a push from registration to what the user sees: registered() registers the device through
 * DeviceCert, RestartReceiver asks for MQTTService, and startService builds that service from the
 * intent the app started and waits for its subscription. The first two tests then have the push
 * server from StandIns send a push, wait until its row is in PMSDB, and check the notification,
 * the popup built from the started intent, and what a tap opens. The last test sends each of
 * RestartReceiver's actions and checks the service action it yields. startService pops the next
 * started service, so it must follow the receiver call.
 */
package com.drataro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.drataro.nikeplus.R;
import com.drataro.nikeplus.activity.NikePlusPushPopupActivity;
import com.drataro.sdk.api.request.DeviceCert;
import com.drataro.sdk.common.util.Prefs;
import com.drataro.sdk.db.PMSDB;
import com.drataro.sdk.push.mqtt.MQTTService;
import com.drataro.sdk.push.mqtt.RestartReceiver;
import com.ralretec.nikeplus.AppHost;
import com.ralretec.nikeplus.AppTestBase;
import com.ralretec.nikeplus.MainActivity;
import com.ralretec.nikeplus.MainApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import standin.StandIns;

/** Job 18, a push received over MQTT, and job 19, the service's restarts. */
public class PushReceiveTest extends AppTestBase {

    private Context app() {
        return AppHost.app();
    }

    /** Registered with the push server, as the launch leaves the device. */
    private String registered() {
        // pushSetUp grants the permissions and sets up the SDK with the device id, returning that
        // id for the server lookups.
        String udid = AppHost.pushSetUp();
        // A one-element array lets the lambda write the flag; any answer sets it, so the result
        // code is not checked here.
        boolean[] done = new boolean[1];
        new DeviceCert(app()).request((code, json) -> done[0] = true);
        // The reply arrives through the main looper, so idleUntil keeps running it until the flag
        // is set.
        AppHost.idleUntil("registration", () -> done[0]);
        return udid;
    }

    /** The host starts the service that the app asked for. */
    private ServiceController<MQTTService> startService(String udid) {
        // getNextStartedService removes and returns the oldest recorded start; if nothing was
        // started it is null and getComponent throws.
        Intent start = shadowOf(AppHost.app()).getNextStartedService();
        assertEquals(MQTTService.class.getName(), start.getComponent().getClassName());
        // Robolectric records a started service without running it, so the test builds it from the
        // app's own intent and runs onCreate, then onStartCommand with flags 0 and start id 1.
        ServiceController<MQTTService> service = Robolectric.buildService(MQTTService.class, start).create().startCommand(0, 1);
        // The subscription is made asynchronously, so no push is sent until the server reports the
        // device's topic subscribed.
        AppHost.idleUntil("the subscription to the device's topic", () -> StandIns.push().isSubscribed(udid));
        return service;
    }

    @Test
    public void textPushShowsNotificationAndPopupAndItsDetailOpensTheLink() throws Exception {
        String udid = registered();
        // The intent has no action; startService's assertion checks that the receiver still
        // started MQTTService.
        new RestartReceiver().onReceive(app(), new Intent());
        ServiceController<MQTTService> service = startService(udid);

        // Type "T" with an empty HTML field and a link; the test expects this first push to be
        // stored as M1.
        StandIns.push().sendPush(udid, "T", "세일 알림", "오늘만 30% 할인", "", "https://m.brandshop.example/app/sale.lecs");
        // The stored row is the wait condition; only after it does the test check the notification
        // and popup.
        AppHost.idleUntil("the push", () -> PMSDB.getInstance(app()).selectMsgWhereMsgId("M1") != null);

        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the id the SDK posts under; its title and text must be
        // the push's title and message.
        Notification notification = shadowOf(nm).getNotification(2438256);
        assertEquals("세일 알림", shadowOf(notification).getContentTitle().toString());
        assertEquals("오늘만 30% 할인", shadowOf(notification).getContentText().toString());
        // Only the one message just received is counted as new.
        assertEquals(1, PMS.getInstance(app()).selectNewMsgCnt());

        // Robolectric records started activities without launching them, so the popup is built
        // from the recorded intent.
        Intent popupIntent = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(NikePlusPushPopupActivity.class.getName(), popupIntent.getComponent().getClassName());
        NikePlusPushPopupActivity popup = Robolectric.buildActivity(NikePlusPushPopupActivity.class, popupIntent).setup().get();
        assertEquals("세일 알림", ((TextView) popup.findViewById(R.id.pms_title_msg)).getText().toString());
        assertEquals("오늘만 30% 할인", ((TextView) popup.findViewById(R.id.pms_txt_msg)).getText().toString());
        View detail = popup.findViewById(R.id.pms_btn_detail);
        // The detail button is visible for this push, which carries a link.
        assertEquals(View.VISIBLE, detail.getVisibility());
        detail.performClick();
        // idleFor(0) runs the work the click posted that is already due, without moving the clock.
        AppHost.idleFor(0);

        Intent opened = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The detail tap opens MainActivity with the push's link in extra "l", marks M1 read in
        // the read_list pref, finishes the popup and cancels the notification.
        assertEquals("https://m.brandshop.example/app/sale.lecs", opened.getStringExtra("l"));
        assertTrue(new Prefs(app()).getString("read_list").contains("M1"));
        assertTrue(popup.isFinishing());
        assertEquals(null, shadowOf(nm).getNotification(2438256));
        // Destroying the service ends its MQTT work before the base class waits for the app to go
        // quiet.
        service.destroy();
    }

    @Test
    public void richPushShowsItsPageAndTappingTheNotificationOpensTheApp() throws Exception {
        String udid = registered();
        new RestartReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        ServiceController<MQTTService> service = startService(udid);

        // Type "H" carries an HTML body, which the popup shows in its web view.
        StandIns.push().sendPush(udid, "H", "이벤트", "새 이벤트", "<html><body>EVENT</body></html>", "https://m.brandshop.example/app/event.lecs");
        AppHost.idleUntil("the push", () -> PMSDB.getInstance(app()).selectMsgWhereMsgId("M1") != null);
        Intent popupIntent = shadowOf(AppHost.app()).getNextStartedActivity();
        NikePlusPushPopupActivity popup = Robolectric.buildActivity(NikePlusPushPopupActivity.class, popupIntent).setup().get();
        WebView page = popup.findViewById(R.id.pms_wv);
        assertEquals(View.VISIBLE, page.getVisibility());
        // getLastLoadData holds the data last passed to the web view's loadData call.
        assertEquals("<html><body>EVENT</body></html>", shadowOf(page).getLastLoadData().data);
        assertNotNull(shadowOf(page).getJavascriptInterface("pms"));

        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the content intent acts as a tap on the notification; the app opens with the
        // link in "l" and the message type in "msgType".
        shadowOf(nm).getNotification(2438256).contentIntent.send();
        AppHost.idleFor(0);
        Intent opened = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://m.brandshop.example/app/event.lecs", opened.getStringExtra("l"));
        assertEquals("H", opened.getStringExtra("msgType"));

        // a page on the web is shown without the SDK's bridge or the device's location
        StandIns.push().sendPush(udid, "L", "이벤트", "새 이벤트", "https://m.brandshop.example/app/event.lecs", "");
        AppHost.idleUntil("the second push", () -> PMSDB.getInstance(app()).selectMsgWhereMsgId("M2") != null);
        WebView web = Robolectric.buildActivity(NikePlusPushPopupActivity.class, shadowOf(AppHost.app()).getNextStartedActivity())
                .setup().get().findViewById(R.id.pms_wv);
        assertEquals("https://m.brandshop.example/app/event.lecs", shadowOf(web).getLastLoadedUrl());
        assertEquals(null, shadowOf(web).getJavascriptInterface("pms"));
        // The cast reads the geolocation setting through Robolectric's fake web settings.
        assertEquals(false, ((org.robolectric.fakes.RoboWebSettings) web.getSettings()).getGeolocationEnabled());
        service.destroy();
    }

    @Test
    public void restartReceiverStartsStopsAndRestartsTheService() {
        registered();
        // Each row pairs a broadcast action with the service action RestartReceiver must start for
        // it.
        String[][] cases = {
                {Intent.ACTION_BOOT_COMPLETED, "MQTT.START"},
                {Intent.ACTION_USER_PRESENT, "MQTT.FORCE_START"},
                {"MQTT.FORCE_START", "MQTT.FORCE_START"},
                {"MQTT.CHANGERECONNECT", "MQTT.RESTART"},
                {"MQTT.STOP", "MQTT.STOP"},
        };
        // Clearing the starts left from registration makes each pop below belong to that row's
        // broadcast.
        shadowOf(AppHost.app()).clearStartedServices();
        for (String[] c : cases) {
            // setPackage limits the broadcast to the app's own package, where the receiver is
            // registered.
            app().sendBroadcast(new Intent(c[0]).setPackage(app().getPackageName()));
            AppHost.idleFor(0);
            Intent started = shadowOf(AppHost.app()).getNextStartedService();
            // The action is passed as the message so a failure names the row.
            assertNotNull(c[0], started);
            assertEquals(c[0], c[1], started.getAction());
        }

        // without the server's private flag no action starts anything
        new Prefs(app()).putString("private_flag", "N");
        // onReceive runs synchronously here, so the check needs no looper run.
        new RestartReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(null, shadowOf(AppHost.app()).getNextStartedService());
    }
}
