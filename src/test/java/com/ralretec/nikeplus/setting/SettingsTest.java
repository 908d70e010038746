/*
 * Exercises SettingActivity: its permission labels, the marketing checkbox that changes push
 * consent through the PMS SDK and the server StandIns runs, the consent popup round trip, the path
 * with the phone permission missing, and a push server error. Tests set up login state through
 * AppHost first, then build the screen and click. They then wait with AppHost.idleUntil until the
 * server, toast, prefs or dialog shows the change.
 */
package com.ralretec.nikeplus.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drataro.sdk.PMS;
import com.ralretec.nikeplus.AppHost;
import com.ralretec.nikeplus.AppTestBase;
import com.ralretec.nikeplus.MainApplication;
import com.ralretec.nikeplus.PushAskPopupActivity;
import com.ralretec.nikeplus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** Job 16, the settings screen. */
public class SettingsTest extends AppTestBase {

    private static String label(SettingActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void marketingCheckboxSetsThePushFlagsAndSavesThePushInfo() {
        // Logging in registers the device with the push server; the wait makes sure that record
        // exists before the checkbox is used.
        AppHost.loggedInPager(new Intent());
        String udid = MainApplication.sharedManager().getUDID();
        AppHost.idleUntil("push login", () -> StandIns.push().device(udid) != null);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        String granted = settings.getString(R.string.setting_permission_granted);
        assertEquals(granted, label(settings, R.id.settingPermissionCall));
        assertEquals(granted, label(settings, R.id.settingPermissionCamera));
        assertEquals(granted, label(settings, R.id.settingPermissionLocation));
        assertEquals(granted, label(settings, R.id.settingPermissionPicture));

        CheckBox marketing = settings.findViewById(R.id.settingAlarmCheckBox);
        assertFalse(marketing.isChecked());
        marketing.performClick();
        // The box stays disabled until the consent request finishes.
        assertFalse(marketing.isEnabled());
        // The push server's record for this device must switch mktFlag to Y.
        AppHost.idleUntil("marketing on", () -> "Y".equals(StandIns.push().device(udid).mktFlag));
        AppHost.idleUntil("the toggle back", marketing::isEnabled);
        assertTrue(marketing.isChecked());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("요청하신 마케팅(광고성) 앱 알림 수신동의가 정상적으로 처리되었습니다."));
        // The local pref msgFlag mirrors the consent.
        assertEquals("Y", MainApplication.prefs.getString("msgFlag", ""));
        // The push info the server saved for this device must hold Y under APP_7.
        AppHost.idleUntil("push info saved as on", () -> StandIns.brand().savedPushInfo.containsKey(udid)
                && "Y".equals(StandIns.brand().savedPushInfo.get(udid).get("APP_7")));
        assertEquals("Y", PMS.getInstance(settings).getMktFlag());
    }

    @Test
    public void consentPopupOpenedFromSettingsComesBackWithItsAnswer() {
        AppHost.grantAll();
        // Session and login id are set by hand here instead of through loggedInPager.
        AppHost.loginPageSetsSession("sess-nike01");
        MainApplication.prefs.edit().putString("loginid", "nike01").commit();
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        // the phone permission found granted: push is set up and the consent is asked (screen 2)
        Intent ask = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(2, ask.getIntExtra(PushAskPopupActivity.ACTIVITY_NUMBER, -1));
        PushAskPopupActivity popup = Robolectric.buildActivity(PushAskPopupActivity.class, ask).setup().get();
        popup.findViewById(R.id.pushAskNo).performClick();
        Intent answer = shadowOf(popup).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), answer.getComponent().getClassName());

        // Delivers the popup's answer as a new intent to the same running settings screen.
        controller.newIntent(answer);
        String udid = MainApplication.sharedManager().getUDID();
        AppHost.idleUntil("marketing off", () -> StandIns.push().device(udid) != null && "N".equals(StandIns.push().device(udid).mktFlag));
        AppHost.idleUntil("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("거부가 정상적으로 처리되었습니다."));
        assertEquals("N", MainApplication.prefs.getString("msgFlag", ""));
    }

    @Test
    public void withoutThePhonePermissionTheCheckboxLeadsToTheAppDetails() {
        // Only camera and phone state are granted, so the call permission stays denied.
        AppHost.grant(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(settings.getString(R.string.setting_permission_denied), label(settings, R.id.settingPermissionCall));
        assertEquals(settings.getString(R.string.setting_permission_granted), label(settings, R.id.settingPermissionCamera));
        // A denied label also takes the denied colour.
        assertEquals(settings.getColor(R.color.setting_permission_denied), ((TextView) settings.findViewById(R.id.settingPermissionCall)).getCurrentTextColor());

        CheckBox marketing = settings.findViewById(R.id.settingAlarmCheckBox);
        marketing.performClick();
        // The click does not leave the box checked while the permission is missing.
        assertFalse(marketing.isChecked());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.call_permission_message), AppHost.message(alert));
        AppHost.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        Intent details = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The positive button opens this app's details page in the system settings.
        assertEquals("package:com.ralretec.nikeplus", details.getDataString());
    }

    @Test
    public void pushServerErrorShowsThePmsError() {
        AppHost.loggedInPager(new Intent());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // After setup, the SDK is pointed at another server URL, so the marketing request goes
        // there and fails.
        PMS.getInstance(settings).setServerUrl("http://push.brandshop.example:8093/msg-api/");
        CheckBox marketing = settings.findViewById(R.id.settingAlarmCheckBox);
        marketing.performClick();
        AppHost.idleUntil("the error", () -> ShadowDialog.getLatestDialog() != null
                && settings.getString(R.string.dialog_pms_err).equals(AppHost.message((AlertDialog) ShadowDialog.getLatestDialog())));
        // After the error, the box is enabled again and left unchecked.
        assertTrue(marketing.isEnabled());
        assertFalse(marketing.isChecked());
    }
}
