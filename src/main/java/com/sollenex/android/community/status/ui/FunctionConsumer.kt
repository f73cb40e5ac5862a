/*
 * Adapts a Kotlin function into an RxJava Consumer, discarding its return value.
 */
package com.sollenex.android.community.status.ui

import io.reactivex.functions.Consumer

class FunctionConsumer(private val function: (Any?) -> Any?): Consumer<Any?> {
    override fun accept(t: Any?) {
        function.invoke(t)
    }
}
