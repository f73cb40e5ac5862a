/*
 * Turns a HostBoundListener callback into an RxJava Observable through an AsyncSubject. That
 * subject delivers only the final response, or the error, to each subscriber, including
 * subscribers that arrive after the result.
 */
package com.sollenex.android.stockmodule.request;

import android.app.Activity;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.client.Liveness;
import com.sollenex.android.foundation.http.SNBFClientException;

import rx.Observable;
import rx.android.app.AppObservable;
import rx.subjects.AsyncSubject;

/**
 * Relays the response or error of a request to subscribers bound to an activity.
 */
public final class RequestObservable<T> extends HostBoundListener<T> {
	private AsyncSubject<T> subject = AsyncSubject.create();

	public RequestObservable(Liveness liveness) {
		super(liveness);
	}

	public Observable<T> bindToActivity(Activity context) {
		return AppObservable.bindActivity(context, subject.asObservable());
	}

	@Override
	public void onResponse(T response) {
		subject.onNext(response);
		// Completion is what releases the value, because an AsyncSubject emits nothing until it
		// completes.
		subject.onCompleted();
	}

	@Override
	public void onErrorResponse(SNBFClientException error) {
		// Anything thrown while delivering the error is logged here instead of reaching the
		// caller.
		try {
			subject.onError(error);
		} catch (Throwable e) {
			LogManager.INSTANCE.e("", e);
		}
	}
}
