/*
 * Shows a tabbed quotes center. In onCreate it loads the tab titles from a string array resource
 * and builds a fixed array of market page fragments. onCreateView inflates a themed layout once
 * and wires a ViewPager, through a FragmentPagerAdapter backed by those two arrays, to a tab
 * indicator. After the view exists, it picks the first tab from an exchange-type extra in the host
 * activity's intent and wires the search button. The search result comes back through
 * onActivityResult and opens a stock detail page. Retry and refresh requests go to the visible
 * page when it implements Refreshable.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.rensara.framework.router.DefaultUrlOpener;
import com.viewpagerindicator.TabPageIndicator;
import com.rensara.framework.base.GsonHolder.GsonProvider;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.common.widget.SwitchSwipeEnableViewPager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockThemeProvider;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.temp.Refreshable;
import com.sollenex.temp.classes.BaseFragment;
import com.sollenex.temp.stock.StockQuoteV4;

/**
 * 行情中心 Fragment
 */
public class QuotesCenterFragment extends BaseFragment implements AppBaseFragment.RetryCallback{

    /**
     * Passed to the search route and matched in onActivityResult, so only results of this
     * fragment's search are handled.
     */
    private static final int REQUEST_CODE_SEARCH_STOCK = 31112;

    /**
     * Kept across view recreations, so the pager, the indicator and the adapter are built once per
     * fragment instance.
     */
    private View rootView;
    private androidx.fragment.app.FragmentPagerAdapter pagerAdapter;
    /**
     * Filled by initTabs from onCreate; the adapter reads this array and titles when it builds
     * pages.
     */
    private Fragment[] fragments;
    private String[] titles;
    private SwitchSwipeEnableViewPager viewPager;
    private TabPageIndicator tabIndicator;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, or the adapter would read null arrays.
        initTabs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // Wraps the activity with the stock theme color so the inflated views resolve that
            // theme's attributes.
            Context context = new ContextThemeWrapper(getActivity(), StockThemeProvider.getInstance().getThemeColor());
            // cloneInContext makes the inflater use the themed context instead of the container's
            // own.
            rootView = inflater.cloneInContext(context).inflate(R.layout.fragment_quotes_center_xueying, container, false);
            viewPager = rootView.findViewById(R.id.pager);
            tabIndicator = rootView.findViewById(R.id.indicator);
            // Assigns the network state bar to maskView, a field inherited from the base class.
            maskView = rootView.findViewById(R.id.network_state_bar);
            // Uses the child fragment manager, so the page fragments belong to this fragment and
            // not to the activity.
            pagerAdapter = new QuotesPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            // Bound after setAdapter so the indicator can read the page count and titles.
            tabIndicator.setViewPager(viewPager);
            tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                }


                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        } else {
            // A reused view may still be attached to its old container, and adding a View that
            // already has a parent throws IllegalStateException, so it is detached first.
            if ( rootView.getParent() != null)
                ((ViewGroup)rootView.getParent()).removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindSearchButton();
        // Picks the first page from the intent extra. For example, "HK" with at least two pages
        // selects index 1. "CN" and "US" select index 0, and unknown values leave the pager on its
        // default page. The count checks keep each index inside the adapter's range.
        if(getActivity().getIntent()!=null && getActivity().getIntent().getStringExtra("extra_exchange_type")!=null)
        {
            String type = getActivity().getIntent().getStringExtra("extra_exchange_type");
            if(type.equals("CN"))
            {
                viewPager.setCurrentItem(0);
            }
            else  if(type.equals("US") && pagerAdapter.getCount()>=1)
            {
                viewPager.setCurrentItem(0);  //US
            }
            else  if(type.equals("HK") && pagerAdapter.getCount()>=2)
            {
                viewPager.setCurrentItem(1);
            }
            else  if(type.equals("AH") && pagerAdapter.getCount()>=4)
            {
                viewPager.setCurrentItem(3);
            }
        }
    }

    private void bindSearchButton() {
        View navbar = rootView.findViewById(R.id.quotes_center_nav_bar);
        navbar.findViewById(R.id.action_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen stock comes back in onActivityResult under REQUEST_CODE_SEARCH_STOCK.
                DefaultUrlOpener.openForResult(getActivity(), "/stock_search", REQUEST_CODE_SEARCH_STOCK);
            }
        });
    }

    private void initTabs() {
        // The adapter reports the length of this array, not of fragments, as its page count.
        titles = getResources().getStringArray(R.array.quotes_center_types_xueying);

        String usPath = "US";
        String hkPath = "HK";
        String ggtPath = "GGT";
        String ggtGroupID = "2";


        // The array order fixes each page's index: 0 US, 1 HK, 2 GGT with group "2", 3 futures, 4
        // global funds. The index choices in onViewCreated depend on this order.
        fragments = new Fragment[]{
                QuoteCenterItemFragment2.Factory.newInstance(usPath),
                QuoteCenterItemFragment2.Factory.newInstance(hkPath),
                QuoteCenterItemFragment2.Factory.newInstance(ggtPath, ggtGroupID),
                QuoteCenterFuturesFragment.Companion.newInstance(),
                QuoteCenterItemFundGlobalFragment.GlobalFundFragmentFactory.newInstance(4)
        };
    }

    @Override
    public void onRetry() {
        if (pagerAdapter != null) {
            // On a FragmentPagerAdapter, instantiateItem returns the fragment already added for
            // this position or creates it, so this reaches the page on screen.
            Fragment fragment = (Fragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
            if (fragment instanceof Refreshable) {
                ((Refreshable) fragment).refresh();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled results and other requests.
        if (requestCode == REQUEST_CODE_SEARCH_STOCK && resultCode == Activity.RESULT_OK) {
            String jsonStock = data.getStringExtra("result_json_stock");
            if (jsonStock != null) {
                // The result must carry both code and name; anything else is dropped without a
                // message.
                JsonObject retValue = GsonProvider.getGson().fromJson(jsonStock, JsonObject.class);
                if (retValue.has("code") && retValue.has("name")) {
                    // A result flagged is_create_by_self shows an error toast instead of opening a
                    // page.
                    if (retValue.has("is_create_by_self") && retValue.get("is_create_by_self").getAsBoolean()) {
                        ErrorNotifier.showToast("\u80a1\u7968\u4e0d\u5b58\u5728\uff0c\u8bf7\u91cd\u65b0\u641c\u7d22");
                    } else {
                        // Builds a quote from the name and code, serializes it again and passes it
                        // to the stock detail route under extra_json_stock.
                        StockQuoteV4 quote = new StockQuoteV4(retValue.get("name").getAsString(), retValue.get("code").getAsString());
                        Bundle bundle = new Bundle();
                        bundle.putString("extra_json_stock", GsonProvider.getGson().toJson(quote));
                        DefaultUrlOpener.INSTANCE.open(getActivity(), "/stock_detail", bundle);
                    }
                }
            }
        }
    }

    @Override
    public void onRefreshData() {
        super.onRefreshData();
        // A data refresh reuses the retry path, so only the visible page reloads.
        onRetry();
    }

    /**
     * Reads the outer fragments and titles arrays. Positions wrap modulo each array's length. For
     * example, with 6 titles and 5 fragments, position 5 maps to fragments[0].
     */
    class QuotesPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public QuotesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position % fragments.length];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position % titles.length];
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }

}
