// Stand-in for the SDK's GCM registration: Google Cloud Messaging is Google's service and can't be
// had here, so nothing is registered and no GCM token is ever stored (pushes arrive over MQTT).
package com.drataro.sdk.push;

import android.content.Context;

public class PushReceiver {
	public static void gcmRegister(Context context, String projectId) {
	}
}
