/*
 * Supplies the fragment for the FragmentHolder key, building a new IndexFragment on every call
 * rather than reusing one.
 */
package com.sollenex.fund.quoation.component

import androidx.fragment.app.Fragment
import com.sollenex.app.bridge.FragmentHolder
import com.sollenex.fund.commonlib.mainpages.IndexFragment

class QuotationFragmentFactory : FragmentHolder {

    override fun getFragment(): Fragment? {
        return IndexFragment()
    }
}
