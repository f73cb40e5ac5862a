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
    override fun invoke(fragment: DialogFragment, id: Int) = fragment.dialog?.findViewById<View>(id) ?: fragment.view?.findViewById<View>(id)
}
