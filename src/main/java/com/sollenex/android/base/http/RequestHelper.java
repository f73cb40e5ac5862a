/*
 * Turns a callback-based ApiClient call that yields a RequestResult2 into an RxJava Observable of
 * its success flag. Both helpers use Observable.create, so no request is made until subscription,
 * and each subscription starts a new request.
 */
package com.sollenex.android.base.http;

import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.common.net.RequestResult2;

import rx.Observable;
import rx.Subscriber;

public class RequestHelper {
    public static Observable<Boolean> requestBoolean(final ApiClient client, final String path) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                // The listener bridges the callback. A response emits getSuccess() once and
                // completes, and an SNBFClientException ends the stream through onError.
                client.fetchResult(path, 3, new ResponseListener<RequestResult2>() {
                    @Override
                    public void onResponse(RequestResult2 response) {
                        subscriber.onNext(response.getSuccess());
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                        subscriber.onError(exception);
                    }
                });
            }
        });
    }

    /**
     * Same bridge as requestBoolean, but it goes through fetchResultDirect, which takes no numeric
     * argument.
     */
    public static Observable<Boolean> requestBooleanDirect(final ApiClient client, final String path) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                client.fetchResultDirect(path, new ResponseListener<RequestResult2>() {
                    @Override
                    public void onResponse(RequestResult2 response) {
                        subscriber.onNext(response.getSuccess());
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                        subscriber.onError(exception);
                    }
                });
            }
        });
    }
}
