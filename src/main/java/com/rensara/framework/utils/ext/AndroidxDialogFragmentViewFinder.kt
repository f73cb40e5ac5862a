package com.rensara.framework.utils.ext

import android.view.View
import androidx.fragment.app.DialogFragment

/**
 * Implements `(DialogFragment, Int) -> View?` by looking for a view in the fragment's Dialog
 * first. If a view is not found in the Dialog, a second attempt is made to find the view in the
 * fragment itself.
 */

internal class AndroidxDialogFragmentViewFinder : (DialogFragment, Int) -> View? {

    /**
     * Same order for androidx fragments: dialog first, then the fragment's view, otherwise null.
     */
    override fun invoke(p1: DialogFragment, p2: Int) = p1.dialog?.findViewById<View>(p2) ?: p1.view?.findViewById<View>(p2)
}
