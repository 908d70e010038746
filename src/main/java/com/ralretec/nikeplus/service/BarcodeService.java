/*
 * Looks up a product by goods number on a worker thread and reports the outcome to a listener on
 * the UI thread through an AsyncTask. doInBackground fetches and checks the JSON, leaving either a
 * result or a fault flag, and onPostExecute reads that flag to pick the listener method.
 */
package com.ralretec.nikeplus.service;

import android.content.Context;
import android.os.AsyncTask;

import com.ralretec.nikeplus.Constant;
import com.ralretec.nikeplus.service.vo.SearchBarcodeResult;
import com.ralretec.nikeplus.utils.JsonUtil;
import com.ralretec.nikeplus.utils.Logger;

import org.apache.commons.lang.StringUtils;

public class BarcodeService {
    public static final int RESULT_ERROR = 0;
    public static final int RESULT_OK = 1;

    protected EventListener listener;
    protected EventListener emptyListener = new EventListener() { };

    private Context context;

    public BarcodeService(Context context) {
        setEventListener(emptyListener);
        this.context = context;
    }

    public BarcodeService setEventListener(EventListener listener) {
        this.listener = listener;
        return this;
    }

    public static abstract class EventListener {
        public void searchBarcode_onResult(SearchBarcodeResult result) { }
        public void searchBarcode_onFault() { }
    }

    public void searchBarcode(String goodsNo) {
        new AsyncTask<String, Void, Void>() {
            SearchBarcodeResult searchResult;
            // Stays null on success and is set to true on any failure; onPostExecute tests only
            // for null.
            Boolean fault;

            @Override
            protected Void doInBackground(String... params) {
                // The goods number is appended as given, without URL encoding.
                String url = Constant.getlotte_webName() + "/app/getGoodsUrl.lecs?goodsNo=" + params[0];
                Logger.i("KOH", "searchBarcode url ? " + url);

                // Any return that is not a SearchBarcodeResult, including null, counts as a
                // failure.
                Object result = JsonUtil.get(url, SearchBarcodeResult.class, context);
                if(result instanceof SearchBarcodeResult) {
                    Logger.i("KOH", "searchBarcode result == SearchBarcodeResult");
                    SearchBarcodeResult r = (SearchBarcodeResult)result;
                    Logger.d("KOH", r.toString());

                    // A parsed result only counts when both goodsNo and optValCd are non-empty;
                    // e.g. goodsNo "123" with an empty optValCd is reported as a fault, not a
                    // result.
                    if (StringUtils.isEmpty(r.goodsNo) || StringUtils.isEmpty(r.optValCd)) {
                        Logger.d("KOH", "나이키 멤버십 제품 아님");
                        fault = true;
                    } else {
                        searchResult = r;
                    }
                } else {
                    Logger.i("KOH", "searchBarcode result != SearchBarcodeResult");
                    fault = true;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (fault != null){
                    listener.searchBarcode_onFault();
                } else {
                    listener.searchBarcode_onResult(searchResult);
                }
            }
        }.execute(goodsNo);
    }
}
