/*
 * Registers the device with "deviceCert.m" after waiting up to about 30 seconds for a push token,
 * then applies the server's answer when the code is "000". Applying it stores the app user id,
 * encryption key and log flags, and reconciles the notification flags through SetConfig. It also
 * updates the badge, resends queued read and click lists through ReadMsg and ClickMsg, restarts or
 * stops the MQTT service, and may start log collection. The result reaches the caller through
 * publishProgress, so the callback runs in onProgressUpdate.
 */
package com.drataro.sdk.api.request;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DateUtil;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.PhoneState;
import com.drataro.sdk.common.util.Prefs;
import com.drataro.sdk.common.util.StringUtil;
import com.drataro.sdk.push.mqtt.MQTTService;
import com.drataro.sdk.push.mqtt.RestartReceiver;
import com.drataro.sdk.view.Badge;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class DeviceCert extends BaseRequest {
	/**
	 * Number of 2-second waits for a push token, so the wait lasts at most 15 × 2000 ms = 30
	 * seconds.
	 */
	public static final int CHECK_COUNT_LIMIT = 15;

	public DeviceCert(Context mContext) {
		super(mContext);
	}

	public JSONObject getParam() {
		JSONObject param = null;
		try {
			param = new JSONObject();
			param.put("appKey", PMSUtil.getApplicationKey(mContext));
			// An empty stored uuid is sent as "noUuid", so the key always has a value.
			param.put("uuid", "".equals(mPrefs.getString("uuid")) ? "noUuid" : mPrefs.getString("uuid"));
			param.put("pushToken", PMSUtil.getGCMToken(mContext));
			param.put("custId", PMSUtil.getCustId(mContext));
			param.put("appVer", PhoneState.getAppVersion(mContext));
			param.put("os", "A");
			param.put("osVer", PhoneState.getOsVersion());
			param.put("device", PhoneState.getDeviceName());
			param.put("sessCnt", "1");
		} catch (JSONException e) {
			e.printStackTrace();
			param = null;
		}
		return param;
	}

	public void request(final APIManager.APICallback apiCallback) {
		new AsyncTask<String, Object, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {
				boolean isSuccess = true;
				try {

					int count = 0;

					String custId = PMSUtil.getCustId(mContext);

					// Without READ_PHONE_STATE the counter starts at the limit, so the token wait
					// loop below does not run at all.
					if (!PhoneState.permissionChecker(mContext, Manifest.permission.READ_PHONE_STATE)) {
						count = CHECK_COUNT_LIMIT;
						CLog.i("deviceCert:pushToken is null, sleep(2000)");
					}

					if (PMSUtil.getIsGCMPush(mContext)) {
						// The loop ends early once a token is present that is neither empty nor
						// "noToken". An interrupted sleep still counts as one attempt.
						while(count < CHECK_COUNT_LIMIT && (StringUtil.isEmpty(PMSUtil.getGCMToken(mContext)) || "noToken".equals(PMSUtil.getGCMToken(mContext)))) {
							try {
								CLog.i("deviceCert:pushToken is null, sleep(2000)");
								count++;
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}

					// An empty token is recorded as "noToken" in registration_id, and the request
					// is still sent.
					if (StringUtil.isEmpty(PMSUtil.getGCMToken(mContext))) {
						CLog.i("DeviceCert:no push token");
						mPrefs.putString("registration_id", "noToken");
					}
					CLog.i("DeviceCert:validate ok");

					apiManager.call("deviceCert.m", getParam(), new APIManager.APICallback() {
						@Override
						public void response(String code, JSONObject responseObject) {
							if ("000".equals(code)) {
								PMSUtil.setDeviceCertStatus(mContext, "devicecert_complete");
								requiredResultProc(responseObject);
							}
							// publishProgress hands every result, failures included, to
							// onProgressUpdate, which AsyncTask runs on the main thread.
							publishProgress(code, responseObject);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					isSuccess = false;
				}
				return isSuccess;
			}

			protected void onProgressUpdate(Object... values) {
				if (apiCallback != null) apiCallback.response((String) values[0], (JSONObject) values[1]);
			}
		}.execute();
	}

	@SuppressLint("DefaultLocale")
	private boolean requiredResultProc(JSONObject response) {
		try {
			// getString throws when a key is missing. The outer catch then returns false and skips
			// every later step of this method.
			PMSUtil.setAppUserId(mContext, response.getString("appUserId"));
			PMSUtil.setEncKey(mContext, response.getString("encKey"));
			mPrefs.putString("api_log_flag", response.getString("collectApiLogFlag"));
			mPrefs.putString("private_log_flag", response.getString("collectPrivateLogFlag"));

			String customer_id = PMSUtil.getCustId(mContext);
			if (!StringUtil.isEmpty(customer_id)) {
				mPrefs.putString("logined_cust_id", PMSUtil.getCustId(mContext));
			}

			String msgFlag = response.getString("msgFlag");
			String notiFlag = response.getString("notiFlag");
			String mktFlag = response.getString("mktFlag");
			String infoFlag = response.getString("infoFlag");

			// Local flags are seeded from the server only when they are empty, so values stored
			// earlier win and are pushed back by the check below.
			if (StringUtil.isEmpty(mPrefs.getString("msg_flag"))) {
				mPrefs.putString("msg_flag", msgFlag);
			}
			if (StringUtil.isEmpty(mPrefs.getString("noti_flag"))) {
				mPrefs.putString("noti_flag", notiFlag);
			}
			if (StringUtil.isEmpty(mPrefs.getString("mkt_flag"))) {
				mPrefs.putString("mkt_flag", mktFlag);
			}
			if (StringUtil.isEmpty(mPrefs.getString("info_flag"))) {
				mPrefs.putString("info_flag", infoFlag);
			}

			// When any stored flag differs from the server's, SetConfig sends the stored values.
			if (!mPrefs.getString("msg_flag").equals(msgFlag)
					|| !mPrefs.getString("noti_flag").equals(notiFlag)
					|| !mPrefs.getString("mkt_flag").equals(mktFlag)
					|| !mPrefs.getString("info_flag").equals(infoFlag)) {
				new SetConfig(mContext).request(mPrefs.getString("msg_flag"), mPrefs.getString("noti_flag"),
						mPrefs.getString("mkt_flag"), mPrefs.getString("info_flag"), null);
			}

			Badge.getInstance(mContext).updateBadge(response.getString("newMsgCnt"));

			// Each queued read or click list is cleared only after its own request returns "000",
			// so a failed send is retried on the next device cert.
			JSONArray readArray = PMSUtil.arrayFromPrefs(mContext, "read_list");
			if (readArray.length() > 0) {
				new ReadMsg(mContext).request(null, readArray, new APIManager.APICallback() {
					@Override
					public void response(String code, JSONObject responseObject) {
						if ("000".equals(code)) {
							new Prefs(mContext).putString("read_list", "");
						}
					}
				});
			} else {
				CLog.i("readArray is null");
			}

			JSONArray clickArray = PMSUtil.arrayFromPrefs(mContext, "click_list");
			if (clickArray.length() > 0) {
				new ClickMsg(mContext).request(null, clickArray, new APIManager.APICallback() {
					@Override
					public void response(String code, JSONObject responseObject) {
						if ("000".equals(code)) {
							new Prefs(mContext).putString("click_list", "");
						}
					}
				});
			} else {
				CLog.i("clickArray is null");
			}

			// Private-channel settings are applied only when the MQTT flag is "Y"; otherwise
			// privateFlag is not even read.
			if ("Y".equals(PMSUtil.getMQTTFlag(mContext))) {

				String privateFlag = response.getString("privateFlag");
				mPrefs.putString("private_flag", privateFlag);

				if ("Y".equals(privateFlag)) {
					String privateProtocol = response.getString("privateProtocol");
					String privateProtocolTemp = "";

					boolean isDiffProtocol = false;

					// 기존 프로토콜과 비교해서 서비스 재시작 여부 판단
					try {
						URI url = new URI(PMSUtil.getMQTTServerUrl(mContext));
						// Protocol "T" maps to scheme "tcp" and "S" maps to "ssl". Any other value
						// leaves the expected scheme empty, so any non-null scheme counts as
						// different and the service is stopped.
						if (privateProtocol.equals("T")) {
							privateProtocolTemp = privateProtocol.toLowerCase() + "cp";
						} else if (privateProtocol.equals("S")) {
							privateProtocolTemp = privateProtocol.toLowerCase() + "sl";
						}

						if (!url.getScheme().equals(privateProtocolTemp)) {
							isDiffProtocol = true;
						}
					} catch (NullPointerException e) {
						// 서버 주소나 스킴이 없으면 서비스를 중지하지 않는다.
					}

					mPrefs.putString("private_protocol", privateProtocol);

					if (isDiffProtocol) {
						mContext.stopService(new Intent(mContext, MQTTService.class));
					}

					// The broadcast to RestartReceiver goes out even when the protocol matched.
					mContext.sendBroadcast(new Intent(mContext, RestartReceiver.class));

				} else {
					mContext.stopService(new Intent(mContext, MQTTService.class));
				}
			}

			// 로그수집 정책에 따른 처리
			boolean isLogPolicyOff = "N".equals(mPrefs.getString("api_log_flag")) && "N".equals(mPrefs.getString("private_log_flag"));

			// 두개 중 하나라도 Y일 경우, CollectLog 실행
			if (!isLogPolicyOff) {
				setCollectLog();
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * While pref_oneday_log is false, this requests CollectLog for the date in pref_yesterday, and
	 * it sets that date to today first if none is stored.
	 */
	private void setCollectLog() {
		boolean collectFlag = false;

		String beforeDate = mPrefs.getString("pref_yesterday");
		String today = DateUtil.getNowDateMo();

		try {
			// If isDateAfter(pref_yesterday, today) is true, pref_oneday_log is cleared below. A
			// parse failure leaves collectFlag false and the flag unchanged.
			collectFlag = DateUtil.isDateAfter(beforeDate, today);
		} catch (Exception e) {
			// parse exception
		}

		if (collectFlag) {
			mPrefs.putBoolean("pref_oneday_log", false);
		}

		if (!mPrefs.getBoolean("pref_oneday_log")) {

			// 초기값을 오늘날짜로 설정한다.
			if (beforeDate.equals("")) {
				beforeDate = DateUtil.getNowDateMo();
				mPrefs.putString("pref_yesterday", beforeDate);
			}

			new CollectLog(mContext).request(beforeDate, null);
		}
	}
}
