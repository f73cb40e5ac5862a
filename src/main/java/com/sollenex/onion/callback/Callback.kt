package com.sollenex.onion.callback

/**
 * 通用的回调方法
 * @param <T> 数据类型
</T> */
interface Callback<T> {
    /**
     * A single-method consumer that Subscribers uses for both values and errors.
     */
    fun accept(t: T)
}
