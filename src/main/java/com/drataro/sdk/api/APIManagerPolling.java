/*
 * Runs the same encrypted request flow as APIManager, but each request is sent on a new background
 * Thread with a plain HttpURLConnection instead of a Volley queue. call checks connectivity and
 * certification status, encrypts the params and starts the thread. The thread posts form field d,
 * reads the body on HTTP 200 and passes it to proccessResult, which decrypts, logs, enforces the
 * 30-minute session and re-certifies on code 105. Server results therefore reach the
 * APIManager.APICallback on that worker thread, while failures found in call itself are reported
 * on the calling thread. The phone-state permission is not checked here.
 */
package com.drataro.sdk.api;

import android.content.Context;

import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.api.request.DeviceCert;
import com.drataro.sdk.bean.Logs;
import com.drataro.sdk.common.security.SA2Dec;
import com.drataro.sdk.common.security.SA2Enc;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DateUtil;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.PhoneState;
import com.drataro.sdk.common.util.Prefs;
import com.drataro.sdk.common.util.StringUtil;
import com.drataro.sdk.db.PMSDB;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class APIManagerPolling implements IPMSConsts{

	private Context mContext;

	private String authStatus;
	/**
	 * False only for collectLog.m; written in call and read on the worker thread when the reply is
	 * processed.
	 */
	private Boolean mbApiState = false;
	private Prefs mPrefs;
	/**
	 * One record shared by all requests of this instance; call fills the request fields and
	 * proccessResult adds the result.
	 */
	private Logs mLogs;
	private PMSDB mDB;

	/**
	 * 
	 * @param context context
	 */
	public APIManagerPolling(Context context){
		mContext = context;
		mPrefs = new Prefs(mContext);
		mLogs = new Logs();
		mDB = PMSDB.getInstance(mContext);
	}

	/**
	 * 
	 * @param url request URI
	 * @param params request parameter json
	 * @param apiCallback result for request
	 * @throws Exception .
	 */
	public synchronized void call(final String url, final JSONObject params, final APIManager.APICallback apiCallback) throws Exception{
		CLog.i("API:request=" + url);

		try {
			if (url.equals("collectLog.m"))
				mbApiState = false;
			else
				mbApiState = true;

			if (mbApiState) {
				mLogs.date = DateUtil.getNowDateMo();
				mLogs.time = DateUtil.getNowTime();
				mLogs.logFlag = "A";
				// "collectLog.m" style URIs lose their last two characters here; a null params
				// throws NullPointerException on the next line and is reported as 902.
				mLogs.api = url.substring(0, url.length()-2);
				mLogs.param = params.toString();
			}

			// No connected Wi-Fi or mobile network ends the call with 902.
			if(!PhoneState.getWifiState(mContext) && !PhoneState.get3GState(mContext)){
				throw new APIException("902", "network not available");
			}
			if(url == null || "".equals(url)){
				throw new APIException("904", "url is null");
			}

			final String apiServerUrl = PMSUtil.getServerUrl(mContext);

			CLog.d(" SERVER_URL + url = " + apiServerUrl + url);

			authStatus = PMSUtil.getDeviceCertStatus(mContext);

			CLog.d(" DeviceCert Status -> " + authStatus);


			// Certification runs first unless the status is complete or the URI is deviceCert.m or
			// collectLog.m; on 000 the call is repeated with the same arguments, otherwise
			// devicecert_fail is stored and the code is passed on.
			if(!("devicecert_complete".equals(authStatus)) && !"deviceCert.m".equals(url) && !"collectLog.m".equals(url)) {

				PMSUtil.setDeviceCertStatus(mContext, "devicecert_progress");
				DeviceCert deviceCert = new DeviceCert(mContext);

				deviceCert.request(new APIManager.APICallback(){
					@Override
					public void response(String code, JSONObject json) {
						try{
							if("000".equals(code)){
								PMSUtil.setDeviceCertStatus(mContext, "devicecert_complete");
								call(url, params, apiCallback);
							}else{
								PMSUtil.setDeviceCertStatus(mContext, "devicecert_fail");
								if(apiCallback != null)
									apiCallback.response(code, json);
							}
						}catch(Exception ex){
							CLog.e(ex.getMessage());
						}
					}
				});

			}else{

				// Only collectLog.m can reach here with a null params, since other URIs read
				// params above; it reports 905.
				if(params == null || "".equals(params.toString())){
					throw new APIException("905", "params are null");
				}

				CLog.d(" params(json) = " + params.toString());

				// Done on the calling thread, so a 901 missing-key failure is reported
				// synchronously before any thread starts.
				final String encryptedParam = encrypt(url, params.toString());
				CLog.d(" encryptedParam:" + encryptedParam);

				// A new thread per request: no queue, no limit on concurrent requests, and no
				// cancellation.
				new Thread(new Runnable() {
					@Override
					public void run() {

						try {

							URL urlTemp = new URL(apiServerUrl + url);
							HttpURLConnection conn = (HttpURLConnection) urlTemp.openConnection();

							// 10 s to connect and 3 s per read; a timeout is an IOException and
							// ends up as 902.
							conn.setConnectTimeout(10000);
							conn.setReadTimeout(3000);
							conn.setRequestMethod("POST");
							conn.setRequestProperty("Cache-Control", "no-cache");
							conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

							conn.setDoOutput(true);
							conn.setDoInput(true);

							// Produces the body d=<url-encoded payload>& with a trailing
							// separator.
							StringBuilder postData = new StringBuilder();
							try {
								postData.append(URLEncoder.encode("d", "UTF-8"));
								postData.append('=');
								postData.append(URLEncoder.encode(encryptedParam, "UTF-8"));
								postData.append('&');
							} catch (UnsupportedEncodingException e1) {
								// UTF-8 is always supported
							}
							CLog.d(" params(map):" + postData.toString());

							OutputStream os = conn.getOutputStream();
							// URLEncoder output is ASCII, so the platform default charset gives
							// the same bytes.
							os.write(postData.toString().getBytes());
							os.flush();

							// Only HTTP 200 reads the body; any other status becomes a 902 JSON
							// carrying that status number.
							int nResponseCode = conn.getResponseCode();
							if (nResponseCode == HttpURLConnection.HTTP_OK) {

								InputStream is = conn.getInputStream();
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								byte[] byteBuffer = new byte[1024];
								byte[] byteData = null;
								int nLength = 0;

								// Collects the whole body in 1 KB chunks, then decodes it with the
								// platform default charset.
								while((nLength = is.read(byteBuffer, 0, byteBuffer.length)) != -1) {
									baos.write(byteBuffer, 0, nLength);
								}
								byteData = baos.toByteArray();
								proccessResult(url, params,new String(byteData),apiCallback);

								is.close();
								baos.close();

							} else {
								try {
									JSONObject errResult = new JSONObject();
									errResult.put("code", "902");
									errResult.put("msg", "HTTP Response Error " + conn.getResponseCode());
									proccessResult(url, params,errResult.toString(),apiCallback);

								} catch (Exception e) {
									e.printStackTrace();
								}

							}

							os.close();
							conn.disconnect();

						} catch (MalformedURLException e) {
							e.printStackTrace();
							try {
								JSONObject errResult = new JSONObject();
								errResult.put("code", "902");
								errResult.put("msg", e.getMessage());
								proccessResult(url, params,errResult.toString(),apiCallback);

							} catch (Exception e2) {
								e2.printStackTrace();
							}
						} catch (IOException e) {
							e.printStackTrace();
							try {
								JSONObject errResult = new JSONObject();
								errResult.put("code", "902");
								errResult.put("msg", e.getMessage());
								proccessResult(url, params,errResult.toString(),apiCallback);

							} catch (Exception e2) {
								e2.printStackTrace();
							}
						}

					}
				}).start();


			}

		} catch (Exception e) {
			e.printStackTrace();
			// APIException keeps its own code and message; any other exception is reported as 902.
			String code = e instanceof APIException ? ((APIException)e).getCode() : "902";
			String msg = e instanceof APIException ? ((APIException)e).getMsg() : e.getMessage();
			JSONObject errResult = new JSONObject();
			errResult.put("code", code);
			errResult.put("msg", msg);
			CLog.e(msg);
			if(apiCallback != null)
				apiCallback.response(code, errResult);
		}
	}

	/**
	 * check API request result
	 * @param url request URI
	 * @param params request parameter json, sent again after an expired session
	 * @param object result message
	 * @param apiCallback request result
	 * @return true = success , false = fail
	 */
	private boolean proccessResult(final String url, final JSONObject params, String object, final APIManager.APICallback apiCallback){

		// Remain null until the decrypted reply parses, so earlier failures reach the caller as a
		// null code and null result.
		String code = null;
		JSONObject result = null;
		try {
			if(object == null || "".equals(object)){
				throw new APIException("903", "not response");
			}

			CLog.d(" result:" + object);

			String responseString = decrypt(url, object);
			CLog.d(" result decrypted String:" + responseString);

			//set log messege
			if(mbApiState){
				mLogs.result = responseString;
				// The log row is inserted only when api_log_flag is Y, and holds whatever call
				// last wrote into mLogs.
				if("Y".equals(mPrefs.getString("api_log_flag"))){
					mDB.insertLog(mLogs);
				}
			}


			//session 유통기간 체크. (deviceCert 에서는 session 검사를 하지 않는다.)
			long nowTime = System.currentTimeMillis();
			if(url.indexOf("deviceCert.m") < 0){
				//session check.
				long lastApiTime = Long.parseLong(mPrefs.getString("pref_last_api_time") );
				CLog.i(" diffTime:" + (nowTime-lastApiTime));
				// Session lasts 1800000 ms (30 minutes). Example: last call at 5,000,000 and now
				// 6,900,000 gives 6,800,000, below now, so code 105 is raised; deviceCert.m
				// replies skip this check but still refresh the timestamp.
				if((lastApiTime + 1800000L) < nowTime){
					//expired send deviceCert api
					throw new APIException("105", "expired session");
				}
			}
			//session 유효기간이 지나지 않은경우 lastApiTime 갱신해준다.
			mPrefs.putString("pref_last_api_time", nowTime + "");

			// A reply without code or msg throws JSONException; a code other than 000 is raised
			// with the server's message, and the caller then receives that code with the parsed
			// JSON.
			result = new JSONObject(responseString);
			code = result.getString("code");
			String msg = result.getString("msg");
			if(!"000".equals(code)){
				throw new APIException(code, msg);
			}

			CLog.i("API:success");
			if(apiCallback != null)
				apiCallback.response(code, result);
			return true;

		} catch (Exception e1) {
			e1.printStackTrace();
			// Expired session: status devicecert_pending, then certification; on 000 the original
			// call is repeated, starting a fresh thread, otherwise the certification result goes
			// to the caller.
			if(e1 instanceof APIException && "105".equals(((APIException)e1).getCode())){
				PMSUtil.setDeviceCertStatus(mContext, "devicecert_pending");
				DeviceCert deviceCert = new DeviceCert(mContext);
				deviceCert.request(new APIManager.APICallback() {
					@Override
					public void response(String code, JSONObject json) {
						try{
							if("000".equals(code)){
								PMSUtil.setDeviceCertStatus(mContext, "devicecert_complete");
								call(url, params, apiCallback);
							}else if(apiCallback != null){
								apiCallback.response(code, json);
							}
						}catch(Exception ex){
							CLog.e(ex.getMessage());
						}
					}
				});

			}else{
				if(apiCallback != null)
					apiCallback.response(code, result);
			}
			return false;
		}
	}

	/**
	 * request data Encrpyt
	 * @param url request URI
	 * @param params request params
	 * @return params
	 * @throws Exception .
	 */
	private String encrypt(String url, String params)throws Exception{
		String resultParam = null;
		// deviceCert.m uses only the default key; other URIs nest the user id and the
		// user-key-encoded params inside a default-key envelope.
		if(isDefaultEncKey(url)){
			resultParam = SA2Enc.encode(params, "DEFAULT_ENC_KEY_PLACEHOLDER");
		}else{
			JSONObject encryptedJobj = new JSONObject();
			String appUserId = PMSUtil.getAppUserId(mContext);
			String encKey = PMSUtil.getEncKey(mContext);

			// Both the user id and the key are saved by a previous deviceCert; an empty one stops
			// the request with 901.
			if(StringUtil.isEmptyArr(new String[]{appUserId, encKey})){
				throw new APIException("901", "appUserId or encKey is null, have to call deviceCert before");
			}
			encryptedJobj.put("id", appUserId);
			encryptedJobj.put("data", SA2Enc.encode(params, encKey));
			resultParam = SA2Enc.encode(encryptedJobj.toString(), "DEFAULT_ENC_KEY_PLACEHOLDER");
		}
		return resultParam;
	}

	/**
	 * request data decrypt
	 * @param url request URI
	 * @param object result value
	 * @return result decrpyt value
	 * @throws Exception .
	 */
	private String decrypt(String url, String object)throws Exception{
		String result;
		try{
			// Replies use the same key choice as requests; null or a decoding exception returns
			// the original text, so locally built error JSON is parsed as is.
			result = SA2Dec.decrypt(object, getEncKey(url));
			if(result != null)
				return result;
			else
				return object;
		}catch(Exception e1){
			result = object;
			return result;
		}
	}

	/**
	 * get key for encrypt (URI not deviceCert is default key)
	 * @param url request URI
	 * @return key
	 */
	private String getEncKey(String url){
		return isDefaultEncKey(url)?"DEFAULT_ENC_KEY_PLACEHOLDER":PMSUtil.getEncKey(mContext);
	}

	/**
	 * set default encrpyt key
	 * @param url request URI
	 * @return true = default encrypt key , false = user encrypt key
	 */
	private boolean isDefaultEncKey(String url){
		// Any URI containing deviceCert.m, not only an exact match, selects the default key.
		if(url.indexOf("deviceCert.m") > -1){
			return true;
		}
		return false;
	}

	/**
	 * not used
	 * find ssl request uri
	 * @param url .
	 * @return always false
	 */
	private boolean isHttps(String url){
		boolean result = false;
		return result;
	}

	/**
	 * not used
	 * find multipart request uri
	 * @param url request url.
	 * @return always false
	 */
	private boolean isMultipart(String url){
		boolean result = false;
		return result;
	}
}
