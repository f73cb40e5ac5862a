package com.sollenex.android.stockmodule.quotecenter.fragment

/**
 * The quote center pages' contract with the activity that hosts them.
 */
class QuoteCenterContainerFragment {
    /** An activity that shows the pages' error messages (offline and the like). */
    interface IErrorMessageHolder {
        fun showErrorMessage(message: String?)
    }
}
