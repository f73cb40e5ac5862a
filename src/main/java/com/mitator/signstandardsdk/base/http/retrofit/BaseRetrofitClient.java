/*
 * Keeps one Retrofit instance and creates service proxies from it. attchBaseUrl must run before
 * createService, because mRetrofit stays null until then.
 */
package com.mitator.signstandardsdk.base.http.retrofit;

import android.content.Context;

import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * 基础 retrofit client
 */


public class BaseRetrofitClient implements Iretrofit {
    private Retrofit mRetrofit;


    @Override
    public void attchBaseUrl(String mBaseUrl, Context mContext, OkHttpClient.Builder mClientBuilder,
                             Converter.Factory mConver) {


        // Each call builds a new client from the builder and replaces the earlier instance. The
        // RxJava adapter lets service methods return Observables.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(mBaseUrl)
                .client(mClientBuilder.build())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(mConver)
                .build();
    }

    @Override
    public <T> T createService(Class<T> tClass) {
        return mRetrofit.create(tClass);
    }
}
