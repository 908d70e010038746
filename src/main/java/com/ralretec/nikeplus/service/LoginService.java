/*
 * Checks the current login state with the server and reports it to a listener. requestLogin
 * records a start time, resets the stored result and login type, and enqueues a Retrofit POST; the
 * callback saves the auto-login flag into app preferences, parses the data array into LoginResult
 * entries and picks login or logout from them. Parsing problems and HTTP or network failures all
 * end in requestLogin_onFault, so each request reaches exactly one listener method.
 */
package com.ralretec.nikeplus.service;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.ralretec.nikeplus.MainApplication;
import com.ralretec.nikeplus.manager.NPPreferenceManager;
import com.ralretec.nikeplus.net.RestfulAdapter;
import com.ralretec.nikeplus.service.vo.LoginResult;
import com.ralretec.nikeplus.utils.Logger;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginService {
    public static final int RESULT_ERROR = 0;
    public static final int RESULT_OK = 1;

    protected EventListener listener;
    protected EventListener emptyListener = new EventListener() { };

    private Context context;

    /**
     * Written by the callback: loginResult holds the parsed entries, data the raw array, and type
     * becomes "1" once a login id is seen, else stays "0".
     */
    LoginResult[] loginResult;
    JSONObject jObj = null;
    JSONArray data = null;
    String type = "0";

    public LoginService(Context context) {
        setEventListener(emptyListener);
        this.context = context;
    }

    public LoginService setEventListener(EventListener listener) {
        this.listener = listener;
        return this;
    }

    public static abstract class EventListener {
        public void login_onResult(LoginResult[] result) { }
        public void logout_onResult(LoginResult[] result) { }
        public void loginDisabled() { }
        public void requestLogin_onFault() { }
        public void requestLogin_onParseError() { }
    }

    /**
     * The reset of loginResult and type here keeps a former login from carrying into the next
     * answer, so each check needs its own call.
     */
    public void requestLogin() {
        Logger.i("KOH2", "loginCheck requestLogin function");
        NPPreferenceManager.sharedManager(context).getLoginCheckStart = System.currentTimeMillis()
                - NPPreferenceManager.sharedManager(context).appOpenTime;
        loginResult = null;
        type = "0";

        Call<ResponseBody> call = RestfulAdapter.getAPIService().loginInfo();

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody>call, Response<ResponseBody> response) {
                int statusCode = response.code();
                try {
                    if (response.isSuccessful()) {
                        // The end time is recorded only for responses with a success status, in
                        // milliseconds since app open like the start time.
                        NPPreferenceManager.sharedManager(context).getLoginCheckEnd = System.currentTimeMillis()
                                - NPPreferenceManager.sharedManager(context).appOpenTime;
                        Log.d("VAN", "[SUCCESS][" + statusCode + "] " + call.request());
                        String html = response.body().string();
                        Log.d("VAN", "html : " + html);
                        boolean fault = false;
                        try {
                            // Any JSON error in this block, such as a body that is not an object
                            // or has no "data" array, is caught below and becomes a fault instead
                            // of escaping the callback.
                            JSONObject jObj = new JSONObject(html);
                            if (jObj.has("memberBase")) {
                                JSONObject member = jObj.getJSONObject("memberBase");
                                // The flag is stored under "autoLoginYn" and committed
                                // synchronously, before and regardless of the outcome of the data
                                // parsing.
                                if (member.has("autoLoginSetYn")) {
                                    String aliveCheckFlag = member.getString("autoLoginSetYn");
                                    MainApplication.prefs.edit().putString("autoLoginYn", aliveCheckFlag).commit();
                                }
                            }
                            if(jObj.getJSONArray("data") != null) {
                                data = jObj.getJSONArray("data");
                                Gson gson = new Gson();
                                Object result = gson.fromJson(data.toString(), LoginResult[].class);

                                if (result instanceof LoginResult[]) {
                                    Logger.i("KOH2", "loginCheck result == loginResult");
                                    loginResult = (LoginResult[])result;

                                    // Type becomes "1" when any entry has key "loginid" and a
                                    // non-empty value: [{"key":"loginid","value":"abc"}] gives
                                    // login_onResult, while an empty value or no such key leaves
                                    // "0" and logout_onResult. An entry with a null key throws
                                    // here and is reported as a fault.
                                    for(int i = 0; i < loginResult.length; i++){
                                        Logger.i("KOH2", "loginCheck result == " + loginResult[i].key);
                                        if (loginResult[i].key.equals("loginid") && !StringUtils.isEmpty(loginResult[i].value)) {
                                            // login
                                            type = "1";
                                        }
                                    }
                                } else {
                                    Logger.i("KOH2", "loginCheck result != loginResult");
                                    fault = true;
                                }
                            } else {
                                fault=true;
                            }
                        } catch (Exception e) {
                            Log.e("JSON Parser", "Error parsing data " + e.toString());
                            fault = true;
                        }
                        // Both outcomes receive the same parsed array; only the type decides which
                        // listener method is called.
                        if(!fault){
                            Logger.i("KOH2", "loginCheck onPostExecute fault null");
                            if(type.equals("1")){
                                Logger.i("KOH2", "loginCheck type1");
                                listener.login_onResult(loginResult);
                            }else{
                                Logger.i("KOH2", "loginCheck type2");
                                listener.logout_onResult(loginResult);
                            }
                        }else{
                            Logger.i("KOH2", "loginCheck onPostExecute fault != null");
                            listener.requestLogin_onFault();
                        }
                    } else {
                        Log.e("VAN", "[FAIL][" + statusCode + "] " + call.request());
                        listener.requestLogin_onFault();
                    }
                } catch (IOException e) {
                    // Only reading the body can throw IOException here; JSON errors were already
                    // turned into faults by the inner catch.
                    e.printStackTrace();
                    listener.requestLogin_onFault();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody>call, Throwable t) {
                // Runs when no HTTP response arrived and reports the same fault as a bad status.
                Log.e("VAN", "[ERROR] " + call.request());
                t.printStackTrace();
                listener.requestLogin_onFault();
            }
        });
    }
}
