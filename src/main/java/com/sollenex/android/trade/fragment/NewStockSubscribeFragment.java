/*
 * Hosts a new-stock subscription screen with its own action bar showing the selected trade
 * account, and a view pager whose child pages the adapter builds on demand. onCreate loads the
 * account list and picks the selected account from the arguments or the current aid. It also picks
 * the tab titles by whether any account exists. The adapter records each attached page in the
 * shared fragments array, and selectAccount walks that array to push a newly chosen account into
 * the pages and reload them. Tab selections, including the default tab, are reported as tracking
 * events.
 */
package com.sollenex.android.trade.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.common.widget.SwitchSwipeEnableViewPager;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockmodule.util.DisplayUtils;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.view.AccountSelectDialog;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.AppBaseFragment;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * 新股认购页面,该页面拆分成3个子Fragment。
 * 前两个复用{@link NewStockSubscribeFragment2#newInstance(int, TradeAccount)}，第三个复用{@link AccountInfoFragment}
 * 其中子页面共用切换账户
 */
public class NewStockSubscribeFragment extends AppBaseFragment {

    /**
     * Argument keys read in onCreate: the preselected account and the index of the tab to open
     * first.
     */
    private static final String ARG_TRADE_ACCOUNT = "arg_trade_account";
    private static final String ARG_DEFAULT_SHOW_TAB = "arg_default_show_tab";

    private View backView;
    private TextView brokerNameView;
    private View brokerArrowView;

    private TabPageIndicator tabIndicator;
    private SwitchSwipeEnableViewPager viewPager;

    /**
     * Also sets the pager's page count; the no-account title array is used when the account list
     * is empty.
     */
    private String[] tabTitles;
    /**
     * Indexed by pager position. It is filled by createFragment and instantiateItem and read by
     * updateFragments and resetFragments. It stays null until the adapter builds a page, unless
     * the fragment is being restored.
     */
    private Fragment[] fragments;

    private ArrayList<TradeAccount> accounts;
    /**
     * Currently selected account; it stays null when no account is passed in and the account list
     * is empty.
     */
    private TradeAccount account;
    private AccountSelectDialog accountPicker;

    // 默认打开的tab
    private int defaultTab;


    /**
     * Hides the host activity's support action bar, because the layout supplies its own back
     * button, broker name and calendar entry.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((AppBaseActivity) getActivity()).getSupportActionBar().hide();

        accounts = TradeUtils.getTradeAccounts();
        // An account passed in the arguments takes priority over the lookup by current aid further
        // down.
        account = getArguments().getParcelable(ARG_TRADE_ACCOUNT);

        if (accounts.size() == 0) {
            tabTitles = getResources().getStringArray(R.array.trade_new_stock_subscribe_tab_titles_no_account);
        } else {
            tabTitles = getResources().getStringArray(R.array.trade_new_stock_subscribe_tab_titles);
        }

        // After recreation, the child FragmentManager already holds the restored pages, and
        // FragmentPagerAdapter reattaches them without calling getItem. The array is sized to the
        // tab count here, and instantiateItem records each reattached page at its position.
        if (savedInstanceState != null && getChildFragmentManager().getFragments() != null) {
            fragments = new Fragment[tabTitles.length];
        }

        // Falls back to the account matching the current aid only when accounts exist.
        if (account == null && accounts.size() != 0) {
            account = TradeUtils.getTradeAccount(TradeUtils.getCurrentAid());
        }

        // Defaults to the first tab; a value at or past the tab count is ignored in onViewCreated.
        defaultTab = getArguments().getInt(ARG_DEFAULT_SHOW_TAB, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trade_new_stock_subscribe, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initActionBar();

        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        tabIndicator.getLineBuild()
                .setWidth(DisplayUtils.dpToPx(getContext(), 8.0F))
                .setDrawable(R.drawable.vpi_gradient_blk_level1_corner_4dp);
        tabIndicator.getTextBuild()
                .setNormalColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level3, getContext().getTheme()))
                .setSelectedColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level1, getContext().getTheme()))
                .setTextSize(15);

        viewPager = (SwitchSwipeEnableViewPager) findViewById(R.id.pager);
        // Uses the child fragment manager, so the pages are restored with this fragment and found
        // again by instantiateItem after recreation.
        SubscribePagerAdapter adapter = new SubscribePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabIndicator.setViewPager(viewPager);

        // The initial tab is reported here directly because the page change listener is added only
        // after setCurrentItem, so it does not fire for this first selection.
        if (defaultTab < tabTitles.length) {
            viewPager.setCurrentItem(defaultTab);
            trackTabSelected(defaultTab);
        }

        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    // init action bar
    private void initActionBar() {
        backView = findViewById(R.id.action_bar_back);
        brokerNameView = (TextView) findViewById(R.id.action_bar_broker_name);
        brokerArrowView = findViewById(R.id.action_bar_broker_arrow);

        backView.setOnClickListener(backClickListener);
        brokerNameView.setOnClickListener(brokerClickListener);
        findViewById(R.id.new_stock_calendar).setOnClickListener(newStockClickListener);

        // 设置证券商名称
        updateBrokerName();
    }

    /**
     * Returns early until initActionBar has bound the views, so selectAccount may call it at any
     * point. The label combines the broker's trader name and the real account id, and the arrow
     * shows only when there are at least two accounts to switch between.
     */
    private void updateBrokerName() {
        if (brokerNameView == null || brokerArrowView == null) {
            return;
        }

        if (account == null) {
            brokerNameView.setVisibility(View.GONE);
        } else {
            brokerNameView.setText(String.format(getString(R.string.broker_name_and_account_nickname),
                    account.getTradeBroker().getTraderName(),
                    account.getRealAccountId()));
        }

        if (accounts == null || accounts.size() <= 1) {
            brokerArrowView.setVisibility(View.GONE);
        } else {
            brokerArrowView.setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no accounts, a tap opens broker configuration and finishes the host activity;
            // with exactly one account there is nothing to switch to, so the tap does nothing.
            if (accounts == null || accounts.size() == 0) {
                String url = UrlBuilder.buildUrl("/broker/config");
                UrlRouter.route(url, NewStockSubscribeFragment.this.getContext());

                getActivity().finish();
                return;
            } else if (accounts == null || accounts.size() == 1) {
                return;
            }

            // A new dialog is built for each tap, so it starts from the current account and the
            // current list.
            if (account != null) {
                accountPicker = new AccountSelectDialog(NewStockSubscribeFragment.this.getContext(),
                        account, accounts, accountSelectListener);
            }

            accountPicker.show();
        }
    };

    /**
     * Forwards the dialog's choice to selectAccount, which decides whether anything really
     * changed.
     */
    private AccountSelectDialog.AccountSelectListener accountSelectListener =
            new AccountSelectDialog.AccountSelectListener() {
                @Override
                public void onAccountSelected(TradeAccount account) {
                    selectAccount(account);
                }
            };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NewStockSubscribeFragment.this.getActivity().onBackPressed();
        }
    };

    private View.OnClickListener newStockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventFacade.report(new TrackEvent(1530, 4));
            String url = UrlBuilder.buildUrl("/stock/ipo");
            // When a current aid exists, it is appended as a query, e.g. aid 123 turns the built
            // url into that url followed by ?aid=123.
            if (!TextUtils.isEmpty(TradeUtils.getCurrentAid())) {
                url = url + "?aid=" + TradeUtils.getCurrentAid();
            }
            UrlRouter.route(url, NewStockSubscribeFragment.this.getContext());
        }
    };

    /**
     * A refresh is needed when exactly one of the old and new accounts is null, or when both exist
     * with different aids. Picking the account with the same aid only redraws the action bar.
     */
    private void selectAccount(TradeAccount account) {
        boolean needRefresh = false;
        if ((this.account == null && account != null)
                || (this.account != null && account == null)) {
            needRefresh = true;
        } else if (this.account != null && account != null) {
            if (!TextUtils.equals(account.getAid(), this.account.getAid())) {
                needRefresh = true;
            }
        }

        if (!needRefresh) {
            // 账户没有切换
            updateBrokerName();
            return;
        }

        // Order matters: the field is set first so updateBrokerName and updateFragments read the
        // new account, and the pages hold it before resetFragments asks them to reload.
        this.account = account;
        updateBrokerName();
        updateFragments();
        // 重新刷新主页面
        resetFragments();

        // Switching the trader and saving the selection happen only for a non-null account; the
        // session's token time is passed along with the account's tid.
        if (this.account != null) {
            TradeUtils.switchTrader(
                    AccountSession.getInstance().getTokenTime(),
                    this.account.getTid(),
                    getContext()
            );
        }

        if (this.account != null) {
            TradeUtils.updateAccounts(accounts, this.account);
            TradeUtils.saveSelectedAccount(this.account);
        }
    }

    /**
     * 切换账户的时候，直接刷新对应的子页面。
     */
    private void resetFragments() {
        // Pages not built yet are skipped; createFragment hands them the current account when they
        // are first created.
        if (fragments == null || fragments.length == 0) {
            return;
        }

        if (fragments[0] != null) {
            ((NewStockSubscribeFragment2) fragments[0]).refresh();
        }

        if (fragments[1] != null) {
            ((NewStockSubscribeFragment2) fragments[1]).refresh();
        }

        // The account page is refreshed only when accounts exist, although updateFragments has
        // already passed it the account.
        if (fragments[2] != null && accounts.size() > 0) {
            ((AccountInfoFragment) fragments[2]).refreshAccount(account);
        }
    }

    // 切换账户的时候 更新子fragment内的account 和 账户模块的account
    private void updateFragments() {
        // Pushes the account into each existing page without reloading it; resetFragments triggers
        // the reload afterwards.
        if (fragments == null || fragments.length == 0) {
            return;
        }

        if (fragments[0] != null) {
            ((NewStockSubscribeFragment2) fragments[0]).setTradeAccount(account);
        }

        if (fragments[1] != null) {
            ((NewStockSubscribeFragment2) fragments[1]).setTradeAccount(account);
        }

        if (fragments[2] != null) {
            ((AccountInfoFragment) fragments[2]).refreshAccount(account);
        }
    }

    /**
     * Maps position 0 to action 1, position 1 to action 2, and any other position to action 3; for
     * example, the account tab at position 2 reports action 3 under event id 1530.
     */
    private void trackTabSelected(int position) {
        int action;
        switch (position) {
            case 0:
                action = 1;
                break;
            case 1:
                action = 2;
                break;
            default:
                action = 3;
                break;
        }
        EventFacade.reportPosition(1530, action);
    }

    /**
     * Only page selection is tracked; scroll callbacks are left empty.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            trackTabSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Builds pages lazily through createFragment and keeps the fragments array in step with the
     * pages the FragmentManager attaches.
     */
    private class SubscribePagerAdapter extends FragmentPagerAdapter {

        SubscribePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Records whichever instance is attached, including one reused by the FragmentManager
            // instead of built by getItem. This keeps the array pointing at the live pages. The
            // bound check guards the array index.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position < fragments.length) {
                fragments[position] = fragment;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the title array; with three titles, position 4
            // would read title 1.
            return tabTitles[position % tabTitles.length];
        }

        @Override
        public int getCount() {
            // The page count follows the chosen title array, so the no-account variant can expose
            // fewer pages.
            return tabTitles.length;
        }

        /**
         * Allocates the array on first use, then builds a page only when its slot is empty, so
         * repeated getItem calls return the same instance. Positions 0 and 1 get
         * NewStockSubscribeFragment2 with arguments 1 and 2, and position 2 gets
         * AccountInfoFragment. Each receives the account current at creation time.
         */
        private Fragment createFragment(int position) {
            if (NewStockSubscribeFragment.this.fragments == null) {
                NewStockSubscribeFragment.this.fragments = new Fragment[tabTitles.length];

            }

            if (NewStockSubscribeFragment.this.fragments[position] == null) {
                if (position == 0) {
                    NewStockSubscribeFragment.this.fragments[0] = NewStockSubscribeFragment2.newInstance(1, account);
                } else if (position == 1) {
                    NewStockSubscribeFragment.this.fragments[1] = NewStockSubscribeFragment2.newInstance(2, account);
                } else if (position == 2) {
                    NewStockSubscribeFragment.this.fragments[2] = AccountInfoFragment.newInstance(account);
                }
            }

            return NewStockSubscribeFragment.this.fragments[position];
        }
    }

}
