package com.rensara.framework.utils.ext

import android.view.View
import kotlin.reflect.KProperty

/**
 * Fails on the first missing id, reporting that id and the property.
 */
internal class ViewListFinder(private val ids: IntArray, private val finder: (Any, Int) -> View?) : (Any, KProperty<*>) -> List<View> {

    /**
     * @param desc is the property reported when a view is not found.
     */
    override fun invoke(receiver: Any, desc: KProperty<*>): List<View> = ids
        .map { finder(receiver, it) ?: throwViewNotFound(it, desc) }
}
