/*
 * Gives named get and set methods over the SDK's settings. Each call builds a new Prefs over the
 * same store, so a value set through one method is read back by its matching getter. getMetaData
 * reads build-time values from the app's manifest instead. arrayFromPrefs and arrayToPrefs keep a
 * growing JSON array as one string value.
 */
package com.drataro.sdk.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The SDK's settings: those the app and the server give are kept in Prefs; the app key and the MQTT
 * settings come from the app's manifest meta-data.
 */
public class PMSUtil {

	/**
	 * Reads a string from the application tag's meta-data. No meta-data bundle, an absent key or a
	 * failed package lookup all give "".
	 */
	private static String getMetaData(Context context, String key) {
		try {
			Bundle metaData = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			return metaData == null ? "" : metaData.getString(key, "");
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * The app key is read from the manifest each time, not stored in Prefs.
	 */
	public static String getApplicationKey(Context context) {
		return getMetaData(context, "PMS_APP_KEY");
	}

	public static String getMQTTFlag(Context context) {
		return getMetaData(context, "PMS_MQTT_FLAG");
	}

	public static String getMQTTServerUrl(Context context) {
		return getMetaData(context, "PMS_MQTT_SERVER_URL");
	}

	/**
	 * Reads "" until private_flag has been stored.
	 */
	public static String getPrivateFlag(Context context) {
		return new Prefs(context).getString("private_flag");
	}

	public static String getServerUrl(Context context) {
		return new Prefs(context).getString("server_url");
	}

	public static void setServerUrl(Context context, String serverUrl) {
		new Prefs(context).putString("server_url", serverUrl);
	}

	public static String getCustId(Context context) {
		return new Prefs(context).getString("cust_id");
	}

	public static void setCustId(Context context, String custId) {
		new Prefs(context).putString("cust_id", custId);
	}

	public static String getDeviceCertStatus(Context context) {
		return new Prefs(context).getString("device_cert_status");
	}

	public static void setDeviceCertStatus(Context context, String status) {
		new Prefs(context).putString("device_cert_status", status);
	}

	public static String getAppUserId(Context context) {
		return new Prefs(context).getString("app_user_id");
	}

	public static void setAppUserId(Context context, String appUserId) {
		new Prefs(context).putString("app_user_id", appUserId);
	}

	public static String getEncKey(Context context) {
		return new Prefs(context).getString("enc_key");
	}

	public static void setEncKey(Context context, String encKey) {
		new Prefs(context).putString("enc_key", encKey);
	}

	public static String getGCMProjectId(Context context) {
		return new Prefs(context).getString("gcm_project_id");
	}

	public static void setGCMProjectId(Context context, String projectId) {
		new Prefs(context).putString("gcm_project_id", projectId);
	}

	/**
	 * Stored under registration_id; "" when unset.
	 */
	public static String getGCMToken(Context context) {
		return new Prefs(context).getString("registration_id");
	}

	/**
	 * false when never set.
	 */
	public static boolean getIsGCMPush(Context context) {
		return new Prefs(context).getBoolean("is_gcm_push");
	}

	public static void setIsGCMPush(Context context, Boolean isGCMPush) {
		new Prefs(context).putBoolean("is_gcm_push", isGCMPush);
	}

	public static void setPopupActivity(Context context, Boolean isPopup) {
		new Prefs(context).putBoolean("is_popup_activity", isPopup);
	}

	/** The JSON array kept under key; an empty or unreadable value is an empty array. */
	public static JSONArray arrayFromPrefs(Context context, String key) {
		try {
			// Prefs gives "" for a missing key, and isEmpty maps that to a new empty array.
			String value = new Prefs(context).getString(key);
			return StringUtil.isEmpty(value) ? new JSONArray() : new JSONArray(value);
		} catch (JSONException e) {
			// An unreadable value, such as "abc", also gives an empty array rather than an error.
			return new JSONArray();
		}
	}

	/** Appends value to the JSON array kept under key. */
	public static void arrayToPrefs(Context context, String key, Object value) {
		// Reads, appends and writes back the whole array. With "[1]" stored, value 2 stores
		// "[1,2]". With an unreadable value stored, the result is just "[2]", which replaces it.
		new Prefs(context).putString(key, arrayFromPrefs(context, key).put(value).toString());
	}
}
