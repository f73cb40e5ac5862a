package com.sollenex.android.community.album.adapter

import io.reactivex.functions.Consumer

// Adapts a Kotlin function to an Rx Consumer
class FunctionConsumer<T>(private val action: Function1<T, Unit>) : Consumer<T> {
    /**
     * Each Rx emission is passed unchanged to the wrapped function.
     */
    override fun accept(t: T) {
        action.invoke(t)
    }
}
