/*
 * Shows the placeholder for an empty portfolio group in a stock, fund or cube list, choosing its
 * text and actions from the arguments packed by newInstance. onViewCreated first calls
 * readArguments, which turns the category number, user id and Portfolio into an isDefaultUser flag
 * and a StockEmptyStateEnum value. It then calls refreshEmptyView, which reads those fields to
 * fill either the main prompt layout or the holdings layout. Each click listener installed there
 * starts a screen and then reports the click through EventTracker, attaching the portfolio name.
 * The add-item path also resets the shared PortfolioStockManager list before it launches its
 * activity.
 */
package com.sollenex.android.stock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rensara.framework.router.Router;
import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.common.search.USearchActivity;
import com.sollenex.android.cube.CubeTopListActivity;
import com.sollenex.android.stock.AddPortfolioItemActivity;
import com.sollenex.android.stockmodule.model.Portfolio;
import com.sollenex.android.stockmodule.navigation.FundNavigator;
import com.sollenex.android.stockmodule.quotecenter.activity.QuoteCenterHotStockListActivity;
import com.sollenex.stock.PortfolioStockStore;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.PortfolioStock;

import java.util.ArrayList;

public class StockPortfolioItemEmptyFragment extends BaseFragment {

    /**
     * Empty-state variants chosen in readArguments. Category 1 splits into STOCK_SYSTEM or
     * STOCK_CUSTOM by portfolio type, category 2 into the four FUND_ values by portfolio id or
     * type, and category 3 always maps to CUBE.
     */
    public enum StockEmptyStateEnum {
        STOCK_SYSTEM,
        STOCK_CUSTOM,
        FUND_SYSTEM,
        FUND_FUND,
        FUND_PRIVATE,
        FUND_CUSTOM,
        CUBE,
    }

    /**
     * Bundle keys shared by newInstance and readArguments; a value written under one key must be
     * read back under the same key with the matching type.
     */
    private static final String ARG_CATEGORY = "arg_category";
    private static final String ARG_USER_ID = "arg_user_id";
    private static final String ARG_PORTFOLIO = "arg_portfolio";
    /**
     * Group kind taken from the arguments. Only 1, 2 and 3 are handled; any other value leaves
     * emptyState null and, for a non-default user, leaves the description text unset.
     */
    private int category;
    private long userId;
    /**
     * True when userId is negative, including the -1 fallback used when the argument is missing;
     * it selects the main prompt layout instead of the holdings layout.
     */
    private boolean isDefaultUser;
    /**
     * Stays null when no rule in readArguments matches. In that case refreshEmptyView still shows
     * the main layout but sets no text or listener on it.
     */
    private StockEmptyStateEnum emptyState;
    private Portfolio portfolio;

    /**
     * Cached inflated view. onCreateView inflates and looks up child views only while this is
     * null, so a recreated view reuses the same widgets and the listeners already set on them.
     */
    private View rootView = null;

    /**
     * Widgets of the main prompt layout, filled only when isDefaultUser is true.
     */
    private LinearLayout mainLayout;
    private TextView descText;
    private TextView oneButton;
    private TextView twoButton;
    private LinearLayout searchRemindLayout;
    private TextView searchRemindText;

    /**
     * Widgets of the holdings layout, filled for users whose id is zero or positive.
     */
    private LinearLayout myHoldingsLayout;
    private TextView emptyDescText;

    /**
     * Factory that packs category, user id and portfolio into the arguments Bundle. Creating the
     * fragment without it leaves getArguments null, so the fields keep their defaults (category 0,
     * userId 0); isDefaultUser stays false and the holdings layout shows with no description text.
     */
    public static StockPortfolioItemEmptyFragment newInstance(int category, long userId, Portfolio portfolio) {
        StockPortfolioItemEmptyFragment fragment = new StockPortfolioItemEmptyFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY, category);
        args.putLong(ARG_USER_ID, userId);
        args.putParcelable(ARG_PORTFOLIO, portfolio);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflating with attachToRoot false leaves adding the view to the container to the
            // fragment framework.
            rootView = inflater.inflate(R.layout.stock_portfolio_item_empty, container, false);

            mainLayout = (LinearLayout) rootView.findViewById(R.id.ll_main);
            descText = (TextView) rootView.findViewById(R.id.tv_des);
            oneButton = (TextView) rootView.findViewById(R.id.tv_one);
            twoButton = (TextView) rootView.findViewById(R.id.tv_two);
            searchRemindLayout = (LinearLayout) rootView.findViewById(R.id.ll_search_remind);
            searchRemindText = (TextView) rootView.findViewById(R.id.tv_search_remind);

