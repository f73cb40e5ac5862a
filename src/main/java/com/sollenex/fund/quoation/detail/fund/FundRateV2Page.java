/*
 * Shows a fund's trading-rule rates as two pager pages, each a FundRatePanel. The pages switch
 * through the buy and sale headers or by swiping. initView inflates the layout, binds the header
 * views, builds both panels, then wires the clicks, the page-change styling and tracking, and the
 * adapter. An optional "id" entry picks the starting page. One rates request on firstVisible fills
 * both panels, and the default view is dismissed on success or on either error.
 */
package com.sollenex.fund.quoation.detail.fund;

import com.sollenex.fund.quoation.R;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.TitleBar.TitleBarConfig;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.fund.FundCompany;

@DJRouteNode(path = "/trade/rule",desc = "交易规则",pageId = 114)
public class FundRateV2Page extends FunctionPage {
    /**
     * Fields declared below carry no initializers, so assigning them here is final. A missing
     * "key_status" gives 0 through Bundle.getInt.
     */
    public FundRateV2Page(WindowController windowController, Bundle data) {
        super(windowController, data);
        fundCode = data.getString("key_code");
        fundName = data.getString("key_name");
        status = data.getInt("key_status");
        initView();
    }

    View rootView;
    String fundCode;
    String fundName;
    FundRatePanel buyRateTab;
    FundRatePanel saleRateTab;
    int status;


    void initTabs() {
        // The third argument, 0 or 1, matches the panel's pager position and the value sent in the
        // page-selected event.
        buyRateTab = new FundRatePanel(mWindowController,fundCode,0,fundName,status);
        saleRateTab = new FundRatePanel(mWindowController,fundCode,1,fundName,status);

    }

    void initView() {
        // bindViews must run before the listeners are attached, and initTabs before the adapter,
        // because instantiateItem reads both panels.
        rootView = ViewInflater.inflate(R.layout.fund_rate_v2_layout, null);
        bindViews(rootView);
        initTabs();
        buyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        saleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        // Header styling and tracking happen only in this callback, so they change on page
        // selection, whether from a header click or a swipe.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // do nothing
            }

            @Override
            public void onPageSelected(int position) {
                updateTabStyle(position);
                Pair pair = new Pair("symbol", fundCode);
                if (position == 0) {
                    // The value property mirrors the selected position, "0" or "1", under the same
                    // event code.
                    EventUtils.trackEventWithProperties(10700, 14, pair, new Pair("value", "0"));
                } else if (position == 1) {
                    EventUtils.trackEventWithProperties(10700, 14, pair, new Pair("value", "1"));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The count is fixed at 2, and destroyItem and instantiateItem handle exactly
                // those positions.
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                switch (position) {
                    case 0:
                        container.removeView(buyRateTab.getRootView());
                        break;
                    case 1:
                        container.removeView(saleRateTab.getRootView());
                        break;
                }
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                switch (position) {
                    case 0:
                        container.addView(buyRateTab.getRootView());
                        return buyRateTab.getRootView();
                    case 1:
                        container.addView(saleRateTab.getRootView());
                        return saleRateTab.getRootView();
                }
                // This is only reached for positions other than 0 and 1, which a count of 2 never
                // produces.
                return null;
            }

        });


        // The containsKey check keeps the default page unless "id" is present. It runs after
        // setAdapter so the pager has pages to select.
        if (mData.containsKey("id")) {
            int index = mData.getInt("id");
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * The active tab gets the bold style, the level-1 color and a visible indicator. The other tab
     * becomes normal with the level-2 color, and INVISIBLE keeps its layout space. Color is set
     * after setTextAppearance so the style cannot override it. Values other than 0 and 1 change
     * nothing.
     */
    void updateTabStyle(int tab) {
        AppCompatActivity context = getHostActivity();

        switch (tab) {
            case 0:
                buyText.setTextAppearance(context, R.style.TabTextBold);
                buyText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
                buyImage.setVisibility(View.VISIBLE);

                saleText.setTextAppearance(context, R.style.TabTextNormal);
                saleText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                saleImage.setVisibility(View.INVISIBLE);
                break;
            case 1:
                buyText.setTextAppearance(context, R.style.TabTextNormal);
                buyText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                buyImage.setVisibility(View.INVISIBLE);

                saleText.setTextAppearance(context, R.style.TabTextBold);
                saleText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
                saleImage.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The subscription is registered with addSubscription before fetchRates starts the request.
     */
    public void loadRates() {
        HttpSubscriber subscriber = new HttpSubscriber(){
            @Override
            public void onNext(Object object) {
                showRates((FundCompany) object);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                FundRateV2Page.this.dismissDefaultView();
            }

            @Override
            public void onRspError(int code, String message) {
                super.onRspError(code, message);
                FundRateV2Page.this.dismissDefaultView();
            }

            public void showRates(FundCompany group) {
                FundRateV2Page.this.dismissDefaultView();
                // A null response still dismisses the default view but leaves both panels
                // unchanged.
                if (group == null) return;
                // The same fund_rates list goes to both panels.
                buyRateTab.setRates(group.fund_rates);
                saleRateTab.setRates(group.fund_rates);
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getTradeApi2().fetchRates(fundCode, subscriber);
    }


    @Override
    public void firstVisible() {
        super.firstVisible();
        loadRates();
    }

    @Override
    public TitleBarConfig getTitlebarParams() {
        TitleBarConfig titleBarConfig = TitleBar.createTitleConfig("交易规则");
        // The subtitle is set even when fundName is null.
        titleBarConfig.centerItems.get(0).subtitle = fundName;
        titleBarConfig.centerItems.get(0).titleSize = ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_16);
        return titleBarConfig;
    }

    @Override
    public View getView() {
        return rootView;
    }

    protected TextView buyText;
    protected View buyImage;
    protected LinearLayout buyContainer;
    protected TextView saleText;
    protected View saleImage;
    protected LinearLayout saleContainer;
    protected ViewPager viewPager;

    /**
     * These ids must exist in fund_rate_v2_layout, which initView inflates.
     */
    private void bindViews(View root) {
        buyText = (TextView) root.findViewById(R.id.buy_text);
        buyImage = (View) root.findViewById(R.id.buy_image);
        buyContainer = (LinearLayout) root.findViewById(R.id.buy_container);
        saleText = (TextView) root.findViewById(R.id.sale_text);
        saleImage = (View) root.findViewById(R.id.sale_image);
        saleContainer = (LinearLayout) root.findViewById(R.id.sale_container);
        viewPager = (ViewPager) root.findViewById(R.id.viewpager);
    }

    @Override
    public int getPageID() {
        // This matches the route annotation's pageId.
        return 114;
    }

}
