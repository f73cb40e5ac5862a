/*
 * A plain ResponseListener that stores its one result or error in an AsyncSubject, so every
 * subscriber to observe(), even a late one, gets the final value or error. An exception thrown by
 * onError, as when no subscriber handles errors, is logged instead of propagated.
 */
package com.sollenex.android.base.http;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;

import rx.Observable;
import rx.subjects.AsyncSubject;

public final class SubjectCallback<T> implements ResponseListener<T> {
    private AsyncSubject<T> subject = AsyncSubject.create();

    public Observable<T> observe() {
        return subject.asObservable();
    }

    @Override
    public void onResponse(T result) {
        subject.onNext(result);
        subject.onCompleted();
    }

    @Override
    public void onErrorResponse(SNBFClientException error) {
        try {
            subject.onError(error);
        } catch (Throwable rethrow) {
            LogManager.instance.error(rethrow);
        }
    }
}
