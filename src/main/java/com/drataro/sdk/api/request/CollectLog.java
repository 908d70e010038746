/*
 * Sends the API call log kept in PMSDB to the server through "collectLog.m". getParam turns Logs
 * rows into a body of the form {"logs":[...]}. request selects the rows from beforeDate on and
 * sends them. On the "000" reply it deletes those rows and records today's collection in Prefs.
 */
package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.bean.Logs;
import com.drataro.sdk.common.util.DateUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

public class CollectLog extends BaseRequest {

	public CollectLog(Context mContext) {
		super(mContext);
	}

	/**
	 * Each Logs becomes one object with its six fields, and an empty list gives {"logs":[]}. A
	 * JSON error returns null instead of throwing.
	 */
	public JSONObject getParam(List<Logs> logs) {
		JSONObject param = null;
		try {
			JSONArray array = new JSONArray();
			for (Logs log : logs) {
				JSONObject item = new JSONObject();
				item.put("date", log.date);
				item.put("time", log.time);
				item.put("logFlag", log.logFlag);
				item.put("api", log.api);
				item.put("param", log.param);
				item.put("result", log.result);
				array.put(item);
			}
			param = new JSONObject();
			param.put("logs", array);
		} catch (Exception e) {
			e.printStackTrace();
			param = null;
		}
		return param;
	}

	/**
	 * Sends the logs kept since beforeDate. After a "000" reply they are deleted, and today is
	 * marked as collected.
	 */
	public void request(final String beforeDate, final APIManager.APICallback apiCallback) {
		try {
			apiManager.call("collectLog.m", getParam(mDB.selectLogs(beforeDate)), new APIManager.APICallback() {
				@Override
				public void response(String code, JSONObject responseObject) {
					// Only "000" counts as success; any other code keeps the rows for a later
					// attempt.
					if ("000".equals(code)) {
						mDB.deleteLogs(beforeDate);
						mPrefs.putBoolean("pref_oneday_log", true);
						mPrefs.putString("pref_yesterday", DateUtil.getNowDateMo());
					}
					// The caller hears every code, and on success it hears after the local
					// cleanup.
					if (apiCallback != null) apiCallback.response(code, responseObject);
				}
			});
		} catch (Exception e) {
			// An exception here is only printed, and apiCallback is not called.
			e.printStackTrace();
		}
	}
}
