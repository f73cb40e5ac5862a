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
     * @param desc this is ignored.
     */
    override fun invoke(receiver: Any, desc: KProperty<*>) = finder(receiver, /* id */ id)
}
