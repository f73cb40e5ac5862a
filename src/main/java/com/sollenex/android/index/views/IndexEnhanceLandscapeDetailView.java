/*
 * Shows a two-tab landscape detail screen, with a SmartIndexDetailView set to orientation 1001 on
 * each tab of a ViewPager. setDetailData splits an IndexEnhanceDetailRsp: smart-index items go to
 * page 0, titled "收益", and extra-gain items go to page 1, titled "超额收益". Both pages report item
 * taps back here through YieldCallback. Non-empty codes are then forwarded to
 * DetailCallback.onCodeClick, and page selections go to PageListener.
 */
package com.sollenex.android.index.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.index.model.ExtraGainRsp;
import com.sollenex.android.index.model.IndexEnhanceDetailRsp;
import com.sollenex.android.index.model.SmartIndexItemRsp;
import com.sollenex.android.index.protocols.DetailData;
import com.sollenex.android.index.protocols.DetailPage;
import com.sollenex.android.index.protocols.PageCallback;

import java.util.ArrayList;
import java.util.List;

public class IndexEnhanceLandscapeDetailView extends DetailPage implements SmartIndexDetailView.YieldCallback {
    Context context;

    ViewPager pager;
    TabPageIndicator tabIndicator;
    TabPagerAdapter pagerAdapter;

    List<ExtraGainRsp.ItemsBean> extraGainItems = new ArrayList<>();
    List<SmartIndexItemRsp.ItemsBean> smartIndexItems = new ArrayList<>();

    /**
     * Created once in createPages with exactly two entries; the pager adds and removes these same
     * instances, so data already set on a page survives paging.
     */
    DetailPage pages[];
    DetailCallback callback;
    PageListener pageListener;

    public interface DetailCallback extends SmartIndexDetailView.YieldCallback {
        void onCodeClick(String code);
    }

    public interface PageListener {
        void onPageChanged(int position);
    }

    public IndexEnhanceLandscapeDetailView(@NonNull final Context context) {
        super(context);
        this.context = context;

        initViews();
    }

    /**
     * The callback must implement DetailCallback; any other PageCallback throws ClassCastException
     * here.
     */
    @Override
    public void setCallback(PageCallback callback) {
        this.callback = (DetailCallback) callback;
    }

    public void setPageListener(PageListener listener) {
        this.pageListener = listener;
    }

    /**
     * Moves both the pager and the indicator so they stay in step; it does nothing until the pages
     * exist.
     */
    public void setSecondTab(int position) {
        if (pager != null && pages != null && pages.length != 0) {
            pager.setCurrentItem(position);
            tabIndicator.setCurrentItem(position);
        }
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(this.context);

        addView(inflater.inflate(R.layout.enhance_landscape_detail_view, this, false));

        // Must run before setAdapter, because TabPagerAdapter.getCount reads pages.
        createPages();

        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new TabPagerAdapter();
        pager.setAdapter(pagerAdapter);

        tabIndicator = (TabPageIndicator) findViewById(R.id.tab_layout);
        // The indicator is bound after the adapter is set, so it builds its tabs from
        // getPageTitle.
        tabIndicator.setViewPager(pager);
        setShowTabLine(false);
        // Opens on the extra-gain tab. The page listener is added afterwards, so this first
        // selection is not reported to pageListener.
        pager.setCurrentItem(1);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (pageListener != null) {
                    pageListener.onPageChanged(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setShowTabLine(boolean b) {
        tabIndicator.setShowBottomLine(b);
    }

    private void createPages() {
        pages = new DetailPage[2];

        pages[0] = new SmartIndexDetailView(this.context);
        pages[0].setViewOriention(1001); //横屏
        pages[1] = new SmartIndexDetailView(this.context);
        pages[1].setViewOriention(1001);

        // Both pages report clicks to this view's onItemClick.
        pages[0].setCallback(this);
        pages[1].setCallback(this);

    }

    public class TabPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages == null ? 0 : pages.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence title;
            switch (position) {
                case 0:
                    title = "收益";
                    break;
                case 1:
                    title = "超额收益";
                    break;
                default:
                    title = super.getPageTitle(position);
                    break;
            }

            return title;
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Adds the existing page and returns the page itself as the key, which
            // isViewFromObject matches by identity.
            if (pages != null && pages.length > 0) {
                container.addView(pages[position]);
                return pages[position];
            } else {
                return super.instantiateItem(container, position);
            }

        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Only detaches the page from the container; the instance stays in pages for reuse.
            if (pages != null && pages.length > 0) {
                container.removeView(pages[position]);
            }
        }
    }

    @Override
    public void setDetailData(DetailData data) {
        // Other DetailData types are ignored, and null fails the instanceof test. Each part of the
        // response is applied only when present, so a missing part leaves that page's previous
        // data untouched.
        if (data != null && data instanceof IndexEnhanceDetailRsp) {

            ExtraGainRsp extraGainRsp = ((IndexEnhanceDetailRsp) data).getExtraGainRsp();
            SmartIndexItemRsp smartIndexItemRsp = ((IndexEnhanceDetailRsp) data).getSmartIndexItemRsp();
            if (extraGainRsp != null) {
                extraGainItems.clear();
                extraGainItems.addAll(extraGainRsp.items);
                // Page 1 receives the extra-gain response when it is present.
                pages[1].setDetailData(extraGainRsp);
            }

            if (smartIndexItemRsp != null) {
                smartIndexItems.clear();
                smartIndexItems.addAll(smartIndexItemRsp.items);
                // Page 0 receives the smart-index item response when it is present.
                pages[0].setDetailData(smartIndexItemRsp);
            }
        }

    }

    @Override
    public void onItemClick(String code) {
        // Empty codes are dropped, so onCodeClick only receives a non-empty code.
        if (!NumberFormatUtil.isEmpty(code)) {
            if (callback != null) {
                callback.onCodeClick(code);
            }
        }
    }
}
