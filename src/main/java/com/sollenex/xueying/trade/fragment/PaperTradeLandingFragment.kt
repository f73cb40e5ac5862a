/*
 * Shows a themed landing screen for opening a paper-trading account: slogan rows with icons, a
 * policy text with restyled links, and a next-step button that requests the account remotely.
 * onCreate must build the themed context first, because onCreateView inflates through it and the
 * getContext override returns it. onViewCreated then fills the inflated view. A successful
 * response updates the shared AccountManager and then navigates onward, while a failure only shows
 * the error.
 */
package com.sollenex.xueying.trade.fragment

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.rensara.framework.router.Router
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.commonui.widget.XmlCustomTextView
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.temp.classes.BaseFragment
import com.sollenex.xueying.trade.R
import com.sollenex.xueying.trade.account.model.AccountStatus
import com.sollenex.xueying.trade.account.model.PaperAccount
import com.sollenex.xueying.trade.dispatch.TradeRemoteApi
import com.sollenex.xueying.trade.base.ThemeManager as XYTradeModule
import com.sollenex.xueying.trade.account.AccountManager
import com.sollenex.xueying.trade.TradeNavigator

/**
 * 模拟盘交易准备
 */
class PaperTradeLandingFragment : BaseFragment() {

    private lateinit var contentView: View
    /**
     * Stays null until onCreate runs, so any getContext()!! call made earlier would throw.
     */
    private var themeContext: Context? = null
    /**
     * Null when the fragment has no arguments or the "extra_account_status" key is absent.
     */
    private var accountStatus: AccountStatus?  = null


    /**
     * Hands out the themed wrapper instead of the host activity, so resources and attributes
     * resolve against the trade theme.
     */
    override fun getContext(): Context? {
        return themeContext
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before setTitleText below, which reads the title string through
        // getContext()!!.
        themeContext = ContextThemeWrapper(activity, XYTradeModule.getInstance().currentThemeRes)
        setTitleText(getContext()!!.getString(R.string.account_trade_home_pt_title))

        accountStatus = arguments?.getParcelable("extra_account_status")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Cloning the inflater into themeContext makes the layout's views resolve theme attributes
        // from the wrapper, not from the activity.
        contentView = inflater.cloneInContext(themeContext).inflate(R.layout.xy_trade_fragment_account_open_paper_trade, container, false)
        return contentView
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initSlogans()
    }

    /**
     * Fills the slogan rows and wires up the next-step button.
     */
    private fun initSlogans() {

        val titles = resources.getStringArray(R.array.open_paper_trade_account_title)
        val descriptions = resources.getStringArray(R.array.open_paper_trade_account_description)
        val images = intArrayOf(
            R.drawable.xy_trade_icon_us_stock,
            R.drawable.xy_trade_icon_realtime_hq,
            R.drawable.xy_trade_icon_virtual_balance
        )

        val parentView: LinearLayout = requireView().findViewById(R.id.account_open_progress_slogan_container)
        val childCount = parentView.childCount
        // The three arrays are indexed by child position, so a container with more children than
        // any array has entries throws: with four rows, images[3] is out of range.
        for (index in 0 until childCount) {
            val child = parentView.getChildAt(index)
            child.findViewById<TextView>(R.id.slogan_title)!!.text = titles[index]
            child.findViewById<TextView>(R.id.slogan_description)!!.text = descriptions[index]
            child.findViewById<ImageView>(R.id.slogan_image)!!.setImageResource(images[index])
        }

        requireView().findViewById<XmlCustomTextView>(R.id.account_next_step)!!.setOnClickListener {
            openPaperAccount()
        }

        initPolicyText()
    }

    private fun openPaperAccount() {
        showRequestingDialog()
        // The loading dialog shown above is dismissed first in both callbacks.
        TradeRemoteApi.INSTANCE.openPaperAccount(null, object : ResponseListener<PaperAccount> {
            override fun onResponse(response: PaperAccount) {
                dismissLoadingDialog()
                val paperAccount = response

                // These account updates run even when the fragment is detached; the early return
                // below only skips navigation.
                AccountManager.getInstance().bindPaperAccount(paperAccount)
                AccountManager.getInstance().refreshSession()
                AccountManager.getInstance().setAccountType("PAPER_TRADE")

                // Navigation is skipped if the fragment is no longer attached to an activity when
                // the response arrives.
                val hostActivity: Activity = activity ?: return
                TradeNavigator.navigateAfterOpen(hostActivity)
            }

            override fun onErrorResponse(ex: SNBFClientException) {
                dismissLoadingDialog()
                ErrorNotifier.showError(ex)
            }
        })
    }

    /**
     * init policy text
     */
    private fun initPolicyText() {
        val text = getString(R.string.account_paper_trade_policy)
        val ssb = SpannableStringBuilder(Html.fromHtml(text))
        // Html.fromHtml turns each anchor in the policy string into a URLSpan, which is swapped
        // here for the styled subclass over the same range.
        val spans = ssb.getSpans(0, ssb.length, URLSpan::class.java)
        for (span in spans) {
            val url = span.url
            val start = ssb.getSpanStart(span)
            val end = ssb.getSpanEnd(span)
            // Removing the original span first keeps its default underline and click handling from
            // staying alongside the replacement.
            ssb.removeSpan(span)
            val noUnderline = URLSpanNoUnderline(url, getContext()!!)
            ssb.setSpan(noUnderline, start, end, 0)
        }
        // Without LinkMovementMethod, taps on the TextView would never reach the spans' onClick.
        requireView().findViewById<TextView>(R.id.account_bottom_label)!!.movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<TextView>(R.id.account_bottom_label)!!.text = ssb
    }

    /**
     * Draws a link with no underline, a transparent background and a colour taken from the theme
     * attribute, and routes taps through Router with the span's url.
     */
    class URLSpanNoUnderline(url: String, private val context: Context) : URLSpan(url) {
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false //去掉下划线
            //设置文字样式
            val ta = context.obtainStyledAttributes(intArrayOf(R.attr.attr_text_link_color))
            val resId = ta.getResourceId(0, 0)
            ds.color = context.resources.getColor(resId)
            ds.bgColor = Color.TRANSPARENT
            // Recycling after each read matters because updateDrawState runs on every draw pass.
            ta?.recycle()
        }

        override fun onClick(widget: View) {
            // Replaces URLSpan's default handling, so the url is opened by the app's router.
            Router.navigate(widget.context, url)
        }
    }

    companion object {
    }

}
