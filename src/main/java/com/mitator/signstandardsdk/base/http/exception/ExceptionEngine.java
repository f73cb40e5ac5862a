package com.mitator.signstandardsdk.base.http.exception;

import java.io.IOException;

import retrofit2.adapter.rxjava.HttpException;

/**
 * Turns a request failure into the ResultException the subscribers show: a server answer keeps
 * its code and message, an HTTP error gives its status code, a network failure code -1.
 */
public class ExceptionEngine {

    public static ResultException analysisExcetpion(Throwable e) {
        if (e instanceof ResultException) {
            return (ResultException) e;
        }
        if (e instanceof HttpException) {
            HttpException http = (HttpException) e;
            return new ResultException(http.code(), "网络错误(" + http.code() + ")");
        }
        if (e instanceof IOException) {
            return new ResultException(-1, "网络连接失败");
        }
        return new ResultException(-1, e == null ? "" : String.valueOf(e.getMessage()));
    }
}
