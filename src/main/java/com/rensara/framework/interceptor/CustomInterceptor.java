package com.rensara.framework.interceptor;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * An OkHttp interceptor that adds the headers getHeaders gives for a request's URL.
 */
public interface CustomInterceptor extends Interceptor {

    /** Extra headers for url, or null for none. */
    Map<String, String> getHeaders(URL url);

    @Override
    default Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Map<String, String> headers = getHeaders(request.url().url());
        if (headers == null || headers.isEmpty()) {
            return chain.proceed(request);
        }
        Request.Builder builder = request.newBuilder();
        for (Map.Entry<String, String> e : headers.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        return chain.proceed(builder.build());
    }
}
