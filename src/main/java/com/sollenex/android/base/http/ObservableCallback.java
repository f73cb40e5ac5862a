/*
 * Adapts a host-bound response listener into an RxJava Observable. The single HTTP result or error
 * is pushed into an AsyncSubject, which callers subscribe to directly or bound to a fragment or
 * activity through AppObservable.
 */
package com.sollenex.android.base.http;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.client.Liveness;
import com.sollenex.android.foundation.http.SNBFClientException;

import rx.Observable;
import rx.android.app.AppObservable;
import rx.subjects.AsyncSubject;

public final class ObservableCallback<T> extends HostBoundListener<T> {
    /**
     * An AsyncSubject emits only its last value, and only after completion. It replays that
     * outcome to subscribers that arrive after the response.
     */
    private AsyncSubject<T> subject = AsyncSubject.create();

    public ObservableCallback(Liveness host) {
        super(host);
    }

    public Observable<T> observe() {
        return subject.asObservable();
    }

    public Observable<T> observeFragment(Fragment fragment) {
        return AppObservable.bindFragment(fragment, subject.asObservable());
    }

    public Observable<T> observeActivity(Activity activity) {
        return AppObservable.bindActivity(activity, subject.asObservable());
    }

    @Override
    public void onResponse(T result) {
        subject.onNext(result);
        subject.onCompleted();
    }

    @Override
    public void onErrorResponse(SNBFClientException error) {
        // onError can throw when a subscriber has no error handler. Catching it here logs the
        // failure instead of letting it escape into the code delivering the response.
        try {
            subject.onError(error);
        } catch (Throwable rethrow) {
            LogManager.instance.error(rethrow);
        }
    }
}
