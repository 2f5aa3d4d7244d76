package com.welrovan.smart.android.theme.api;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Fetches any address as a raw body (the theme catalogue).
 */
public interface IRequestService {

    @GET
    Call<ResponseBody> loadUrl(@Url String url);
}
