package com.mitator.signstandardsdk.utils.rx;

import com.mitator.signstandardsdk.base.http.rxjava.HttpResponseFunc;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The signing requests' threads: the call on an IO thread, the answer on the main thread; a
 * failure becomes a ResultException (ExceptionEngine). T names the answer the body decodes to.
 */
public class RxUtil {

    public static <T> Observable.Transformer<String, String> applySchedulersForRetrofit() {
        return new Observable.Transformer<String, String>() {
            @Override
            public Observable<String> call(Observable<String> observable) {
                return observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(new HttpResponseFunc<String>());
            }
        };
    }
}
