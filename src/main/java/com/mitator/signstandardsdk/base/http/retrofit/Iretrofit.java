package com.mitator.signstandardsdk.base.http.retrofit;

import android.content.Context;

import okhttp3.OkHttpClient;

import retrofit2.Converter;

/**
 * A retrofit client: given its base url, client and converter once, it makes the services.
 */
public interface Iretrofit {
    void attchBaseUrl(String mBaseUrl, Context mContext, OkHttpClient.Builder mClientBuilder,
                      Converter.Factory mConver);

    <T> T createService(Class<T> tClass);
}
