/*
 * Shows the progress of opening or linking a brokerage account. It has a four-page slogan carousel
 * that advances by itself, a dot, line and label progress indicator, and a next-step button whose
 * text and target depend on an AccountStatus. The status arrives through newInstance arguments and
 * is read in onCreate. onViewCreated then calls initViews, which builds the pages, the indicator
 * and the listeners, resets progress to step 0 and applies the status. In both updateStatus and
 * goToNextStep, an open application takes precedence over a link application. The carousel timer
 * runs while the fragment is resumed or shown, and is cancelled when it is hidden or destroyed.
 */
package com.sollenex.xueying.trade.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.viewpager.widget.PagerAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.rensara.framework.router.DefaultUrlOpener
import com.viewpagerindicator.TabPageIndicator
import com.sollenex.android.common.format.ThreadPools
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.common.widget.SwitchSwipeEnableViewPager
import com.sollenex.android.commonui.widget.XmlCustomTextView
import com.sollenex.gear.common.HostUrls
import com.sollenex.temp.classes.BaseFragment
import com.sollenex.xueying.trade.TradeNavigator
import com.sollenex.xueying.trade.R
import com.sollenex.xueying.trade.account.model.AccountStatus
import com.sollenex.xueying.trade.account.model.LinkStatus
import com.sollenex.xueying.trade.account.model.OpenStatus
import com.sollenex.xueying.trade.base.ThemeManager
import java.util.concurrent.TimeUnit
import rx.Subscription

/**
 * Create it through newInstance so the status argument is present. Without it, accountStatus stays
 * null, updateStatus returns early, and the next-step button does nothing.
 */
class AccountProgressFragment : BaseFragment() {
    /**
     * Holds the last status that was applied and is read by goToNextStep. Only non-null values
     * passed to updateStatus replace it.
     */
    private var accountStatus: AccountStatus? = null
    /**
     * Handle of the periodic carousel task. startAutoScroll cancels it before every reassignment,
     * so this fragment keeps at most one live timer.
     */
    private var timerSubscription: Subscription? = null

