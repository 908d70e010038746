/*
 * Stores the push inbox and the API call log in the SQLite file pms.db through one shared helper.
 * insertMsg writes a message, replaces its group's summary row, then recounts unread messages per
 * group. markRead, deleteMsg and deleteExpireMsg change TBL_MSG only, so group counts and empty
 * groups are refreshed by later calls to updateNewMsgCnt and deleteEmptyMsgGrp. Selects that
 * return a Cursor hand it open to the caller, who must close it; the single-row selects close
 * their own.
 */
package com.drataro.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drataro.sdk.bean.Logs;
import com.drataro.sdk.bean.Msg;
import com.drataro.sdk.bean.MsgGrp;
import com.drataro.sdk.common.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The local push inbox: message groups, messages and the API log.
 */
public class PMSDB extends SQLiteOpenHelper {
	/**
	 * The shared helper, replaced when a call brings a different application context.
	 */
	private static PMSDB instance;
	private final Context context;

	/** One helper per application (a new application, as in a new process, gets its own). */
	public static synchronized PMSDB getInstance(Context context) {
		// Compares by identity with the application context, so activity and service contexts of
		// one app reuse the helper. Keeping only the application context means the static field
		// holds no activity.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new PMSDB(context.getApplicationContext());
		}
		return instance;
	}

	private PMSDB(Context context) {
		// Version 1 of pms.db; onCreate runs only when the file does not exist yet.
		super(context, "pms.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// new_msg_cnt is derived: updateNewMsgCnt rewrites it from TBL_MSG.
		db.execSQL("CREATE TABLE TBL_MSG_GRP (msg_grp_cd TEXT PRIMARY KEY, last_user_msg_id TEXT, last_push_msg TEXT, "
				+ "new_msg_cnt INTEGER DEFAULT 0, reg_date TEXT)");
		// Because user_msg_id is UNIQUE, insertMsg's REPLACE re-inserts a repeated message. _id
		// gives the insertion order used for sorting and paging.
		db.execSQL("CREATE TABLE TBL_MSG (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_msg_id TEXT UNIQUE, msg_grp_cd TEXT, "
				+ "msg_id TEXT, msg_type TEXT, push_title TEXT, push_msg TEXT, msg_text TEXT, data TEXT, "
				+ "read_yn TEXT DEFAULT 'N', expire_date TEXT, reg_date TEXT)");
		db.execSQL("CREATE TABLE TBL_LOGS (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, time TEXT, log_flag TEXT, "
				+ "api TEXT, param TEXT, result TEXT)");
	}

	/**
	 * Runs only when the version passed to the constructor is above the file's; the body does
	 * nothing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Stores a received message and brings its group up to date. */
	public long insertMsg(Msg msg) {
		ContentValues cv = new ContentValues();
		cv.put("user_msg_id", msg.userMsgId);
		cv.put("msg_grp_cd", msg.msgGrpCd);
		cv.put("msg_id", msg.msgId);
		cv.put("msg_type", msg.msgType);
		cv.put("push_title", msg.pushTitle);
		cv.put("push_msg", msg.pushMsg);
		cv.put("msg_text", msg.msgText);
		cv.put("data", msg.data);
		cv.put("read_yn", "N");
		cv.put("expire_date", msg.expireDate);
		cv.put("reg_date", msg.regDate);
		// On a duplicate user_msg_id, REPLACE deletes the old row and inserts this one. The
		// message gets a new _id, which moves it to the top of selectMsgList, and read_yn goes
		// back to "N". Returns the new row id, or -1 on error.
		long row = getWritableDatabase().insertWithOnConflict("TBL_MSG", null, cv, SQLiteDatabase.CONFLICT_REPLACE);

		ContentValues grp = new ContentValues();
		grp.put("msg_grp_cd", msg.msgGrpCd);
		grp.put("last_user_msg_id", msg.userMsgId);
		grp.put("last_push_msg", msg.pushMsg);
		grp.put("reg_date", msg.regDate);
		// Replacing the group row resets new_msg_cnt to its default 0 and points the group at this
		// message. That is why updateNewMsgCnt must run after it.
		getWritableDatabase().insertWithOnConflict("TBL_MSG_GRP", null, grp, SQLiteDatabase.CONFLICT_REPLACE);
		updateNewMsgCnt();
		return row;
	}

	public Cursor selectMsgGrpList() {
		// Newest group first. reg_date is fixed-width yyyyMMddHHmmss text as MQTTService writes
		// it, so text order is time order. The caller closes the cursor.
		return getReadableDatabase().query("TBL_MSG_GRP", null, null, null, null, null, "reg_date DESC");
	}

	public MsgGrp selectMsgGrp(String msgCode) {
		Cursor c = getReadableDatabase().query("TBL_MSG_GRP", null, "msg_grp_cd=?", new String[]{msgCode}, null, null, null);
		try {
			// null when no group has that code.
			return c.moveToFirst() ? new MsgGrp(c) : null;
		} finally {
			c.close();
		}
	}

	public int selectNewMsgCnt() {
		Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM TBL_MSG WHERE read_yn='N'", null);
		try {
			// Counts unread messages across all groups.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** Messages newest first, pageCnt to a page; curPage counts from 1. */
	public Cursor selectMsgList(int curPage, int pageCnt) {
		// Example: curPage 3 with pageCnt 20 gives LIMIT "40,20", which skips 40 rows and returns
		// up to 20.
		return getReadableDatabase().query("TBL_MSG", null, null, null, null, null, "_id DESC",
				((curPage - 1) * pageCnt) + "," + pageCnt);
	}

	public Cursor selectMsgList(String msgCode) {
		return getReadableDatabase().query("TBL_MSG", null, "msg_grp_cd=?", new String[]{msgCode}, null, null, "_id DESC");
	}

	public Msg selectMsg(String userMsgId) {
		return selectOneMsg("user_msg_id=?", userMsgId);
	}

	public Msg selectMsgWhereMsgId(String msgId) {
		return selectOneMsg("msg_id=?", msgId);
	}

	/**
	 * Returns the first match or null. msg_id is not unique, so selectMsgWhereMsgId may return any
	 * of several rows that share it.
	 */
	private Msg selectOneMsg(String where, String arg) {
		Cursor c = getReadableDatabase().query("TBL_MSG", null, where, new String[]{arg}, null, null, null);
		try {
			return c.moveToFirst() ? new Msg(c) : null;
		} finally {
			c.close();
		}
	}

	public long updateMsgGrp(String msgGrpCd, ContentValues cv) {
		// Returns the number of rows changed; 0 when the group does not exist, since no row is
		// created.
		return getWritableDatabase().update("TBL_MSG_GRP", cv, "msg_grp_cd=?", new String[]{msgGrpCd});
	}

	/** Marks a group's messages read from the first to the last user message id. */
	public long updateReadMsg(String msgGrpCd, String firstUserMsgId, String lastUserMsgId) {
		// The CAST gives integer affinity, so the bounds compare as numbers. "5" to "12" marks ids
		// 5 through 12, while text order would put "12" before "5". Ids that are not numbers cast
		// to 0.
		return markRead("msg_grp_cd=? AND CAST(user_msg_id AS INTEGER) BETWEEN ? AND ?",
				new String[]{msgGrpCd, firstUserMsgId, lastUserMsgId});
	}

	public long updateReadMsgWhereUserMsgId(String userMsgId) {
		return markRead("user_msg_id=?", new String[]{userMsgId});
	}

	public long updateReadMsgWhereMsgId(String msgId) {
		return markRead("msg_id=?", new String[]{msgId});
	}

	/**
	 * Sets read_yn to "Y" and returns the number of rows changed. It leaves new_msg_cnt alone, so
	 * group counts stay as they were until updateNewMsgCnt runs.
	 */
	private long markRead(String where, String[] args) {
		ContentValues cv = new ContentValues();
		cv.put("read_yn", "Y");
		return getWritableDatabase().update("TBL_MSG", cv, where, args);
	}

	/** Recounts each group's unread messages. */
	public void updateNewMsgCnt() {
		// One statement recounts every group with a correlated subquery; a group with no unread
		// rows gets 0.
		getWritableDatabase().execSQL("UPDATE TBL_MSG_GRP SET new_msg_cnt = (SELECT COUNT(*) FROM TBL_MSG "
				+ "WHERE TBL_MSG.msg_grp_cd = TBL_MSG_GRP.msg_grp_cd AND read_yn='N')");
	}

	public long deleteMsg(String userMsgId) {
		// Returns rows deleted, 0 or 1 since user_msg_id is unique; the group row stays.
		return getWritableDatabase().delete("TBL_MSG", "user_msg_id=?", new String[]{userMsgId});
	}

	public long deleteMsgGrp(String msgCode) {
		// Messages first, then the group row; returns the number of group rows deleted.
		getWritableDatabase().delete("TBL_MSG", "msg_grp_cd=?", new String[]{msgCode});
		return getWritableDatabase().delete("TBL_MSG_GRP", "msg_grp_cd=?", new String[]{msgCode});
	}

	/** Deletes messages whose expiry date (yyyyMMdd) is before today. */
	public long deleteExpireMsg() {
		// yyyyMMdd text compares in date order. A message that expires today stays, and one with
		// no expiry date never goes.
		return getWritableDatabase().delete("TBL_MSG", "expire_date IS NOT NULL AND expire_date != '' AND expire_date < ?",
				new String[]{DateUtil.getNowDateMo()});
	}

	public void deleteEmptyMsgGrp() {
		// Removes groups left without messages, such as after deleteMsg or deleteExpireMsg.
		getWritableDatabase().delete("TBL_MSG_GRP", "msg_grp_cd NOT IN (SELECT DISTINCT msg_grp_cd FROM TBL_MSG)", null);
	}

	/**
	 * TBL_LOGS is left as it is.
	 */
	public void deleteAll() {
		getWritableDatabase().delete("TBL_MSG", null, null);
		getWritableDatabase().delete("TBL_MSG_GRP", null, null);
	}

	public long insertLog(Logs logs) {
		ContentValues cv = new ContentValues();
		cv.put("date", logs.date);
		cv.put("time", logs.time);
		cv.put("log_flag", logs.logFlag);
		cv.put("api", logs.api);
		cv.put("param", logs.param);
		cv.put("result", logs.result);
		// New row id, or -1 if the insert fails.
		return getWritableDatabase().insert("TBL_LOGS", null, cv);
	}

	/** The logs kept since date (yyyyMMdd), oldest first. */
	public List<Logs> selectLogs(String date) {
		List<Logs> list = new ArrayList<Logs>();
		// date >= ? compares yyyyMMdd text, so the given day is included; ordering by _id keeps
		// insertion order.
		Cursor c = getReadableDatabase().query("TBL_LOGS", null, "date >= ?", new String[]{date}, null, null, "_id");
		try {
			while (c.moveToNext()) {
				Logs logs = new Logs();
				logs.date = c.getString(c.getColumnIndexOrThrow("date"));
				logs.time = c.getString(c.getColumnIndexOrThrow("time"));
				logs.logFlag = c.getString(c.getColumnIndexOrThrow("log_flag"));
				logs.api = c.getString(c.getColumnIndexOrThrow("api"));
				logs.param = c.getString(c.getColumnIndexOrThrow("param"));
				logs.result = c.getString(c.getColumnIndexOrThrow("result"));
				list.add(logs);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public void deleteLogs(String date) {
		// Uses the same filter as selectLogs.
		getWritableDatabase().delete("TBL_LOGS", "date >= ?", new String[]{date});
	}
}
