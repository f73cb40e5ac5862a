package com.rensara.framework.utils.ext

import android.app.DialogFragment
import android.view.View

/**
 * Implements `(DialogFragment, Int) -> View?` by looking for a view in the fragment's Dialog
 * first. If a view is not found in the Dialog, a second attempt is made to find the view in the
 * fragment itself.
 */


internal class DialogFragmentViewFinder : (DialogFragment, Int) -> View? {

    /**
     * Checks the dialog before the fragment's view. Null if neither exists or neither contains the
     * id.
     */
    override fun invoke(fragment: DialogFragment, id: Int) = fragment.dialog?.findViewById<View>(id) ?: fragment.view?.findViewById<View>(id)
}
