/*
 * A lazily created singleton that sends HTTP GET and JSON POST requests off the calling thread.
 * Each request runs on AsyncTask's default serial executor, so requests run one after another.
 * Connect and read timeouts are 15 seconds. The body is read line by line and joined, then passed
 * to onSuccess on that background thread. An IOException, or a null input stream, goes to onError
 * instead. A null callback is allowed and skips the report.
 */
package com.sollenex.android.live.superplayer.net;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class TCHttpURLClient {
    /**
     * Holder idiom: the instance is built when getInstance first touches Holder, and class
     * initialisation makes that happen only once.
     */
    private static class Holder {
        public static final TCHttpURLClient INSTANCE = new TCHttpURLClient();
    }

    public static TCHttpURLClient getInstance() {
        return Holder.INSTANCE;
    }


    private TCHttpURLClient() {

    }

    /**
     * 异步GET请求
     *
     * @param strUrl
     * @param callback
     */
    public void get(final String strUrl, final OnHttpCallback callback) {
        // The callbacks below also run on this background thread, so callers must switch threads
        // before touching views.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                BufferedReader reader = null;
                try {
                    URL url = new URL(strUrl);
                    // No request method is set, so the connection keeps its default, which is GET
                    // for HTTP.
                    URLConnection conn = url.openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.connect();

                    InputStream input = conn.getInputStream();
                    if (input == null) {
                        if (callback != null) {
                            callback.onError();
                        }
                        return;
                    }

                    reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder resultBuffer = new StringBuilder();
                    String tmp = "";
                    // readLine strips the line breaks, so a body of "a\nb" is delivered as "ab".
                    while ((tmp = reader.readLine()) != null) {
                        resultBuffer.append(tmp);
                    }
                    if (callback != null) {
                        callback.onSuccess(resultBuffer.toString());
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError();
                    }
                } finally {
                    // Closing the reader also closes the response stream. The connection itself is
                    // not disconnected.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }


    public void postJson(final String strUrl, final String json, final OnHttpCallback callback) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                BufferedReader reader = null;
                try {
                    URL url = new URL(strUrl);
                    // The cast succeeds only for HTTP or HTTPS URLs.
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);

                    // 设置请求方法
                    conn.setRequestMethod("POST");
                    conn.addRequestProperty("Content-Type", "application/json; charset=utf-8");
                    conn.setDoInput(true);
                    // setDoOutput(true) is needed before getOutputStream can be used to send the
                    // body.
                    conn.setDoOutput(true);

                    conn.connect();
                    OutputStream os = conn.getOutputStream();
                    // getBytes uses the platform default charset, which is UTF-8 on Android and
                    // matches the header.
                    os.write(json.getBytes());
                    os.flush();
                    os.close();

                    InputStream input = conn.getInputStream();
                    if (input == null) {
                        if (callback != null) {
                            callback.onError();
                        }
                        return;
                    }

                    reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder resultBuffer = new StringBuilder();
                    String tmp = "";
                    while ((tmp = reader.readLine()) != null) {
                        resultBuffer.append(tmp);
                    }
                    if (callback != null) {
                        callback.onSuccess(resultBuffer.toString());
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError();
                    }
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * onSuccess receives the joined body text. onError carries no detail about the cause.
     */
    public interface OnHttpCallback {
        void onSuccess(String result);

        void onError();
    }
}
