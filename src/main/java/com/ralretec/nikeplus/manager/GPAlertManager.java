/*
 * Builds and shows the app's alert dialogs from one shared instance; every show method first asks
 * builder for an AlertDialog.Builder and returns silently when it gets none.
 */
package com.ralretec.nikeplus.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows the app's alert dialogs, unless the activity is already finishing.
 */
public class GPAlertManager {
	private static final GPAlertManager instance = new GPAlertManager();

	public static GPAlertManager sharedManager() {
		return instance;
	}

	/**
	 * Returns null for an activity that is finishing, so no dialog is put on a window that is
	 * going away; any other context, such as an application context, is not checked.
	 */
	private AlertDialog.Builder builder(Context context) {
		if (context instanceof Activity && ((Activity) context).isFinishing()) return null;
		return new AlertDialog.Builder(context);
	}

	public void showAlert(Context context, String message, String okText, DialogInterface.OnClickListener okListener) {
		AlertDialog.Builder builder = builder(context);
		if (builder == null) return;
		builder.setMessage(message).setPositiveButton(okText, okListener).show();
	}

	public void showAlertWithTitle(Context context, String title, String message, String okText,
			DialogInterface.OnClickListener okListener, boolean cancelable) {
		AlertDialog.Builder builder = builder(context);
		if (builder == null) return;
		builder.setTitle(title).setMessage(message).setPositiveButton(okText, okListener).setCancelable(cancelable).show();
	}

	/**
	 * The cancel button gets no listener, so a tap on it only dismisses the dialog.
	 */
	public void showAlertWithTitle(Context context, String title, String message, String okText,
			DialogInterface.OnClickListener okListener, String cancelText) {
		AlertDialog.Builder builder = builder(context);
		if (builder == null) return;
		builder.setTitle(title).setMessage(message).setPositiveButton(okText, okListener)
				.setNegativeButton(cancelText, null).show();
	}
}
