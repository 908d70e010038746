package com.drataro.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.api.request.DeviceCert;
import com.drataro.sdk.bean.Msg;
import com.drataro.sdk.bean.MsgGrp;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.PhoneState;
import com.drataro.sdk.common.util.Prefs;
import com.drataro.sdk.common.util.StringUtil;
import com.drataro.sdk.db.PMSDB;
import com.drataro.sdk.push.PushReceiver;
import com.drataro.sdk.push.mqtt.MQTTService;
import com.drataro.sdk.push.mqtt.RestartReceiver;
import com.drataro.sdk.view.Badge;

import org.json.JSONObject;

/**
 * Process-wide singleton that holds the message DB, the preferences and the most recent Context
 * passed to getInstance.
 */
public class PMS implements IPMSConsts {
    private static PMS instance;
    private final PMSDB mDB;
    private final Prefs mPrefs;
    private Context mContext;
    /**
     * Changed only by authorize(). It starts as PENDING and becomes PENDING again only when
     * clear() discards the instance.
     */
    private AUTH authStatus = AUTH.PENDING;
    private OnReceivePushListener onReceivePushListener;

    /**
     * default constructor
     */
    private PMS(Context context) {
        mDB = PMSDB.getInstance(context);
        mPrefs = new Prefs(context);

        CLog.i("Version:2.0.4,UpdateDate:201706121322");

        // Defaults are written before the cleanup thread starts, so they are in place for any code
        // that reads the preferences afterwards.
        initOption(context);

        // Expired messages are deleted before empty groups, so groups emptied by that expiry are
        // removed in the same pass. The requery broadcast goes out only if setContext has already
        // run, and getInstance calls it only after this constructor returns.
        new Thread(new Runnable() {
            public void run() {
                CLog.i("refreshDBHandler:start");
                mDB.deleteExpireMsg();
                mDB.deleteEmptyMsgGrp();
                if (mContext != null) {
                    mContext.sendBroadcast(new Intent("com.drataro.sdk.requery"));
                }
                CLog.i("refreshDBHandler:end");
            }
        }).start();
    }


    /**
     * 기본 Option 설정
     */
    private void initOption(Context context) {
        // Each default is written only when the stored value is empty, so values the app set
        // earlier survive later constructions.
        if (StringUtil.isEmpty(mPrefs.getString("ring_flag")))
            mPrefs.putString("ring_flag", "Y");
        if (StringUtil.isEmpty(mPrefs.getString("vibe_flag")))
            mPrefs.putString("vibe_flag", "Y");
        if (StringUtil.isEmpty(mPrefs.getString("alert_flag")))
            mPrefs.putString("alert_flag", "Y");

        if (StringUtil.isEmpty(mPrefs.getString("max_user_msg_id")))
            mPrefs.putString("max_user_msg_id", "-1");
        if (StringUtil.isEmpty(mPrefs.getString("screen_wakeup_flag")))
            mPrefs.putString("screen_wakeup_flag", "Y");
        // The default server URL is stored only when none is set. Use setServerUrl to override it.
        if (StringUtil.isEmpty(PMSUtil.getServerUrl(context)))
            PMSUtil.setServerUrl(context, "http://203.0.113.10:8092/msg-api/");
        if (StringUtil.isEmpty(mPrefs.getString("popup_cancel_text")))
            mPrefs.putString("popup_cancel_text", "CLOSE");
        if (StringUtil.isEmpty(mPrefs.getString("popup_confirm_text")))
            mPrefs.putString("popup_confirm_text", "OK");
        if (StringUtil.isEmpty(mPrefs.getString("pref_push_popup_activity")))
            mPrefs.putString("pref_push_popup_activity", "com.drataro.sdk.push.PushPopupActivity");
        // Any stored value below 1 is replaced with 10000, including one set through
        // setPushPopupShowingTime.
        if (mPrefs.getInt("pref_push_popup_showing_time") < 1)
            mPrefs.putInt("pref_push_popup_showing_time", 10000);
    }

