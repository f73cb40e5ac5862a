/*
 * Hosts a fragment obtained from ComponentLoader below a custom action bar. onCreateView inflates
 * the layout and grows the action bar by the status bar height. It also pads the bar's top by that
 * height so the bar's content sits below the status bar. It then asks the app bridge to refresh
 * the session and adds the provided fragment to the container. The refresh and retry callbacks do
 * nothing.
 */
package com.sollenex.android.community.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sollenex.android.ComponentLoader
import com.sollenex.android.R
import com.sollenex.android.commonui.theme2.StatusBarUtil2
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.temp.AppBaseFragment

class FundContainerFragment : AppBaseFragment(), AppBaseFragment.RetryCallback {

    /**
     * Does nothing, so a page refresh leaves the child fragment untouched.
     */
    public override fun onPageRefresh() {
    }

    override fun onRetry() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_fund_container, container, false)
        val actionBar  = view.findViewById<View>(R.id.fund_action_bar)!!
        val params = actionBar.layoutParams

        // The sum is truncated to an int; with a 24 px status bar and a 48.0 px bar dimension, the
        // height becomes 72 px.
        params.height = (StatusBarUtil2.getStatusBarHeight(context) + ResourceUtil.getDimension(R.dimen.new_action_bar_height)).toInt()

        actionBar.layoutParams = params
        actionBar.setPadding(0,StatusBarUtil2.getStatusBarHeight(context) , 0 ,0)

        // The safe call skips the session refresh when no app bridge is available.
        ComponentLoader.getAppBridge()?.refreshSession(context)

        val transaction = childFragmentManager.beginTransaction()

        val fragment = ComponentLoader.getFragmentProvider()?.getFragment()
        // The child fragment is added only when the provider supplies one and the container holds
        // no child yet. Otherwise the transaction is never committed.
        if(fragment != null && childFragmentManager.findFragmentById(R.id.fund_fragment_container) == null){
            transaction.add(R.id.fund_fragment_container   ,fragment)
            transaction.commit()
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
