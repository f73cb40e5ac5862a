/*
 * Sends the token request on an io thread and delivers the outcome on the main thread. Each body
 * is parsed as an HttpResult<Token, Object>. A failure of any kind goes to listener.onError as a
 * code and a message. A usable token goes to onSetToken and then to onSuccess.
 */
package com.mitator.signstandardsdk.http.method;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.mitator.signstandardsdk.Base;
import com.mitator.signstandardsdk.base.http.exception.ExceptionEngine;
import com.mitator.signstandardsdk.base.http.exception.ResultException;
import com.mitator.signstandardsdk.base.http.retrofit.HttpResult;
import com.mitator.signstandardsdk.http.RetrofitSerciveFactory;
import com.mitator.signstandardsdk.http.bean.Token;
import com.mitator.signstandardsdk.http.listener.RequestListener;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Fetches an access token for the next request (sending the public parameters, Base.getRequestInfo);
 * its answer is plain JSON, since the token is the key of the answers that follow.
 */
public class TokenMethod {

    public static void getToken(final RequestListener listener) {
        // The service is built anew here, so the request goes to the base url DnsFactory holds at
        // this moment.
        RetrofitSerciveFactory.provideComService().getToken(Base.getRequestInfo())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // ExceptionEngine maps the failure: an HTTP error keeps its status code,
                        // an IOException gives code -1, and a ResultException passes through
                        // unchanged.
                        ResultException error = ExceptionEngine.analysisExcetpion(e);
                        listener.onError(error.getCode(), error.getMessage());
                    }

                    @Override
                    public void onNext(String body) {
                        HttpResult<Token, Object> result;
                        try {
                            // The anonymous TypeReference subclass keeps the full generic type, so
                            // fastjson fills data.bean as a Token rather than a generic JSON
                            // object.
                            result = JSON.parseObject(body, new TypeReference<HttpResult<Token, Object>>() {
                            }.getType());
                        } catch (Exception e) {
                            // A body that cannot be parsed as this JSON is reported as code -1
                            // with an empty message.
                            listener.onError(-1, "");
                            return;
                        }
                        // A server refusal such as {"code":3,"msg":"x"} becomes onError(3, "x"),
                        // while a null parse result becomes code -1.
                        if (result == null || result.getCode() != 0) {
                            listener.onError(result == null ? -1 : result.getCode(), result == null ? "" : result.getMsg());
                        } else if (result.getData() == null || result.getData().getBean() == null) {
                            // Code 0 without data or without a bean still counts as a failure,
                            // reported as -1.
                            listener.onError(-1, "");
                        } else {
                            // onSetToken comes first so that the token is stored before onSuccess
                            // starts the next request, whose interceptor looks the token up.
                            listener.onSetToken(result.getData().getBean());
                            listener.onSuccess(result.getData().getBean());
                        }
                    }
                });
    }
}
