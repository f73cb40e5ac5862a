/*
 * Builds a vertical block with a tab header above a pager of three fixed pages: product info, rate
 * explanation and notices. The three page views are created once in initViews and reused by the
 * pager adapter, which only attaches and detaches them. A tab click moves the pager, and each page
 * change updates the header selection and notifies the tab and base-info listeners. bindDetail
 * pushes one response into all three pages; attach stores the code and listener and shows the
 * view.
 */
package com.sollenex.fund.quoation.detail.zg;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.model.pe.PeDetailRsp;
import com.sollenex.fund.commonlib.ui.widget.CommonStickHeader;
import com.sollenex.fund.commonlib.ui.widget.FitContentViewPager;

/**
 * display basic info for zg product
 */
public class ZgDetailInfosView extends LinearLayout implements CommonStickHeader.TabClickListener {


    /**
     * Three empty titles; their count sets both the header tabs and the pager's page count, so it
     * must stay equal to the size of pageViews.
     */
    static String[] TAB_TITLES = new String[]{"", "", ""};
    FrameLayout tabContainer;
    FitContentViewPager pager;
    ZgRateExplainView rateExplainView;
    ZgNoticeView noticeView;
    /**
     * Indexed by tab position: 0 product info, 1 rate explanation, 2 notices, filled in initViews.
     */
    View[] pageViews = new View[3];
    ZgProductInfoView productInfoView;
    CommonStickHeader stickHeader;
    String fdCode;
    TabSelectListener tabSelectListener;
    private WindowController windowController;
    BaseInfoCallback baseInfoCallback;
    public ZgDetailInfosView(Context context) {
        super(context);
        initViews();
    }

    public ZgDetailInfosView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ZgDetailInfosView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * A field initializer runs before any constructor body, so the adapter already exists when
     * initViews calls setupPager.
     */
    PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            return instantiatePageView(container, position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Only detaches the cached view; it stays in pageViews and is re-added on the next
            // instantiateItem.
            container.removeView(pageViews[position]);
        }

        public View instantiatePageView(ViewGroup parent, int position) {
            View v = pageViews[position];
            // Adds the view only when it is not already in this container, so a page instantiated
            // again is not added twice. The view itself is the key object that isViewFromObject
            // compares.
            if (v.getParent() != parent) {
                parent.addView(v);
            }
            return pageViews[position];
        }
    };

    private void initViews() {
        ViewInflater.inflate(R.layout.layout_zg_detail_infos, this);
        setOrientation(VERTICAL);
        tabContainer = findViewById(R.id.fl_tab_container);
        pager = findViewById(R.id.vp_pe_infos);
        // The header comes first, then the pages. pageViews must be filled before setupPager,
        // because the adapter reads it as soon as it is set.
        setupHeader();
        createProductInfoView();
        createRateExplainView();
        createNoticeView();
        pageViews[0] = productInfoView;
        pageViews[1] = rateExplainView;
        pageViews[2] = noticeView;
        setupPager();
    }

    private void setupPager() {
        pager.setAdapter(pagerAdapter);
        // Page 0 is set before the listener is added, so no onPageSelected reaches the listeners
        // for it.
        pager.setCurrentItem(0);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // This keeps the header in step whether the page changed by swipe or by
                // setCurrentItem.
                if (stickHeader != null) {
                    stickHeader.setSelect(position);
                }
                if (tabSelectListener != null) {
                    tabSelectListener.onTabSelected(position);
                }
                // baseInfoCallback fires on every page change, not just once.
                if (baseInfoCallback != null) {
                    baseInfoCallback.onBaseInfoReady();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setupHeader() {
        stickHeader = new CommonStickHeader.Builder(getContext())
                .setTitles(TAB_TITLES).setTabClickListener(this)
                .setTitleTextSize(14)
                .setNormalTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color))
                .setSelectedTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color))
                .setNormalTypeface(Typeface.DEFAULT)
                .setSelectedTypeface(Typeface.DEFAULT_BOLD)
                .setIndicatorWidth(ResourceUtil.dpToPx(20))
                .build();
        // Full width, with a height that wraps the header's content inside tabContainer.
        ViewGroup.LayoutParams params =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        stickHeader.setLayoutParams(params);
        tabContainer.addView(stickHeader);
    }

    private void createProductInfoView() {
        productInfoView = new ZgProductInfoView(getContext());
    }


    private void createRateExplainView() {
        rateExplainView = new ZgRateExplainView(getContext());
    }

    private void createNoticeView() {
        noticeView = new ZgNoticeView(getContext());
    }

    public void bindDetail(PeDetailRsp data, FunctionPage functionPage) {
        // data must be non-null; this overwrites any fdCode stored by attach.
        fdCode = data.fdCode;
        productInfoView.setData(data);
        rateExplainView.setData(data);
        noticeView.bind(data, functionPage);
        // Requests a new layout after the pages' content has changed.
        requestLayout();
    }

    public void setBaseInfoViewCallback(BaseInfoCallback baseInfoViewCallback) {
        this.baseInfoCallback = baseInfoViewCallback;
    }


    @Override
    public void onTabClick(int position) {
        // The resulting onPageSelected updates the header and the listeners.
        pager.setCurrentItem(position);
    }

    /**
     * Only stores its arguments and makes the view visible; it neither loads nor binds data.
     */
    public void attach(String fdCode, WindowController windowController, TabSelectListener tabSelectListener) {
        this.fdCode = fdCode;
        this.windowController = windowController;
        this.tabSelectListener = tabSelectListener;
        setVisibility(VISIBLE);
    }

    public void setTabbarSelect(int position) {
        pager.setCurrentItem(position);
        // ViewPager reports onPageSelected only when the page actually changes, so this direct
        // call still notifies for the current page; on a change the listener hears both calls.
        if (tabSelectListener != null) {
            tabSelectListener.onTabSelected(position);
        }
    }

    public void setStatus(String status) {
        // Forwarded to the product info page only.
        productInfoView.setStatus(status);
    }

    public interface TabSelectListener {
        void onTabSelected(int index);
    }
    public interface BaseInfoCallback{
        void onBaseInfoReady();
    }
}
