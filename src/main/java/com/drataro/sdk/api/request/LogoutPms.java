/*
 * Logs the customer out by clearing the stored customer id, resetting max_user_msg_id to "-1" and
 * emptying the message database. It then calls "logoutPms.m" and, on code "000", marks the login
 * state "N" and copies back any flags the server returned.
 */
package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.PMSUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutPms extends BaseRequest {

	public LogoutPms(Context mContext) {
		super(mContext);
	}

	public void request(final APIManager.APICallback apiCallback) {
		try {
			// Local state is cleared before the call, so it stays cleared even if the server
			// request fails.
			PMSUtil.setCustId(mContext, "");
			mPrefs.putString("max_user_msg_id", "-1");
			mDB.deleteAll();
			apiManager.call("logoutPms.m", new JSONObject(), new APIManager.APICallback() {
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
		mPrefs.putString("logined_state", "N");

		try {
			// Each flag is updated only if the response contains it, so a partial response leaves
			// the other flags as they were.
			if (response.has("notiFlag")) {
				mPrefs.putString("noti_flag", response.getString("notiFlag"));
			}

			if (response.has("mktFlag")) {
				mPrefs.putString("mkt_flag", response.getString("mktFlag"));
			}

			if (response.has("infoFlag")) {
				mPrefs.putString("info_flag", response.getString("infoFlag"));
			}
		} catch (JSONException e) {
			CLog.e(e.getMessage());
		}
		return true;
	}
}
