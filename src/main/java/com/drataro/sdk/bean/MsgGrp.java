package com.drataro.sdk.bean;

import android.database.Cursor;

/**
 * One message group (a row of PMSDB's group table) with its unread count.
 */
public class MsgGrp {
	public String msgGrpCd;
	public String lastUserMsgId;
	public String lastPushMsg;
	public int newMsgCnt;
	public String regDate;

	public MsgGrp(Cursor c) {
		msgGrpCd = c.getString(c.getColumnIndexOrThrow("msg_grp_cd"));
		lastUserMsgId = c.getString(c.getColumnIndexOrThrow("last_user_msg_id"));
		lastPushMsg = c.getString(c.getColumnIndexOrThrow("last_push_msg"));
		newMsgCnt = c.getInt(c.getColumnIndexOrThrow("new_msg_cnt"));
		regDate = c.getString(c.getColumnIndexOrThrow("reg_date"));
	}
}
