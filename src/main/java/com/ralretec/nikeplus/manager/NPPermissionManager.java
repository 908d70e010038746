package com.ralretec.nikeplus.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.drataro.nikeplus.activity.NikePlusPushPopupActivity;
import com.drataro.sdk.PMS;
import com.ralretec.nikeplus.MainApplication;
import com.ralretec.nikeplus.R;

/**
 * Runtime permissions, and the push SDK's set-up once the phone permission is granted.
 */
public class NPPermissionManager {
	private static final NPPermissionManager instance = new NPPermissionManager();

	public static NPPermissionManager sharedManager() {
		return instance;
	}

	public boolean getPermissionStatus(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/** true where permissions are asked at run time (Android 6.0 and later) */
	public boolean checkOver23() {
		return Build.VERSION.SDK_INT >= 23;
	}

	public void startInstalledAppDetailsActivity(Context context) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Reads the device id, then creates the push SDK and gives it the id, the push server, the
	 * app's popup and the action that PushNotiReceiver handles.
	 */
	public void initUdidWithPMS(Context context) {
		MainApplication app = MainApplication.sharedManager();
		app.initUDID(context);

		PMS pms = PMS.getInstance(context);
		pms.setServerUrl(context.getString(R.string.pms_server_url));
		pms.setUuid(app.getUDID());
		pms.setPushPopupActivity(NikePlusPushPopupActivity.class.getName());
		pms.setNotiReceiver(context.getPackageName() + ".notification");
	}
}
