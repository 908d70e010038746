/*
 * Answers questions about the device and the app: granted permissions, the type of the active
 * network, and the app, OS and model strings.
 */
package com.drataro.sdk.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class PhoneState {

	/**
	 * checkCallingOrSelfPermission also counts the app's own grants, so a call from inside the app
	 * tells whether the app holds the permission.
	 */
	public static boolean permissionChecker(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean getWifiState(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_WIFI);
	}

	public static boolean get3GState(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_MOBILE);
	}

	/**
	 * Looks only at the active network. With Wi-Fi active, get3GState is false even if mobile data
	 * is also up. No active network gives false.
	 */
	private static boolean isConnected(Context context, int type) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.getType() == type && info.isConnected();
	}

	/** Push needs nothing of the device beyond what the SDK checks per call. */
	public static boolean isAvailablePush() {
		return true;
	}

	public static String getAppVersion(Context context) {
		try {
			// versionName from the manifest; "" if the package lookup fails.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceName() {
		return Build.MODEL;
	}
}
