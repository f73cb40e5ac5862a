/*
 * Shows the user's watch-list groups of one kind as tabs over a ViewPager, with one
 * PortfolioItemFragment per group. onViewCreated wires the pager, the tab navigator and a
 * page-change listener, then loadPortfolios fetches the groups into the shared portfolios list,
 * which the pager adapter, the tab adapter and the getters all read. Visibility is pushed down by
 * hand: the selected item fragment gets dispatchVisible only while pageShown is true, and the
 * fragment that is left behind gets dispatchInvisible. A host must therefore call onPageShown and
 * onPageHidden as this page enters and leaves the screen.
 */
package com.sollenex.android.stockmodule.portfolio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.model.Portfolio;
import com.sollenex.android.stockmodule.portfolio.adapter.PortfolioPagerAdapter;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the watch list: the user's groups of one kind (1 stocks, 2 funds, 3 cubes) as tabs,
 * each group's quotes in a PortfolioItemFragment below them.
 */
public class PortfolioListFragment extends AppBaseFragment {

    /** the currency of the market value column: 1 yuan, 2 dollars */
    public static int currencyType = 1;

    private static final String ARG_TYPE = "arg_type";
    private static final String ARG_USER_ID = "arg_user_id";

    private int type;
    private long userId;
    /**
     * Passed to the pager adapter and read by the tab adapter and getPortfolios. It is cleared and
     * refilled in place rather than replaced, so the reference handed out stays current.
     */
    private final ArrayList<Portfolio> portfolios = new ArrayList<>();
    private ViewPager viewPager;
    private CommonNavigator navigator;
    private PortfolioPagerAdapter pagerAdapter;
    /**
     * Index of the selected tab; it is kept across reloads and reset to 0 when the new list is too
     * short for it.
     */
    private int currentPosition;
    /**
     * Starts true, so the first load makes its group visible without waiting for an onPageShown
     * call.
     */
    private boolean pageShown = true;

    /** posted when a group's quotes arrive: the HK delay tip shows while one of them is an HK stock */
    public static class PortfolioListChangeEvent {
        public final boolean containsHKStock;
        public final List<StockQuote> quotes;

        public PortfolioListChangeEvent(List<StockQuote> quotes) {
            this.quotes = quotes;
            // Stops at the first HK quote; a null list or null entries leave the flag false.
            boolean hk = false;
            if (quotes != null) {
                for (StockQuote quote : quotes) {
                    if (quote != null && StockUtils.isHkMarket(quote.type)) {
                        hk = true;
                        break;
                    }
                }
            }
            containsHKStock = hk;
        }
    }

