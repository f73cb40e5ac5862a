/*
 * Shows the profit detail for one simulated account and one stock symbol: a header with the total
 * income, column titles, and an expandable list of transactions in groups, with pull-to-refresh,
 * paging when the footer scrolls into view, long-press delete, and buttons for buy, sell and quote
 * screens. The activity owns transactions, groupNames and transactionsByGroup, hands the same
 * objects to the adapter and to the presenter's loadData, and redraws after the presenter calls
 * onDataLoaded. The isRequesting and hasMore flags gate the scroll pager. pendingReload makes a
 * return from the order screen reload in onResume instead of onStart. An EventBus handler counts
 * positive statuses and ends the loading dialog and the pull refresh after two.
 */
package com.sollenex.android.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.base.MVPBaseActivity;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.logging.core.Logger;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.common.widget.ptr.PullToRefreshExpandableListView;
import com.sollenex.android.stockmodule.stockdetail.StockDetailActivity;
import com.sollenex.temp.stock.Stock;
import com.sollenex.android.trade.contract.profit.SimulationProfitPresenter;
import com.sollenex.android.trade.contract.profit.SimulationProfitView;
import com.sollenex.android.trade.adapter.ProfitDetailAdapter;
import com.sollenex.android.trade.presenter.SimulationProfitPresenterImpl;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.SimulateProfitDetail;
import com.sollenex.android.trade.model.Transaction;
import com.sollenex.android.trade.view.SimulationProfitDetailHeadView;
import com.sollenex.temp.classes.Presenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 模拟交易收益明细Activity
 */
public class SimulationProfitDetailActivity extends MVPBaseActivity implements SimulationProfitView {

    /**
     * The list inside the pull-to-refresh widget; it is set in initList, and every header, footer,
     * adapter and listener is attached to it.
     */
    private ExpandableListView listView;
    @BindView(R.id.simulation_profit_detail_title_parent)
    RelativeLayout uiTitleParent;
    @BindView(R.id.simulation_profit_detail_expandable_listview)
    PullToRefreshExpandableListView ptrExpandableListView;
    private Unbinder unbinder;
    private LoadMoreFooter footer;
    private List<Transaction> transactions;
    private List<String> groupNames;
    private Map<String, List<Transaction>> transactionsByGroup;
    private ProfitDetailAdapter adapter;
    public static final Integer TYPE_ACCOUNT = 1;
    public static final Integer TYPE_POSITION = 2;
    private SimulationProfitDetailHeadView headView;
    private SimulateAccount account;
    private String stockSymbol;
    private String accountId;
    /**
     * Set when a load, page or pull refresh starts, and cleared only in onDataLoaded; while it is
     * true the scroll listener starts no new page.
     */
    private boolean isRequesting = false;
    private boolean hasMore = true;
    private String tag = getClass().getSimpleName();
    /**
     * Set by toBuy and toSell after the order screen is opened. When it is true, onStart skips
     * loadData and onResume clears the collections and reloads.
     */
    private boolean pendingReload = false;
    /**
     * Reset to 0 by loadData and again each time refreshComplete reaches 2.
     */
    private int pendingRefreshCount; // 已完成的刷新数量

    @Override
    public Presenter createPresenter() {
        return createProfitPresenter();
    }

    /**
     * Builds the launch Intent. readIntentExtras reads the same two keys, and if the account is
     * missing or the symbol is empty the activity finishes.
     */
    public static Intent newIntent(Context context, SimulateAccount account, String stockSymbol) {
        Intent intent = new Intent(context, SimulationProfitDetailActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("stockSymbol", stockSymbol);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simulation_profit_detail);
        // Binding has to come before initList, because initList uses ptrExpandableListView.
        unbinder = ButterKnife.bind(this);
        // Creates the collections that initList passes to the adapter, so it must run before
        // initList.
        readIntentExtras();
        initList();
        initListeners();
        // Needs listView, which initList assigns.
        setupItemLongClick();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start except a return from the order screen, where onResume reloads the
        // list instead.
        if (!pendingReload) {
            loadData();
        }
    }

    /**
     * The presenter is bound to this view; later calls cast the base presenter field to
     * SimulationProfitPresenter.
     */
    public SimulationProfitPresenter createProfitPresenter() {
        return new SimulationProfitPresenterImpl(this);
    }

