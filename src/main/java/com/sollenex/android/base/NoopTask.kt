/*
 * A loader with id 2 whose onLoad does nothing at all.
 */
package com.sollenex.android.base

import com.rensara.framework.state.Loader

class NoopTask: Loader() {
    override val id: Int
        get() = 2

    override fun onLoad() {
    }
}
