/*
 * Fetches the new-message count from a fixed endpoint on a worker thread and reports it to a
 * listener once the AsyncTask finishes. doInBackground leaves either a parsed result or a fault
 * flag, and onPostExecute picks the listener method from that flag.
 */
package com.ralretec.nikeplus.service;

import android.content.Context;
import android.os.AsyncTask;

import com.ralretec.nikeplus.service.vo.MessageCountResult;
import com.ralretec.nikeplus.utils.JsonUtil;
import com.ralretec.nikeplus.utils.Logger;

import org.apache.commons.lang.StringUtils;

public class MessageService {
    public static final int RESULT_ERROR = 0;
    public static final int RESULT_OK = 1;

    protected EventListener listener;
    protected EventListener emptyListener = new EventListener() { };

    private Context context;

    public MessageService(Context context) {
        setEventListener(emptyListener);
        this.context = context;
    }

    public MessageService setEventListener(EventListener listener) {
        this.listener = listener;
        return this;
    }

    public static abstract class EventListener {
        public void messageCount_onResult(MessageCountResult result) { }
        public void messageCount_onFault() { }
    }

    public void getNewCount(String cookie) {
        new AsyncTask<String, Void, Void> () {
            MessageCountResult messageCountResult;
            // Null means success; it is set to true only when the fetch yields no
            // MessageCountResult.
            Boolean fault;

            @Override
            protected Void doInBackground(String... params) {
                String url = "https://messagebox.store.example/msg-api-store/newMsg.m";
                // The argument is added as the d query parameter without encoding, e.g. "abc"
                // gives ...newMsg.m?d=abc; with null or an empty string the URL has no query.
                if (!StringUtils.isEmpty(params[0])) {
                    url += "?d=" + params[0];
                }

                Logger.i("cookie", "messageCount ? " + url);

                Object result = JsonUtil.get(url, MessageCountResult.class, context);
                // The return of JsonUtil.get is checked by type, so null or any other object
                // counts as a failure.
                if (result instanceof MessageCountResult) {
                    Logger.i("cookie", "messageCount result == MessageCountResult");
                    messageCountResult = (MessageCountResult) result;
                } else {
                    Logger.i("cookie", "messageCount result != MessageCountResult");
                    fault = true;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // onPostExecute runs after doInBackground has finished, so the flag and result are
                // settled when read here.
                if (fault != null) {
                    listener.messageCount_onFault();
                } else {
                    listener.messageCount_onResult(messageCountResult);
                }
            }
        }.execute(cookie);
    }
}
