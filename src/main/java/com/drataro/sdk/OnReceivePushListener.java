package com.drataro.sdk;

import android.content.Context;
import android.os.Bundle;

/**
 * Told of each push that MQTTService receives, with the push's extras.
 */
public interface OnReceivePushListener {
	void onReceive(Context context, Bundle extras);
}
