/*
 * Writes the SDK's log lines through android.util.Log. The tag and the debug switch are static, so
 * a change applies to every later call.
 */
package com.drataro.sdk.common.util;

import android.util.Log;

/**
 * The SDK's log, under one tag; debug lines only in debug mode.
 */
public class CLog {
	private static String tagName = "PMS";
	/**
	 * On by default; i and e ignore it.
	 */
	private static boolean debugMode = true;

	public static void setTagName(String name) {
		tagName = name;
	}

	public static void setDebugMode(boolean mode) {
		debugMode = mode;
	}

	public static void d(String msg) {
		d(tagName, msg);
	}

	public static void d(String tag, String msg) {
		// String.valueOf turns a null message into "null".
		if (debugMode) Log.d(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		i(tagName, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(tagName, String.valueOf(msg));
	}
}