    /**
     * Filled in initViews and reused by the pager adapter, which reads positions 0 to 3, so it
     * must hold at least four views.
     */
    private val slogans = mutableListOf<View>()
    /**
     * Wraps the activity with the current theme. It is used both for inflating the layout and as
     * the value that getContext returns.
     */
    private lateinit var contextThemeWrapper: ContextThemeWrapper
    private lateinit var contentView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must exist before onCreateView, because the themed inflater and the getContext override
        // both rely on it.
        contextThemeWrapper = ContextThemeWrapper(activity,
                ThemeManager.getInstance().getCurrentThemeRes())
        // Null when no status was stored; the UI then keeps the step-0 defaults.
        accountStatus = arguments?.getParcelable("extra_account_status")
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // cloneInContext makes theme attributes in the layout resolve against the current theme
        // rather than the activity's own theme.
        contentView = inflater.cloneInContext(contextThemeWrapper)
                .inflate(R.layout.xy_trade_fragment_account_open_progress, container, false)
        return contentView
    }

    /**
     * Fragment.requireContext goes through getContext, so slogan inflation, theme drawables, the
     * bottom sheet and TradeNavigator.canProceed all receive the themed wrapper.
     */
    override fun getContext(): Context? {
        return contextThemeWrapper
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every lookup in initViews uses requireView, so wiring can only happen once the view
        // exists.
        initViews()
    }

    override fun onResume() {
        super.onResume()
        // Restarts the carousel on each resume; startAutoScroll first cancels any earlier timer.
        startAutoScroll()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the periodic task so it no longer fires for this fragment.
        timerSubscription?.unsubscribe()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Pauses the carousel while the fragment is hidden and restarts it when the fragment is shown
     * again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            timerSubscription?.unsubscribe()
        } else {
            startAutoScroll()
        }
    }

    private fun initViews() {

        // Both arrays are read at indices 0 to 3 below, so each needs at least four entries.
        val titleArray = resources.getStringArray(R.array.open_account_progress_title)
        val descriptionArray = resources.getStringArray(R.array.open_account_progress_description)

        // Holds one icon theme attribute per slogan page, in the same order as the title and
        // description arrays.
        val attrs = listOf(
                R.attr.attr_icon_global_investment,
                R.attr.attr_icon_advance_hq,
                R.attr.attr_icon_advance_cheap_fee,
                R.attr.attr_icon_fast_trade
        )
        for (i in 0..3) {
            // Inflated with a null parent; the pager adapter attaches the view later.
            val slogan = LayoutInflater.from(requireContext()).inflate(R.layout.account_open_progress_slogan, null)
            val sloganTitle = slogan.findViewById<TextView>(R.id.slogan_title)
            sloganTitle.text = titleArray[i]
            val sloganDescription = slogan.findViewById<TextView>(R.id.slogan_description)
            sloganDescription.text = descriptionArray[i]
            val sloganImage = slogan.findViewById<ImageView>(R.id.slogan_image)
            // Resolves the attribute against the themed context, so the icon follows the current
            // theme.
            sloganImage.setImageDrawable(ResourceUtil.getThemeDrawable(attrs[i], requireContext().theme))
            slogans.add(slogan)
        }

        // When there is no session, the bind entry's label is replaced with a fixed text.
        if (AccountManager.getInstance().session == null) {
            val toBindIbLabel = requireView().findViewById<TextView>(R.id.to_bind_ib_label)
            toBindIbLabel.text = "绑定已有交易账号(无需开户)"
        }

        val pager = requireView().findViewById<SwitchSwipeEnableViewPager>(R.id.pager)
        // Each page object is the slogan view itself, which is why isViewFromObject is an identity
        // check.
        pager.adapter = object : PagerAdapter() {
            override fun isViewFromObject(view: View, ob: Any): Boolean {
                return view == ob
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val slogan = slogans[position]
                // A slogan may still be attached from an earlier instantiate. addView throws on a
                // child that already has a parent, so the view is detached first.
                if (slogan.parent != null) {
                    (slogan.parent as ViewGroup).removeView(slogan)
                }
                container.addView(slogan)
                return slogan
            }

            override fun destroyItem(container: ViewGroup, position: Int, ob: Any) {
                container.removeView(ob as View)
            }

            override fun getCount(): Int {
                // The fixed count matches the four slogans and the modulo-4 step in
                // startAutoScroll.
                return 4
            }
        }
        requireView().findViewById<TabPageIndicator>(R.id.indicator).apply {
            // Sets a 9 dp margin around the tab text, converted to pixels for the current display.
            val margin = com.sollenex.android.commonui.theme2.DisplayUtils.dipToPx(requireContext(), 9f).toInt()
            this.setTextHorizontalMargin(margin)
        }
        requireView().findViewById<TabPageIndicator>(R.id.indicator)?.apply {
            // Styles the indicator line at 12 dp wide, with a blue drawable for the selected tab
            // and a gray one for the others.
            this.lineBuild
                    ?.setWidth(com.sollenex.android.commonui.theme2.DisplayUtils.dipToPx(requireContext(), 12f).toInt())
                    ?.setDrawable(R.drawable.vpi_blue_corner_2dp)
                    ?.setNormalDrawable(R.drawable.vpi_gray_corner_2dp)
        }
        // Binds the indicator to the same pager whose adapter was just set.
        requireView().findViewById<TabPageIndicator>(R.id.indicator)
                .setViewPager(requireView().findViewById<SwitchSwipeEnableViewPager>(R.id.pager))

        // 绑定IB账号
        requireView().findViewById<RelativeLayout>(R.id.to_bind_ib)
                .setOnClickListener {

            // The bind page opens only when canProceed allows it. The transfer entry below opens
            // its page without this check.
            if (TradeNavigator.canProceed(context)) {
                val url = HostUrls.buildBrokerageUrl("/ib/bind")
                DefaultUrlOpener.open(requireActivity(), url)
            }
        }
        // 转账，存入资金
        requireView().findViewById<RelativeLayout>(R.id.to_transfer)
                .setOnClickListener {
                    val url = HostUrls.buildBrokerageUrl("/ib/transfer")
                    DefaultUrlOpener.open(requireActivity(), url)
                }
        requireView().findViewById<TextView>(R.id.to_more)!!.setOnClickListener {
            showBottomSheetDialog()
        }
        // Resets to step 0 first, so with a null status the first dot shows as ongoing and label 0
        // is coloured.
        updateProgress(0)
        // Applies the status passed at creation; a null status leaves the step-0 state as it is.
        updateStatus(accountStatus)

        requireView().findViewById<XmlCustomTextView>(R.id.account_next_step)!!.setOnClickListener {
            goToNextStep()
        }
    }

    /**
     * Public, so newer statuses can be pushed in; null is ignored and the previous status is kept.
     * If neither the open flag nor the link flag is set, the UI is not changed.
     */
    fun updateStatus(status: AccountStatus?) {
        if (status == null) {
            return
        }
        accountStatus = status
        if (status.existOpenCustomer) {
            updateOpenStatusUi(status)
        } else if (status.existLinkCustomer) {
            updateLinkStatusUi(status)
        }
    }

    /**
     * 进入下一步
     */
    private fun goToNextStep() {
        // All branches below share this gate; if canProceed is false the tap does nothing.
        if (!TradeNavigator.canProceed(context)) return

        // With no known status there is nothing to act on.
        val status = accountStatus ?: return
        // 有IB账号
        if (status.existLinkCustomer && !status.existOpenCustomer) {
            // Handles link-only accounts. PENDING matches none of the branches below, so a tap in
            // that state opens nothing.
            val openStatus = status.linkCustomerStatus
            if (openStatus == LinkStatus.NO_DATA.value ||
                    openStatus == LinkStatus.UNDONE.value ||
                    openStatus == LinkStatus.REJECTED.value ||
                    openStatus == LinkStatus.APPROVED.value) {
                val url = HostUrls.buildBrokerageUrl("/ib/bind")
                DefaultUrlOpener.open(requireActivity(), url)
            }
            // 已绑定但被关闭
            else if (openStatus == LinkStatus.CLOSE.value) {
                val url = HostUrls.buildBrokerageUrl("/ib-account-special/additional-face-verify?from=activate")
                DefaultUrlOpener.open(requireActivity(), url)
            }
            // 已绑定已通过 -> 进入绑定IB账号相关页面
            else if (openStatus == LinkStatus.CONFIRMED.value) {
                navigateToAccountBind()
            }
        } else if (status.existOpenCustomer) {
            // 有开户申请（优先于IB账号）
            val openStatus = status.openCustomerStatus
            // 未开户
            if (openStatus == OpenStatus.NO_DATA.value) {
                openResultPage()
            } else if (
                // 开户申请未完成
                    openStatus == OpenStatus.UNDONE.value ||
                    openStatus == OpenStatus.PENDING.value ||
                    openStatus == OpenStatus.REJECTED.value) {
                // These three states share the result page, without the from parameter that
                // openResultPage adds.
                val url = HostUrls.buildBrokerageUrl("/ib-account-open/open-result")
                DefaultUrlOpener.open(requireActivity(), url)
            }
            // 开户申请已被关闭
            else if (openStatus == OpenStatus.CLOSED.value) {
                val url = HostUrls.buildBrokerageUrl("/ib-account-special/additional-face-verify?from=activate")
                DefaultUrlOpener.open(requireActivity(), url)
            }
            // 开户已通过
            else if (openStatus == OpenStatus.PASSED.value) {
                // Leads to the deposit guide, which matches the transfer-funds text set for PASSED
                // in updateOpenStatusUi.
                val url = HostUrls.buildBrokerageUrl("/trade/deposit-guide")
                DefaultUrlOpener.open(requireActivity(), url)
            }
        } else {
            // 没有IB账号、没有开户申请 -> 未开户
            openResultPage()
        }
    }

    /**
     * 有开户申请
     */
    private fun updateOpenStatusUi(status: AccountStatus) {
        // First sets a common baseline: button enabled, bind and transfer entries hidden, spacer
        // shown, message hidden. Each status branch then adjusts it. An unmatched status keeps
        // this baseline along with the previous button text and progress.
        val nextStep = requireView().findViewById<XmlCustomTextView>(R.id.account_next_step)
        nextStep.isEnabled = true

        val toBindIb = requireView().findViewById<RelativeLayout>(R.id.to_bind_ib)
        toBindIb.visibility = View.GONE
        val toTransfer = requireView().findViewById<RelativeLayout>(R.id.to_transfer)
        toTransfer.visibility = View.GONE
        val blankRight = requireView().findViewById<View>(R.id.blank_right)
        blankRight.visibility = View.VISIBLE
        val progressMessage = requireView().findViewById<TextView>(R.id.account_progress_message)
        progressMessage.visibility = View.GONE

        val openStatus = status.openCustomerStatus
        // NO_DATA swaps the spacer for the bind entry and stays on step 0.
        if (openStatus == OpenStatus.NO_DATA.value) {
            nextStep.text = getString(R.string.account_open_account)
            toBindIb.visibility = View.VISIBLE
            blankRight.visibility = View.GONE
            updateProgress(0)
        } else if (openStatus == OpenStatus.UNDONE.value) {
            nextStep.text = getString(R.string.account_continue_pending_application)
            updateProgress(0)
        } else if (openStatus == OpenStatus.PENDING.value) {
            nextStep.text = getString(R.string.account_application_under_review)
            // In the open flow, the button is disabled only for PENDING.
            nextStep.isEnabled = false
            updateProgress(1)
        } else if (openStatus == OpenStatus.REJECTED.value) {
            nextStep.text = getString(R.string.account_modify_your_application)
            updateProgress(1)
            // REJECTED and CLOSED show the server info in the warning colour; a null info hides
            // the message line.
            updateProgressMessage(status.openCustomerInfo)
        } else if (openStatus == OpenStatus.CLOSED.value) {
            nextStep.text = getString(R.string.account_reactivation)
            updateProgress(1)
            updateProgressMessage(status.openCustomerInfo)
        } else if (openStatus == OpenStatus.PASSED.value) {
            nextStep.text = getString(R.string.account_transfer_funds)
            // Step 2 marks dots 0 and 2 done, shows dot 4 as ongoing, and enables line segments 0
            // and 1.
            updateProgress(2)
            toTransfer.visibility = View.VISIBLE
            blankRight.visibility = View.GONE
        }
    }

    /**
     * 无开户申请，展示绑定进度
     */
    private fun updateLinkStatusUi(status: AccountStatus) {
        // Uses the same baseline as updateOpenStatusUi, but also shows the more link and leaves
        // the transfer entry alone. Link progress never goes past step 1.
        val nextStep = requireView().findViewById<XmlCustomTextView>(R.id.account_next_step)
        nextStep.isEnabled = true

        val toBindIb = requireView().findViewById<RelativeLayout>(R.id.to_bind_ib)
        toBindIb.visibility = View.GONE
        val blankRight = requireView().findViewById<View>(R.id.blank_right)
        blankRight.visibility = View.VISIBLE
        val toMore = requireView().findViewById<TextView>(R.id.to_more)
        toMore.visibility = View.VISIBLE
        val progressMessage = requireView().findViewById<TextView>(R.id.account_progress_message)
        progressMessage.visibility = View.GONE

        val linkStatus = status.linkCustomerStatus
        if (linkStatus == LinkStatus.NO_DATA.value) {

            nextStep.text = getString(R.string.account_open_account)
            toBindIb.visibility = View.VISIBLE
            blankRight.visibility = View.GONE
            updateProgress(0)
        } else if (linkStatus == LinkStatus.UNDONE.value) {
            nextStep.text = getString(R.string.account_continue_request_for_bind)
            updateProgress(0)
        } else if (linkStatus == LinkStatus.PENDING.value) {
            nextStep.text = getString(R.string.account_request_IB_account_management)
            updateProgress(1)
            // PENDING and APPROVED show the info in the neutral theme text colour instead of the
            // warning colour.
            updateProgressMessage(status.linkCustomerInfo, false)
        } else if (linkStatus == LinkStatus.REJECTED.value) {
            nextStep.text = getString(R.string.account_modify_bound_information)
            updateProgress(1)
            updateProgressMessage(status.linkCustomerInfo)
        } else if (linkStatus == LinkStatus.APPROVED.value) {
            nextStep.text = getString(R.string.account_pending_for_IB_update)
            // In the link flow, APPROVED is the only state that disables the button.
            nextStep.isEnabled = false
            updateProgress(1)
            updateProgressMessage(status.linkCustomerInfo, false)
        } else if (linkStatus == LinkStatus.CONFIRMED.value) {
            nextStep.text = getString(R.string.account_set_trading_password)
            updateProgress(1)
        }
    }

    /**
     * The dot container alternates dots (even children, FrameLayouts) with separators (odd
     * children). For step s, dot 2s shows the ongoing animation and the earlier even dots show
     * done. For example, step 1 gives currentDot = 2: child 0 is done and child 2 is ongoing. Dots after 2s
     * are not touched.
     */
    private fun updateProgress(step: Int) {
        // 点
        val currentDot = 2 * step
        // Fails only for a negative step, which skips the dots and lines; updateLabelColors then
        // returns at once.
        if (currentDot >= 0) {
            for (dotIndex in 0..currentDot) {
                // The container is looked up again on every pass; odd indices are separators and
                // are skipped just below.
                val dotView = requireView().findViewById<LinearLayout>(R.id.account_dot_container)!!.getChildAt(dotIndex)
                if (dotIndex % 2 != 0) {
                    continue
                }
                // Even children that are not FrameLayouts are skipped, so only FrameLayout dots
                // change.
                if (dotView !is FrameLayout) {
                    continue
                }
                val frameLayout = dotView
                if (dotIndex == currentDot) {
                    val progressOngoingAnimate = frameLayout.findViewById<ImageView>(R.id.progress_ongoing_animate)
                    progressOngoingAnimate.visibility = View.VISIBLE
                    val progressDone = frameLayout.findViewById<ImageView>(R.id.progress_done)
                    progressDone.visibility = View.GONE
                    val progressOngoing = frameLayout.findViewById<XmlCustomTextView>(R.id.progress_ongoing)
                    progressOngoing.visibility = View.GONE
                } else {
                    val progressOngoingAnimate = frameLayout.findViewById<ImageView>(R.id.progress_ongoing_animate)
                    progressOngoingAnimate.visibility = View.GONE
                    val progressOngoing = frameLayout.findViewById<XmlCustomTextView>(R.id.progress_ongoing)
                    progressOngoing.visibility = View.GONE
                    val progressDone = frameLayout.findViewById<ImageView>(R.id.progress_done)
                    progressDone.visibility = View.VISIBLE
                }
            }
        }
        // 线
        for (lineIndex in 0 until step) {
            // Line segments are indexed on their own, separately from the dots: step s enables
            // children 0 to s-1, so step 1 enables only child 0. This method only enables segments
            // and never disables one.
            val childAt = requireView().findViewById<LinearLayout>(R.id.account_dot_line)!!.getChildAt(lineIndex)
            if (childAt is XmlCustomTextView) {
                childAt.isEnabled = true
            }
        }
        // Labels follow the same even-index scheme as the dots.
        updateLabelColors(step)
    }

    /**
     * Colours the even children 0, 2, …, 2*step of the label container, which must all be
     * TextViews or the cast throws. For example, step 2 colours labels 0, 2 and 4. The loop ends
     * only when labelIndex reaches lastLabel, which lastLabel = 2*step always hits because both are even.
     */
    private fun updateLabelColors(step: Int) {
        val lastLabel = 2 * step
        // Only a negative step returns here; step 0 still colours label 0.
        if (0 > lastLabel) {
            return
        }
        var labelIndex = 0
        while (true) {
            (requireView().findViewById<LinearLayout>(R.id.account_label_container)
                    .getChildAt(labelIndex) as TextView).setTextColor(ResourceUtil.getColor(R.color.light_blue))
            if (labelIndex == lastLabel) {
                return
            }
            labelIndex += 2
        }
    }

    /**
     * 开户申请页
     */
    private fun openResultPage() {
        // Carries from=xueying_trade, unlike the result URL that goToNextStep opens for UNDONE,
        // PENDING and REJECTED.
        val url = HostUrls.buildBrokerageUrl("/ib-account-open/open-result?from=xueying_trade")
        DefaultUrlOpener.open(requireActivity(), url)
    }

    /**
     * isRed chooses the warning colour; otherwise the level-3 text colour is resolved from the
     * activity's theme. A null message hides the line, but the colour and text are still set.
     */
    private fun updateProgressMessage(message: String?, isRed: Boolean = true) {
        val progressMessage = requireView().findViewById<TextView>(R.id.account_progress_message)
        if (message == null) {
            progressMessage.visibility = View.GONE
        } else {
            progressMessage.visibility = View.VISIBLE
        }
        if (isRed) {
            progressMessage.setTextColor(ResourceUtil.getColor(R.color.warning_level_3))
        } else {
            progressMessage.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level3_color, activity))
        }
        progressMessage.text = message
    }

    /**
     * 进入绑定页
     */
    private fun navigateToAccountBind() {
        val profile = AccountManager.getInstance().profile
        // A profile without a mobile goes straight to the bind screen in mode 1003. Otherwise,
        // including when there is no profile, the login screen opens in mode 1005 with destination
        // 1003, prefilled with the number and area code when a mobile exists.
        if (profile != null && profile.mobile == null) {
            val bindIntent = Intent(context, AccountBindActivity::class.java)
            bindIntent.putExtra("extra_mode", 1003)
            startActivity(bindIntent)
        } else {
            val loginIntent = Intent(activity, AccountLoginActivity::class.java)
            loginIntent.putExtra("extra_mode", 1005)
            loginIntent.putExtra("extra_destination", 1003)
            if (profile?.mobile != null) {
                loginIntent.putExtra("extra_account", profile.mobile.number)
                loginIntent.putExtra("extra_account_area_code", profile.mobile.areaCode)
            }
            startActivity(loginIntent)
        }
    }

    /**
     * 自动轮播
     */
    private fun startAutoScroll() {
        // Cancelling first means repeated onResume and onHiddenChanged calls never stack timers.
        timerSubscription?.unsubscribe()
        // The first tick comes after 1 s and the rest every 4 s. Each tick advances one page and
        // wraps with modulo 4, so page 3 goes to 0. The null-safe view lookup makes a tick after
        // the view is gone do nothing.
        timerSubscription = ThreadPools.mainWorker
                .schedulePeriodically({
                    view?.findViewById<SwitchSwipeEnableViewPager>(R.id.pager)?.apply {
                        currentItem = (currentItem + 1) % 4
                    }
                }, 1000L, 4000L, TimeUnit.MILLISECONDS)
    }

    companion object {
        /**
         * @param status 开户状态，可为空
         */
        fun newInstance(status: AccountStatus?): AccountProgressFragment {
            // Stores the status, possibly null, under the key that onCreate reads back.
            val accountProgressFragment = AccountProgressFragment()
            val arguments = Bundle()
            arguments.putParcelable("extra_account_status", status)
            accountProgressFragment.arguments = arguments
            return accountProgressFragment
        }
    }

    /**
     * 常见问题
     */
    private fun showBottomSheetDialog() {
        // Built with the themed context and the SheetDialog style.
        val dialog = BottomSheetDialog(requireContext(), R.style.SheetDialog)
        val contentView = LayoutInflater.from(requireContext())
                .inflate(R.layout.xy_trade_account_progress_bottom_dialog, null, false) as ViewGroup
        // Every direct child of the dialog layout gets the same listener, and the clicked view's
        // id picks the help path.
        val count = contentView.childCount
        var i = 0
        while (i < count) {
            contentView.getChildAt(i).setOnClickListener { v: View ->
                var uri = ""
                when (v.id) {
                    R.id.commission_fee -> uri = "/help/detail/commission/us"
                    R.id.bind_question -> uri = "/help/detail/open/bind"
                    R.id.open_question -> uri = "/help/detail/open/m-stock"
                    R.id.deposit -> uri = "/help/detail/inout/hk-in"
                }
                if (uri.isNotEmpty()) {
                    val url = HostUrls.buildBrokerageUrl(uri)
                    DefaultUrlOpener.open(requireActivity(), url)
                }
                dialog.dismiss()
            }
            i++
        }
        dialog.setContentView(contentView)
        // The sheet can be closed with back or by touching outside it.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }
}
