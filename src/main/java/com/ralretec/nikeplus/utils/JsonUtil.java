/*
 * Static helpers that make blocking HTTP calls with Volley. Each call builds its own RequestQueue
 * and uses a RequestFuture as both the success and the error listener. It waits up to 15 seconds,
 * converts the body (through Gson into a given class, into a JSONObject, or as a raw string), then
 * stops the queue. Callers must be off the main thread, because Volley delivers results on the
 * main thread and the wait would block that delivery until the timeout. post and both get methods
 * send a Cookie header read from the WebView CookieManager for the "urlHost" preference. getString
 * instead collects cookies through a java.net CookieManager and copies them into the WebView store
 * with saveCookies. Any failure is printed, and the method returns null.
 */
package com.ralretec.nikeplus.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.ralretec.nikeplus.Constant;
import com.ralretec.nikeplus.MainApplication;
import com.ralretec.nikeplus.net.cookie.PersistentCookieStore;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class JsonUtil {

	protected static final String TAG = "KOH";
	/**
	 * Overwritten by every request method with the caller's context.
	 */
	static Context mContext;

	public static Object post(String _url, final List<NameValuePair> nameValuePairs, Class<?> _class, final Context context) {
		mContext = context;

		Map<String, String> map = new HashMap<String, String>();
		
		// A name that appears more than once keeps its last value.
		for (int i = 0; i < nameValuePairs.size(); i++) {
			map.put(nameValuePairs.get(i).getName(), nameValuePairs.get(i).getValue());
		}

		Object result = null;

		// A new RequestQueue with its own worker threads is created for every call, and stopped
		// once the call is over.
		RequestQueue queue = Volley.newRequestQueue(context);
		RequestFuture<String> future = RequestFuture.newFuture();
		// Because the future is both listener and error listener, future.get returns the body or
		// throws ExecutionException on an HTTP or network error.
		StringRequest request = new StringRequest(Request.Method.POST, _url, future, future) {
			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				return super.parseNetworkResponse(response);
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// map is always non-null here, so the pairs are always sent as form parameters.
				return (map != null) ? map : super.getParams();
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				Map<String, String> headers = new HashMap<String, String>();

				headers.put("Cookie", getCookieForRequest());

				return headers;
			}

		};

		queue.add(request);

		try {
			Gson gson = new Gson();
			// A timeout, an error response or JSON that does not fit _class ends in the catch, and
			// result stays null.
			result = gson.fromJson(future.get(15L, TimeUnit.SECONDS), _class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stopping the queue after the wait ends the worker threads this call created.
		queue.stop();
		
		return result;
	}
	
	public static Object get(String _url, Class<?> _class, final Context context) {
		mContext = context;
		
		Object result = null;

		RequestQueue queue = Volley.newRequestQueue(context);
		RequestFuture<String> future = RequestFuture.newFuture();
		_url = EncodeUtil.encodeIfNeed(_url);
		Logger.i(TAG + "2", _url);
		StringRequest request = new StringRequest(Request.Method.GET, _url, future, future) {
			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				Response<String> parsed;
				try {
					// Decodes the body with the charset from Content-Type; when none is given,
					// Volley's parser falls back to ISO-8859-1.
					String jString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
					Logger.i(TAG + "2", "response : " + jString);
					parsed = Response.success(jString, HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					parsed = Response.error(new ParseError(e));
				}
							
				return parsed;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				Map<String, String> headers = new HashMap<String, String>();

				headers.put("Cookie", getCookieForRequest());

				return headers;
			}

		};

		queue.add(request);

		try {
			String data = future.get(15L, TimeUnit.SECONDS);
			Logger.d("get", data);
			Gson gson = new Gson();
			result = gson.fromJson(data, _class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		queue.stop();
		
		return result;
	}

	public static JSONObject get(String _url, final Context context) {
		// Each call has its own result, so a failed request returns null rather than another
		// call's result.
		JSONObject jObj = null;
		mContext = context;
		RequestQueue queue = Volley.newRequestQueue(context);
		RequestFuture<String> future = RequestFuture.newFuture();
		_url = EncodeUtil.encodeIfNeed(_url);
		Logger.i(TAG + "2", _url);
		StringRequest request = new StringRequest(Request.Method.GET, _url, future, future) {
			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				Response<String> parsed;
				try {
					String jString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
					Logger.d(TAG + "2", "response : " + jString);
					parsed = Response.success(jString, HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					parsed = Response.error(new ParseError(e));
				}

				return parsed;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				Map<String, String> headers = new HashMap<String, String>();

				headers.put("Cookie", getCookieForRequest());

				return headers;
			}

		};

		queue.add(request);

		try {
			// A body that is not a JSON object throws here and returns null.
			jObj = new JSONObject(future.get(15L, TimeUnit.SECONDS));
		} catch (Exception e) {
			e.printStackTrace();
		}
		queue.stop();
		return jObj;
	}

	public static String getString(String _url, final Context context) {
		mContext = context;
		String stringResult = null;
		RequestQueue queue = Volley.newRequestQueue(context, new HurlStack() {

			@Override
			public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
				// Each request installs a fresh process-wide default CookieHandler.
				// HttpURLConnection then stores response Set-Cookie headers in
				// PersistentCookieStore, and ACCEPT_ORIGINAL_SERVER rejects cookies whose domain
				// does not match the host.
				java.net.CookieManager cookieManager = new java.net.CookieManager(new PersistentCookieStore(context), CookiePolicy.ACCEPT_ORIGINAL_SERVER);
				CookieHandler.setDefault(cookieManager);

				Map<String, String> newHeaders = new HashMap<String, String>();
				newHeaders.putAll(additionalHeaders);

				java.net.CookieStore cookieStore = cookieManager.getCookieStore();
				HttpResponse result = null;
				try {
					result = super.performRequest(request, additionalHeaders);
				} catch (AuthFailureError e) {
				}

				// Reads every cookie in the store, including ones persisted before this request,
				// and copies them to the WebView when there is at least one.
				List<HttpCookie> cookies = cookieStore.getCookies();

				if (cookies.size() > 0) {
					saveCookies(context, cookies);
				}

				return result;
			}

		});
		RequestFuture<String> future = RequestFuture.newFuture();
		_url = EncodeUtil.encodeIfNeed(_url);
		Logger.i(TAG + "2", _url);
		StringRequest request = new StringRequest(Request.Method.GET, _url, future, future) {

		};

		queue.add(request);

		try {
			stringResult = future.get(15L, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		queue.stop();

		return stringResult;
	}

	/**
	 * Writes each cookie only as name=value under the host from Constant.getlotte_webName().
	 * Domain, path and expiry are dropped, so the WebView treats them as session cookies.
	 */
	public static void saveCookies(Context context, List<HttpCookie> cookies) {

		ArrayList<String> cookieDataList = new ArrayList<String>();
		// createInstance makes the later CookieSyncManager.getInstance() in getCookieForRequest
		// usable; getInstance throws if createInstance has never been called.
		CookieSyncManager synManager = CookieSyncManager.createInstance(context);
		synManager.sync();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		if (cookies != null) {
			for (int i = 0; i < cookies.size(); i++) {
				String key = cookies.get(i).getName();
				String value = cookies.get(i).getValue();
				String cookieData = key + "=" + value;
				cookieManager.setCookie(Constant.getlotte_webName(), cookieData);
				cookieDataList.add(cookieData);
			}
		}
	}

	/**
	 * The host comes from the "urlHost" preference and is "" when unset. CookieManager returns
	 * null when it holds no cookie for that host, and that null becomes the header value.
	 */
	public static String getCookieForRequest() {
		// CookieManager에 저장된 urlHost의 쿠키를 요청 헤더용으로 반환한다.
		CookieSyncManager.getInstance().sync();
		SharedPreferences prefs = MainApplication.prefs;
		Logger.d("KOH2", "getCookieForRequest : " + prefs.getString("urlHost", ""));
		Logger.d("KOH2", "getCookie : " + (CookieManager.getInstance().getCookie(prefs.getString("urlHost", "")) != null ? "present" : "none"));
		return CookieManager.getInstance().getCookie(prefs.getString("urlHost", ""));
	}
}
