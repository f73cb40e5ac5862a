/*
 * Shows index-enhancement fund details as two swipeable tabs, each a SmartIndexDetailView in the
 * same fixed orientation mode. setDetailData splits one IndexEnhanceDetailRsp: its
 * SmartIndexItemRsp goes to page 0 and its ExtraGainRsp to page 1. Fund taps on either page come
 * back through onItemClick and go on to the FundSelectCallback set with setCallback. Page changes
 * are reported to an optional PageSelectListener, and page 1 is selected when the view is built.
 */
package com.sollenex.android.stockmodule.fund.index.views;

import com.sollenex.android.stockmodule.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.stockmodule.fund.index.model.ExtraGainRsp;
import com.sollenex.android.stockmodule.fund.index.model.IndexEnhanceDetailRsp;
import com.sollenex.android.stockmodule.fund.index.model.SmartIndexItemRsp;
import com.sollenex.android.stockmodule.fund.index.protocols.CodesParamProvider;
import com.sollenex.android.stockmodule.fund.index.protocols.DetailPage;
import com.sollenex.gear.util.TextFormatter;

import java.util.ArrayList;
import java.util.List;

public class IndexEnhanceLandscapeDetailView extends DetailPage implements SmartIndexDetailView.ItemCallback {

    DetailPage[] pages;
    DetailPagerAdapter pagerAdapter;
    ViewPager viewPager;
    TabPageIndicator tabIndicator;
    List<ExtraGainRsp.ItemsBean> extraGainItems = new ArrayList<>();
    List<SmartIndexItemRsp.ItemsBean> smartIndexItems = new ArrayList<>();
    PageSelectListener pageChangeListener;
    FundSelectCallback detailCallback;
    Context context;


    public IndexEnhanceLandscapeDetailView(@NonNull Context context) {
        super(context);
        this.context = context;
        initView();
    }

    @Override
    public void setCallback(com.sollenex.android.stockmodule.fund.index.protocols.DetailCallback detailCallback) {
        // The callback must implement FundSelectCallback, or the cast throws.
        this.detailCallback = (FundSelectCallback) detailCallback;
    }

    public void setPageChangeListener(PageSelectListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    /**
     * Selects the tab at index on both the pager and the indicator; it does nothing if the pages
     * were never built.
     */
    public void setSecondTab(int index) {
        if (viewPager == null || pages == null || pages.length == 0) {
            return;
        }
        viewPager.setCurrentItem(index);
        tabIndicator.setCurrentItem(index);
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.enhance_landscape_detail_view, this, false);
        addView(view);
        // The pages must exist before the adapter is attached, because getCount reads their
        // number.
        initPages();
        viewPager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new DetailPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        tabIndicator = (TabPageIndicator) findViewById(R.id.tab_layout);
        tabIndicator.setViewPager(viewPager);
        setShowTabLine(false);
        viewPager.setCurrentItem(1);//默认显示超额收益
        // The listener is added after the initial setCurrentItem(1), so the default selection is
        // not reported to pageChangeListener.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (pageChangeListener != null) {
                    pageChangeListener.onDetailPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setShowTabLine(boolean show) {
        tabIndicator.getLineBuild().setVisible(show);
    }


    public class DetailPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            if (pages == null) {
                return 0;
            }
            return pages.length;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Page 0 shows plain returns and page 1 shows excess returns; other positions fall
            // back to PagerAdapter's default title.
            switch (position) {
                case 0:
                    return "收益";
                case 1:
                    return "超额收益";
                default:
                    return super.getPageTitle(position);
            }
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            if (pages == null || pages.length <= 0) {
                return super.instantiateItem(container, position);
            }
            container.addView(pages[position]);
            return pages[position];
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if (pages == null || pages.length <= 0) {
                return;
            }
            container.removeView(pages[position]);
        }
    }

    private void initPages() {
        pages = new DetailPage[2];
        pages[0] = new SmartIndexDetailView(context);
        pages[0].setViewOriention(1001);
        pages[1] = new SmartIndexDetailView(context);
        pages[1].setViewOriention(1001);
        // Both pages report fund taps to this view, which filters and forwards them.
        pages[0].setCallback(this);
        pages[0].setHostActivity(hostActivity);
        pages[1].setCallback(this);
        pages[1].setHostActivity(hostActivity);
    }

    @Override
    public void setDetailData(CodesParamProvider data) {
        if (data == null || !(data instanceof IndexEnhanceDetailRsp)) {
            return;
        }
        IndexEnhanceDetailRsp rsp = (IndexEnhanceDetailRsp) data;
        ExtraGainRsp extraGainRsp = rsp.getExtraGainRsp();
        SmartIndexItemRsp smartIndexItemRsp = rsp.getSmartIndexItemRsp();
        if (extraGainRsp != null) {
            extraGainItems.clear();
            extraGainItems.addAll(extraGainRsp.items);
            pages[1].setDetailData(extraGainRsp);
        }
        if (smartIndexItemRsp != null) {
            smartIndexItems.clear();
            smartIndexItems.addAll(smartIndexItemRsp.items);
            pages[0].setDetailData(smartIndexItemRsp);
        }
    }

    public interface FundSelectCallback extends SmartIndexDetailView.ItemCallback {
        void onFundSelected(String code);
    }


    public interface PageSelectListener {
        void onDetailPageSelected(int position);
    }

    @Override
    public void onItemClick(String code) {
        // Empty codes are dropped so the host is only told about real fund selections.
        if (TextFormatter.isEmpty(code)) {
            return;
        }
        if (detailCallback != null) {
            detailCallback.onFundSelected(code);
        }
    }

}
