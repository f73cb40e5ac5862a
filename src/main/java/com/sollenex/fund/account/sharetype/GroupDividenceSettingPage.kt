/*
 * Shows the dividend setting of each fund in one plan, named by key_plan_code, as a list. A
 * DividentAdapter draws the rows, and plain text views serve as a title header and a tips footer.
 * The constructor inflates the layout, wires the adapter, hands it the key_sub_type value and then
 * builds the header and footer in initViews. Each call to visible requests the list again through
 * the plan API. The subscriber shows a loading dialog while waiting, gives the items to the
 * adapter and joins the tips into the footer text.
 */
package com.sollenex.fund.account.sharetype

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ListView
import android.widget.TextView

import com.sollenex.fund.account.R
import com.sollenex.fund.annotation.anno.DJRouteNode
import com.sollenex.fund.commonlib.ResourceUtil
import com.sollenex.fund.commonlib.fundwindow.FunctionPage
import com.sollenex.fund.commonlib.fundwindow.TitleBar
import com.sollenex.fund.commonlib.fundwindow.WindowController
import com.sollenex.fund.commonlib.http.HttpSubscriber
import com.sollenex.fund.commonlib.manager.FundHttpManager
import com.sollenex.fund.commonlib.model.PlanDividentRsp

/**
 * 大V组合，每个基金分红设置信息.
 */
@DJRouteNode(
    pageId = 189,
    path = "/group/divident/setting",
    desc = "大V组合分红设置"
)
class GroupDividenceSettingPage(controller: WindowController, data: Bundle?) :
    FunctionPage(controller, data) {
    private val rootView: View = LayoutInflater.from(hostActivity).inflate(
        R.layout.layout_group_dividence_setting,
        null
    )
    /**
     * A missing bundle or key falls back to an empty string, which is still sent as the plan code
     * in the request.
     */
    private val planCode: String = data?.getString("key_plan_code") ?: ""
    private val listView: ListView

    /**
     * Both are assigned in initViews, which init calls, so they exist before visible can start a
     * load that writes tipsView.
     */
    private lateinit var titleView: TextView
    private lateinit var tipsView: TextView

    private val dividentAdapter: DividentAdapter
    /**
     * Kotlin runs property initialisers and init blocks in declaration order, so this must stay
     * above init. Declared below it, the adapter would be handed a value not yet set.
     */
    private val subType = data?.getString("key_sub_type") ?: ""

    init {
        dividentAdapter = DividentAdapter(mWindowController)
        listView = rootView.findViewById<ListView>(R.id.lv_divident_list)!!
        listView.adapter = dividentAdapter
        dividentAdapter.subType = subType
        // The ListView's own dividers are removed because each row draws its own line, which the
        // adapter hides on the last row.
        listView.setDivider(null)
        initViews()
    }

    private fun initViews() {
        tipsView = TextView(hostActivity)
        titleView = TextView(hostActivity)

        titleView.text =
            ResourceUtil.getText(R.string.dividence_setting_title)
        titleView.setTextColor(ResourceUtil.getColor(R.color.text_level2_color))
        titleView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_12).toFloat()
        )
        titleView.setPadding(
            ResourceUtil.getDimensionPixelSize(R.dimen.activity_horizontal_margin),
            ResourceUtil.getDimensionPixelSize(R.dimen.common_6dp),
            0,
            ResourceUtil.getDimensionPixelSize(R.dimen.common_6dp)
        )
        titleView.setLineSpacing(0f, 1.2f)

        tipsView.setTextColor(ResourceUtil.getColor(R.color.text_level2_color))
        tipsView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_12).toFloat()
        )
        tipsView.setPadding(
            ResourceUtil.getDimensionPixelSize(R.dimen.activity_horizontal_margin),
            ResourceUtil.getDimensionPixelSize(R.dimen.common_10dp),
            ResourceUtil.getDimensionPixelSize(R.dimen.activity_horizontal_margin),
            0
        )
        tipsView.setLineSpacing(0f, 1.2f)

        // Passing false for isSelectable keeps the title and tips from acting as selectable list
        // items. The tips footer starts empty until a response fills it.
        listView.addHeaderView(titleView, null, false)
        listView.addFooterView(tipsView, null, false)
    }

    override fun getTitlebarParams(): TitleBar.TitleBarConfig {
        return TitleBar.createTitleConfig("组合分红设置")
    }

    override fun getView(): View? {
        return rootView
    }

    /**
     * This matches the pageId in the route annotation above.
     */
    override fun getPageID(): Int {
        return 189
    }

    /**
     * Loading here rather than in init fetches fresh data on every call to visible, not only when
     * the page is built.
     */
    override fun visible() {
        super.visible()

        loadDividendList()
    }

    private fun loadDividendList() {
        val subscriber = object : HttpSubscriber<Any>() {
            override fun onStart() {
                super.onStart()
                showLoadingDialog()

            }

            override fun onCompleted() {
                super.onCompleted()
                dismissLoadingDialog()
            }

            // HttpSubscriber<Any> leaves the body untyped. The cast accepts null but throws
            // ClassCastException for a body of any other type.
            override fun onNext(data: Any?) {
                showDividends(data as PlanDividentRsp?)
            }

            // Both error overrides only delegate to the base class, so after a failure the list
            // keeps whatever rows it had.
            override fun onRspError(code: Int, message: String?) {
                super.onRspError(code, message)
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
            }

            private fun showDividends(rsp: PlanDividentRsp?) {
                // A null response or null item list leaves the adapter's current rows in place
                // rather than clearing them.
                rsp?.items?.let {
                    dividentAdapter.setItems(it)
                }

                rsp?.tips?.let {
                    // Every tip is followed by a newline, so the tips "a" and "b" become "a\nb\n",
                    // with a trailing line break.
                    val sb = StringBuilder()
                    for (tip in it) {
                        sb.append(tip).append("\n")
                    }
                    tipsView.text = sb.toString()

                }
            }
        }

        addSubscription(subscriber)
        FundHttpManager.getInstance().planApi.getPlanDividend(planCode, subscriber)

    }
}
