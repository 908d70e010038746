/*
 * Loads postal address lists on a worker thread and reports them to a listener. postData passes
 * the query number, search text and type to an AsyncTask, which builds the request URL, fetches
 * dong or city entries depending on the type, and on completion calls the result or fault method
 * that matches that type. Type "1" selects dong data; any other value selects city data.
 */
package com.ralretec.nikeplus.service;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.ralretec.nikeplus.Constant;
import com.ralretec.nikeplus.service.vo.PostCityResult;
import com.ralretec.nikeplus.service.vo.PostDongResult;
import com.ralretec.nikeplus.utils.JsonUtil;
import com.ralretec.nikeplus.utils.Logger;

import org.apache.commons.lang.StringUtils;

public class PostService {
    public static final int RESULT_ERROR = 0;
    public static final int RESULT_OK = 1;

    protected EventListener listener;
    protected EventListener emptyListener = new EventListener() { };

    private Context context;

    public PostService(Context context) {
        setEventListener(emptyListener);
        this.context = context;
    }

    public PostService setEventListener(EventListener listener) {
        this.listener = listener;
        return this;
    }

    public static abstract class EventListener {
        public void postDongData_onResult(PostDongResult[] result) { }
        public void postCityData_onResult(PostCityResult[] result) { }
        public void postDongData_onFault() { }
        public void postCityData_onFault() { }
    }

    public void postData(String queryNo, String seachCode, String type) {
        new AsyncTask<String, Void, Void>() {
            PostDongResult[] dongResult;
            PostCityResult[] cityResult;
            Boolean fault;
            // Shadows the method parameter; it is set from params[2] in doInBackground and read
            // again in onPostExecute to choose the listener method.
            String type;

            @Override
            protected Void doInBackground(String... params) {
                String url = Constant.getlotte_webName() + "/app/postDateList.lecs";
                type =params[2];

                // The query string is added only when at least one value is non-empty, and the &
                // only when both are: queryNo "12" with search "a b" gives
                // ?queryNo=12&searchText=a%20b, search alone gives ?searchText=a%20b, and two
                // empty values leave the bare path.
                if(!StringUtils.isEmpty(params[0]) || !StringUtils.isEmpty(params[1])) {
                    url += "?";
                    if(!StringUtils.isEmpty(params[0])) {
                        url += "queryNo=" + params[0];
                    }
                    if(!StringUtils.isEmpty(params[1])) {
                        if(!StringUtils.isEmpty(params[0])) {
                            url += "&";
                        }
                        // Only the search text is encoded; the query number is appended as given.
                        url += "searchText=" + Uri.encode(params[1]);
                    }
                }

                Logger.i("KOH", "postData url ? " + url);
                // Type "1" parses the response as PostDongResult entries and other types as
                // PostCityResult entries; a null or mismatched return sets the fault flag.
                if(type.equals("1")){
                    Object result = JsonUtil.get(url, PostDongResult[].class, context);
                    if (result instanceof PostDongResult[]) {
                        Logger.i("KOH", "PostDongResult result == PostDongResult");
                        dongResult = (PostDongResult[])result;
                    } else {
                        Logger.i("KOH", "PostDongResult result != PostDongResult");
                        fault = true;
                    }
                }else{
                    Object cityObj = JsonUtil.get(url, PostCityResult[].class, context);
                    if (cityObj instanceof PostCityResult[]) {
                        Logger.i("KOH", "PostCityResult result == PostCityResult");
                        cityResult = (PostCityResult[])cityObj;
                    } else {
                        Logger.i("KOH", "PostCityResult result != PostCityResult");
                        fault = true;
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // A null flag means the branch above stored an array, so the array for this type
                // is handed over; otherwise the fault method for the same type is called.
                if (fault == null){
                    if(type.equals("1")){
                        listener.postDongData_onResult(dongResult);
                    }else{
                        listener.postCityData_onResult(cityResult);
                    }
                } else {
                    if(type.equals("1")){
                        listener.postDongData_onFault();
                    }else{
                        listener.postCityData_onFault();
                    }
                }
            }
        }.execute(queryNo, seachCode, type);
    }
}
