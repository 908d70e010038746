/*
 * Sends a batch of message click records to the "clickMsg.m" endpoint, optionally tagged with one
 * message id, and passes the server's code and body on to the caller's callback.
 */
package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.api.APIManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClickMsg extends BaseRequest {

	public ClickMsg(Context mContext) {
		super(mContext);
	}

	/**
	 * The msgId key is left out when the id is null or empty, so the single-argument request sends
	 * only the clicks array. Any JSON failure returns null rather than a partly built object.
	 */
	public JSONObject getParam(String msgId, JSONArray clicks) {
		JSONObject param = null;
		try {
			param = new JSONObject();
			if (msgId != null && !"".equals(msgId)) param.put("msgId", msgId);
			param.put("clicks", clicks);
		} catch (Exception e) {
			e.printStackTrace();
			param = null;
		}
		return param;
	}

	public void request(JSONArray clicks, final APIManager.APICallback apiCallback) {
		request(null, clicks, apiCallback);
	}

	public void request(String msgId, JSONArray clicks, final APIManager.APICallback apiCallback) {
		try {
			apiManager.call("clickMsg.m", getParam(msgId, clicks), new APIManager.APICallback() {
				@Override
				public void response(String code, JSONObject responseObject) {
					if ("000".equals(code)) {
						requiredResultProc(responseObject);
					}
					if (apiCallback != null) apiCallback.response(code, responseObject);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean requiredResultProc(JSONObject response) {
		return true;
	}
}
