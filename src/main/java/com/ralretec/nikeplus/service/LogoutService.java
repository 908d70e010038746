/*
 * Sends the logout request and then, whatever the outcome, moves the user to the login screen
 * through the pager activity held by WebViewManager. The response body is read only to log it, and
 * no listener is involved.
 */
package com.ralretec.nikeplus.service;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;

import com.ralretec.nikeplus.Constant;
import com.ralretec.nikeplus.manager.WebViewManager;
import com.ralretec.nikeplus.net.RestfulAdapter;
import com.ralretec.nikeplus.utils.Logger;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LogoutService {
    private Context context;

    public LogoutService(Context context) {
        this.context = context;
    }

    public void requestLogout() {
        Call<ResponseBody> call = RestfulAdapter.getAPIService().logout();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody>call, Response<ResponseBody> response) {
                int statusCode = response.code();
                try {
                    if (response.isSuccessful()) {
                        Log.d("SNEEKE", "[SUCCESS][" + statusCode + "] " + call.request());
                        // The body is read on success only for logging; a read error is printed
                        // and does not stop the navigation below.
                        String html = response.body().string();
                        Log.d("SNEEKE", "html : " + html);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Logs the cookies the WebView store still holds for the web base address, then
                // navigates; onFailure repeats both steps, so a network error leads to the login
                // screen too.
                Logger.i("logout", "responseHeader3" + CookieManager.getInstance().getCookie(Constant.getlotte_webName()));
                WebViewManager.sharedManager().pagerActivity.goLoginActivity();
            }

            @Override
            public void onFailure(Call<ResponseBody>call, Throwable t) {
                Log.e("SNEEKE", "[ERROR] " + call.request());
                t.printStackTrace();
                Logger.i("logout", "responseHeader3" + CookieManager.getInstance().getCookie(Constant.getlotte_webName()));
                WebViewManager.sharedManager().pagerActivity.goLoginActivity();
            }
        });
    }
}