    private void readIntentExtras() {
        account = getIntent().getParcelableExtra("account");
        stockSymbol = getIntent().getStringExtra("stockSymbol");
        // Both extras are required; without them nothing is set up and the activity closes.
        if (account == null || TextUtils.isEmpty(stockSymbol)) {
            finish();
            return;
        }
        accountId = account.getAid();
        transactions = new ArrayList<>();
        groupNames = new ArrayList<>();
        transactionsByGroup = new HashMap<>();
        // Registers refreshComplete on the bus; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    private void initListeners() {
    }

    /**
     * Adds the profit header, then the column-title header, then the load-more footer, all before
     * initList calls setAdapter.
     */
    private void setupListView() {
        headView = new SimulationProfitDetailHeadView(this);
        listView.addHeaderView(headView.getView());
        addColumnTitleHeader(listView);
        listView.setDivider(null);
        footer = new LoadMoreFooter(this, listView);
    }

    private void addColumnTitleHeader(ExpandableListView listView) {
        //标题
        View titleView = LayoutInflater.from(this).inflate(R.layout.trade_performance_position_list_title, null);
        TextView columnOne = (TextView) titleView.findViewById(R.id.title_column_one);
        TextView columnTwo = (TextView) titleView.findViewById(R.id.title_column_two);
        TextView columnThree = (TextView) titleView.findViewById(R.id.title_column_three);
        TextView columnFour = (TextView) titleView.findViewById(R.id.title_column_four);
        columnOne.setText(R.string.trade_history_transaction_header_column_1);
        columnTwo.setText(R.string.trade_history_transaction_header_column_2);
        columnThree.setText(R.string.trade_history_transaction_header_column_3);
        columnFour.setText(R.string.trade_history_transaction_header_column_4);
        listView.addHeaderView(titleView);
    }

