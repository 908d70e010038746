/*
 * Fetches signing material from "getSignKey.m". On code "000" it saves the returned key and
 * password in preferences, then passes the result to the caller.
 */
package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.common.util.PMSUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSignKey extends BaseRequest {

	public GetSignKey(Context mContext) {
		super(mContext);
	}

	public JSONObject getParam(String appKey) {
		JSONObject param = null;
		try {
			param = new JSONObject();
			param.put("appKey", PMSUtil.getApplicationKey(mContext));
		} catch (Exception e) {
			e.printStackTrace();
			param = null;
		}
		return param;
	}

	public void request(String appKey, final APIManager.APICallback apiCallback) {
		try {
			apiManager.call("getSignKey.m", getParam(appKey), new APIManager.APICallback() {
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

	/**
	 * If signKey is missing, the exception stops the method before either value is written. A
	 * missing signPw leaves signKey stored. In both cases the method still returns true.
	 */
	private boolean requiredResultProc(JSONObject response) {
		try {
			mPrefs.putString("ssl_sign_key", response.getString("signKey"));
			mPrefs.putString("ssl_sign_pass", response.getString("signPw"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
}