    /**
     * The type and user go into the arguments Bundle, so a fragment recreated by the system reads
     * the same values back in onCreate.
     */
    public static PortfolioListFragment newInstance(int type, long userId) {
        PortfolioListFragment fragment = new PortfolioListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        args.putLong(ARG_USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields stay 0; with arguments, a missing type falls back to 1 and
        // a missing user to -1.
        if (getArguments() != null) {
            type = getArguments().getInt(ARG_TYPE, 1);
            userId = getArguments().getLong(ARG_USER_ID, -1L);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.portfolio_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.portfolio_group_pager);
        MagicIndicator indicator = view.findViewById(R.id.portfolio_group_indicator);
        // Built with the child fragment manager, so the group fragments live inside this
        // fragment's lifecycle.
        pagerAdapter = new PortfolioPagerAdapter(getChildFragmentManager(), type, userId, portfolios);
        viewPager.setAdapter(pagerAdapter);
        navigator = new CommonNavigator(getContext());
        navigator.setAdapter(new GroupTitleAdapter());
        indicator.setNavigator(navigator);
        // Binding makes the tab indicator follow the pager's scrolling and selection.
        ViewPagerHelper.bind(indicator, viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The fragment being left is told before currentPosition moves on; reselecting the
                // same position skips that call.
                PortfolioItemFragment previous = itemAt(currentPosition);
                if (previous != null && position != currentPosition) {
                    previous.dispatchInvisible();
                }
                currentPosition = position;
                showCurrent();
            }
        });
        loadPortfolios();
    }

    /** asks for the groups of this kind and shows one tab for each */
    private void loadPortfolios() {
        StockModuleManager.getInstance().getBasicApi().getPortfolioList(userId, null, type, new HostBoundListener<List<Portfolio>>(this) {
            @Override
            public void onResponse(List<Portfolio> response) {
                // A null response leaves the old groups on screen, and errors are ignored in the
                // same way.
                if (response == null) {
                    return;
                }
                portfolios.clear();
                portfolios.addAll(response);
                // Both adapters are notified after the list is refilled, so the tab count and the
                // page count agree.
                pagerAdapter.notifyDataSetChanged();
                navigator.notifyDataSetChanged();
                // Example: with the fourth tab (3) selected and a reload that returns 2 groups, 3
                // >= 2, so the selection falls back to the first tab.
                if (currentPosition >= portfolios.size()) {
                    currentPosition = 0;
                }
                // Jumps without animation. showCurrent is called directly because ViewPager does
                // not fire onPageSelected when the index stays the same.
                viewPager.setCurrentItem(currentPosition, false);
                showCurrent();
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
            }
        });
    }

    /**
     * Returns null before the view has built the adapter, or for a position outside the loaded
     * groups; otherwise it asks the pager adapter for that group's fragment.
     */
    private PortfolioItemFragment itemAt(int position) {
        if (pagerAdapter == null || position < 0 || position >= portfolios.size()) {
            return null;
        }
        return pagerAdapter.createPortfolioFragment(position);
    }

    private void showCurrent() {
        PortfolioItemFragment current = itemAt(currentPosition);
        // isAdded skips a fragment the pager has not attached yet, and pageShown keeps a hidden
        // page from making its item visible.
        if (current != null && pageShown && current.isAdded()) {
            current.dispatchVisible();
        }
    }

    /** loads the groups again and shows the current group's quotes anew */
    public void refresh() {
        // Does nothing before onViewCreated has built the adapter, since loadPortfolios uses the
        // pager and navigator.
        if (pagerAdapter != null) {
            loadPortfolios();
        }
    }

    public void onPageShown() {
        pageShown = true;
        showCurrent();
    }

    public void onPageHidden() {
        pageShown = false;
        PortfolioItemFragment current = itemAt(currentPosition);
        if (current != null && current.isAdded()) {
            current.dispatchInvisible();
        }
    }

    /** the id of the group on screen, 0 before the groups arrive */
    public long getPortfolioId() {
        return currentPosition < portfolios.size() ? portfolios.get(currentPosition).getId() : 0;
    }

    /** the groups on the tabs, in tab order */
    public ArrayList<Portfolio> getPortfolios() {
        return portfolios;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public String getPortfolioName() {
        // Same guard as getPortfolioId: an empty name means no group has been loaded yet.
        return currentPosition < portfolios.size() ? portfolios.get(currentPosition).getName() : "";
    }

    private class GroupTitleAdapter extends CommonNavigatorAdapter {
        @Override
        public int getCount() {
            return portfolios.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            ColorTransitionPagerTitleView title = new ColorTransitionPagerTitleView(context);
            // Titles are read from the shared list when the navigator asks for them, so index must
            // be within the current list.
            title.setText(portfolios.get(index).getName());
            title.setNormalColor(DisplayUtils.getThemeColor(R.attr.attr_text_level3_color, context));
            title.setSelectedColor(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, context));
            // A tap selects that tab's page, and onPageSelected then moves visibility to it.
            title.setOnClickListener(v -> viewPager.setCurrentItem(index));
            return title;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator line = new LinePagerIndicator(context);
            line.setColors(DisplayUtils.getThemeColor(R.attr.attr_quote_center_tab_indicator_selected_color, context));
            return line;
        }
    }
}
