/*
 * Holds one TBL_MSG row as strings. It is built either field by field, as MQTTService.onPush does
 * before PMSDB.insertMsg, or from a query cursor.
 */
package com.drataro.sdk.bean;

import android.database.Cursor;

/**
 * One stored message (a row of PMSDB's message table).
 */
public class Msg {
	public String userMsgId;
	public String msgGrpCd;
	public String msgId;
	public String msgType;
	public String pushTitle;
	public String pushMsg;
	public String msgText;
	public String data;
	/**
	 * PMSDB writes "N" on insert and "Y" once the message is marked read.
	 */
	public String readYn;
	public String expireDate;
	public String regDate;

	public Msg() {
	}

	/**
	 * Reads the cursor's current row by column name, so any all-column query on TBL_MSG works. A
	 * missing column throws IllegalArgumentException, and _id is not read.
	 */
	public Msg(Cursor c) {
		userMsgId = c.getString(c.getColumnIndexOrThrow("user_msg_id"));
		msgGrpCd = c.getString(c.getColumnIndexOrThrow("msg_grp_cd"));
		msgId = c.getString(c.getColumnIndexOrThrow("msg_id"));
		msgType = c.getString(c.getColumnIndexOrThrow("msg_type"));
		pushTitle = c.getString(c.getColumnIndexOrThrow("push_title"));
		pushMsg = c.getString(c.getColumnIndexOrThrow("push_msg"));
		msgText = c.getString(c.getColumnIndexOrThrow("msg_text"));
		data = c.getString(c.getColumnIndexOrThrow("data"));
		readYn = c.getString(c.getColumnIndexOrThrow("read_yn"));
		expireDate = c.getString(c.getColumnIndexOrThrow("expire_date"));
		regDate = c.getString(c.getColumnIndexOrThrow("reg_date"));
	}
}
