/*
 * Provides lazily resolved view properties: each bindView overload pairs its receiver with a
 * lookup lambda and wraps it in a ViewBindingProperty, which runs the lookup on first read and
 * caches the view. A missing id raises IllegalStateException naming the id and the property.
 */
package com.rensara.framework.utils.ext

import android.app.Activity
import android.app.Dialog
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

private fun throwNotFoundException(id: Int, desc: KProperty<*>): Nothing {
    throw IllegalStateException("View ID $id for '${desc.name}' not found.")
}

internal fun throwViewNotFound(id: Int, desc: KProperty<*>): Nothing {
    // Gives ViewListFinder the same not-found failure.
    throw throwNotFoundException(id, desc)
}

fun <V : View> View.bindView(id: Int): ReadOnlyProperty<View, V> {
    return createBinding(id, viewFinder)
}

fun <V : View> Activity.bindView(id: Int): ReadOnlyProperty<Activity, V> {
    return createBinding(id, viewFinder)
}

fun <V : View> Dialog.bindView(id: Int): ReadOnlyProperty<Dialog, V> {
    return createBinding(id, viewFinder)
}

fun <V : View> Fragment.bindView(id: Int): ReadOnlyProperty<Fragment, V> {
    return createBinding(id, viewFinder)
}

fun <V : View> RecyclerView.ViewHolder.bindView(id: Int): ReadOnlyProperty<RecyclerView.ViewHolder, V> {
    return createBinding(id, viewFinder)
}

private val View.viewFinder: View.(Int) -> View?
    get() = { findViewById(it) }

private val Activity.viewFinder: Activity.(Int) -> View?
    get() = { findViewById(it) }

private val Dialog.viewFinder: Dialog.(Int) -> View?
    get() = { findViewById(it) }

/**
 * Reading the property before the fragment's view exists throws NullPointerException, not the
 * not-found error.
 */
private val Fragment.viewFinder: Fragment.(Int) -> View?
    get() = { view!!.findViewById(it) }

private val RecyclerView.ViewHolder.viewFinder: RecyclerView.ViewHolder.(Int) -> View?
    get() = { itemView.findViewById(it) }

/**
 * The cast to V is unchecked, so a view of another type fails with ClassCastException where the
 * property's value is used.
 */
@Suppress("UNCHECKED_CAST")
private fun <T, V : View> createBinding(id: Int, finder: T.(Int) -> View?): ViewBindingProperty<T, V> =
    ViewBindingProperty<T, V> { desc ->
        (finder(this, id) ?: throwNotFoundException(id, desc)) as V
    }
