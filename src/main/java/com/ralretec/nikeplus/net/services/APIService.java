/*
 * Declares the Retrofit calls for three server endpoints; each sends a bodyless POST and hands
 * back the raw response body.
 */
package com.ralretec.nikeplus.net.services;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.POST;

public interface APIService {
    @POST ("/app/getAppVerInfo.lecs")
    public Call<ResponseBody> getAppVersion();

    @POST ("/app/loginInfo.lecs")
    public Call<ResponseBody> loginInfo();

    @POST ("/app/logout.lecs")
    public Call<ResponseBody> logout();
}
