/*
 * Rewrites every response body by decoding its bytes as EUC-KR text and building a new body from
 * that text, so callers read strings already decoded.
 */
package com.ralretec.nikeplus.net.services;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class EuckrConverterInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        return response.newBuilder()
                .body(convert(response.body()))
                .build();
    }

    private ResponseBody convert(ResponseBody body) throws IOException {
        String decryptedString = null;
        try {
            // bytes() reads the whole body into memory and closes it, which is why a fresh body
            // must replace the original; read or decode errors are logged and rethrown to the
            // call.
            decryptedString = new String(body.bytes(), Charset.forName("EUC-KR"));
        } catch (Exception ex) {
            Log.e("DecryptionInterceptor", "decrypt error : " + ex);
            throw ex;
        }
        return ResponseBody.create(body.contentType(), decryptedString);
    }
}
