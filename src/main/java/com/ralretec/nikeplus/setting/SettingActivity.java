/*
 * Runs the settings screen, which has a marketing-push checkbox, granted or denied labels for four
 * permissions, and a button that opens the app's system details page. On each resume, onResume
 * rechecks the permissions and sets the checkbox from the stored "msgFlag" value. A tap either
 * asks for the call permission or flips isPush and sends it through pushSetting. pushSetCallback
 * then applies the server's answer or rolls it back. While a request is pending, the shared
 * isPushClickAble flag is false and the checkbox is disabled. This blocks further taps until the
 * failure path clears both.
 */
package com.ralretec.nikeplus.setting;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.api.request.SetConfig;
import com.ralretec.nikeplus.MainApplication;
import com.ralretec.nikeplus.R;
import com.ralretec.nikeplus.manager.GPAlertManager;
import com.ralretec.nikeplus.manager.NPPermissionManager;
import com.ralretec.nikeplus.manager.NPPreferenceManager;
import com.ralretec.nikeplus.service.PushOnOffService;
import com.ralretec.nikeplus.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends FragmentActivity implements View.OnClickListener {

  /**
   * The push state this screen believes in. onResume loads it from msgFlag, a tap flips it, and
   * the server response can overwrite it.
   */
  private boolean isPush = false;

  private ImageButton settingTitleClose;
  private CheckBox settingAlarmCheckBox;
  private LinearLayout settingPermissionBtn;
  private LinearLayout settingAlarmDescription;
  private TextView settingCall;
  private TextView settingCamera;
  private TextView settingLocation;
  private TextView settingPicture;

  /**
   * Holds this activity. The callback casts it back to Activity to check isFinishing before
   * showing a dialog.
   */
  private Context context;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Logger.d("KOH", "SettingActivity onCreate");

    setContentView(R.layout.activity_setting);
    context = this;

    settingTitleClose = (ImageButton) findViewById(R.id.settingTitleClose);
    settingTitleClose.setOnClickListener(this);

    settingAlarmCheckBox = (CheckBox) findViewById(R.id.settingAlarmCheckBox);
    settingAlarmCheckBox.setOnClickListener(this);

    settingPermissionBtn = (LinearLayout) findViewById(R.id.settingPermissionBtn);
    settingPermissionBtn.setOnClickListener(this);
    settingCall = (TextView) findViewById(R.id.settingPermissionCall);
    settingCamera = (TextView) findViewById(R.id.settingPermissionCamera);
    settingLocation = (TextView) findViewById(R.id.settingPermissionLocation);
    settingPicture = (TextView) findViewById(R.id.settingPermissionPicture);

    settingAlarmDescription = (LinearLayout) findViewById(R.id.settingAlarmDescription);

    showHideOver23();

    // Resets the shared tap lock and re-enables the checkbox on every creation, so a lock left set
    // by an earlier request does not block this new screen.
    MainApplication.sharedManager().isPushClickAble = true;
    settingAlarmCheckBox.setEnabled(true);
  }

  @Override
  protected void onResume() {
    super.onResume();
    Logger.d("KOH", "SettingActivity onResume");
    // Runs on every resume so the labels show changes made on the system details page this screen
    // opens.
    getPermissionSetting();
    String msgFlag = MainApplication.prefs.getString("msgFlag", "");
    Logger.d("KOH", "SettingActivity msgFlag " + msgFlag);
    // Only "y" in either case means on; a missing key reads as "" and means off.
    isPush = msgFlag.toLowerCase().equals("y") ? true : false;
    settingAlarmCheckBox.setChecked(isPush);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    Logger.d("KOH", "SettingActivity onNewIntent intent : " + intent);
    if (intent != null) {
      // pms no dialog flag
      MainApplication.prefs.edit().putBoolean("isPmsAsk", true).commit();
      // With pms_ask true, a missing pms_mkt extra defaults to false, so the request sent is an
      // opt-out.
      if (intent.getBooleanExtra("pms_ask", false)) {
        boolean isMarketingPush = intent.getBooleanExtra("pms_mkt", false);

        Logger.d("KOH", "SettingActivity onNewIntent isMarketingPush : " + isMarketingPush);
        intent.removeExtra("pms_mkt");
        pushSetting(isMarketingPush);
      }
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.settingTitleClose:
      finish();
      break;
    case R.id.settingAlarmCheckBox:
      Logger.d("sneeke", MainApplication.sharedManager().isPushClickAble + "");
      if (MainApplication.sharedManager().isPushClickAble) {
        // Either the stored push-able flag is false or CALL_PHONE is not granted, so the dialog is
        // shown instead of a request.
        if(!NPPreferenceManager.sharedManager(context).getPushAble() || !NPPermissionManager
            .sharedManager().getPermissionStatus(context, Manifest.permission.CALL_PHONE)) {
          askCallPermission();
          // keep the previous state until the permission is granted
          settingAlarmCheckBox.setChecked(isPush);
        } else {
          // The CheckBox has already toggled itself by the time onClick runs, so
          // setChecked(isPush) keeps it matched to isPush.
          isPush = !isPush;
          settingAlarmCheckBox.setChecked(isPush);
          pushSetting(isPush);
        }
      }
      break;
    case R.id.settingPermissionBtn:
      NPPermissionManager.sharedManager().startInstalledAppDetailsActivity(context);
      break;
    default:
      break;
    }
  }

  @Override
  protected void onDestroy() {
    Logger.d("KOH", "SettingActivity onDestroy");
    super.onDestroy();
  }

  private void showHideOver23() {
    // only shown on Android 6.0 (API 23) and above
    if (NPPermissionManager.sharedManager().checkOver23()) {
      settingAlarmDescription.setVisibility(View.VISIBLE);
      settingPermissionBtn.setVisibility(View.VISIBLE);
    } else {
      settingAlarmDescription.setVisibility(View.GONE);
      settingPermissionBtn.setVisibility(View.GONE);
    }
  }

  private void askCallPermission() {
    // OK opens the app's system details page. When the user returns, onResume calls
    // getPermissionSetting, which rechecks the call permission.
    GPAlertManager.sharedManager().showAlertWithTitle(context,
        getResources().getString(R.string.call_permission_title),
        getResources().getString(R.string.call_permission_message),
        getResources().getString(R.string.dialog_ok),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            NPPermissionManager.sharedManager().startInstalledAppDetailsActivity(context);
          }
        }, getResources().getString(R.string.dialog_cancel_btn));
  }

  /**
   * Sets the lock before sending, so the checkbox stays disabled until pushSetCallback answers.
   * true sends "Y" for all four arguments; false sends "N","N","N" and keeps the fourth at "Y".
   */
  public void pushSetting(Boolean flag) {
    MainApplication.sharedManager().isPushClickAble = false;
    settingAlarmCheckBox.setEnabled(false);

    if (flag) {
      new SetConfig(context).request("Y", "Y", "Y", "Y", pushSetCallback);
    } else {
      new SetConfig(context).request("N", "N", "N", "Y", pushSetCallback);
    }

  }

  /**
   * Code "000" is the success path; any other code takes the failure path.
   */
  private APIManager.APICallback pushSetCallback = new APIManager.APICallback() {
    @Override
    public void response(String code, JSONObject json) {
      Logger.d("KOH", "pushSetCallback Response : " + String.format("code:%s\n\n%s", code, json.toString()));
      if (code.equals("000")) {
        // Formats today's date as year, month and day for the start of the toast text.
        SimpleDateFormat ft = new SimpleDateFormat("yyyy년 MM월 dd일");
        String current = ft.format(Calendar.getInstance().getTime());

        // A mktFlag in the reply overrides the requested value. Without one, isPush keeps what was
        // sent.
        if (json.has("mktFlag")) {
          try {
            isPush = json.getString("mktFlag").toLowerCase().equals("y");
            settingAlarmCheckBox.setChecked(isPush);
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }

        Toast.makeText(context, current + " 요청하신 마케팅(광고성) 앱 알림 수신"
            + (isPush ? "동의" : "거부")
            + "가 정상적으로 처리되었습니다.", Toast.LENGTH_SHORT).show();
        // Stores the result as "Y" or "N" under msgFlag, the key onResume reads.
        SharedPreferences.Editor ed = MainApplication.sharedManager().getSharedPreferencesInstance()
            .edit();
        ed.putString("msgFlag", isPush ? "Y" : "N");
        ed.commit();

        // The user counts as logged in when loginid is non-empty.
        String login_id = MainApplication.prefs.getString("loginid", "");
        // The checkbox is handed to sendPushOnOffSave; this branch itself leaves the checkbox
        // disabled and isPushClickAble false.
        PushOnOffService.sharedManager().sendPushOnOffSave(context, isPush,
            !"".equals(login_id) ? true : false, null, settingAlarmCheckBox);

      } else {
        // Failure clears the lock first, so the user can retry.
        MainApplication.sharedManager().isPushClickAble = true;
        settingAlarmCheckBox.setEnabled(true);

        // The dialog is skipped once the activity is finishing, since showing it on a closing
        // window would fail.
        if (context != null && !((Activity) context).isFinishing()) {
          AlertDialog.Builder aDialog = new AlertDialog.Builder(context);
          aDialog.setTitle(getString(R.string.dialog_alert));
          aDialog.setMessage(getString(R.string.dialog_pms_err));
          aDialog.setNegativeButton(getString(R.string.dialog_ok), null);
          aDialog.create().show();
        }

        SharedPreferences pref = MainApplication.prefs;
        // Rolls isPush and the checkbox back to the last stored msgFlag, undoing the optimistic
        // flip made in onClick.
        isPush = pref.getString("msgFlag", "").toLowerCase().equals("y") ? true : false;
        settingAlarmCheckBox.setChecked(isPush);
      }
    }
  };

  /**
   * The first time CALL_PHONE is seen granted while push-able is false, this sets push-able, calls
   * initUdidWithPMS and opens the PMS ask screen with 2. The ask screen is skipped if "isPmsAsk2"
   * is already true; that key is separate from the "isPmsAsk" key set in onNewIntent.
   */
  private void getPermissionSetting() {
    // enable PMS push once the call permission has been granted
    if (!NPPreferenceManager.sharedManager(context).getPushAble()) {
      if (NPPermissionManager.sharedManager().getPermissionStatus(context, Manifest.permission.CALL_PHONE)) {
        NPPreferenceManager.sharedManager(context).setPushAble(true);
        NPPermissionManager.sharedManager().initUdidWithPMS(context);
        boolean isPmsAsk = MainApplication.prefs.getBoolean("isPmsAsk2", false);

        if(!isPmsAsk) {
          MainApplication.sharedManager().startPmsAskActivity(context, 2);
        }
      }
    }

    // On every resume without CALL_PHONE, this sends four "N" values with no callback, whatever
    // the push-able flag holds.
    if(!NPPermissionManager.sharedManager().getPermissionStatus(context, Manifest.permission.CALL_PHONE)) {
      new SetConfig(getApplicationContext()).request("N", "N", "N", "N", null);
    }

    setPermissionText(settingCall, Manifest.permission.CALL_PHONE);
    setPermissionText(settingCamera, Manifest.permission.CAMERA);
    setPermissionText(settingLocation, Manifest.permission.ACCESS_FINE_LOCATION);
    setPermissionText(settingPicture, Manifest.permission.READ_EXTERNAL_STORAGE);
  }

  /**
   * Chooses the granted or denied string and color from the current status of one permission.
   */
  private void setPermissionText(TextView textView, String permission) {
    boolean isGranted = NPPermissionManager.sharedManager().getPermissionStatus(context, permission);

    if(isGranted) {
      textView.setText(getResources().getString(R.string.setting_permission_granted));
      textView.setTextColor(getResources().getColor(R.color.setting_permission_granted));
    } else {
      textView.setText(getResources().getString(R.string.setting_permission_denied));
      textView.setTextColor(getResources().getColor(R.color.setting_permission_denied));
    }
  }
}
