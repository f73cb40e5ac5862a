/*
 * Maps any upstream error to an error Observable that carries ExceptionEngine's translated
 * exception, matching the function shape that onErrorResumeNext takes.
 */
package com.mitator.signstandardsdk.base.http.rxjava;

import com.mitator.signstandardsdk.base.http.exception.ExceptionEngine;

import rx.Observable;
import rx.functions.Func1;

public class HttpResponseFunc<T> implements Func1<Throwable, Observable<T>> {

    @Override
    public Observable<T> call(Throwable throwable) {
        return Observable.error(ExceptionEngine.analysisExcetpion(throwable));
    }
}
