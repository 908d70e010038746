/*
 * Sends the four notification flags plus the stored logined_state to "setConfig.m". On code "000"
 * it overwrites the local flags with the values the server echoes back.
 */
package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.api.APIManager;

import org.json.JSONObject;

public class SetConfig extends BaseRequest {

	public SetConfig(Context mContext) {
		super(mContext);
	}

	public JSONObject getParam(String msgFlag, String notiFlag, String mktFlag, String infoFlag) {
		JSONObject param = null;
		try {
			param = new JSONObject();
			param.put("msgFlag", msgFlag);
			param.put("notiFlag", notiFlag);
			param.put("mktFlag", mktFlag);
			param.put("infoFlag", infoFlag);
			// loginState comes from logined_state, which LoginPms sets to "Y" and LogoutPms sets
			// to "N".
			param.put("loginState", mPrefs.getString("logined_state"));
		} catch (Exception e) {
			e.printStackTrace();
			param = null;
		}
		return param;
	}

	public void request(String msgFlag, String notiFlag, String mktFlag, String infoFlag, final APIManager.APICallback apiCallback) {
		try {
			apiManager.call("setConfig.m", getParam(msgFlag, notiFlag, mktFlag, infoFlag), new APIManager.APICallback() {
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
	 * The flags are written in order. If the response lacks mktFlag, for example, msg_flag and
	 * noti_flag are already updated, info_flag is not, and the method returns false.
	 */
	private boolean requiredResultProc(JSONObject response) {
		boolean isSuccess = true;
		try {
			mPrefs.putString("msg_flag", response.getString("msgFlag"));
			mPrefs.putString("noti_flag", response.getString("notiFlag"));
			mPrefs.putString("mkt_flag", response.getString("mktFlag"));
			mPrefs.putString("info_flag", response.getString("infoFlag"));
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		}
		return isSuccess;
	}
}
