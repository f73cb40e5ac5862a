/*
 * Builds a two-tab page whose tabs each show web content for the fund code passed in the bundle.
 * The user switches tabs by swiping a ViewPager or by tapping one of two tab headers. The
 * constructor reads the code and name, then setupViews inflates the layout, binds the header views
 * and calls createLists. createLists builds two ListViews whose only content is a gray spacer
 * header followed by a FundWebview header. The pager adapter attaches these prebuilt lists on
 * demand and starts each web view loading, the page-change listener restyles the headers, and
 * onRemoved detaches and releases both web views.
 */
package com.sollenex.fund.quoation.detail.plan.detail;

import com.sollenex.fund.quoation.R;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.h5.FundWebview;

@DJRouteNode(pageId = 101,
        path = "/plan/explain",
        desc = "组合详情页-策略说明/交易说明")
public class PlanDetailExplainPage extends FunctionPage {


    /**
     * Header views for the position 0 tab: its label, an indicator shown only while it is
     * selected, and the tappable container. The trade* fields below play the same roles for
     * position 1.
     */
    protected TextView infoText;
    protected View infoImage;
    protected LinearLayout infoContainer;
    protected TextView tradeText;
    protected View tradeImage;
    protected LinearLayout tradeContainer;
    protected ViewPager viewPager;

    public PlanDetailExplainPage(WindowController controller, Bundle bundle) {
        super(controller, bundle);
        // Read before setupViews because the loaded addresses and the title bar are built from
        // these values; a missing key leaves them null.
        fundCode    = bundle.getString("key_code");
        fundName    = bundle.getString("key_name");
        setupViews();
    }


    @Override
    public int getPageID() {
        return 101;
    }

    /**
     * Created in createLists and kept as fields so instantiateItem can load them and onRemoved can
     * release them.
     */
    FundWebview planWebview;
    FundWebview saleRateWebview;

    ListView planList;
    ListView saleRateList;

    String fundCode;
    String fundName;

    View rootView;

    void setupViews(){
        // Inflated with no parent; the host gets the view later through getView.
        rootView = ViewInflater.inflate(R.layout.plan_detail_explain_page,null);
        bindViews(rootView);


        // Must run before the adapter is set, because instantiateItem and destroyItem refer to
        // planList and saleRateList directly.
        createLists();

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Fixed page count: position 0 is the plan list and position 1 is the sale-rate
                // list.
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // Each page's key object is the list view itself, so an identity comparison
                // matches a page to its view.
                return view == o;
            }


            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the same prebuilt list that instantiateItem added for that position. The
                // list object is kept, so it can be added again later.
                switch (position){

                    case 0:
                        container.removeView(planList);
                        break;
                    case 1:
                        container.removeView(saleRateList);
                        break;
                }
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                switch (position){

                    case 0:
                        container.addView(planList);
                        // The address is built from fundCode and loaded on every instantiation, so
                        // a page that leaves the pager's range and comes back loads again.
                        planWebview.loadUrl("https://h5.example/app/plandetail/" + fundCode + "/plan.html");
                        return planList;
                    case 1:
                        container.addView(saleRateList);
                        saleRateWebview.loadUrl("https://h5.example/app/plandetail/"+fundCode+"/salerate.html");
                        return saleRateList;
                }

                // Reached only for a position other than 0 or 1, which getCount does not produce.
                return null;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles are empty because the tab labels come from the inflated layout, not from
                // the pager.
                return "";
            }

        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // The selected tab gets the bold style, the level-1 color and a visible indicator.
                // The other tab gets the normal style, the level-2 color and an INVISIBLE
                // indicator, which still takes up its space.
                if (position == 0) {
                    // The color is set after the appearance so that it overrides any text color
                    // the style applies.
                    infoText.setTextAppearance(getHostActivity(), R.style.TabTextBold);
                    infoText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));

                    tradeText.setTextAppearance(getHostActivity(), R.style.TabTextNormal);
                    tradeText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));

                    infoImage.setVisibility(View.VISIBLE);
                    tradeImage.setVisibility(View.INVISIBLE);

                } else if (position == 1) {
                    tradeText.setTextAppearance(getHostActivity(), R.style.TabTextBold);
                    tradeText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));

                    infoText.setTextAppearance(getHostActivity(), R.style.TabTextNormal);
                    infoText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));


                    infoImage.setVisibility(View.INVISIBLE);
                    tradeImage.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A header tap only moves the pager; the header styling follows through onPageSelected.
        infoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });

        tradeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
    }

    void createLists(){

        planList = new ListView(getHostActivity());
        planList.setDividerHeight(0);
        planList.setDivider(null);

        // The adapter has zero items, so each list shows only its header views and works as a
        // scrolling container for the spacer and the web view.
        planList.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return null;
            }
        });


        saleRateList = new ListView(getHostActivity());
        saleRateList.setDividerHeight(0);
        saleRateList.setDivider(null);

        saleRateList.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return null;
            }
        });

        saleRateWebview = new FundWebview(getHostActivity());
        planWebview     = new FundWebview(getHostActivity());

        // The order in which headers are added is the order they are shown: the gray spacer sits
        // above the web view.
        planList.addHeaderView(createSpacerView());
        planList.addHeaderView(planWebview);

        saleRateList.addHeaderView(createSpacerView());
        saleRateList.addHeaderView(saleRateWebview);
    }

    View createSpacerView(){
        View view = new View(getHostActivity());
        view.setBackgroundColor(ResourceUtil.getColor(R.color.background_gray));
        // AbsListView.LayoutParams are needed because the spacer is a ListView header: full width,
        // with a fixed height from common_10dp.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,ResourceUtil.getDimensionPixelSize(R.dimen.common_10dp)));

        return view;
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig(fundName);
    }

    @Override
    public View getView() {
        return rootView;
    }


    @Override
    public void onRemoved() {
        super.onRemoved();

        // Each web view is removed from its list header only while it still has a parent, and then
        // releaseResources is called on it.
        if (planWebview != null){
            if (planWebview.getParent() != null){
                planList.removeHeaderView(planWebview);
            }
            planWebview.releaseResources();
        }

        if (saleRateWebview != null){
            if (saleRateWebview.getParent() != null){
                saleRateList.removeHeaderView(saleRateWebview);
            }
            saleRateWebview.releaseResources();
        }
    }

    private void bindViews(View v){
        // The casts assume the layout supplies these ids with these view types; a mismatch fails
        // here with ClassCastException.
        infoText = (TextView) v.findViewById(R.id.info_text);
        infoImage = (View) v.findViewById(R.id.info_image);
        infoContainer = (LinearLayout) v.findViewById(R.id.info_container);
        tradeText = (TextView) v.findViewById(R.id.trade_text);
        tradeImage = (View) v.findViewById(R.id.trade_image);
        tradeContainer = (LinearLayout) v.findViewById(R.id.trade_container);
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
    }
}
