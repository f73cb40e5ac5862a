/*
 * Supplies a fragment when asked, or null.
 */
package com.sollenex.app.bridge

import androidx.fragment.app.Fragment

interface FragmentProvider {

    fun getFragment(): Fragment?
}
