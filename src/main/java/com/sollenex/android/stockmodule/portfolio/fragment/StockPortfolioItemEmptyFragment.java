/*
 * Shows the placeholder screen for a portfolio group that has no items. newInstance stores
 * category, user id and portfolio in the argument bundle. onViewCreated reads them back with
 * loadArguments, which picks an empty state from the category and the portfolio's id or type.
 * refreshContent then builds one of two layouts. With a user id of zero or more it only shows a
 * short text per category. With a negative user id it sets the description, up to two buttons and
 * a search-reminder row for that empty state, and each click opens a screen and reports a tracking
 * event carrying the portfolio name.
 */
package com.sollenex.android.stockmodule.portfolio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.BaseUrlBuilder;
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedFragment;
import com.sollenex.android.stockmodule.model.Portfolio;
import com.sollenex.android.stockmodule.portfolio.AddPortfolioItemActivity;
import com.sollenex.android.stockmodule.quotecenter.activity.QuoteCenterHotStockListActivity;
import com.sollenex.android.stockmodule.util.FundNavigator;
import com.sollenex.stock.cache.StockCache;
import com.sollenex.temp.stock.PortfolioStock;

import java.util.ArrayList;

/**
 * Each field below is written in onCreateView or loadArguments and read by refreshContent and the
 * click handlers.
 */
public class StockPortfolioItemEmptyFragment extends ThemedFragment {

    private LinearLayout mainLayout;
    private TextView descText;
    private TextView oneButton;
    private TextView twoButton;
    private LinearLayout searchRemindLayout;
    private TextView searchRemindText;
    private Portfolio portfolio;
    private int category;
    /**
     * Kept across view re-creation so the layout is inflated only once per fragment instance.
     */
    private View rootView = null;
    /**
     * True when the user id is negative, including the default of -1 used when the argument is
     * absent.
     */
    private boolean noUserId;
    private LinearLayout holdingsLayout;
    private TextView emptyDescText;
    private long userId;
    /**
     * Stays at its previous value, null on first use, when no branch in loadArguments matches. An
     * example is category 2 with a portfolio whose id is not a fund system id and whose type is
     * not 1.
     */
    private StockEmptyStateEnum emptyState;

