/*
 * Lets the host hand a caller one fragment, or null.
 */
package com.sollenex.app.bridge

import androidx.fragment.app.Fragment

interface FragmentHolder {
    fun getFragment(): Fragment?
}
