package com.rensara.framework.utils.ext

import android.view.View
import kotlin.reflect.KProperty

/**
 * Implements `(Any, KProperty<*>) -> View?` by looking up [id] with [finder] and ignoring the
 * property description.
 */
internal class ViewFinderIgnoringDesc(
    private val finder: (Any, Int) -> View?,
    private val id: Int
) : (Any, KProperty<*>) -> View? {

    /**
     * @param p2 this is ignored.
     */
    override fun invoke(p1: Any, p2: KProperty<*>) = finder(/* receiver = */ p1, /* id */ id)
}