    private void initList() {

        // The adapter keeps references to the activity's list and map, so changes the presenter
        // makes to them appear after notifyDataSetChanged.
        adapter = new ProfitDetailAdapter(groupNames, transactionsByGroup);

        listView = ptrExpandableListView.getRefreshableView();
        setupListView();
        listView.setDivider(null);
        listView.setGroupIndicator(null);
        listView.setAdapter(adapter);
        // The group click listener consumes every click, so groups stay expanded as onDataLoaded
        // leaves them.
        listView.setOnGroupClickListener(groupClickListener);
        footer.setState(LoadMoreFooter.STATE_READY_TO_LOAD);
        ptrExpandableListView.setOnRefreshListener(refreshListener);

        // Pages on scroll. getCount includes the header and footer rows, so the check against
        // getCount() - 1 fires when the footer, the last row, becomes visible. For example, two
        // headers, five rows and one footer give a count of 8, and paging starts once position 7
        // shows.
        ptrExpandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (view.getCount() == 0) {
                    return;
                }

                if (isRequesting || !hasMore) {
                    // 请求中或已经加载完了全部数据
                    return;
                }

                int lastPos = view.getLastVisiblePosition();
                // Only the first row is visible, which happens before the list has laid out its
                // content, so there is nothing to page yet.
                if (lastPos == 0) {
                    return;
                }
                if (lastPos == view.getCount() - 1) {
                    // 最后一行可见
                    if (visibleItemCount > 0) {
                        // Setting the flag before the call stops the stream of onScroll events
                        // from starting a second page while this one loads.
                        isRequesting = true;
                        loadMoreRecords();
                    }
                }
            }
        });

        initActionBar();
    }

    private void initActionBar() {
        // The screen uses its own title layout instead of the action bar. The total shows 0 until
        // showProfitDetail parses the real value.
        getSupportActionBar().hide();
        updateTotalIncome(0);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Starts the refreshComplete count from zero for this load.
        pendingRefreshCount = 0;
        showRequestingDialog();
        ((SimulationProfitPresenter) presenter).loadData(accountId, stockSymbol, transactions, groupNames, transactionsByGroup);
        isRequesting = true;
    }


    @Override
    public void onDataLoaded(String lastId) {
        // An empty or null lastId means no further page, so the scroll listener stops paging until
        // a later load returns a lastId again.
        if (TextUtils.isEmpty(lastId)) {
            hasMore = false;
        } else {
            hasMore = true;
        }
        adapter.notifyDataSetChanged();
        // 默认展开所有的group
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        footer.setHasMore(hasMore);
        isRequesting = false;
    }

    /**
     * 加载更多记录
     */
    private void loadMoreRecords() {
        Logger.log(tag, "loadMoreRecord()");
        footer.setState(LoadMoreFooter.STATE_LOADING);
        ((SimulationProfitPresenter) presenter).loadMore();
    }

    /**
     * A three-state footer: ready, loading, and no more. setState and setHasMore store the state,
     * then refreshView applies it to the text, the spinner and the container visibility.
     */
    static class LoadMoreFooter {
        public static final int STATE_READY_TO_LOAD = 1;  // 准备加载更多
        public static final int STATE_LOADING = 2;  // 加载中
        public static final int STATE_NO_MORE = 3;  // 没有更多记录

        private String readyText;
        private String loadingText;
        private String emptyText;
        private TextView textView;
        private View progressView;
        private ViewGroup container;
        private int state = STATE_READY_TO_LOAD;
        private String tag = getClass().getSimpleName();

        public LoadMoreFooter(Context context, ExpandableListView listView) {
            readyText = context.getString(R.string.loading_ready);
            loadingText = context.getString(R.string.loading);
            emptyText = "";

            // The footer is registered with the list as this wrapper. When the inner container
            // goes GONE, the wrapper, which wraps its content, collapses to zero height but stays
            // attached.
            FrameLayout listFooterContainer = new FrameLayout(context);

            // 创建列表的Footer
            container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.widget_list_load_more, null);
            textView = (TextView) container.findViewById(R.id.load_more_text);
            progressView = container.findViewById(R.id.load_more_progress);
            // Applies the initial ready state before the view is attached.
            refreshView();

            listFooterContainer.addView(container);
            listView.addFooterView(listFooterContainer);

            // Children of the list need AbsListView.LayoutParams; the footer fills the width and
            // takes its content's height.
            listFooterContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        }

        /**
         * 设置状态
         *
         * @param state
         */
        public void setState(int state) {
            this.state = state;
            refreshView();
        }

        /**
         * For no more, the container is hidden when emptyText is empty, and otherwise shows that
         * text without the spinner. A state value outside the three constants leaves the views as
         * they were.
         */
        private void refreshView() {
            switch (state) {
                case STATE_READY_TO_LOAD:
                    container.setVisibility(View.VISIBLE);
                    textView.setText(readyText);
                    progressView.setVisibility(View.GONE);
                    break;
                case STATE_LOADING:
                    container.setVisibility(View.VISIBLE);
                    textView.setText(loadingText);
                    progressView.setVisibility(View.VISIBLE);
                    break;
                case STATE_NO_MORE:
                    if (TextUtils.isEmpty(emptyText)) {
                        container.setVisibility(View.GONE);
                    } else {
                        container.setVisibility(View.VISIBLE);
                        textView.setText(emptyText);
                        progressView.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        public void setHasMore(boolean hasMore) {
            if (hasMore) {
                state = STATE_READY_TO_LOAD;
            } else {
                state = STATE_NO_MORE;
            }
            refreshView();
        }
    }


    @Override
    public void showProfitDetail(SimulateProfitDetail data) {
        // Without a total, nothing is updated and the header keeps its earlier values.
        if ((data == null) || (data.getTotalIncomeBalance() == null)) {
            return;
        }
        headView.setProfitDetail(data);

        double balance = 0;
        // Thousands separators are stripped before parsing, so "1,234.56" becomes 1234.56. If
        // parsing fails, balance stays 0 and the header shows 0.
        String balanceStr = data.getTotalIncomeBalance().replace(",", "");
        try {
            balance = Double.parseDouble(balanceStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateTotalIncome(balance);
    }

    private void updateTotalIncome(double totalProfitBalance) {
        // Passes the current night-mode flag along with the amount.
        headView.setTotalIncome(totalProfitBalance, ThemeManager.getInstance().isNightMode());
    }


    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v,
                                    int groupPosition, long id) {
            // Returning true consumes the click, so the list neither collapses nor expands the
            // group.
            return true;
        }
    };


    private void setupItemLongClick() {
        listView.setLongClickable(true);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // 长按显示删除菜单
                if (ExpandableListView.getPackedPositionType(id) != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    // 不是长按的子元素
                    return true;
                }
                int groupPos = ExpandableListView.getPackedPositionGroup(id);
                int childPos = ExpandableListView.getPackedPositionChild(id);
                Object item = adapter.getChild(groupPos, childPos);
                if (item == null || !(item instanceof Transaction)) {
                    return true;
                }
                final Transaction transaction = (Transaction) item;
                showItemMenu(transaction);
                return false;
            }
        });
    }

    private void showItemMenu(final Transaction transaction) {
        // The menu has one item, so the selection index 0 means delete.
        final String[] items = {getString(R.string.simulation_trade_menu_delete)};
        new MaterialDialog.Builder(this)
                .items(items).itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                // 菜单项被点击
                handleMenuAction(transaction, which);
            }
        }).show();
    }

    private void handleMenuAction(Transaction transaction, int which) {
        String bizType = transaction.getBizType();
        // Only these two bizType values can be deleted; any other value gets a toast and no
        // confirm dialog.
        if (!"1".equals(bizType) && !"2".equals(bizType)) {
            //交易类型不对，买卖双方才能删除
            ToastUtil.show(getString(R.string.simulation_profit_detail_item_action_not_support));
            return;
        }
        switch (which) {
            case 0:
                showDeleteConfirm(transaction);
                break;
            default:
                break;
        }
    }


    /**
     * 确定删除？
     *
     * @param transaction
     */
    private void showDeleteConfirm(final Transaction transaction) {
        // Confirmation dialog: cancel only closes it, and confirm starts the delete and then
        // closes it.
        new com.afollestad.materialdialogs.MaterialDialog.Builder(this)
                .content(getString(R.string.simulation_trade_delete_desc))
                .negativeText(getString(R.string.cancel)).positiveText(getString(R.string.confirm))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull com.afollestad.materialdialogs.MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        materialDialog.cancel();
                    }
                }).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull com.afollestad.materialdialogs.MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                deleteTransaction(transaction);
                materialDialog.cancel();
            }
        }).build().show();
    }


    /**
     * 删除
     *
     * @param transaction
     */
    private void deleteTransaction(Transaction transaction) {
        // The loading dialog is closed by onRefreshFinished or by refreshComplete's second
        // positive status.
        showRequestingDialog();
        ((SimulationProfitPresenter) presenter).deleteTransaction(transaction);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshComplete(Integer status) {
        if (status > 0) {
            pendingRefreshCount += 1;
        }
        if (pendingRefreshCount == 2) {
            pendingRefreshCount = 0;
            dismissLoadingDialog();
            ptrExpandableListView.onRefreshComplete();
        }
    }

    /**
     * 刷新完成
     */
    @Override
    public void onRefreshFinished() {
        dismissLoadingDialog();
    }

    @OnClick(R.id.simulation_profit_detail_buy)
    void toBuy() {
        openOrder("BUY");
        // The flag is set while this activity is still in front; it is read when the user returns
        // from the order screen.
        pendingReload = true;
    }

    @OnClick(R.id.simulation_profit_detail_sell)
    void toSell() {
        openOrder("SELL");
        pendingReload = true;
    }

    private void openOrder(String bizType) {
        // With no account the order screen is not opened, though the caller still sets
        // pendingReload.
        if (account != null) {
            startActivity(new SimulationOrderActivity.Builder(this, account).setSymbol(stockSymbol).setTradeType(bizType).build());
        }
    }

    @OnClick(R.id.simulation_profit_detail_quote)
    void toQuote() {
        // The quote screen gets a Stock carrying only the symbol.
        Stock stock = new Stock();
        stock.setSymbol(stockSymbol);
        StockDetailActivity.start(this, stock);
    }

    @OnClick(R.id.title_back)
    void back() {
        finish();
    }

    /**
     * A pull-down refresh sets isRequesting so the scroll pager stays idle until onDataLoaded
     * clears it.
     */
    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // 下拉刷新
            isRequesting = true;
            ((SimulationProfitPresenter) presenter).refresh();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the flag first, so only one reload happens per return. The three collections are
        // emptied before the reload because the adapter and presenter share them.
        if (pendingReload) {
            pendingReload = false;
            transactions.clear();
            transactionsByGroup.clear();
            groupNames.clear();
            ((SimulationProfitPresenter) presenter).loadProfitDetail();
            ((SimulationProfitPresenter) presenter).loadTransactions();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the header view, the ButterKnife bindings and the bus registration made in
        // readIntentExtras.
        super.onDestroy();
        headView.destroy();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void applyMethodProviderTheme() {
        // Night mode uses its own theme; otherwise the base class applies the default.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyMethodProviderTheme();
        }
    }

}
