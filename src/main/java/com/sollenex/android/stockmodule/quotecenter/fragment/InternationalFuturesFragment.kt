/*
 * Shows international futures as swipeable pages, one page per fund type, with a title strip above
 * them. The type list is fetched asynchronously and stored in typeList, which feeds both the pager
 * adapter and the navigator adapter. When the list arrives, both adapters are notified, and the
 * page matching the type passed in the arguments is then selected. Each page's FuturesListView is
 * kept in pagerMap while it is attached, so that selecting a page can refresh it and report a
 * tracking event.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.sollenex.android.commonui.magicindicator.LinePagerIndicatorBuilder
import com.sollenex.android.commonui.magicindicator.TitleViewBuilder
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockModuleManager
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedBaseFragment
import com.sollenex.android.stockmodule.model.FundType
import com.sollenex.android.stockmodule.util.AppRouter
import com.sollenex.android.stockmodule.view.FuturesListView
import com.sollenex.android.stockmodule.view.MultiPurposeViewPager
import com.sollenex.temp.AppBaseActivity
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/**
 * <p>
 * 国际期货列表
 */
public class InternationalFuturesFragment : ThemedBaseFragment() {

    private var viewPager: MultiPurposeViewPager? = null
    private var indicator: MagicIndicator? = null

    /**
     * Starts empty, so the pager and title strip show nothing until requestFundTypes delivers a
     * non-empty list.
     */
    private val typeList = ArrayList<FundType>()
    /**
     * Holds only pages the adapter has instantiated and not yet destroyed, so a type can be
     * missing here even though it is in typeList.
     */
    private val pagerMap = HashMap<FundType, FuturesListView>()

    /**
     * A value of -1 means there is no selection to apply; selectPendingType resets it to -1 after
     * one use.
     */
    private var pendingType: Int = -1//查询的期货类型