    /**
     * The bundle keys must match the ones read in loadArguments.
     */
    public static StockPortfolioItemEmptyFragment newInstance(int category, long userId, Portfolio portfolio) {
        StockPortfolioItemEmptyFragment fragment = new StockPortfolioItemEmptyFragment();
        Bundle args = new Bundle();
        args.putInt("arg_category", category);
        args.putLong("arg_user_id", userId);
        args.putParcelable("arg_portfolio", portfolio);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // On later calls the cached view and its field references are returned unchanged.
        if (rootView == null) {
            rootView = themedInflater.inflate(R.layout.stock_portfolio_item_empty, container, false);
            mainLayout = rootView.findViewById(R.id.ll_main);
            descText = rootView.findViewById(R.id.tv_des);
            oneButton = rootView.findViewById(R.id.tv_one);
            twoButton = rootView.findViewById(R.id.tv_two);
            searchRemindLayout = rootView.findViewById(R.id.ll_search_remind);
            searchRemindText = rootView.findViewById(R.id.tv_search_remind);
            holdingsLayout = rootView.findViewById(R.id.portfolio_my_holdings);
            emptyDescText = rootView.findViewById(R.id.portfolio_empty_desc);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read before refreshContent, which depends on category, noUserId and
        // emptyState.
        loadArguments();
        refreshContent();
    }

    private void loadArguments() {
        if (getArguments() != null) {
            // Category defaults to 1 and the user id to -1 when those keys are missing.
            category = getArguments().getInt("arg_category", 1);
            userId = getArguments().getLong("arg_user_id", -1);
            portfolio = getArguments().getParcelable("arg_portfolio");
            noUserId = userId < 0;
            if (category == 1) {
                // For categories 1 and 2 the portfolio argument must be present, since getId is
                // called on it directly. The id test runs first, so id -8 means recent history
                // even when the type is -1.
                if (portfolio.getId() == -8) {
                    emptyState = StockEmptyStateEnum.STOCK_RECENT_HISTORY;
                } else if (portfolio.getType() == -1) {
                    emptyState = StockEmptyStateEnum.STOCK_SYSTEM;
                } else {
                    emptyState = StockEmptyStateEnum.STOCK_CUSTOM;
                }
            } else if (category == 2) {
                // The fund ids are checked in order before the type test, so a portfolio with id
                // -17 counts as FUND_FUND whatever its type.
                if (portfolio.getId() == -110) {
                    emptyState = StockEmptyStateEnum.FUND_SYSTEM;
                } else if (portfolio.getId() == -17) {
                    emptyState = StockEmptyStateEnum.FUND_FUND;
                } else if (portfolio.getId() == -16) {
                    emptyState = StockEmptyStateEnum.FUND_PRIVATE;
                } else if (portfolio.getType() == 1) {
                    emptyState = StockEmptyStateEnum.FUND_CUSTOM;
                }
            } else if (category == 3) {
                // Category 3 always maps to CUBE without looking at the portfolio.
                emptyState = StockEmptyStateEnum.CUBE;
            }
        }
    }

    private void refreshContent() {
        // A valid user id shows only the holdings layout with a literal text per category;
        // emptyState is not consulted. A category outside 1 to 3 leaves the text as inflated.
        if (!noUserId) {
            holdingsLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
            if (category == 1) {
                emptyDescText.setText("该分组暂无股票");
            } else if (category == 2) {
                emptyDescText.setText("该分组暂无基金");
            } else if (category == 3) {
                emptyDescText.setText("该分组暂无组合");
            }
            return;
        }
        holdingsLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        // A null state leaves the main layout visible with its inflated content and no click
        // handlers.
        if (emptyState != null) {
            switch (emptyState) {
                // Recent history has no search row, so the row is hidden and only the second
                // button is wired.
                case STOCK_RECENT_HISTORY:
                    descText.setText(getString(R.string.stock_stock_recent_history_empty_des));
                    twoButton.setText(R.string.stock_stock_button1_txt);
                    oneButton.setVisibility(View.GONE);
                    searchRemindLayout.setVisibility(View.GONE);
                    twoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(new Intent(getContext(),
                                    QuoteCenterHotStockListActivity.class));
                            trackHotStockClick();
                        }
                    });
                    break;
                // Same texts as STOCK_CUSTOM, but here the search row opens global search instead
                // of the add-item screen.
                case STOCK_SYSTEM:
                    descText.setText(getString(R.string.stock_stock_empty_des));
                    twoButton.setText(R.string.stock_stock_button1_txt);
                    oneButton.setVisibility(View.GONE);
                    searchRemindText.setText(R.string.stock_stock_search_remind_txt);
                    twoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(new Intent(getContext(),
                                    QuoteCenterHotStockListActivity.class));
                            trackHotStockClick();
                        }
                    });
                    searchRemindLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openSearch();
                            trackSearchRemindClick();
                        }
                    });
                    break;
                // The search row opens the add-item screen for this portfolio; the tracking event
                // is the same one STOCK_SYSTEM reports.
                case STOCK_CUSTOM:
                    descText.setText(getString(R.string.stock_stock_empty_des));
                    twoButton.setText(R.string.stock_stock_button1_txt);
                    oneButton.setVisibility(View.GONE);
                    searchRemindText.setText(R.string.stock_stock_search_remind_txt);
                    twoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(new Intent(getContext(),
                                    QuoteCenterHotStockListActivity.class));
                            trackHotStockClick();
                        }
                    });
                    searchRemindLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAddPortfolioItem();
                            trackSearchRemindClick();
                        }
                    });
                    break;
                // Both buttons are used: the first opens the fund list, the second the private
                // fund list.
                case FUND_SYSTEM:
                    descText.setText(getString(R.string.stock_fund_empty_des));
                    oneButton.setText(R.string.stock_fund_button1_txt);
                    twoButton.setText(R.string.stock_fund_button2_txt);
                    searchRemindText.setText(R.string.stock_fund_search_remind_txt);
                    oneButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FundNavigator.openFundList(getContext());
                            trackFundButton1Click();
                        }
                    });
                    twoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FundNavigator.openPrivateFundList(getContext());
                            trackFundButton2Click();
                        }
                    });
                    searchRemindLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openSearch();
                            trackFundSearchRemindClick();
                        }
                    });
                    break;
                // Only twoButton is shown here, yet it carries the first fund button's text,
                // action and tracking event.
                case FUND_FUND:
                    descText.setText(getString(R.string.stock_fund_empty_des));
                    twoButton.setText(R.string.stock_fund_button1_txt);
                    oneButton.setVisibility(View.GONE);
                    searchRemindText.setText(R.string.stock_fund_search_remind_txt);
                    twoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FundNavigator.openFundList(getContext());
                            trackFundButton1Click();
                        }
                    });
                    searchRemindLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openSearch();
                            trackFundSearchRemindClick();
                        }
                    });
                    break;
                // Private-fund groups use their own description and reminder text, plus a separate
                // tracking event for the search row.
                case FUND_PRIVATE:
                    descText.setText(getString(R.string.stock_fund_private_empty_des));
                    twoButton.setText(R.string.stock_fund_button2_txt);
                    oneButton.setVisibility(View.GONE);
                    searchRemindText.setText(R.string.stock_fund_search_remind2_txt);
                    twoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FundNavigator.openPrivateFundList(getContext());
                            trackFundButton2Click();
                        }
                    });
                    searchRemindLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openSearch();
                            trackFundPrivateSearchRemindClick();
                        }
                    });
                    break;
                // Matches FUND_SYSTEM except that the search row opens the add-item screen instead
                // of search.
                case FUND_CUSTOM:
                    descText.setText(getString(R.string.stock_fund_empty_des));
                    oneButton.setText(R.string.stock_fund_button1_txt);
                    twoButton.setText(R.string.stock_fund_button2_txt);
                    searchRemindText.setText(R.string.stock_fund_search_remind_txt);
                    oneButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FundNavigator.openFundList(getContext());
                            trackFundButton1Click();
                        }
                    });
                    twoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FundNavigator.openPrivateFundList(getContext());
                            trackFundButton2Click();
                        }
                    });
                    searchRemindLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAddPortfolioItem();
                            trackFundSearchRemindClick();
                        }
                    });
                    break;
                // Cube clicks report events with module 1400 inline, not through the helper
                // methods below.
                case CUBE:
                    descText.setText(getString(R.string.stock_cube_empty_des));
                    twoButton.setText(R.string.stock_cube_button1_txt);
                    oneButton.setVisibility(View.GONE);
                    searchRemindText.setText(R.string.stock_cube_search_remind_txt);
                    twoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DefaultUrlOpener.INSTANCE.open(getContext(), "/cube_top_list");
                            TrackEvent event = new TrackEvent(1400, 11);
                            // A missing portfolio is reported with an empty name.
                            event.addProperty("name", portfolio == null ? "" : portfolio.getName());
                            EventFacade.report(event);
                        }
                    });
                    searchRemindLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The link is built by BaseUrlBuilder rather than passed as a bare
                            // route like the top-list button.
                            DefaultUrlOpener.INSTANCE.open(getContext(), BaseUrlBuilder.buildUrl("/1000000001/10000001"));
                            TrackEvent event = new TrackEvent(1400, 14);
                            event.addProperty("name", portfolio == null ? "" : portfolio.getName());
                            EventFacade.report(event);
                        }
                    });
                    break;

            }
        }
    }

    /**
     * The custom transition is applied right after the route opens; this needs a host activity at
     * click time.
     */
    private void openSearch() {
        DefaultUrlOpener.INSTANCE.open(getContext(), "/u_search");
        getActivity().overridePendingTransition(
                R.anim.pop_in, R.anim.default_fade_out);
    }

    /**
     * Each tracking helper reports a fixed pair of event numbers with the portfolio name, or an
     * empty name when there is no portfolio.
     */
    private void trackHotStockClick() {
        TrackEvent event = new TrackEvent(1200, 50);
        event.addProperty("name", portfolio == null ? "" : portfolio.getName());
        EventFacade.report(event);
    }

    private void trackSearchRemindClick() {
        TrackEvent event = new TrackEvent(1200, 51);
        event.addProperty("name", portfolio == null ? "" : portfolio.getName());
        EventFacade.report(event);
    }

    private void trackFundButton1Click() {
        TrackEvent event = new TrackEvent(3500, 10);
        event.addProperty("name", portfolio == null ? "" : portfolio.getName());
        EventFacade.report(event);
    }

    private void trackFundButton2Click() {
        TrackEvent event = new TrackEvent(3500, 11);
        event.addProperty("name", portfolio == null ? "" : portfolio.getName());
        EventFacade.report(event);
    }

    private void trackFundSearchRemindClick() {
        TrackEvent event = new TrackEvent(3500, 12);
        event.addProperty("name", portfolio == null ? "" : portfolio.getName());
        EventFacade.report(event);
    }

    private void trackFundPrivateSearchRemindClick() {
        TrackEvent event = new TrackEvent(3500, 13);
        event.addProperty("name", portfolio == null ? "" : portfolio.getName());
        EventFacade.report(event);
    }

    /**
     * Passes the category and portfolio as extras. The shared stock cache is replaced with an
     * empty list before the add-item screen starts.
     */
    private void openAddPortfolioItem() {
        Intent mIntent = new Intent(getContext(), AddPortfolioItemActivity.class);
        mIntent.putExtra("extra_category", category);
        mIntent.putExtra("extra_portfolio", portfolio);
        StockCache.getInstance().cacheStocks(new ArrayList<PortfolioStock>());
        getContext().startActivity(mIntent);
    }

    public void destroy() {
    }

    /**
     * Each value selects one configuration branch in refreshContent.
     */
    public enum StockEmptyStateEnum {
        STOCK_SYSTEM,
        STOCK_RECENT_HISTORY,
        STOCK_CUSTOM,
        FUND_SYSTEM,
        FUND_FUND,
        FUND_PRIVATE,
        FUND_CUSTOM,
        CUBE,
    }
}
