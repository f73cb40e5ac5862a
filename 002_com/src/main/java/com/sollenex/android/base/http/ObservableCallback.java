package com.sollenex.android.base.http;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.client.Liveness;
import com.sollenex.android.foundation.http.SNBFClientException;

import rx.Observable;
import rx.android.app.AppObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.AsyncSubject;

public final class ObservableCallback<T> extends HostBoundListener<T> {
    /**
     * AsyncSubject replays only the final value once completed, so a subscriber that arrives after
     * the response still gets it.
     */
    private AsyncSubject<T> subject = AsyncSubject.create();

    public ObservableCallback(Liveness host) {
        super(host);
    }

    public Observable<T> observe() {
        return subject.asObservable();
    }

    public Observable<T> observeFragment(Fragment fragment) {
        // Delivery is tied to the fragment's lifecycle, as observeActivity ties it to an activity.
        // RxAndroid 0.24's AppObservable.bindFragment knows only native and support-library
        // fragments, so its binding is made here for the androidx fragment: the result comes on the
        // main thread while the fragment is added and its activity is not finishing.
        return subject.asObservable().observeOn(AndroidSchedulers.mainThread())
                .takeWhile(result -> fragment.isAdded() && !fragment.getActivity().isFinishing());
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
        // onError can rethrow from a subscriber that has no error handler. Catching it keeps the
        // exception out of the HTTP callback and logs it instead.
        try {
            subject.onError(error);
        } catch (Throwable rethrow) {
            LogManager.instance.error(rethrow);
        }
    }
}
