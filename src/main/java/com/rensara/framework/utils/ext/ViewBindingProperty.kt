/*
 * Caches an initializer's result on first read, checked against a private sentinel so that even a
 * null result is stored and not recomputed.
 */
package com.rensara.framework.utils.ext

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class ViewBindingProperty<in T, out V>(private val initializer: T.(desc: KProperty<*>) -> V) : ReadOnlyProperty<T, V> {

    // Marks that the value has not been computed yet.
    private object Uninitialized

    private var value: Any? = Uninitialized

    @Suppress("unchecked_cast")
    override fun getValue(thisRef: T, property: KProperty<*>): V {
        if (value == Uninitialized) {
            value = thisRef.initializer(property)
        }
        return value as V
    }
}