    /**
     * PMS instance를 생성한다.
     *
     * @param projectId GCM 프로젝트 ID
     */
    public static PMS getInstance(Context context, String projectId) {
        // The project id is saved first, so GCM registration during the first construction uses
        // it.
        PMSUtil.setGCMProjectId(context, projectId);

        return getInstance(context);
    }

    /**
     * PMS instance를 생성한다.
     */
    public static PMS getInstance(Context context) {
        CLog.d("getInstance:projectId=" + PMSUtil.getGCMProjectId(context));
        // The instance is built and GCM registration attempted only on the first call. Every later
        // call just replaces the held Context.
        if (instance == null) {
            instance = new PMS(context);
            if (PMSUtil.getIsGCMPush(context) && PhoneState.isAvailablePush())
                PushReceiver.gcmRegister(context, PMSUtil.getGCMProjectId(context));
        }
        instance.setContext(context);
        return instance;
    }

    /**
     * MQTT 서비스 기동
     */
    public void startMQTTService(Context context) {
        // With the MQTT flag anything but "Y", this "start" call stops the service instead.
        if ("Y".equals(PMSUtil.getMQTTFlag(context))) {
            Intent i = new Intent(context, RestartReceiver.class);
            context.sendBroadcast(i);
        } else {
            Intent service = new Intent(context, MQTTService.class);
            context.stopService(service);
        }
    }

    /**
     * MQTT 서비스 종료
     */
    public void stopMQTTService(Context context) {
        Intent service = new Intent(context, MQTTService.class);
        context.stopService(service);
    }

    /**
     * PMS instance를 해제한다.
     */
    public static boolean clear() {
        // If no instance exists, the dereference below throws, the exception is caught and false
        // is returned. Otherwise the cert status is reset, so the next instance starts
        // unauthorised.
        boolean rtn = false;
        try {
            PMSUtil.setDeviceCertStatus(instance.mContext, "devicecert_pending");
            instance.unregisterReceiver();
            instance = null;
            rtn = true;
        } catch (Exception e) {
        }
        return rtn;
    }

    private void setContext(Context c) {
        this.mContext = c;
    }

    /**
     * Badge receiver를 해제한다.
     */
    private void unregisterReceiver() {
        Badge.getInstance(mContext).unregisterReceiver();
    }


    //-------------------------- common PUBLIC API -------------------------//

    /**
     * 메시지 수신 서버 주소 설정
     *
     * @param serverUrl 서버 주소
     */
    public void setServerUrl(String serverUrl) {
        CLog.i("setServerUrl");
        CLog.d("setServerUrl:serverUrl=" + serverUrl);
        PMSUtil.setServerUrl(mContext, serverUrl);
    }

    /**
     * customer id 설정
     */
    public void setCustId(String custId) {
        CLog.i("setCustId");
        CLog.d("setCustId:custId=" + custId);
        PMSUtil.setCustId(mContext, custId);
    }

    /**
     * customer id 설정 이전에 설정된 값 확인
     *
     * @return custId
     */
    public String getCustId() {
        CLog.i("getCustId");
        return PMSUtil.getCustId(mContext);
    }

    /**
     * set popup or activity
     */
    public void setIsPopupActivity(Boolean ispopup) {
        PMSUtil.setPopupActivity(mContext, ispopup);
    }

    /**
     * uuid 설정
     */
    public void setUuid(String uuid) {
        CLog.i("setUuid");
        CLog.d("setUuid:uuid=" + uuid);
        mPrefs.putString("uuid", uuid);

    }

    /**
     * uuid 조회
     */
    public String getUuid() {
        CLog.i("getUuid");
        return mPrefs.getString("uuid");
    }

