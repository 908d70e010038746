/*
 * Receives broadcasts, writes each one's action to a connection log, and then starts, restarts,
 * stops or force-starts MQTTService. The service is touched only when both the MQTT flag and the
 * private flag read "Y". Boot, package-restart and null actions start the service,
 * "MQTT.CHANGERECONNECT" restarts it after a network change, and "MQTT.STOP" stops it.
 * User-present and "MQTT.FORCE_START" both send the service a "MQTT.FORCE_START" intent directly,
 * and any other action is ignored.
 */
package com.drataro.sdk.push.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.FileUtil;
import com.drataro.sdk.common.util.PMSUtil;

/**
 * MQTT Service 의 start, stop, restart 시켜주는 receiver class
 */
public class RestartReceiver extends BroadcastReceiver implements IPMSConsts {

	private static final String TAG = "MQTT";

	/**
	 * Synchronized on this receiver instance, so two broadcasts delivered to the same instance run
	 * one after the other.
	 */
	@Override
	public synchronized void onReceive(Context context, Intent intent) {

		CLog.d(TAG, "onReceive() " + intent);

		FileUtil fileUtil = new FileUtil();
		try {
			// A missing action is logged as the text "null". A failure here is only printed, and
			// the flag check below still runs.
			fileUtil.getConnectLogUtil(context, 5, intent.getAction() != null ? intent.getAction() : "null");
		} catch (Exception e) {
			e.printStackTrace();
		}

		CLog.i(TAG, "MQTT_FLAG -> " + PMSUtil.getMQTTFlag(context) + ", PRIVATE_FLAG -> " + PMSUtil.getPrivateFlag(context));
        // Both flags must equal "Y" exactly; any other value, including null, skips every branch
        // below.
        if ("Y".equals(PMSUtil.getMQTTFlag(context)) && "Y".equals(PMSUtil.getPrivateFlag(context))) {

            String action = intent.getAction();

            // An intent with no action, such as an explicit one, is handled as a plain start.
            if (null == action) {
                MQTTService.actionStart(context.getApplicationContext());
            } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)
                    || action.equals("android.intent.action.ACTION_PACKAGE_RESTARTED")) {
                /* restart by boot completed, app restart **/
                MQTTService.actionStart(context.getApplicationContext());
            } else if (action.equals("MQTT.CHANGERECONNECT")) {
                /* Network on/off change restart */
                MQTTService.actionNetworkChangeRestart(context.getApplicationContext());
            } else if (action.equals("MQTT.STOP")) {
                /* mqtt stop */
                MQTTService.actionStop(context.getApplicationContext());
            } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
                // This branch and the one below bypass the static MQTTService helpers and hand the
                // service an intent whose action it handles itself.
                Intent serviceIntent = new Intent(context, MQTTService.class);
                serviceIntent.setAction("MQTT.FORCE_START");
                context.startService(serviceIntent);
            } else if (action.equals("MQTT.FORCE_START")) {
                Intent serviceIntent = new Intent(context, MQTTService.class);
                serviceIntent.setAction("MQTT.FORCE_START");
                context.startService(serviceIntent);
            }
		}

	}
}