    /**
     * Inflates through the base fragment's themedInflater, so the super call must run first.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return themedInflater.inflate(R.layout.fragment_quote_center_all_futures, container, false)
    }

    /**
     * Arguments must be read before the data request, so pendingType is set by the time the list
     * arrives.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        readArguments()
        initViews()
        initData()
    }

    private fun readArguments() {
        arguments?.let {
            // If arguments exist but lack the key, the Bundle returns 0, which selectPendingType
            // treats as a real request because it is >= 0.
            pendingType = it.getInt(Companion.KEY_TYPE)
        }
    }

    /**
     * The host activity must be an AppBaseActivity, otherwise the cast throws.
     */
    private fun initViews() {
        (activity as AppBaseActivity).resetActionBarBackground()
        setTitleText(AppRouter.getAppName() +"-国际期货列表")
        viewPager = view?.findViewById(R.id.view_pager)
        indicator = view?.findViewById(R.id.indicator)

        viewPager?.adapter = pagerAdapter

        val commonNavigator = CommonNavigator(context)
        val textPadding = DisplayUtils.dipToPxFloat(12f).toInt()
        // Each title adds textPadding on both sides, so this is subtracted from the strip's
        // padding to line the first title's text up with the page margin. For example, a 48px
        // dimen with a 36px textPadding leaves 12px, and the text then starts at 48px.
        val navigatorHorizontalPadding =
            DisplayUtils.getAppDimenPixelSize(R.dimen.quote_center_padding) - textPadding
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return typeList.count()
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = TitleViewBuilder.create(context).setIndex(index).setViewPager(viewPager)
                    .setText(typeList[index].typeName)
                    .setTextSize(15)
                    .setNormalColor(DisplayUtils.getThemeColor(R.attr.attr_text_level3_color, context))
                    .setSelectedColor(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, context))
                    .setPadding(textPadding, textPadding)
                    .build()
                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                return LinePagerIndicatorBuilder.create(context)
                    .setLineWidth(DisplayUtils.dipToPxFloat(8f).toInt())
                    .setLineHeight(DisplayUtils.dipToPxFloat(3f).toInt())
                    .setRoundRadius(100f)
                    .setYOffset(DisplayUtils.dipToPxFloat(6f).toInt().toFloat())
                    .setColors(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, context))
                    .setMode(2)
                    .build()
            }

        }
        // With adjust mode off, titles keep their natural widths and scroll rather than being
        // stretched to share the width.
        commonNavigator.isAdjustMode =  false
        indicator?.navigator = commonNavigator
        indicator?.setPadding(navigatorHorizontalPadding, 0, navigatorHorizontalPadding, 0)

        // Forwards the pager's scroll and selection events to the indicator so the underline
        // follows swipes.
        ViewPagerHelper.bind(indicator, viewPager)
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                val type = typeAt(position)
                // The page view may not be instantiated yet, so the refresh and the tracking
                // report happen only for pages present in pagerMap.
                if (type != null && pagerMap.containsKey(type)) {
                    pagerMap[type]?.refresh()
                    val event = TrackEvent(2800, 132).apply {
                        addProperty("type", "国际期货")
                        addProperty("tab", type.typeName)
                        addProperty("source", "2")
                    }
                    EventFacade.report(event)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

        })
    }

    private fun initData() {
        requestFundTypes()
    }

    private fun requestFundTypes() {
        // Errors and null or empty results leave the current list and pages untouched.
        StockModuleManager.getInstance().getBasicApi()
            .getFuturesTypes(5, object : ResponseListener<List<FundType>> {
                override fun onResponse(result: List<FundType>?) {
                    result?.let {
                        if (it.isNotEmpty()) {
                            updateTypeList(it)
                        }
                    }
                }

                override fun onErrorResponse(exception: SNBFClientException?) {

                }
            })
    }

    /**
     * The adapters must be notified before selectPendingType runs, so the pager knows the new
     * count when currentItem is set.
     */
    private fun updateTypeList(list: List<FundType>) {
        typeList.clear()
        typeList.addAll(list)
        pagerAdapter.notifyDataSetChanged()
        indicator?.navigator?.notifyDataSetChanged()
        selectPendingType()
    }

    /**
     * Does a linear search for the first entry whose type equals pendingType. For example, with
     * types 3, 7 and 9 and a pendingType of 7, the search finds index 1. If nothing matches, the
     * first page is selected.
     */
    private fun selectPendingType() {
        if (pendingType >= 0) {
            var index = 0
            for (i in typeList.indices) {
                if (typeList[i].type == pendingType) {
                    index = i
                    break
                }
            }
            viewPager?.currentItem = index
            // Clearing the value means a later list update cannot override the page the user has
            // moved to.
            pendingType = -1
        }
    }

    /**
     * Guards only the upper bound, because a stale position can exceed a list that has shrunk;
     * negative indexes are not checked.
     */
    private fun typeAt(i: Int): FundType? {
        return if (i < typeList.size) {
            typeList[i]
        } else {
            null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Property initializers run at construction, so this adapter already exists when initViews
     * assigns it, even though it is declared below.
     */
    private val pagerAdapter = object : PagerAdapter() {
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val context = context
            val type = typeAt(position)
            if (context != null && type != null) {
                val futuresListView = FuturesListView(context, type)
                pagerMap[type] = futuresListView
                container.addView(futuresListView.getContentView())
                return futuresListView
            } else {
                // The base PagerAdapter implementation throws UnsupportedOperationException, so
                // this branch fails when there is no context or the position is out of range.
                return super.instantiateItem(container, position)
            }

        }

        // Removes the page's content view and then scans for its map entry by value, since the
        // position may no longer map to the same type.
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            if (`object` is FuturesListView) {
                if (pagerMap.containsValue(`object`)) {
                    container.removeView(`object`.getContentView())
                    val iterator = pagerMap.iterator()
                    while (iterator.hasNext()) {
                        if (`object` == iterator.next().value) {
                            iterator.remove()
                            break
                        }
                    }
                }
            }
        }

        // The FuturesListView itself is the page key, and its content view is the matching child
        // of the pager.
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return if (`object` is FuturesListView) {
                view == `object`.getContentView()
            } else {
                false
            }


        }

        override fun getCount(): Int {
            return typeList.size
        }

        // Returns an empty title when the position is past the end of typeList.
        override fun getPageTitle(position: Int): CharSequence? {
            val type = typeAt(position)
            return type?.typeName ?: ""
        }
    }

    public companion object {

        private const val KEY_TYPE = "KEY_TYPE"
    }

}