    /**
     * set isGCMPush
     */
    public void isGCMPush(Boolean isgcm) {
        PMSUtil.setIsGCMPush(mContext, isgcm);
        // Passing false only stores the flag; registration is attempted only for true when push is
        // available.
        if (isgcm && PhoneState.isAvailablePush())
            PushReceiver.gcmRegister(mContext, PMSUtil.getGCMProjectId(mContext));
    }

    /**
     * 보관함 Activity 설정
     *
     * @param inboxActivity 보관함 Activity 클래스명
     */
    public void setInboxActivity(String inboxActivity) {
        mPrefs.putString("pref_inbox_activity", inboxActivity);
    }

    /**
     * set PushPopupActivity
     * PushPopupActivity를 사용 중이고, 그 Class을 별도로 변경해 줘야 할 경우 사용
     */
    public void setPushPopupActivity(String classPath) {
        mPrefs.putString("pref_push_popup_activity", classPath);
    }

    /**
     * set PushPopupShowingTime
     * PushPopupActivity가 표시되는 시간
     */
    public void setPushPopupShowingTime(int pushPopupShowingTime) {
        // Values below 1 are reset to 10000 by initOption the next time the singleton is
        // constructed.
        mPrefs.putInt("pref_push_popup_showing_time", pushPopupShowingTime);
    }

    /**
     * set PushPopupColor
     * PushPopupActivity가 표시되는 색상
     */
    public void setPushPopupColor(int pushPopupColor) {
        mPrefs.putInt("pref_push_popup_color", pushPopupColor);
    }

    /**
     * set PushPopupBackgroundColor
     * PushPopupActivity 배경 표기 색상
     */
    public void setPushPopupBackgroundColor(int pushPopupBackgroundColor) {
        mPrefs.putInt("pref_push_popup_background_color", pushPopupBackgroundColor);
    }

    /**
     * setting 메시지 수신 flag
     *
     * @return msg_flag
     */
    public String getMsgFlag() {
        return mPrefs.getString("msg_flag");
    }

    /**
     * setting 노티피케이션 수신 flag
     *
     * @return noti_flag
     */
    public String getNotiFlag() {
        return mPrefs.getString("noti_flag");
    }

    /**
     * setting 마케팅 수신 flag
     *
     * @return mkt_flag
     */
    public String getMktFlag() {
        return mPrefs.getString("mkt_flag");
    }

    /**
     * setting 정보 수신 flag
     *
     * @return info_flag
     */
    public String getInfoFlag() {
        return mPrefs.getString("info_flag");
    }

    /**
     * 기본 사운드 설정
     */
    public void setNotiSound(int resId) {
        mPrefs.putInt("noti_sound", resId);
    }

    /**
     * 노티피케이션 클릭시 사용할 Receiver intent action 설정
     */
    public void setNotiReceiver(String intentAction) {
        mPrefs.putString("noti_receiver", intentAction);
    }

    /**
     * 알림음 설정
     */
    public void setRingMode(boolean isRingMode) {
        mPrefs.putString("ring_flag", isRingMode ? "Y" : "N");
    }

    /**
     * 진동 설정
     */
    public void setVibeMode(boolean isVibeMode) {
        mPrefs.putString("vibe_flag", isVibeMode ? "Y" : "N");
    }

    /**
     * 팝업 설정
     */
    public void setPopupNoti(boolean isShowPopup) {
        mPrefs.putString("alert_flag", isShowPopup ? "Y" : "N");
    }


    /**
     * 화면 WAKE UP 설정
     */
    public void setScreenWakeup(boolean isScreenWakeup) {
        mPrefs.putString("screen_wakeup_flag", isScreenWakeup ? "Y" : "N");
    }

    /**
     * 메시지 수신 OnReceivePushListener
     *
     * @return onReceivePushListener
     */
    public OnReceivePushListener getOnReceivePushListener() {
        return onReceivePushListener;
    }

    /**
     * 메시지 수신 OnReceivePushListener
     */
    public void setOnReceivePushListener(OnReceivePushListener onReceivePushListener) {
        this.onReceivePushListener = onReceivePushListener;
    }

