/*
 * Fetches store lists from the storeInfoList.lecs endpoint and reports them to a listener. Each of
 * the three lookups starts an AsyncTask that builds the URL and calls JsonUtil.get in
 * doInBackground, expecting a StoreInfoResult array. The task records either that array or a fault
 * flag. onPostExecute then runs on the main thread and calls storeInfo_onResult or
 * storeInfo_onFault on whichever listener is set at that moment. The constructor installs a no-op
 * listener, so a result that arrives before setEventListener is called is simply dropped.
 */
package com.ralretec.nikeplus.service;

import android.content.Context;
import android.os.AsyncTask;

import com.ralretec.nikeplus.Constant;
import com.ralretec.nikeplus.service.vo.StoreInfoResult;
import com.ralretec.nikeplus.utils.JsonUtil;
import com.ralretec.nikeplus.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.lang.StringUtils;

public class StoreService {

    /**
     * Read when each task finishes, not when it starts, so replacing the listener during a request
     * sends that request's callback to the new listener.
     */
    protected EventListener listener;
    /**
     * Listener whose callbacks all do nothing; the constructor installs it so that listener starts
     * out non-null.
     */
    protected EventListener emptyListener = new EventListener(){};
    public static final int RESULT_OK = 1;
    public static final int RESULT_ERROR = 0;

    private Context context;

    public StoreService(Context context) {
        setEventListener(emptyListener);
        this.context = context;
    }

    /**
     * Returns this, so the call can be chained onto the constructor.
     */
    public StoreService setEventListener(EventListener listener) {
        this.listener = listener;
        return this;
    }

    //지역별 매장 정보 조회
    public void storeInfo(final String jiyeok){

        Logger.i("storeInfo", "storeInfo : " + jiyeok);
        new AsyncTask<String,Void,Void>() {
            private StoreInfoResult[] searchResult;
            private Boolean fault;

            @Override
            protected Void doInBackground(String... params) {
                String url = Constant.getlotte_webName() + "/app/storeInfoList.lecs";
                // No jiyeok parameter is added when the value is null, empty or the literal 구/군,
                // so the whole list is requested. Otherwise the value is URL-encoded as UTF-8; for
                // example, "A B" gives ?jiyeok=A+B.
                if (!StringUtils.isEmpty(params[0]) && !params[0].equals("구/군")) {
                    try {
                        url += "?jiyeok=" + URLEncoder.encode(params[0], "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        url += "?jiyeok=" + params[0];
                    }
                }

                Logger.i("KOH", "storeInfo url ? " + url);

                // Any result that is not a StoreInfoResult array, including null, counts as a
                // fault.
                Object result = JsonUtil.get(url, StoreInfoResult[].class, context);
                if( result instanceof StoreInfoResult[] ){
                    Logger.i("KOH", "storeInfo result == storeInfoResult");
                    this.searchResult = (StoreInfoResult[])result;
                }else{
                    Logger.i("KOH", "storeInfo result != storeInfoResult");
                    this.fault = true;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // fault stays null unless doInBackground set it, so null means an array was
                // received; an empty array still goes to storeInfo_onResult.
                if(this.fault==null){
                    listener.storeInfo_onResult(searchResult);
                }else{
                    listener.storeInfo_onFault();
                }
            }
        }.execute(jiyeok);

    }


    //매장명별 매장 정보 조회
    public void storeInfoByName(final String storeName){

        Logger.d("KOH", "storeInfoByName ");
        new AsyncTask<String,Void,Void>() {
            private StoreInfoResult[] searchResult;
            private Boolean fault;

            @Override
            protected Void doInBackground(String... params) {
                String url = Constant.getlotte_webName()+"/app/storeInfoList.lecs";
                // Only a null or empty name is skipped here; any other storeName value is encoded
                // and appended the same way.
                if (!StringUtils.isEmpty(params[0])) {
                    try {
                        url += "?storeName=" + URLEncoder.encode(params[0], "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        url += "?storeName=" + params[0];
                    }
                }

                Logger.i("KOH", "storeInfo url ? " + url);

                Object result = JsonUtil.get(url, StoreInfoResult[].class, context);
                if( result instanceof StoreInfoResult[] ){
                    Logger.i("KOH", "storeInfo result == storeInfoResult");
                    this.searchResult = (StoreInfoResult[])result;
                }else{
                    Logger.i("KOH", "storeInfo result != storeInfoResult");
                    this.fault = true;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                if(this.fault==null){
                    // Uses the same callback as storeInfo, not storeInfoByName_onResult.
                    listener.storeInfo_onResult(searchResult);
                }else{
                    listener.storeInfo_onFault();
                }

            }
        }.execute(storeName);

    }

    //회원전용 ,매장목록 조회
    public void storeMemberInfo(){

        Logger.i("KOH", "storeMemberInfo");
        new AsyncTask<String,Void,Void>() {
            private StoreInfoResult[] searchResult;
            private Boolean fault;

            @Override
            protected Void doInBackground(String... params) {

                // Uses a fixed gubun=01 filter and takes no argument, so execute passes nothing
                // and params is not read.
                String url = Constant.getlotte_webName()+"/app/storeInfoList.lecs?gubun=01";
                Logger.i("KOH", "storeMemberInfo url ? " + url);

                Object result = JsonUtil.get(url, StoreInfoResult[].class, context);
                if( result instanceof StoreInfoResult[] ){
                    Logger.i("KOH", "storeMemberInfo result == storeInfoResult");
                    this.searchResult = (StoreInfoResult[])result;
                }else{
                    Logger.i("KOH", "storeMemberInfo result != storeInfoResult");
                    this.fault = true;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if(this.fault==null){
                    // Reports through the same storeInfo callbacks as the other two lookups.
                    listener.storeInfo_onResult(searchResult);
                }else{
                    listener.storeInfo_onFault();
                }
            }
        }.execute();

    }

    /**
     * Callback base whose methods have empty bodies, so a subclass overrides only what it needs;
     * this class calls only storeInfo_onResult and storeInfo_onFault.
     */
    public static abstract class EventListener {
        public void storeInfo_onResult(StoreInfoResult[] storeInfoResults){}
        public void storeInfoByName_onResult(StoreInfoResult[] storeInfoResults){}
        public void storeMemberInfo_onResult(StoreInfoResult[] storeInfoResults){}
        public void storeInfo_onFault(){}
    }
}
