/*
 * Finds a view by id in a Fragment's root view, throwing NullPointerException if either is
 * missing.
 */
package com.rensara.framework.utils.ext

import android.app.Fragment
import android.view.View

internal class FragmentViewFinder : (Fragment, Int) -> View {

    override fun invoke(fragment: Fragment, id: Int): View = fragment.view!!.findViewById<View>(id)!!
}
