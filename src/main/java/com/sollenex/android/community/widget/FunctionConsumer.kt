/*
 * Adapts a Kotlin function to RxJava's Consumer, passing each accepted value straight to it.
 */
package com.sollenex.android.community.widget

import io.reactivex.functions.Consumer

class FunctionConsumer(private val function: (Any?) -> Unit): Consumer<Any?> {
    override fun accept(t: Any?) {
        function(t)
    }
}
