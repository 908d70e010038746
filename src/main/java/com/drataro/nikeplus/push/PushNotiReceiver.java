/*
 * Routes a tapped or arriving push message into the host app. onReceive builds a PushMsg from the
 * broadcast extras, takes the "l" field from its JSON data, and records the message id under
 * "read_list" in prefs. It then starts MainActivity or PagerActivity with the link, the message
 * type and all the original extras. The choice depends on checkAppRunning and the shared static
 * receiveType. The other two helpers scan running tasks for particular top activities.
 */
package com.drataro.nikeplus.push;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.bean.PushMsg;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.PMSUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 푸시 메시지가 도착하거나 노티를 선택할 경우 동작 처리를 위한 Receiver.
 */
public class PushNotiReceiver extends BroadcastReceiver implements IPMSConsts {
    private static final String TAG = "[" + PushNotiReceiver.class.getName() + "]";
    /**
     * Read on every receive, but only zero versus nonzero matters, and it is ignored when the app
     * is not in the foreground.
     */
    public static int receiveType = 0; // 0 : MainActivity, 그 외 : PagerActivity

    @Override
    public void onReceive(Context context, Intent intent) {
        PushMsg push = new PushMsg(intent.getExtras());
        CLog.i(TAG + push);

        // Stays empty when the data is not JSON or has no "l" key, because the exception is
        // swallowed, so the activity then receives an empty string.
        String appLink = "";
        try {
            appLink = new JSONObject(push.data).getString("l");
        } catch (Exception e) {
        }

        // Runs before the launch attempt, so the id is recorded even when starting the activity
        // fails.
        PMSUtil.arrayToPrefs(context, "read_list", push.msgId);

        try {
            CLog.d(TAG + "appLink:" + appLink);

            Intent mIntent = new Intent();
            // For example, foreground with receiveType 1 opens PagerActivity, while background
            // with receiveType 1 still opens MainActivity.
            if (checkAppRunning(context)) {
                if (receiveType == 0) {
                    mIntent.setComponent(new ComponentName("com.ralretec.nikeplus",
                            "com.ralretec.nikeplus.MainActivity"));
                } else {
                    mIntent.setComponent(new ComponentName("com.ralretec.nikeplus",
                            "com.ralretec.nikeplus.PagerActivity"));
                }
            } else {
                mIntent.setComponent(new ComponentName("com.ralretec.nikeplus", "com.ralretec.nikeplus.MainActivity"));
            }


            // NEW_TASK is required to start an activity from a receiver context. CLEAR_TOP with
            // SINGLE_TOP reuses an existing instance of the target, which then gets the intent
            // through onNewIntent.
            mIntent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK
            );
            mIntent.putExtra("l", appLink);
            mIntent.putExtra("msgType", push.msgType);
            // Added after the two puts, so an incoming extra named "l" or "msgType" overwrites the
            // values set just above.
            mIntent.putExtras(intent.getExtras());
            context.startActivity(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when a running process has this package's name as its process name and foreground
     * importance; a background process counts as not running.
     */
    public boolean checkAppRunning(Context context) {
        boolean isRun = false;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && context.getPackageName().equals(process.processName)) {
                isRun = true;
                break;
            }
        }

        return isRun;
    }

    /**
     * Checks up to 9999 running tasks and reports whether any of them has MainActivity as its top
     * activity.
     */
    public boolean checkMainActivityRunning(Context context) {
        boolean isRun = false;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> task_info = activityManager.getRunningTasks(9999);


        for (int i = 0; i < task_info.size(); i++) {
            if (task_info.get(i).topActivity.getClassName().equals("com.ralretec.nikeplus.MainActivity")) {
                isRun = true;
                break;
            }
        }

        return isRun;
    }

    /**
     * Prefix matching means every class under the barcode or map packages counts, alongside the
     * exactly named activities.
     */
    public boolean checkMainActivityNotRunning(Context context) {
        boolean isRun = false;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> task_info = activityManager.getRunningTasks(9999);


        for (int i = 0; i < task_info.size(); i++) {
            if (task_info.get(i).topActivity.getClassName().equals("com.ralretec.nikeplus.PagerActivity")
                    || task_info.get(i).topActivity.getClassName().equals("com.ralretec.nikeplus.SubActivity")
                    || task_info.get(i).topActivity.getClassName().equals("com.ralretec.nikeplus.CodePopupActivity")
                    || task_info.get(i).topActivity.getClassName().startsWith("com.ralretec.nikeplus.barcode")
                    || task_info.get(i).topActivity.getClassName().startsWith("com.ralretec.nikeplus.map")
                    || task_info.get(i).topActivity.getClassName().equals("com.ralretec.nikeplus.GuideActivity")) {
                isRun = true;
                break;
            }
        }

        return isRun;
    }
}
