/*
 * Runs the MQTT side of push as a started service. The static action methods send start, stop or
 * restart commands. onStartCommand stops at once on stop; otherwise it connects on a new thread,
 * disconnecting first on restart. connect and disconnect are synchronized on the service and share
 * the client field. Paho calls messageArrived on its own thread; it flattens the JSON payload into
 * a Bundle and posts it to the main thread. There onPush stores the message, broadcasts a requery,
 * shows the notification, opens the popup when alert_flag is "Y" and calls the app's listener.
 */
package com.drataro.sdk.push.mqtt;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.drataro.sdk.PMS;
import com.drataro.sdk.bean.Msg;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DateUtil;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.Prefs;
import com.drataro.sdk.db.PMSDB;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * Keeps the device's MQTT connection and turns each message on its topic into a push: stored in
 * PMSDB, shown as a notification and, when popups are on, as the app's push popup.
 */
public class MQTTService extends Service implements MqttCallback {
	private static final String TAG = "MQTT";
	/**
	 * One id for every push, so each new notification replaces the previous one.
	 */
	public static final int NOTIFICATION_ID = 2438256;
	private static final String ACTION_START = "MQTT.START";
	private static final String ACTION_STOP = "MQTT.STOP";
	private static final String ACTION_RESTART = "MQTT.RESTART";
	private static final String ACTION_FORCE_START = "MQTT.FORCE_START";

	/**
	 * Read and written only inside the synchronized connect and disconnect; set to null after each
	 * disconnect.
	 */
	private MqttClient client;
	/**
	 * Lets messageArrived hand work from the MQTT thread to the main thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void actionStart(Context context) {
		context.startService(new Intent(context, MQTTService.class).setAction(ACTION_START));
	}

	public static void actionStop(Context context) {
		context.startService(new Intent(context, MQTTService.class).setAction(ACTION_STOP));
	}

	/**
	 * Sends RESTART, which drops the current connection before connecting again.
	 */
	public static void actionNetworkChangeRestart(Context context) {
		context.startService(new Intent(context, MQTTService.class).setAction(ACTION_RESTART));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system passes a null intent when it recreates a START_STICKY service after killing
		// it; that case is treated as a start.
		final String action = intent == null ? ACTION_START : intent.getAction();
		CLog.i(TAG, "onStartCommand " + action);
		if (ACTION_STOP.equals(action)) {
			// Stop runs on the calling thread and returns START_NOT_STICKY, so the system does not
			// recreate the service.
			disconnect();
			stopSelf();
			return START_NOT_STICKY;
		}
		// Connecting blocks on the network, which Android forbids on the main thread, so it runs
		// on a thread of its own.
		new Thread(new Runnable() {
			public void run() {
				if (ACTION_RESTART.equals(action)) {
					disconnect();
				}
				connect();
			}
		}).start();
		// START_STICKY asks the system to recreate the service after it is killed; it then arrives
		// with a null intent.
		return START_STICKY;
	}

	/** The device's topic: the app user id that deviceCert issued. */
	private static String getTopic(Context context) {
		// Example: app user id "u1" gives the topic "pms/u1".
		return "pms/" + PMSUtil.getAppUserId(context);
	}

	private synchronized void connect() {
		// Returns early when already connected, so repeated starts do not open a second
		// connection.
		if (client != null && client.isConnected()) return;
		try {
			// The client id is also the app user id. A broker drops an older connection when a new
			// one arrives with the same id.
			client = new MqttClient(PMSUtil.getMQTTServerUrl(this), PMSUtil.getAppUserId(this), new MemoryPersistence());
			client.setCallback(this);
			MqttConnectOptions options = new MqttConnectOptions();
			// A clean session keeps nothing at the broker between connections. So the subscription
			// is made after every connect, and messages published while disconnected are not
			// queued for this client.
			options.setCleanSession(true);
			// A blocking connect with default options. Any failure here or in subscribe is only
			// logged, leaving an unconnected client that the next start replaces.
			client.connect(options);
			client.subscribe(getTopic(this), 1);
			CLog.i(TAG, "connected, subscribed to " + getTopic(this));
		} catch (Exception e) {
			CLog.e("connect failed: " + e);
		}
	}

	private synchronized void disconnect() {
		try {
			if (client != null && client.isConnected()) client.disconnect();
		} catch (Exception e) {
			CLog.e("disconnect failed: " + e);
		}
		// Cleared even when disconnect fails, so the next connect builds a new client.
		client = null;
	}

	@Override
	public void onDestroy() {
		disconnect();
		super.onDestroy();
	}

