/*
 * Loads the simulated account's historical positions, grouped by market, and shows each group as a
 * tab page. The account arrives as a Parcelable argument in onCreate. Once the view exists,
 * loadPositions requests the groups, may show the empty tip, and then builds the pager.
 * MarketPositionPagerAdapter asks getFragment for pages, which builds one
 * SimulateMarketPositionFragment per group and gives each its group and the account. Inside a
 * page, tapping a row opens SimulateProfitDetailFragment for that position's symbol.
 */
package com.sollenex.android.trade.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.common.widget.SwitchSwipeEnableViewPager;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.adapter.SimulateHistoryPositionListAdapter;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.SimulateMarket;
import com.sollenex.android.trade.model.SimulateMarketPosition;
import com.sollenex.android.trade.model.SimulatePosition;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.AppBaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SimulatePositionHistoryFragment extends AppBaseFragment {

    private SimulateAccount account;

    /**
     * Groups returned by the server, one per market. Their order fixes the tab order, the tab
     * titles and the page count, and the list stays null until the request succeeds.
     */
    private List<SimulateMarketPosition> positions;

    private SwitchSwipeEnableViewPager viewPager;

    private TabPageIndicator indicator;

    /**
     * Page fragments indexed by tab position. After recreation it holds whatever child fragments
     * the FragmentManager restored; otherwise createFragments fills it on the first getItem call.
     */
    private Fragment[] fragments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("历史持仓");
        ((AppBaseActivity) getActivity()).resetActionBarBackground();
        if (getArguments() != null) {
            account = getArguments().getParcelable("arg_simulate_account");
        }
        // On recreation the child FragmentManager has already restored the pager's fragments, so
        // they are reused here, and createFragments runs only if none came back.
        if (savedInstanceState != null) {
            if (getChildFragmentManager().getFragments() != null) {
                fragments = getChildFragmentManager().getFragments().toArray(new Fragment[0]);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_simulate_position_history, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request starts only once the view exists, because its success callback looks up the
        // empty view, the pager and the indicator in the layout.
        loadPositions();
    }

    private void loadPositions() {
        showRequestingDialog();
        // Needs the arg_simulate_account argument, since its aid selects whose history is fetched.
        ApiManager.getHttpClient().getSimulateHistoryPositions(account.getAid(), new HostBoundListener<List<SimulateMarketPosition>>(this) {
            @Override
            public void onResponse(List<SimulateMarketPosition> response) {
                dismissLoadingDialog();
                positions = response;
                // Only a group whose market is SimulateMarket.ALL decides emptiness: if its list
                // is null or empty the tip is shown, and the loop stops at the first such group.
                // The pager is still set up afterwards, so the tabs remain.
                for (SimulateMarketPosition position : positions) {
                    if (position.getMarket() != null && position.getMarket().equals(SimulateMarket.ALL) && (position.getList() == null || position.getList().size() == 0)) {
                        showEmptyView();
                        break;
                    }
                }
                setupViewPager();
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                dismissLoadingDialog();
                ToastUtils.showError(e, true);
            }
        });
    }

    private void showEmptyView() {
        View emptyView = findViewInLayout(R.id.empty_view);
        emptyView.setVisibility(View.VISIBLE);
        TextView emptyText = emptyView.findViewById(R.id.empty_desc);
        emptyText.setText(R.string.trade_simulate_history_position_empty_tip);
    }

    private void setupViewPager() {
        MarketPositionPagerAdapter adapter = new MarketPositionPagerAdapter(getChildFragmentManager());
        viewPager = (SwitchSwipeEnableViewPager) findViewInLayout(R.id.pager);
        viewPager.setAdapter(adapter);
        // Keeps every page alive off-screen. With three groups the limit is 3, so swiping never
        // destroys a page or its list adapter.
        viewPager.setOffscreenPageLimit(positions.size());
        indicator = (TabPageIndicator) findViewInLayout(R.id.indicator);
        indicator.setViewPager(viewPager);
    }

    class MarketPositionPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public MarketPositionPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        /**
         * super.instantiateItem either reuses the fragment the FragmentManager already holds for
         * this slot or calls getItem. Storing its result keeps the array pointing at the instance
         * actually shown, so the array must already have a slot for position.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments[position] = fragment;
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return positions.get(position).getName();
        }

        @Override
        public int getCount() {
            return positions.size();
        }
    }

    /**
     * Builds the array on first use, so the first getItem call creates every page at once; later
     * calls only index into it.
     */
    private Fragment getFragment(int position) {
        if (fragments == null || fragments.length <= 0) {
            createFragments();
        }
        return fragments[position];
    }

    private void createFragments() {
        // The array length equals the group count, matching getCount. Each page gets its own
        // Bundle with its group and the shared account.
        fragments = new SimulateMarketPositionFragment[positions.size()];
        for (int i = 0; i < positions.size(); i++) {
            SimulateMarketPositionFragment fragment = new SimulateMarketPositionFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("arg_market_position", positions.get(i));
            bundle.putParcelable("arg_simulate_account", account);
            fragment.setArguments(bundle);
            fragments[i] = fragment;
        }
    }


    /**
     * One tab page: a pull-to-refresh list of the positions in a single market group, topped by a
     * header row.
     */
    public static class SimulateMarketPositionFragment extends AppBaseFragment {
        private SimulateMarketPosition position;

        private SimulateAccount account;

        private SimulateHistoryPositionListAdapter adapter;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (getArguments() != null) {
                position = getArguments().getParcelable("arg_market_position");
                account = getArguments().getParcelable("arg_simulate_account");
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.trade_simulate_history_positions_list_view, container, false);
        }

        @Override
        public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            final SNBPullToRefreshListView listView = (SNBPullToRefreshListView) findViewInLayout(R.id.sw_list);
            // The adapter lives in the fragment, so when only the view is rebuilt, the same items
            // are reattached instead of being read again from the arguments.
            if (adapter == null) {
                adapter = new SimulateHistoryPositionListAdapter(getActivity());
                adapter.setItems((ArrayList<SimulatePosition>) position.getList());
            }
            listView.setAdapter(adapter);
            // A fresh header is added each time a view is created, because the list view is new at
            // that point.
            View headerView = LayoutInflater.from(getContext()).inflate(R.layout.trade_simulate_history_position_list_header, null, false);
            ((ListView)listView.getRefreshableView()).addHeaderView(headerView);

            ((ListView)listView.getRefreshableView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The parameter shadows the position field. ListView positions count header
                    // rows, so with one header a tap at position 3 maps to adapter item 2.
                    position = position - ((ListView)listView.getRefreshableView()).getHeaderViewsCount();
                    // 点击列表头部时没有对应的持仓
                    if (position < 0 || position >= adapter.getItems().size()) {
                        return;
                    }
                    SimulatePosition simulatePosition = (SimulatePosition) adapter.getItems().get(position);
                    Bundle args = new Bundle();
                    args.putParcelable("ARG_SIMULATE_ACCOUNT", account);
                    args.putString("ARG_SYMBOL", simulatePosition.getSymbol());
                    Intent intent = SingleFragmentActivity.createIntent(getContext(), SimulateProfitDetailFragment.class, args);
                    startActivity(intent);
                }
            });
        }
    }
}