            myHoldingsLayout = (LinearLayout) rootView.findViewById(R.id.portfolio_my_holdings);
            emptyDescText = (TextView) rootView.findViewById(R.id.portfolio_empty_desc);
        }


        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments must be read before refreshEmptyView, because it branches on isDefaultUser,
        // emptyState and category, which are set here. In the reverse order the view would be
        // rendered from default field values.
        readArguments();
        refreshEmptyView();
    }

    public void refreshData() {

    }

    private void readArguments() {
        if (getArguments() != null) {
            // Missing values fall back to category 1 and userId -1, and -1 counts as a default
            // user.
            category = getArguments().getInt(ARG_CATEGORY, 1);
            userId = getArguments().getLong(ARG_USER_ID, -1);
            portfolio = getArguments().getParcelable(ARG_PORTFOLIO);
            isDefaultUser = userId < 0;

            // Example: category 2 with portfolio id -17 gives FUND_FUND. With an id matching none
            // of the three constants and type 1 it gives FUND_CUSTOM, and with any other type
            // emptyState stays null. Because the id checks run first, a matching id wins even when
            // the type is 1.
            if (category == 1) {
                if (portfolio.getType() == -1) {
                    emptyState = StockEmptyStateEnum.STOCK_SYSTEM;
                } else {
                    emptyState = StockEmptyStateEnum.STOCK_CUSTOM;
                }
            } else if (category == 2) {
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
                emptyState = StockEmptyStateEnum.CUBE;
            }
        }
    }

    private void refreshEmptyView() {
        // Default users see the main layout with a per-state description, buttons and search
        // prompt. Other users see the holdings layout with a one-line message for each category.
        if (isDefaultUser) {
            myHoldingsLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            // The null check covers categories and portfolios that readArguments did not map; the
            // main layout is still made visible but keeps its inflated contents.
            if (emptyState != null) {
                switch (emptyState) {
                    case STOCK_SYSTEM:
                        // Single-action state: oneButton is hidden and twoButton carries the
                        // hot-stock action. The search prompt opens the search screen with a
                        // pop-in enter animation and a fade-out exit animation.
                        descText.setText(getString(R.string.stock_stock_empty_des));
                        twoButton.setText(R.string.stock_stock_button1_txt);
                        oneButton.setVisibility(View.GONE);
                        searchRemindText.setText(R.string.stock_stock_search_remind_txt);
                        twoButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 热门股票
                                getContext().startActivity(new Intent(getContext(), QuoteCenterHotStockListActivity.class));
                                trackHotStockClick();
                            }
                        });
                        searchRemindLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivityWithAnimation(new Intent(getContext(), USearchActivity.class), R.anim.pop_in, R.anim.default_fade_out);
                                trackStockSearchClick();
                            }
                        });
                        break;
                    case STOCK_CUSTOM:
                        // Same texts and hot-stock button as STOCK_SYSTEM, but the search prompt
                        // opens the add-item screen for this portfolio instead of the general
                        // search.
                        descText.setText(getString(R.string.stock_stock_empty_des));
                        twoButton.setText(R.string.stock_stock_button1_txt);
                        oneButton.setVisibility(View.GONE);
                        searchRemindText.setText(R.string.stock_stock_search_remind_txt);
                        twoButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getContext().startActivity(new Intent(getContext(), QuoteCenterHotStockListActivity.class));
                                trackHotStockClick();
                            }
                        });
                        searchRemindLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openAddPortfolioItem();
                                trackStockSearchClick();
                            }
                        });
                        break;
                    case FUND_SYSTEM:
                        // Two-action state: both buttons stay visible. oneButton opens the fund
                        // list and twoButton the private fund list, and each is logged with its
                        // own event.
                        descText.setText(getString(R.string.stock_fund_empty_des));
                        oneButton.setText(R.string.stock_fund_button1_txt);
                        twoButton.setText(R.string.stock_fund_button2_txt);
                        searchRemindText.setText(R.string.stock_fund_search_remind_txt);
                        oneButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FundNavigator.openFundList(getContext());
                                trackFundAddClick();
                            }
                        });
                        twoButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FundNavigator.openPrivateFundList(getContext());
                                trackFundPrivateAddClick();
                            }
                        });
                        searchRemindLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivityWithAnimation(new Intent(getContext(), USearchActivity.class), R.anim.pop_in, R.anim.default_fade_out);
                                trackFundSearchClick();
                            }
                        });
                        break;
                    case FUND_FUND:
                        // Only the fund-list action is offered here. It is placed on twoButton
                        // with oneButton's label text, so the single visible button sits in
                        // twoButton's place.
                        descText.setText(getString(R.string.stock_fund_empty_des));
                        twoButton.setText(R.string.stock_fund_button1_txt);
                        oneButton.setVisibility(View.GONE);
                        searchRemindText.setText(R.string.stock_fund_search_remind_txt);
                        twoButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FundNavigator.openFundList(getContext());
                                trackFundAddClick();
                            }
                        });
                        searchRemindLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivityWithAnimation(new Intent(getContext(), USearchActivity.class), R.anim.pop_in, R.anim.default_fade_out);
                                trackFundSearchClick();
                            }
                        });
                        break;
                    case FUND_PRIVATE:
                        // Private-fund variant with its own description and search prompt text.
                        // Its search click is logged by trackFundPrivateSearchClick rather than
                        // trackFundSearchClick.
                        descText.setText(getString(R.string.stock_fund_private_empty_des));
                        twoButton.setText(R.string.stock_fund_button2_txt);
                        oneButton.setVisibility(View.GONE);
                        searchRemindText.setText(R.string.stock_fund_search_remind2_txt);
                        twoButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FundNavigator.openPrivateFundList(getContext());
                                trackFundPrivateAddClick();
                            }
                        });
                        searchRemindLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivityWithAnimation(new Intent(getContext(), USearchActivity.class), R.anim.pop_in, R.anim.default_fade_out);
                                trackFundPrivateSearchClick();
                            }
                        });
                        break;
                    case FUND_CUSTOM:
                        // Same two buttons as FUND_SYSTEM. Only the search prompt differs: it
                        // opens the add-item screen with category and portfolio instead of the
                        // search screen.
                        descText.setText(getString(R.string.stock_fund_empty_des));
                        oneButton.setText(R.string.stock_fund_button1_txt);
                        twoButton.setText(R.string.stock_fund_button2_txt);
                        searchRemindText.setText(R.string.stock_fund_search_remind_txt);
                        oneButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FundNavigator.openFundList(getContext());
                                trackFundAddClick();
                            }
                        });
                        twoButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FundNavigator.openPrivateFundList(getContext());
                                trackFundPrivateAddClick();
                            }
                        });
                        searchRemindLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openAddPortfolioItem();
                                trackFundSearchClick();
                            }
                        });
                        break;
                    case CUBE:
                        // The cube state tracks clicks inline instead of through a helper, using
                        // the same name-or-empty rule as the helpers.
                        descText.setText(getString(R.string.stock_cube_empty_des));
                        twoButton.setText(R.string.stock_cube_button1_txt);
                        oneButton.setVisibility(View.GONE);
                        searchRemindText.setText(R.string.stock_cube_search_remind_txt);
                        twoButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getContext(), CubeTopListActivity.class);
                                getContext().startActivity(intent);
                                TrackEvent tracker = new TrackEvent(1400, 11);
                                tracker.addProperty("name",portfolio == null ? "": portfolio.getName());
                                EventTracker.track(tracker);
                            }
                        });
                        searchRemindLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens a route built by UrlBuilder through the Router rather than
                                // through an explicit Intent.
                                Router.RouteLauncher.open(getContext(), UrlBuilder.buildUrl("/1000000001/10000001"));
                                TrackEvent tracker = new TrackEvent(1400, 14);
                                tracker.addProperty("name", portfolio == null ? "" : portfolio.getName());
                                EventTracker.track(tracker);
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        } else {
            // The holdings layout replaces the main one. Category values other than 1, 2 and 3
            // leave emptyDescText with its inflated text.
            myHoldingsLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
            if (category == 1) {
                emptyDescText.setText("该分组暂无股票");
            } else if (category == 2) {
                emptyDescText.setText("该分组暂无基金");
            } else if (category == 3) {
                emptyDescText.setText("该分组暂无组合");
            }
        }
    }

    /**
     * Each tracking helper sends one TrackEvent built from a fixed pair of numbers. It adds the
     * portfolio name, or an empty string when no portfolio was passed in the arguments.
     */
    private void trackHotStockClick() {
        TrackEvent tracker = new TrackEvent(1200, 50);
        tracker.addProperty("name", portfolio == null ? "" : portfolio.getName());
        EventTracker.track(tracker);
    }

    /**
     * Shares its first number with trackHotStockClick and differs only in the second.
     */
    private void trackStockSearchClick() {
        TrackEvent tracker = new TrackEvent(1200, 51);
        tracker.addProperty("name", portfolio == null ? "" : portfolio.getName());
        EventTracker.track(tracker);
    }

    /**
     * The four fund helpers share the first number and differ only in the second, one per action:
     * fund add, private add, search and private search.
     */
    private void trackFundAddClick() {
        TrackEvent tracker = new TrackEvent(3500, 10);
        tracker.addProperty("name", portfolio == null ? "" : portfolio.getName());
        EventTracker.track(tracker);
    }

    private void trackFundPrivateAddClick() {
        TrackEvent tracker = new TrackEvent(3500, 11);
        tracker.addProperty("name", portfolio == null ? "" : portfolio.getName());
        EventTracker.track(tracker);
    }

    private void trackFundSearchClick() {
        TrackEvent tracker = new TrackEvent(3500, 12);
        tracker.addProperty("name", portfolio == null ? "" : portfolio.getName());
        EventTracker.track(tracker);
    }

    private void trackFundPrivateSearchClick() {
        TrackEvent tracker = new TrackEvent(3500, 13);
        tracker.addProperty("name", portfolio == null ? "" : portfolio.getName());
        EventTracker.track(tracker);
    }

    /**
     * Passes category and portfolio as extras. Just before the launch it replaces the shared
     * PortfolioStockManager list with a new empty one, so no entries left in that singleton from
     * earlier use remain when the activity starts.
     */
    private void openAddPortfolioItem() {
        Intent intent = new Intent(getContext(), AddPortfolioItemActivity.class);
        intent.putExtra("extra_category", category);
        intent.putExtra("extra_portfolio", portfolio);
        PortfolioStockStore.PortfolioStockManager.getInstance().setPortfolioStocks(new ArrayList<PortfolioStock>());
        getContext().startActivity(intent);
    }
}