	@Override
	public void connectionLost(Throwable cause) {
		// Only logged. The shown code connects again only when another start or restart command
		// reaches onStartCommand.
		CLog.e("connection lost: " + cause);
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) throws Exception {
		// The payload must be a UTF-8 JSON object; otherwise a JSONException leaves this callback.
		JSONObject json = new JSONObject(new String(message.getPayload(), StandardCharsets.UTF_8));
		final Bundle extras = new Bundle();
		for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
			String key = keys.next();
			// optString flattens each value to text, so numbers and nested objects arrive in their
			// string form.
			extras.putString(key, json.optString(key));
		}
		// onPush runs on the main thread, because it starts activities, posts notifications and
		// calls the app's listener.
		mainHandler.post(new Runnable() {
			public void run() {
				onPush(extras);
			}
		});
	}

	/** Stores the push, then notifies: the notification, the popup and the app's listener. */
	void onPush(Bundle extras) {
		Msg msg = new Msg();
		// userMsgId falls back to msgId when the push has none, which fills the UNIQUE column.
		msg.userMsgId = extras.getString("userMsgId", extras.getString("msgId"));
		// Pushes without a code all share the group "".
		msg.msgGrpCd = extras.getString("msgGrpCd", "");
		msg.msgId = extras.getString("msgId");
		msg.msgType = extras.getString("msgType");
		msg.pushTitle = extras.getString("notiTitle");
		msg.pushMsg = extras.getString("notiMsg");
		msg.msgText = extras.getString("message");
		msg.data = extras.getString("data");
		msg.expireDate = extras.getString("expireDate", "");
		// Fourteen characters, yyyyMMddHHmmss, which sort in time order as text.
		msg.regDate = DateUtil.getNowDateMo() + DateUtil.getNowTime();
		// Stored before anything is shown, so the inbox already holds the message when the requery
		// broadcast, the popup or the listener run.
		PMSDB.getInstance(this).insertMsg(msg);
		// A broadcast with no extras, telling open inbox screens to query PMSDB again.
		sendBroadcast(new Intent("com.drataro.sdk.requery"));

		Prefs prefs = new Prefs(this);
		showNotification(prefs, extras);

		if ("Y".equals(prefs.getString("alert_flag"))) {
			try {
				// The popup class name comes from Prefs. An empty or wrong name throws
				// ClassNotFoundException, which only skips the popup.
				Intent popup = new Intent(this, Class.forName(prefs.getString("pref_push_popup_activity")));
				popup.putExtras(extras);
				// NEW_TASK is needed to start an activity from a service. SINGLE_TOP hands the
				// extras to an instance already on top instead of stacking a new one.
				popup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(popup);
			} catch (ClassNotFoundException e) {
				CLog.e("no popup activity: " + e.getMessage());
			}
		}

		// The listener gets the same extras, after storing, the notification and the popup.
		PMS pms = PMS.getInstance(this);
		if (pms.getOnReceivePushListener() != null) {
			pms.getOnReceivePushListener().onReceive(this, extras);
		}
	}

	private void showNotification(Prefs prefs, Bundle extras) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Tapping sends a broadcast whose action is the noti_receiver preference, limited to this
		// app's package.
		Intent tap = new Intent(prefs.getString("noti_receiver"));
		tap.setPackage(getPackageName());
		tap.putExtras(extras);
		// Request code 0 with FLAG_UPDATE_CURRENT makes all pushes share one PendingIntent, whose
		// extras become the latest push's. From API 31 a PendingIntent must declare its
		// mutability, as FLAG_IMMUTABLE does.
		PendingIntent pending = PendingIntent.getBroadcast(this, 0, tap,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// Creating an existing channel again leaves its importance unchanged, so it is safe to
			// repeat on every push.
			manager.createNotificationChannel(new NotificationChannel("pms", "Push", NotificationManager.IMPORTANCE_HIGH));
			builder = new Notification.Builder(this, "pms");
		} else {
			builder = new Notification.Builder(this);
		}
		// The application's icon serves as the small icon.
		builder.setSmallIcon(getApplicationInfo().icon)
				.setContentTitle(extras.getString("notiTitle"))
				.setContentText(extras.getString("notiMsg"))
				.setContentIntent(pending)
				.setAutoCancel(true);
		// The pattern means no delay, then 300 ms of vibration. From API 26 the channel's settings
		// decide vibration instead.
		if ("Y".equals(prefs.getString("vibe_flag"))) builder.setVibrate(new long[]{0, 300});
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
