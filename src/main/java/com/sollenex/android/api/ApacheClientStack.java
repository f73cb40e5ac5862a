package com.sollenex.android.api;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * ClientStack over the Apache client, for the platforms before Gingerbread.
 */
public class ApacheClientStack implements ClientStack {
    private static final int TIMEOUT_MS = 20 * 1000;

    private final DefaultHttpClient client;

    public ApacheClientStack(DefaultHttpClient client) {
        this.client = client;
    }

    public static DefaultHttpClient createHttpClient(String userAgent, String versionName, Context context) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
        HttpProtocolParams.setUserAgent(params, userAgent + " " + versionName);
        return new DefaultHttpClient(params);
    }

    @Override
    public String execute(String method, String url, String body) throws IOException {
        RequestBuilder builder = RequestBuilder.create(method).setUri(url);
        if (body != null) {
            StringEntity entity = new StringEntity(body, "UTF-8");
            entity.setContentType("application/json; charset=utf-8");
            builder.setEntity(entity);
        }
        HttpRequestBase request = (HttpRequestBase) builder.build();
        HttpResponse response = client.execute(request);
        int code = response.getStatusLine().getStatusCode();
        String text = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
        if (code >= 400) {
            throw new IOException("HTTP " + code + ": " + text);
        }
        return text;
    }
}
