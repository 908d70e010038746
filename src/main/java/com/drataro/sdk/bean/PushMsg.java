/*
 * Reads a received push's six fields from a Bundle of string extras; toString puts them on one
 * line for logging.
 */
package com.drataro.sdk.bean;

import android.os.Bundle;

/**
 * A received push, read from the extras that MQTTService gives the notification and the popup.
 */
public class PushMsg {
	public String msgId;
	public String msgType;
	public String message;
	public String notiTitle;
	public String notiMsg;
	public String data;

	public PushMsg(Bundle extras) {
		// Null extras act as an empty Bundle, so every field becomes "" rather than null.
		if (extras == null) {
			extras = new Bundle();
		}
		msgId = extras.getString("msgId", "");
		msgType = extras.getString("msgType", "");
		message = extras.getString("message", "");
		notiTitle = extras.getString("notiTitle", "");
		notiMsg = extras.getString("notiMsg", "");
		data = extras.getString("data", "");
	}

	@Override
	public String toString() {
		return "PushMsg[msgId=" + msgId + ", msgType=" + msgType + ", notiTitle=" + notiTitle + ", notiMsg=" + notiMsg
				+ ", message=" + message + ", data=" + data + "]";
	}
}
