/*
 * Builds a fund's archive screen: a sticky tab header above a ViewPager whose pages are
 * FundInfoTab implementations. The constructor fills tabs before setupViews, because the pager
 * adapter reads that list, and then selects the tab given by "key_page_id". Every tab starts
 * loading together on firstVisible. The title bar's subtitle comes from "key_name", or else from
 * the parcelled FundDetail.
 */
package com.sollenex.fund.quoation.detail.fund;

import com.sollenex.fund.quoation.R;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.TitleBar.TitleBarConfig;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.model.fund.FundDetail;
import com.sollenex.fund.commonlib.ui.widget.CommonStickHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * pageId 23 here matches the value getPageID returns.
 */
@DJRouteNode(path = "/fund/info",desc = "基金档案页",pageId = 23)
public class FundInfoPage extends FunctionPage {
    CommonStickHeader stickHeader;
    ViewPager viewPager;
    View contentView;
    LinearLayout tabContainer;
    List<FundInfoTab> tabs = new ArrayList<>();
    FundDetail fundDetail;
    String fundName;

    public FundInfoPage(WindowController windowController, Bundle data) {
        super(windowController, data);
        // The default of 0 selects the first tab in list order. That is CompanyInfoPage, because
        // addThirdTab runs first.
        int pageId = data.getInt("key_page_id", 0);
        fundDetail = data.getParcelable("key_fund_detail");
        fundName = data.getString("key_name");
        // The order of these calls sets the pager order: CompanyInfoPage, FundManagerPage,
        // HoldingPage2, FundNoticePage, FundDivsTab. The method names do not match the positions.
        // Each tab receives this page and its mData.
        addThirdTab();
        addFirstTab();
        addSecondTab();
        addFourthTab();
        addDividendTab();
        setupViews();
        // This must come after setupViews, because viewPager is only assigned there.
        viewPager.setCurrentItem(pageId);
    }

    private void setupViews() {
        contentView = LayoutInflater.from(getHostActivity()).inflate(R.layout.fund_info_new, null);
        tabContainer = contentView.findViewById(R.id.ll_tab_container);
        viewPager = contentView.findViewById(R.id.v_pager);
        // Each page is the tab's own view, added on instantiate and removed on destroy.
        // isViewFromObject compares by identity because instantiateItem returns that same view.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabs.get(position).getTitle();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(tabs.get(position).getTabView());
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(tabs.get(position).getTabView());
                return tabs.get(position).getTabView();
            }
        });

        // The header is bound to viewPager, so its selection follows swipes. Tabs use 14 text
        // size, bold when selected, and a 20dp indicator.
        stickHeader = new CommonStickHeader.Builder(getHostActivity())
                .setTitleTextSize(14)
                .setNormalTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color))
                .setSelectedTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color))
                .setNormalTypeface(Typeface.DEFAULT)
                .setSelectedTypeface(Typeface.DEFAULT_BOLD)
                .setIndicatorWidth(ResourceUtil.dpToPx(20))
                .setViewPager(viewPager)
                .setTabMode(0)
                .setIndicatorStyle(1)
                .setTabClickListener(new CommonStickHeader.TabClickListener() {
                    @Override
                    public void onTabClick(int position) {
                        // Without fundDetail the event is still sent, with a null property pair.
                        Pair pair = null;
                        if (fundDetail != null) {
                            pair = new Pair("symbol", fundDetail.fd_code);
                        }
                        // each tab reports its own event code
                        switch (position) {
                            case 0:
                                EventUtils.trackEventWithProperties(10701, 1, pair);
                                break;
                            case 1:
                                EventUtils.trackEventWithProperties(10701, 5, pair);
                                break;
                            case 2:
                                EventUtils.trackEventWithProperties(10701, 6, pair);
                                break;
                            case 3:
                                EventUtils.trackEventWithProperties(10701, 3, pair);
                                break;
                            case 4:
                                EventUtils.trackEventWithProperties(10701, 4, pair);
                                break;
                        }
                        // The click still switches the page after tracking, whichever branch ran.
                        viewPager.setCurrentItem(position);
                    }
                })
                .build();
        // The header spans the container's width and wraps its height.
        tabContainer.addView(stickHeader,new LinearLayout.LayoutParams(ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.WRAP_CONTENT));
    }

    private void addFirstTab() {
        FundManagerPage fundManagerPage = new FundManagerPage(FundInfoPage.this, mData);
        tabs.add(fundManagerPage);
    }

    private void addSecondTab() {
        HoldingPage2 holdingPage = new HoldingPage2(FundInfoPage.this, mData);
        tabs.add(holdingPage);
    }

    private void addThirdTab() {
        CompanyInfoPage archivePage = new CompanyInfoPage(FundInfoPage.this, mData);
        tabs.add(archivePage);
    }

    private void addFourthTab() {
        FundNoticePage noticePage = new FundNoticePage(FundInfoPage.this, mData);
        tabs.add(noticePage);
    }

    private void addDividendTab() {
        FundDivsTab fundDivsTab = new FundDivsTab(FundInfoPage.this, mData);
        tabs.add(fundDivsTab);
    }

    @Override
    public void firstVisible() {
        super.firstVisible();
        if (tabs != null) {
            for (FundInfoTab tab : tabs) {
                tab.loadData();
            }
        }
    }

    @Override
    public TitleBarConfig getTitlebarParams() {
        TitleBarConfig titleBarConfig = TitleBar.createTitleConfig("基金档案");
        // fundName takes priority and fundDetail.fd_name is the fallback. Both branches also set
        // the title size. With neither, only the plain title shows.
        if (!TextUtils.isEmpty(fundName)) {
            titleBarConfig.centerItems.get(0).subtitle = fundName;
            titleBarConfig.centerItems.get(0).titleSize = ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_16);
        } else if (fundDetail != null) {
            titleBarConfig.centerItems.get(0).subtitle = fundDetail.fd_name;
            titleBarConfig.centerItems.get(0).titleSize = ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_16);
        }
        return titleBarConfig;
    }

    @Override
    public View getView() {
        return contentView;
    }

    /**
     * getTabView must return the same View on every call, because the adapter adds and removes it by
     * identity.
     */
    public interface FundInfoTab {
        void loadData();

        String getTitle();

        View getTabView();
    }

    @Override
    public int getPageID() {
        // This matches the route annotation's pageId.
        return 23;
    }
}