    /**
     * 인증 요청
     */
    public void authorize() {
        CLog.i("authorize:start");
        // PROGRESS is set before the request, so showMsgBox does not start a second request while
        // this one is pending.
        authStatus = AUTH.PROGRESS;
        new DeviceCert(mContext).request(new APIManager.APICallback() {
            public void response(String code, JSONObject json) {
                // Only result code "000" counts as success. Any other code leaves the status FAIL,
                // which lets the next showMsgBox retry.
                if ("000".equals(code)) {
                    CLog.i("DeviceCert:success device cert");
                    authStatus = AUTH.COMPLETE;
                } else {
                    CLog.i("DeviceCert:fail device cert");
                    authStatus = AUTH.FAIL;
                }
            }
        });
    }

    /**
     * set Debug Tag
     */
    public void setDebugTAG(String tagName) {
        CLog.setTagName(tagName);
    }

    /**
     * set Debug Mode
     */
    public void setDebugMode(boolean debugMode) {
        CLog.setDebugMode(debugMode);
    }

    /**
     * 버튼에 읽지않은 메시지 카운트 표시를 위한 뱃지 설정
     *
     * @param c  Activity Context
     * @param id Button Resource Id
     */
    public void bindBadge(Context c, int id) {
        Badge.getInstance(c).addBadge(c, id);
    }

    /**
     * 버튼에 읽지않은 메시지 카운트 표시를 위한 뱃지 설정
     *
     * @param badge TextView로 이루어진 카운트 표시를 위한 Badge View
     */
    public void bindBadge(TextView badge) {
        Badge.getInstance(badge.getContext()).addBadge(badge);
    }

    /**
     * 사용자 메시지 보관함 표시
     *
     * @param context startActivity
     */
    public void showMsgBox(Context context) {
        // 보관함 Activity 시작시 파라미터 값은 없어도 됨.
        showMsgBox(context, null);
    }

