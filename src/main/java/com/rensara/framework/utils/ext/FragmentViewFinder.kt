package com.rensara.framework.utils.ext

import android.app.Fragment
import android.view.View

internal class FragmentViewFinder : (Fragment, Int) -> View {

    /**
     * Unlike the dialog finders, this throws when the fragment has no view.
     */
    override fun invoke(p1: Fragment, p2: Int): View = p1.view!!.findViewById<View>(p2)!!
}
