package com.ralretec.nikeplus.net;

import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;

import com.ralretec.nikeplus.Constant;
import com.ralretec.nikeplus.net.services.APIService;
import com.ralretec.nikeplus.net.services.EuckrConverterInterceptor;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;

/**
 * The web server's API over Retrofit, sending the web view's cookies so that the server sees the
 * page's session; bodies are read as EUC-KR, and callbacks run on the main thread.
 */
public class RestfulAdapter {

	public static APIService getAPIService() {
		OkHttpClient client = new OkHttpClient.Builder()
				.addInterceptor(new Interceptor() {
					@Override
					public Response intercept(Chain chain) throws IOException {
						Request.Builder request = chain.request().newBuilder();
						String cookie = CookieManager.getInstance().getCookie(Constant.getlotte_webName());
						if (cookie != null) {
							request.header("Cookie", cookie);
						}
						return chain.proceed(request.build());
					}
				})
				.addInterceptor(new EuckrConverterInterceptor())
				.build();
		return new Retrofit.Builder()
				.baseUrl(Constant.getlotte_webName() + "/")
				.client(client)
				.callbackExecutor(new Executor() {
					private final Handler handler = new Handler(Looper.getMainLooper());

					@Override
					public void execute(Runnable command) {
						handler.post(command);
					}
				})
				.build()
				.create(APIService.class);
	}
}
