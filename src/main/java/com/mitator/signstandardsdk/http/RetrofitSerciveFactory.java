/*
 * Each call builds a new client and service, so the base url that DnsFactory currently holds and
 * the token map are read at that time. The interceptor stamps every request with the token kept
 * for its path. The converter hands back the raw body text, which callers parse or decrypt
 * themselves.
 */
package com.mitator.signstandardsdk.http;

import com.mitator.signstandardsdk.Base;
import com.mitator.signstandardsdk.base.http.retrofit.BaseRetrofitClient;
import com.mitator.signstandardsdk.http.dns.DnsFactory;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Makes the signing server's service on the current base url (DnsFactory). Each request carries
 * the access token kept for its path (Base.getToken) in the "token" header; answers are read as
 * text (the encrypted body).
 */
public class RetrofitSerciveFactory {

    public static ComService provideComService() {
        // A fresh client per call means that a setServerUrl made after a service was created
        // affects only the services created later.
        BaseRetrofitClient client = new BaseRetrofitClient();
        OkHttpClient.Builder builder = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                String path = request.url().encodedPath();
                // Tokens are keyed by the path without its leading slash. For
                // ".../ttd-api-service/order/list", encodedPath is "/ttd-api-service/order/list"
                // and the key is "ttd-api-service/order/list", the same string as the @POST path.
                Object token = Base.getToken().get(path.startsWith("/") ? path.substring(1) : path);
                // When no token is kept for the path, the request goes out without a "token"
                // header.
                if (token != null) {
                    request = request.newBuilder().header("token", String.valueOf(token)).build();
                }
                return chain.proceed(request);
            }
        });
        client.attchBaseUrl(DnsFactory.getInstance().getDns().getBaseUrl(), Base.getContext(), builder, new Converter.Factory() {
            @Override
            public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                // Returning null for any type other than String lets Retrofit try its other
                // converters; ComService's methods all return Observable<String>.
                if (type != String.class) {
                    return null;
                }
                return new Converter<ResponseBody, String>() {
                    @Override
                    public String convert(ResponseBody value) throws IOException {
                        // string() reads the whole body into memory and closes it.
                        return value.string();
                    }
                };
            }
        });
        return client.createService(ComService.class);
    }
}
