/*
 * Hot stream: values given to emit go through a PublishRelay wrapped in a SerializedRelay, so emit
 * may be called from several threads. A subscriber receives only values emitted after it
 * subscribes.
 */
package com.sollenex.onion.core

import com.jakewharton.rxrelay.PublishRelay
import com.jakewharton.rxrelay.Relay
import com.jakewharton.rxrelay.SerializedRelay
import rx.BackpressureOverflow
import rx.Observable

/**
 * 将输入的数据流转换为热流
 *
 * @param <T> 生产的数据类型
 */
class BufferedRelay<T> private constructor(relay: Relay<T, T>) {
    private val relay: Relay<T, T>

    /**
     * 生产数据
     *
     * @param value 数据元素
     */
    fun emit(value: T) {
        this.relay.call(value)
    }

    /**
     * 获取可订阅的对象
     *
     * @return 数据流
     */
    fun asObservable(): Observable<T> {
        // The buffer holds one value and drops the oldest on overflow. If A, B and C are emitted
        // before a slow subscriber requests any, only C is delivered.
        return this.relay.onBackpressureBuffer(1L, null, BackpressureOverflow.ON_OVERFLOW_DROP_OLDEST)
    }


    init {
        this.relay = SerializedRelay(relay)
    }

    companion object RelayFactory {
        @JvmStatic
        fun <T> create(): BufferedRelay<T> {
            return createRelay()
        }

        private fun <T> createRelay(): BufferedRelay<T> {
            val source: Relay<T, T> = PublishRelay.create<T>()
            return BufferedRelay(source)
        }
    }
}