    /**
     * 사용자 메시지 보관함 표시
     *
     * @param extra 보관함 Activity에 전달할 extras
     */
    @SuppressWarnings("unchecked")
    public void showMsgBox(Context context, Bundle extra) {
        CLog.i("showMsgBox");
        // Does nothing at all when push is unavailable.
        if (PhoneState.isAvailablePush()) {
            // Authorisation is started without waiting for it; the inbox opens whatever the
            // outcome.
            if (authStatus == AUTH.PENDING || authStatus == AUTH.FAIL) {
                CLog.i("showMsgBox:no authorized");
                authorize();
            }

            try {
                // An inbox class name that no class matches is logged through
                // ClassNotFoundException, and no activity is started.
                Class cls = Class.forName(mPrefs.getString("pref_inbox_activity"));

                Intent i = new Intent(mContext, cls);
                // NEW_TASK lets the caller pass a non-Activity context. CLEAR_TOP with SINGLE_TOP
                // reuses an inbox that is already open.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                if (extra != null)
                    i.putExtras(extra);
                context.startActivity(i);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 사용자 메시지 보관함 닫기
     *
     * @param context BroadCast를 위한 context
     */
    public void closeMsgBox(Context context) {
        // Closes the inbox only if it has registered for this action.
        Intent i = new Intent("com.drataro.sdk.closeinbox");
        context.sendBroadcast(i);
    }
    //-------------------------- DB PUBLIC API -------------------------//

    /**
     * 메시지 그룹 목록 조회
     *
     * @return Cursor(MsgGrp)
     */
    public Cursor selectMsgGrpList() {
        return mDB.selectMsgGrpList();
    }

    /**
     * 메시지 그룹 조회
     *
     * @param msgCode msgCode
     * @return msgGrp
     */
    public MsgGrp selectMsGrp(String msgCode) {
        return mDB.selectMsgGrp(msgCode);
    }

    /**
     * 새로운 메시지 수 조회
     *
     * @return cnt
     */
    public int selectNewMsgCnt() {
        return mDB.selectNewMsgCnt();
    }

    /**
     * 메시지 목록 조회(페이지)
     *
     * @param curPage 현재 페이지
     * @param pageCnt 페이지 수량
     * @return Cursor(Msg)
     */
    public Cursor selectMsgList(int curPage, int pageCnt) {
        return mDB.selectMsgList(curPage, pageCnt);
    }

    /**
     * 메시지 목록 조회(그룹)
     *
     * @param msgCode msgCode
     * @return Cursor(Msg)
     */
    public Cursor selectMsgList(String msgCode) {
        return mDB.selectMsgList(msgCode);
    }

    /**
     * 메시지 조회
     *
     * @param userMsgId userMsgId
     * @return msg
     */
    public Msg selectMsg(String userMsgId) {
        return mDB.selectMsg(userMsgId);
    }

    /**
     * 메시지 조회
     *
     * @param msgId msgId
     * @return msg
     */
    public Msg selectMsgWhereMsgId(String msgId) {
        return mDB.selectMsgWhereMsgId(msgId);
    }

    /**
     * MsgGrp UPDATE
     *
     * @param msgGrpCd msgGrpCd
     * @param cv       상태값 객체
     * @return rows
     */
    public long updateMsgGrp(String msgGrpCd, ContentValues cv) {
        return mDB.updateMsgGrp(msgGrpCd, cv);
    }

    /**
     * Msg 읽음처리
     *
     * @param msgCode       msgCode
     * @param firstUserMsgId 첫번째 userMsgId
     * @param lastUserMsgId  마지막 userMsgId
     * @return rows
     */
    public long updateReadMsg(String msgCode, String firstUserMsgId, String lastUserMsgId) {
        return mDB.updateReadMsg(msgCode, firstUserMsgId, lastUserMsgId);
    }

    /**
     * Msg 읽음처리
     *
     * @param userMsgId userMsgId
     * @return rows
     */
    public long updateReadMsgWhereUserMsgId(String userMsgId) {
        return mDB.updateReadMsgWhereUserMsgId(userMsgId);
    }

    /**
     * Msg 읽음처리
     *
     * @param msgId msgId
     * @return rows
     */
    public long updateReadMsgWhereMsgId(String msgId) {
        return mDB.updateReadMsgWhereMsgId(msgId);

    }

    /**
     * 메시지 삭제
     *
     * @param userMsgId userMsgId
     * @return result
     */
    public long deleteMsg(String userMsgId) {
        return mDB.deleteMsg(userMsgId);
    }

    /**
     * 메시지 그룹 삭제
     *
     * @param msgCode msgCode
     * @return result
     */
    public long deleteMsgGrp(String msgCode) {
        return mDB.deleteMsgGrp(msgCode);
    }

    /**
     * 기간 만료된 메시지 삭제
     *
     * @return result
     */
    public long deleteExpireMsg() {
        return mDB.deleteExpireMsg();
    }

    /**
     * 메시지가 없는 MsgGrp 삭제
     */
    public void deleteEmptyMsgGrp() {
        mDB.deleteEmptyMsgGrp();
    }

    /**
     * 전체 삭제
     */
    public void deleteAll() {
        mDB.deleteAll();
    }

    /**
     * 팝업 확인 버튼 설정
     */
    public void setPopupConfirmText(String confirmText) {
        mPrefs.putString("popup_confirm_text", confirmText);
    }

    /**
     * 팝업 취소 버튼 설정
     */
    public void setPopupCancelText(String cancelText) {
        mPrefs.putString("popup_cancel_text", cancelText);
    }

    /**
     * PENDING, then PROGRESS while a DeviceCert request runs, then COMPLETE or FAIL when the
     * response arrives.
     */
    public enum AUTH {
        PENDING,
        PROGRESS,
        FAIL,
        COMPLETE,
        ;
    }
}
