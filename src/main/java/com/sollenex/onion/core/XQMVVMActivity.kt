/*
 * Base activity that provides a transformer tying Observable, Single and Completable streams to
 * the activity lifecycle and delivering their results on the Android main thread. It also caches
 * findViewById results by id.
 */
package com.sollenex.onion.core

import android.view.View
import com.trello.rxlifecycle.LifecycleTransformer
import com.trello.rxlifecycle.components.support.RxAppCompatActivity
import rx.Completable
import rx.Observable
import rx.Single
import rx.android.schedulers.AndroidSchedulers

abstract class XQMVVMActivity : RxAppCompatActivity() {
    /**
     * Each call builds a new transformer. compose comes before observeOn, so the lifecycle binding
     * applies upstream and delivery then moves to the main thread.
     */
    open fun <T> bindLifecycle(): LifecycleTransformer<T> {
        return object : LifecycleTransformer<T> {
            override fun call(tObservable: Observable<T>): Observable<T> {
                return tObservable.compose<T>(bindToLifecycle<T>())
                        .observeOn(AndroidSchedulers.mainThread())
            }

            override fun <U> forSingle(): Single.Transformer<U, U> {
                return object : Single.Transformer<U, U> {
                    override fun call(uSingle: Single<U>): Single<U> {
                        // Single and Completable reuse the lifecycle transformer through forSingle
                        // and forCompletable; the type T plays no part in them.
                        return uSingle.compose<U>(bindToLifecycle<T>().forSingle<U>())
                                .observeOn(AndroidSchedulers.mainThread())
                    }
                }
            }

            override fun forCompletable(): Completable.Transformer {
                return object : Completable.Transformer {
                    override fun call(completable: Completable): Completable {
                        return completable.compose(bindToLifecycle<T>().forCompletable())
                                .observeOn(AndroidSchedulers.mainThread())
                    }
                }
            }
        }
    }

    open fun findViewCached(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }

        var view: View? = viewCache!![resId]
        // A null entry counts as a miss and is searched again on each call. This class never
        // clears the cache, so entries last as long as the activity.
        if (view == null) {
            view = findViewById(resId)
            viewCache!![resId] = view
        }

        return view
    }

    private var viewCache: HashMap<Int, View?>? = null
}
