/*
 * Shows a simulated trading account's stock positions and its transaction history as tabs that
 * share one FrameLayout, with a presenter doing the loading. The builder packs the account, layout
 * flags and tab list into the arguments; onCreate reads them before the views are built. Selecting
 * a tab asks the presenter for data and hides every other content view, and the presenter answers
 * through showPositions or showRecordResult. Transaction groups are keyed by date: tapping a group
 * with no loaded data fetches that one date. A long press offers edit or delete, and a successful
 * edit reloads the current tab.
 */
package com.sollenex.android.trade.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.BasePresenterFragment;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.common.widget.ptr.PullToRefreshExpandableListView;
import com.sollenex.android.commonui.widget.IndicatorTabLayout;
import com.sollenex.android.commonui.widget.IndicatorTabView;
import com.sollenex.android.commonui.widget.LoadingMoreListView;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.SimulationOrderActivity;
import com.sollenex.android.trade.adapter.SimulatePositionListAdapter;
import com.sollenex.android.trade.adapter.TradeHistoryAdapter;
import com.sollenex.android.trade.contract.SimulatePositionContracts.SimulateAccountView;
import com.sollenex.android.trade.contract.SimulatePositionContracts.SimulatePositionPresenter;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.SimulatePosition;
import com.sollenex.android.trade.model.SimulateRecordResult;
import com.sollenex.android.trade.model.SimulateTransaction;
import com.sollenex.android.trade.order.PositionPresenterImpl;
import com.sollenex.android.trade.view.TradeHistoryExpandableView;
import com.sollenex.android.trade.view.TradeHistoryView;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.classes.Presenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class TradeHistoryFragment extends BasePresenterFragment implements SimulateAccountView {

    /**
     * Created at field initialisation, so it posts to the looper of the thread that builds the
     * fragment; it only defers tab reselection after a configuration change, and onDestroy clears
     * its queue.
     */
    private Handler handler = new Handler();

    /**
     * Tab identifiers matched by the switch statements against the EXTRA_SHOW_TABS list; the list
     * order sets both the content view order and the indicator tab order, and strings matching
     * neither are skipped in both loops.
     */
    private static final String TAB_POSITION = "TAB_POSITION";
    private static final String TAB_TRANSACTION = "TAB_TRANSACTION";

    /**
     * Argument keys written by TradeHistoryFragmentBuilder and read back in readArguments.
     */
    public static final String EXTRA_SIMULATION_ACCOUNT = "EXTRA_SIMULATION_ACCOUNT";
    public static final String EXTRA_CONTENT_FULL_HEIGHT = "extra_content_full_height";
    public static final String EXTRA_TRANSACTION_CLICK_ACTION = "EXTRA_TRANSACTION_CLICK_ACTION";
    public static final String EXTRA_TRANSACTION_LONG_CLICKABLE = "EXTRA_TRANSACTION_LONG_CLICKABLE";

    public static final String EXTRA_SHOW_TABS = "EXTRA_SHOW_TABS";

    /**
     * 持仓列表
     */
    private LoadingMoreListView positionListView;

    /**
     * 交易记录
     */
    private PullToRefreshExpandableListView transactionListView;

    private FrameLayout container;
    private IndicatorTabLayout tabLayout;

    /**
     * Passed to both content views; when true the position list also has auto load-more turned
     * off.
     */
    private boolean contentFullHeight;

    private TradeHistoryView positionView;
    private TradeHistoryExpandableView transactionView;

    private SimulatePositionListAdapter positionAdapter;

    private TradeHistoryAdapter transactionAdapter;

    /**
     * When true, initViews attaches the long-press edit/delete dialog to transaction rows.
     */
    private boolean transactionLongClickable;
    /**
     * Read with getInt's default, so it is 0 when the builder's setClickAction was never called.
     */
    private int transactionClickAction;

    /**
     * Must be non-null and non-empty by the time the views are built, since initViews calls size()
     * and addIndicatorTabs selects tab 0.
     */
    private List<String> tabs;

    /**
     * Creates the fragment and its Bundle up front; the constructor attaches the Bundle, so later
     * setters write into the already attached arguments, and build returns that same instance each
     * time.
     */
    public static class TradeHistoryFragmentBuilder {
        TradeHistoryFragment fragment = new TradeHistoryFragment();
        Bundle arguments = new Bundle();

        public TradeHistoryFragmentBuilder(SimulateAccount account, boolean contentFullHeight, ArrayList<String> tabs) {
            arguments.putParcelable(EXTRA_SIMULATION_ACCOUNT, account);
            arguments.putBoolean(EXTRA_CONTENT_FULL_HEIGHT, contentFullHeight);
            arguments.putStringArrayList(EXTRA_SHOW_TABS, tabs);

            // setArguments keeps this Bundle object, so values put by setClickAction or
            // setLongClickable after this call still reach readArguments.
            fragment.setArguments(arguments);
        }

        public TradeHistoryFragmentBuilder setClickAction(int action) {
            arguments.putInt(EXTRA_TRANSACTION_CLICK_ACTION, action);
            return this;
        }

        public TradeHistoryFragmentBuilder setLongClickable(boolean canLongClick) {
            arguments.putBoolean(EXTRA_TRANSACTION_LONG_CLICKABLE, canLongClick);
            return this;
        }

        public TradeHistoryFragment build() {
            return fragment;
        }
    }

    /**
     * Host callback: onStockSelected receives the symbol and display name from a tapped position
     * or transaction, and onLoadFinished is fired from setAccountLoading whatever its flag.
     */
    public interface TradeHistoryListener {
        void onStockSelected(String symbol, String title);

        void onLoadFinished();
    }

    private TradeHistoryListener listener;

    private SimulateAccount account;

    public TradeHistoryFragment() {
    }

    /**
     * Delegates to newPresenter; other methods cast the stored presenter to
     * SimulatePositionPresenter, so it must keep implementing that contract.
     */
    @Override
    public Presenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((AppBaseActivity) getActivity()).resetActionBarBackground();

        setHasOptionsMenu(true);
        setTitleRes(R.string.trade_history);

        // Runs in onCreate, before onCreateView and onViewCreated, so tabs and the flags are set
        // by the time initViews reads them.
        readArguments();
    }

    /**
     * Assumes arguments exist, which the builder guarantees; absent keys give false, 0 or null.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        account = arguments.getParcelable(EXTRA_SIMULATION_ACCOUNT);

        contentFullHeight = arguments.getBoolean(EXTRA_CONTENT_FULL_HEIGHT, false);

        transactionLongClickable = arguments.getBoolean(EXTRA_TRANSACTION_LONG_CLICKABLE, false);
        transactionClickAction = arguments.getInt(EXTRA_TRANSACTION_CLICK_ACTION);

        tabs = arguments.getStringArrayList(EXTRA_SHOW_TABS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_simulation_trade_history, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Content views are created before indicator tabs are added and tab 0 is selected, so any
     * tab-selection callback finds positionView or transactionView already built; the long-press
     * block also needs transactionListView, which exists only when the tabs include
     * TAB_TRANSACTION.
     */
    private void initViews(View root) {
        container = (FrameLayout) root.findViewById(R.id.portfolio_manager_container);

        tabLayout = (IndicatorTabLayout) root.findViewById(R.id.trade_history_indicator);
        tabLayout.setOnTabChangeListener(tabChangeListener);

        // With a single tab the indicator row is hidden, but its content view is still added and
        // shown.
        if (tabs.size() == 1) {
            tabLayout.setVisibility(View.GONE);
        }
        setupTabContents();
        addIndicatorTabs();

        // 长按交易记录可修改或删除
        if (transactionLongClickable) {
            ((ExpandableListView) transactionListView.getRefreshableView()).setLongClickable(true);
            ((ExpandableListView) transactionListView.getRefreshableView()).setOnItemLongClickListener(transactionLongClickListener);
        }
    }

    /**
     * Each recognised tab builds its content view and adds it to the shared FrameLayout;
     * visibility between them is managed later by hideOtherTabs.
     */
    private void setupTabContents() {
        for (String tab : tabs) {
            switch (tab) {
                case TAB_POSITION:
                    initPositionView();
                    container.addView(positionView);
                    break;
                case TAB_TRANSACTION:
                    initTransactionView();
                    container.addView(transactionView);
                    break;
            }
        }
    }

    private void addIndicatorTabs() {
        for (String tab : tabs) {
            // -1 marks a tab name with no title resource, so unknown entries get no indicator.
            int title = -1;
            switch (tab) {
                case TAB_POSITION:
                    title = R.string.trade_position;
                    break;
                case TAB_TRANSACTION:
                    title = R.string.simulation_trade_transaction_history;
                    break;
            }

            if (title != -1) {
                tabLayout.addView(createTabView(getString(title)));
            }
        }
        // Selecting index 0 makes the first listed tab the initial one, e.g. tabs
        // [TAB_TRANSACTION, TAB_POSITION] open on the transaction history.
        tabLayout.selectTab(0);
    }

    private IndicatorTabView createTabView(String title) {
        IndicatorTabView tabView = new IndicatorTabView(getContext());
        // Zero width with weight 1 makes the tabs split the row equally, e.g. two tabs get half
        // the width each.
        tabView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        tabView.setText(title);
        tabView.setClickable(true);
        return tabView;
    }

    /**
     * The empty view starts hidden so no empty text flashes before the first load; showPositions
     * switches it on.
     */
    private void initPositionView() {
        positionView = new TradeHistoryView(getActivity(), contentFullHeight);
        positionView.setEmptyText("暂无股票持仓");
        positionView.setTitle(6);
        positionView.setEmptyVisible(false);
        positionAdapter = new SimulatePositionListAdapter(getContext());

        positionListView = positionView.getListView();
        // Resets the load-more footer before the adapter is attached.
        resetPositionList();
        positionListView.setOnItemClickListener(positionClickListener);
        if (contentFullHeight) {
            positionListView.setAutoLoadMore(false);
        }
        positionListView.setAdapter(positionAdapter);

    }

    /**
     * Group rows use a custom layout; the default group indicator and dividers are removed, and
     * pull-to-refresh reloads the current tab through refreshListener.
     */
    @SuppressWarnings("ConstantConditions")
    private void initTransactionView() {
        transactionView = new TradeHistoryExpandableView(getActivity(), contentFullHeight, R.layout.trade_history_transaction_list_group_item);
        transactionView.setEmptyText("暂无成交记录");
        transactionView.setEmptyVisible(false);
        transactionView.setTitle(8);
        transactionListView = transactionView.getExpandableListView();

        ((ExpandableListView) transactionListView.getRefreshableView()).setOnGroupClickListener(groupClickListener);
        ((ExpandableListView) transactionListView.getRefreshableView()).setOnChildClickListener(childClickListener);
        ((ExpandableListView) transactionListView.getRefreshableView()).setGroupIndicator(null);
        ((ExpandableListView) transactionListView.getRefreshableView()).setChildDivider(null);
        ((ExpandableListView) transactionListView.getRefreshableView()).setDivider(null);

        transactionListView.setOnRefreshListener(refreshListener);

        transactionAdapter = new TradeHistoryAdapter();
        ((ExpandableListView) transactionListView.getRefreshableView()).setAdapter(transactionAdapter);
    }

    /**
     * Ends any load-more in progress and clears the footer text, undoing the loading text that
     * reloadPositionView sets.
     */
    private void resetPositionList() {
        positionListView.onLoadComplete();
        positionListView.setLoadFinished("");
    }

    /**
     * Presenter callback; enabling the empty view here means an empty result shows the "no
     * positions" text instead of a blank list.
     */
    @Override
    public void showPositions(ArrayList<SimulatePosition> positions) {
        positionView.setEmptyVisible(true);
        resetPositionList();
        positionAdapter.setItems(positions);
        positionAdapter.notifyDataSetChanged();
        positionListView.onLoadComplete();
    }

    /**
     * Binds the presenter to the account held at that moment; setAccount later passes a new
     * account to this presenter rather than creating another.
     */
    public SimulatePositionPresenter newPresenter() {
        return new PositionPresenterImpl(this, account);
    }

    /**
     * A non-empty date means a single-day load started by groupClickListener, e.g. date "X" with
     * group keys [A, X, B] expands group 1 and closes the loading dialog; an empty date means a
     * full load, which expands groups 0 to 2. Expansion runs before the result is merged, and a
     * null result stops right after it, leaving the adapter untouched.
     */
    @Override
    public void showRecordResult(SimulateRecordResult result, String date) {
        transactionView.setEmptyVisible(true);
        transactionListView.onRefreshComplete();

        if (!TextUtils.isEmpty(date)) { // 只获取了单前天的交易
            ((ExpandableListView) transactionListView.getRefreshableView())
                    .expandGroup(transactionAdapter.getGroupKeys().indexOf(date));
            hideTransactionLoading();
        } else {
            // 展开所有的 group
            ((ExpandableListView) transactionListView.getRefreshableView()).expandGroup(0);
            ((ExpandableListView) transactionListView.getRefreshableView()).expandGroup(1);
            ((ExpandableListView) transactionListView.getRefreshableView()).expandGroup(2);
        }

        if (result == null) {
            return;
        }

        // These are the adapter's own collections, changed in place and then announced through
        // notifyDataSetChanged.
        List<String> groupList = transactionAdapter.getGroupKeys();
        Map<String, List<SimulateTransaction>> itemMap = transactionAdapter.getTransactionsMap();

        // A single-day load replaces only that date's list and leaves the group keys alone; a full
        // load replaces the date list but merges the transactions, so map entries for dates
        // missing from the new result stay.
        if (!TextUtils.isEmpty(date)) { // 只更新某一天的记录
            itemMap.put(date, result.getTransactionMap().get(date));
        } else {
            groupList.clear();
            groupList.addAll(result.getDateList());
            itemMap.putAll(result.getTransactionMap());
        }
        transactionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches startActivityForResult in the long-press edit option; only
        // RESULT_OK triggers a reload.
        if (1 == requestCode && resultCode == Activity.RESULT_OK) {
            refreshCurrentTab();
        }
    }

    /**
     * Finds the current tab by comparing the indicator text with the two title resources, so it
     * depends on createTabView's text; an empty date asks for every day's transactions.
     */
    public void refreshCurrentTab() {
        String currentTabText = getCurrentTabText();

        if (TextUtils.equals(currentTabText, getString(R.string.trade_position))) {
            ((SimulatePositionPresenter) presenter).loadPositions();
        } else if (TextUtils.equals(currentTabText, getString(R.string.simulation_trade_transaction_history))) {
            ((SimulatePositionPresenter) presenter).loadTransactions("");
        }
    }

    /**
     * The isLoading flag is not read: the listener is always notified and the refreshing view is
     * hidden whenever it is visible.
     */
    @Override
    public void setAccountLoading(boolean isLoading) {
        if (listener != null) {
            listener.onLoadFinished();
        }

        if (findViewById(R.id.refreshing_view).getVisibility() == View.VISIBLE){
            hideRefreshingView();
        }
    }

    /**
     * Stores the account, hands it to the presenter, clears both tabs' data, then reloads the
     * visible tab; the views must already be built because reloadTabs touches them.
     */
    public void setAccount(SimulateAccount account) {
        this.account = account;
        ((SimulatePositionPresenter) presenter).setAccount(account);
        reloadTabs();
        refreshCurrentTab();
    }

    private void reloadTabs() {
        for (String tab : tabs) {
            switch (tab) {
                case TAB_POSITION:
                    reloadPositionView();
                    break;
                case TAB_TRANSACTION:
                    reloadTransactionView();
                    break;
            }
        }
    }

    /**
     * Swaps in a fresh adapter instead of clearing the old one, hides the empty view and shows
     * loading text in the footer until showPositions resets it.
     */
    private void reloadPositionView() {
        positionView.setEmptyVisible(false);
        positionAdapter = new SimulatePositionListAdapter(getContext());
        positionListView.setAdapter(positionAdapter);
        positionListView.setLoadFinished("加载中…");
    }

    /**
     * The cleared adapter and hidden empty view stay that way until showRecordResult fills them.
     */
    private void reloadTransactionView() {
        transactionView.setEmptyVisible(false);
        transactionAdapter.clear();
    }

    private void hideRefreshingView() {
        findViewById(R.id.refreshing_view).setVisibility(View.GONE);
    }

    public void setListener(TradeHistoryListener listener) {
        this.listener = listener;
    }


    /**
     * Reloads whichever tab is current, although only the transaction list registers this
     * listener.
     */
    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshCurrentTab();
        }
    };

    /**
     * Hides every content view present in tabs, then shows the given one, so exactly one view in
     * the shared FrameLayout is visible.
     */
    @SuppressWarnings("ConstantConditions")
    private void hideOtherTabs(View contentView) {
        if (tabs.contains(TAB_POSITION)) {
            positionView.setVisibility(View.GONE);
        }
        if (tabs.contains(TAB_TRANSACTION)) {
            transactionView.setVisibility(View.GONE);
        }
        contentView.setVisibility(View.VISIBLE);
    }

    private String getCurrentTabText() {
        int cur = tabLayout.getCurrentItem();
        // Assumes the child at the current index is an IndicatorTabView added by addIndicatorTabs.
        return ((IndicatorTabView) tabLayout.getChildAt(cur)).getText();
    }

    /**
     * Sends the delete with the account's aid and the transaction's tid; on success the captured
     * group index is turned back into its date key and the same transaction object is removed from
     * that date's list.
     */
    private void deleteTransaction(final int groupIndex, final SimulateTransaction transaction) {
        ApiManager.getHttpClient().deleteSimulationTransaction(account.getAid(), transaction.getTid(), new HostBoundListener<Boolean>(this) {
            @Override
            public void onResponse(Boolean data) {
                ToastUtils.showToast(R.string.delete_sccuess);

                String date = (String) transactionAdapter.getGroup(groupIndex);
                transactionAdapter.getTransactionsMap().get(date).remove(transaction);
                transactionAdapter.notifyDataSetChanged();
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtils.showError(exception);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Posted rather than run directly, so the reselect happens after the current
        // configuration-change handling finishes; onDestroy drops it if still pending.
        handler.post(new Runnable() {
            public void run() {
                tabLayout.selectTab(tabLayout.getCurrentItem());
            }
        });
    }

    /**
     * The id is decoded as a packed position; only child rows that hold a SimulateTransaction open
     * the dialog. A child row always consumes the press, and anything else returns false so
     * default handling continues.
     */
    private AdapterView.OnItemLongClickListener transactionLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                final int groupIndex = ExpandableListView.getPackedPositionGroup(id);
                final int childIndex = ExpandableListView.getPackedPositionChild(id);
                Object child = transactionAdapter.getChild(groupIndex, childIndex);

                if (child != null && child instanceof SimulateTransaction) {
                    final SimulateTransaction transaction = (SimulateTransaction) child;

                    String[] items = {
                            getString(R.string.trade_simulate_update),
                            getString(R.string.simulation_trade_menu_delete)
                    };
                    new MaterialDialog.Builder(getContext())
                            .items(items)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                    // Item 0 edits by opening the order screen; item 1 asks for
                                    // confirmation before calling deleteTransaction.
                                    if (which == 0) {
                                        Intent intent = SimulationOrderActivity.createIntent(getContext(), account,
                                                transaction);
                                        // Request code 1 is the value onActivityResult checks
                                        // before reloading the current tab.
                                        startActivityForResult(intent, 1);
                                    } else if (which == 1) {
                                        new MaterialDialog.Builder(getContext())
                                                .content(R.string.simulation_trade_delete_record)
                                                .positiveText(R.string.confirm)
                                                .negativeText(R.string.cancel)
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        deleteTransaction(groupIndex, transaction);
                                                    }
                                                }).show();
                                    }

                                }
                            })
                            .show();
                }
                return true;
            }
            return false;
        }
    };

    /**
     * The child listener registered on the transaction list; it returns true even without a host
     * listener, so child clicks always stop here.
     */
    ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            if (listener == null) {
                return true;
            }
            Object child = transactionAdapter.getChild(groupPosition, childPosition);

            if (child != null && child instanceof SimulateTransaction) {
                final SimulateTransaction transaction = (SimulateTransaction) child;
                listener.onStockSelected(transaction.getSymbol(), transaction.getStockName());
            }

            return true;
        }
    };

    /**
     * A group whose date has no entry in the map yet starts a single-day load and returns true,
     * stopping the expand for now; showRecordResult expands it once data arrives. Groups already
     * loaded, or positions beyond the key list, return false and toggle normally.
     */
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            boolean handled = false;
            if (transactionAdapter.getGroupKeys().size() > groupPosition) {
                String date = transactionAdapter.getGroupKeys().get(groupPosition);

                if (!transactionAdapter.getTransactionsMap().containsKey(date)) {
                    // 已记载过的交易数据不再重复加载

                    showTransactionLoading();
                    ((SimulatePositionPresenter) presenter).loadTransactions(date);

                    handled = true;
                }
            }

            return handled;
        }
    };

    private void showTransactionLoading() {
        // Returns when the fragment has no context, then posts the dialog to the UI thread through
        // the hosting Activity; presenter callbacks may arrive off that thread.
        if (getContext() == null) return;
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showRequestingDialog();
            }
        });
    }

    private void hideTransactionLoading() {
        if (getContext() == null) return;
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Reads the item through the list's own adapter; when headers or footers are present that is
     * the wrapping adapter, whose positions match the clicked position.
     */
    private AdapterView.OnItemClickListener positionClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (listener == null) {
                return;
            }
            ListAdapter adapter = ((ListView) parent).getAdapter();
            Object item = adapter.getItem(position);

            if (item != null && item instanceof SimulatePosition) {
                final SimulatePosition simulatePosition = (SimulatePosition) item;
                listener.onStockSelected(simulatePosition.getSymbol(), simulatePosition.getName());
            }
        }
    };

    private ExpandableListView.OnChildClickListener transactionClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            if (listener == null) {
                return false;
            }
            ExpandableListAdapter expandableListAdapter = parent.getExpandableListAdapter();
            Object item = expandableListAdapter.getChild(groupPosition, childPosition);

            if (item != null && item instanceof SimulateTransaction) {
                final SimulateTransaction transaction = (SimulateTransaction) item;
                listener.onStockSelected(transaction.getSymbol(), transaction.getStockName());

                return true;
            }
            return false;
        }
    };

    private ExpandableListView.OnChildClickListener transactionChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            boolean handled = false;

            ExpandableListAdapter expandableListAdapter = parent.getExpandableListAdapter();
            Object item = expandableListAdapter.getChild(groupPosition, childPosition);

            if (item != null && item instanceof SimulateTransaction) {
                final SimulateTransaction transaction = (SimulateTransaction) item;

                handled = true;
            }
            return handled;
        }
    };

    /**
     * Any title other than the position title is treated as the transaction tab; the position list
     * also scrolls back to the top before reloading.
     */
    private IndicatorTabLayout.OnTabChangeListener tabChangeListener = new IndicatorTabLayout.OnTabChangeListener() {
        @SuppressWarnings("ConstantConditions")
        @Override
        public void onTabSelected(String title, int position) {

            if (TextUtils.equals(title, getString(R.string.trade_position))) {
                positionListView.setSelection(0);
                ((SimulatePositionPresenter) presenter).loadPositions();

                hideOtherTabs(positionView);

            } else {
                ((SimulatePositionPresenter) presenter).loadTransactions("");

                hideOtherTabs(transactionView);
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback, so a deferred tab reselection never runs
        // after destruction.
        handler.removeCallbacksAndMessages(null);
    }
}
