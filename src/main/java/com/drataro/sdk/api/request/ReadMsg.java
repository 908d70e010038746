/*
 * Marks messages as read through the "readMsg.m" endpoint, either as a range of user message ids
 * within one message group or as explicit lists of user message ids and message ids. After the
 * server answers, the matching PMSDB rows are updated and the unread count is recomputed. A
 * "com.drataro.sdk.requery" broadcast then lets listeners reload before the caller's callback
 * runs.
 */
package com.drataro.sdk.api.request;

import android.content.Context;
import android.content.Intent;

import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.db.PMSDB;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadMsg extends BaseRequest {

	public ReadMsg(Context mContext) {
		super(mContext);
	}

	public JSONObject getParam(String msgGroupCode, String firstUserMsgId, String lastUserMsgId) {
		JSONObject param = null;
		try {
			param = new JSONObject();
			param.put("msgGrpCd", msgGroupCode);
			param.put("firstUserMsgId", firstUserMsgId);
			param.put("lastUserMsgId", lastUserMsgId);
		} catch (Exception e) {
			e.printStackTrace();
			param = null;
		}
		return param;
	}

	public JSONObject getParam(JSONArray userMsgIds, JSONArray msgIds) {
		JSONObject param = null;
		try {
			param = new JSONObject();
			param.put("userMsgIds", userMsgIds);
			param.put("msgIds", msgIds);
		} catch (Exception e) {
			e.printStackTrace();
			param = null;
		}
		return param;
	}

	public void request(final String msgGrpCd, final String firstUserMsgId, final String lastUserMsgId, final APIManager.APICallback apiCallback) {
		try {
			apiManager.call("readMsg.m", getParam(msgGrpCd, firstUserMsgId, lastUserMsgId), new APIManager.APICallback() {
				@Override
				public void response(String code, JSONObject responseObject) {
					// The range form applies the local update, recount and broadcast whatever code
					// the server returns.
					PMSDB db = PMSDB.getInstance(mContext);
					db.updateReadMsg(msgGrpCd, firstUserMsgId, lastUserMsgId);
					db.updateNewMsgCnt();
					requiredResultProc(responseObject);
					if (apiCallback != null) apiCallback.response(code, responseObject);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void request(final JSONArray userMsgIds, final JSONArray msgIds, final APIManager.APICallback apiCallback) {
		try {
			apiManager.call("readMsg.m", getParam(userMsgIds, msgIds), new APIManager.APICallback() {
				@Override
				public void response(String code, JSONObject responseObject) {
					if ("000".equals(code)) {
						PMSDB db = PMSDB.getInstance(mContext);
						// A null array counts as zero entries. This is how DeviceCert passes null
						// for userMsgIds and sends only its stored read list as msgIds.
						int firstArraySize = userMsgIds != null ? userMsgIds.length() : 0;
						int secondArraySize = msgIds != null ? msgIds.length() : 0;
						for (int i = 0; i < firstArraySize; i++) {
							// Each id is updated in its own try, so one unreadable entry is
							// skipped without stopping the rest.
							try {
								db.updateReadMsgWhereUserMsgId(userMsgIds.getString(i));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						for (int i = 0; i < secondArraySize; i++) {
							try {
								db.updateReadMsgWhereMsgId(msgIds.getString(i));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// The unread count is recomputed once after all updates, then
						// com.drataro.sdk.requery is broadcast.
						db.updateNewMsgCnt();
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
	 * The broadcast carries no extras, so receivers learn only that message state changed.
	 */
	private boolean requiredResultProc(JSONObject response) {
		mContext.sendBroadcast(new Intent("com.drataro.sdk.requery"));
		return true;
	}
}
