/*
 * Sends the device's push on/off setting to the server as a form POST, then restores the caller's
 * UI. sendPushOnOffSave reads device details and the push token on the calling thread and stores
 * them in fields of the shared instance. It then starts an AsyncTask that posts nine APP_n fields
 * with the WebView's cookies attached. When the task finishes, it re-enables the CheckBox and
 * isPushClickAble, and on logout it loads the logout page in the WebView.
 */
package com.ralretec.nikeplus.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.drataro.sdk.common.util.PMSUtil;
import com.ralretec.nikeplus.Constant;
import com.ralretec.nikeplus.MainApplication;
import com.ralretec.nikeplus.utils.Logger;

import java.net.URI;
import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class PushOnOffService {
    /**
     * Shared instance that sharedManager creates on first use; volatile so a write from one thread
     * is seen by the others.
     */
    public static volatile PushOnOffService instance;

    MainApplication appContext;
    SharedPreferences prefs;

    URI pushOnOffSaveUrl;

    private Context context;
    String push_token = "";

    public static PushOnOffService sharedManager() {
        if (instance == null)
            instance = new PushOnOffService();

        return instance;
    }

    /**
     * Expected to be called on the main thread, because AsyncTask must be created and executed
     * there. isPush and isLogin become Y/N values in the request, and webView and checkBox may
     * each be null.
     */
    public void sendPushOnOffSave(final Context context,
                                  final boolean isPush, final boolean isLogin,
                                  final WebView webView, CheckBox checkBox) {


        appContext = MainApplication.sharedManager();
        prefs = appContext.getSharedPreferencesInstance();

        final CheckBox finalCheckBox = checkBox;

        try {
            pushOnOffSaveUrl = new URI(Constant.getlotte_webName() + "/app/savePushInfo.lecs");

            prefs = MainApplication.prefs;
            // The token is read here, before the task starts, and the background thread later
            // reads it back through the push_token field.
            push_token = PMSUtil.getGCMToken(context);

            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {

                    try {

                        ArrayList<BasicNameValuePair> post = new ArrayList<BasicNameValuePair>();
                        post.add(new BasicNameValuePair("APP_1", appContext.getDevice_name()));
                        post.add(new BasicNameValuePair("APP_2", appContext.getUDID()));
                        post.add(new BasicNameValuePair("APP_3", "ANDROID"));
                        post.add(new BasicNameValuePair("APP_4", appContext.getOs_version()));
                        post.add(new BasicNameValuePair("APP_5", appContext.getVersion()));
                        post.add(new BasicNameValuePair("APP_6", push_token));
                        // Example: isPush true and isLogin false send APP_7=Y and APP_9=N.
                        post.add(new BasicNameValuePair("APP_7", isPush ? "Y" : "N"));
                        post.add(new BasicNameValuePair("APP_8", "1"));
                        post.add(new BasicNameValuePair("APP_9", isLogin ? "Y" : "N"));

                        HttpParams httpParams = new BasicHttpParams();
                        // Connect and read timeouts are both 5000 ms, so a stalled server ends in
                        // an exception caught below rather than a task that never finishes.
                        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
                        HttpConnectionParams.setSoTimeout(httpParams, 5000);

                        HttpClient httpclient = new DefaultHttpClient(httpParams);
                        Logger.i("KOH", "sendPushOnOffSaveUrl : " + pushOnOffSaveUrl + ", " + post);

                        HttpPost httpPost = new HttpPost(pushOnOffSaveUrl);

                        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(post);
                        httpPost.setEntity(entity);
                        // Attaches the cookies CookieManager holds for the web base URL, so the
                        // POST carries the same session as the WebView pages.
                        httpPost.setHeader("Cookie", getCookieForRequest());
                        ResponseHandler<String> responseHandler = new BasicResponseHandler();
                        // BasicResponseHandler returns the body as a string for a success status
                        // and throws for a status of 300 or above, which ends up in the catch
                        // below.
                        String postResponseCode = httpclient.execute(httpPost, responseHandler);

                        Logger.i("KOH", "sendPushOnOffSaveUrl postResponseCode : " + postResponseCode);


                    } catch (Exception e) {
                        // Failures are only logged and the task still returns normally, so
                        // onPostExecute also runs after a failed request.
                        e.printStackTrace();
                        Log.e("KOH", e.toString());


                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void b) {
                    super.onPostExecute(b);

                    // Runs on the main thread whether or not the POST succeeded, setting
                    // isPushClickAble back to true and re-enabling the CheckBox.
                    MainApplication.sharedManager().isPushClickAble = true;

                    if (finalCheckBox != null) {
                        finalCheckBox.setEnabled(true);
                    }

                    if (webView != null && !isLogin) { // isLogin이 false이면 로그아웃 페이지를 연다
                        webView.loadUrl(appContext.getHomeURL() + Constant.logoutUrl);
                        webView.requestFocus();
                    }

                }

            }.execute();
        } catch (Exception e1) {
            // Reached when building the URI or reading the token throws; the task is then never
            // started, so the re-enabling in onPostExecute does not happen.
            Log.e("KOH", e1.toString());
        }
    }

    public static String getCookieForRequest() {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(Constant.getlotte_webName());
        return cookie;
    }
}
