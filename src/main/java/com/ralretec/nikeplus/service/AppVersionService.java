/*
 * Asks the server for app version data and reports it to a listener. getVersion records a start
 * time, clears earlier results and enqueues a Retrofit POST; the callback parses the body either
 * as a single notice object or as an array of version entries, then records an end time. Each
 * request reaches exactly one listener method: the array result, else the notice, else the fault
 * method, which also covers HTTP errors, parse exceptions and network failure.
 */
package com.ralretec.nikeplus.service;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;

import com.google.gson.Gson;
import com.ralretec.nikeplus.Constant;
import com.ralretec.nikeplus.manager.NPPreferenceManager;
import com.ralretec.nikeplus.net.RestfulAdapter;
import com.ralretec.nikeplus.service.vo.AppVersionNotice;
import com.ralretec.nikeplus.service.vo.AppVersionResult;
import com.ralretec.nikeplus.utils.Logger;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppVersionService {
    public static final int RESULT_ERROR = 0;
    public static final int RESULT_OK = 1;

    protected EventListener listener;
    /**
     * Listener with no overrides, installed by the constructor so callbacks have a target before
     * setEventListener is called.
     */
    protected EventListener emptyListener = new EventListener() { };

    private Context context;

    /**
     * Hold the last parsed response; getVersion nulls both before each request so the dispatch
     * below never reports a value from an earlier run.
     */
    AppVersionResult[] appVersionResult;
    AppVersionNotice appVersionNotice;

    public AppVersionService(Context context) {
        setEventListener(emptyListener);
        this.context = context;
    }

    public AppVersionService setEventListener(EventListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Every method has an empty body, so a subclass overrides only the outcomes it needs.
     */
    public static abstract class EventListener {
        public void getVersion_onResult(AppVersionResult[] result) { }
        public void getVersion_onResult(AppVersionNotice result) { }
        public void getVersion_onFault() { }
    }

    /**
     * Returns the cookies the WebView cookie store holds for the web base address taken from
     * Constant.
     */
    public static String getCookieForRequest() {
        String urlString = Constant.getlotte_webName();
        CookieManager cookieManager = CookieManager.getInstance();
        return cookieManager.getCookie(urlString);
    }

    public void getVersion() {
        Logger.d("KOH2", "getVersion function");

        // Stored as milliseconds since the app opened, e.g. appOpenTime 1000 and now 1350 give
        // 350; the matching end value is written after the response is parsed.
        NPPreferenceManager.sharedManager(context).getVersionCheckStart = System.currentTimeMillis()
                - NPPreferenceManager.sharedManager(context).appOpenTime;
        appVersionResult = null;
        appVersionNotice = null;

        Call<ResponseBody> call = RestfulAdapter.getAPIService().getAppVersion();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody>call, Response<ResponseBody> response) {
                int statusCode = response.code();
                try {
                    if (response.isSuccessful()) {
                        Log.d("VAN", "[SUCCESS][" + statusCode + "] " + call.request());
                        String html = response.body().string();
                        Log.e("VAN", "html : " + html);

                        Object result = null;
                        Gson gson = new Gson();
                        if (html != null) {
                            // A body such as {"code":... is parsed as a notice object and anything
                            // else, such as [{...}], as an array of version entries. The test runs
                            // on trimmed text, so leading whitespace is ignored, but a space after
                            // the brace sends an object to the array parser, which throws and ends
                            // in the fault callback.
                            if (html.trim().startsWith("{\"code")) {
                                result = gson.fromJson(html, AppVersionNotice.class);
                            } else {
                                result = gson.fromJson(html, AppVersionResult[].class);
                            }
                        }

                        // A null result matches neither type and only logs here; the dispatch
                        // below then reports it as a fault.
                        if(result instanceof AppVersionResult[]) {
                            Logger.i("KOH2", "appVersionResult result == AppVersionResult");
                            appVersionResult = (AppVersionResult[]) result;
                        } else if(result instanceof AppVersionNotice) {
                            Logger.i("KOH2", "appVersionResult result2 == Instruction");
                            appVersionNotice = (AppVersionNotice) result;
                        } else {
                            Logger.i("KOH2", "appVersionResult result != AppVersionResult");
                        }
                        NPPreferenceManager.sharedManager(context).getVersionCheckEnd = System.currentTimeMillis()
                                - NPPreferenceManager.sharedManager(context).appOpenTime;
                        if (appVersionResult != null) {
                            listener.getVersion_onResult(appVersionResult);
                        } else if (appVersionNotice != null) {
                            listener.getVersion_onResult(appVersionNotice);
                        } else {
                            listener.getVersion_onFault();
                        }
                    } else {
                        Log.e("VAN", "[FAIL][" + statusCode + "] " + call.request());
                        listener.getVersion_onFault();
                    }
                } catch (Exception e) {
                    // The catch takes body read errors and Gson syntax errors alike, so any
                    // failure after a success status still ends in the fault callback.
                    e.printStackTrace();
                    listener.getVersion_onFault();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody>call, Throwable t) {
                // Runs when no HTTP response arrived, such as a connection error, and reports the
                // same fault as a bad status.
                Log.e("VAN", "[ERROR] " + call.request());
                t.printStackTrace();
                listener.getVersion_onFault();
            }
        });
    }
}
