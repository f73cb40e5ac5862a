package com.rensara.framework.utils.ext

import android.view.View
import kotlin.reflect.KProperty

/**
 * Looks up every id in [ids] with [finder] without failing on missing views.
 */
internal class OptionalViewListFinder(private val ids: IntArray, private val finder: (Any, Int) -> View?) : (Any, KProperty<*>) -> List<View?> {

    /**
     * @param desc this is ignored because missing views are not reported.
     */
    override fun invoke(receiver: Any, desc: KProperty<*>) = ids
        .map { finder(receiver, it) }
}
