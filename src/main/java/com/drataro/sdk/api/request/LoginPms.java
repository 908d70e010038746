/*
 * Switches the SDK to a customer id. It stores the id, wipes the local message database when the
 * id differs from the last successfully logged-in one, and reports the login to "loginPms.m". On
 * code "000" the logged-in id, login state and three preference flags are saved from the response
 * before the caller's callback runs.
 */
package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPms extends BaseRequest {

	public LoginPms(Context mContext) {
		super(mContext);
	}

	public JSONObject getParam(String custId, JSONObject userData) {
		JSONObject param = null;
		try {
			param = new JSONObject();
			param.put("custId", custId);
			if (userData != null) {
				param.put("userData", userData);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			param = null;
		}
		return param;
	}

	public void request(String custId, JSONObject userData, final APIManager.APICallback apiCallback) {
		try {
			// 현재 동일한 custId가 설정되어 있는경우, 추가적인 작업이 불필요하다.
			String currentCustId = mPrefs.getString("cust_id");
			// When the stored cust_id already matches, no request is made and the callback is
			// never called.
			if (currentCustId.equals(custId)) {
				CLog.i("LoginPms.request()");
			} else {
				mPrefs.putString("cust_id", custId);

				// The comparison uses logined_cust_id, not cust_id, so logging in again as the
				// last successful customer does not wipe the database here.
				if (!custId.equals(mPrefs.getString("logined_cust_id"))) {
					CLog.i("LoginPms:new user");
					mDB.deleteAll();
					mPrefs.putString("max_user_msg_id", "-1");
				}

				apiManager.call("loginPms.m", getParam(custId, userData), new APIManager.APICallback() {
					@Override
					public void response(String code, JSONObject responseObject) {
						if ("000".equals(code)) {
							requiredResultProc(responseObject);
						}
						if (apiCallback != null) apiCallback.response(code, responseObject);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * logined_state becomes "Y" only when a customer id is stored. msg_flag is not touched by this
	 * response.
	 */
	private boolean requiredResultProc(JSONObject response) {
		String customerId = PMSUtil.getCustId(mContext);
		if (!StringUtil.isEmpty(customerId)) {
			mPrefs.putString("logined_cust_id", PMSUtil.getCustId(mContext));
			mPrefs.putString("logined_state", "Y");
		}
		try {
			mPrefs.putString("noti_flag", response.getString("notiFlag"));
			mPrefs.putString("mkt_flag", response.getString("mktFlag"));
			mPrefs.putString("info_flag", response.getString("infoFlag"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
}
