/*
 * Shows one holding of a simulated account: a title and head view filled from a position request,
 * then a paged list of its transactions grouped under month header rows, plus buttons that open
 * the quote or order screens. Every onResume calls refresh, which resets the paging cursor, sets a
 * pending-request count of two and fires the position and first-page requests; each response
 * decrements the count, and the progress dialog closes at zero. Scrolling the footer into view
 * calls loadNextPage, which sends the stored cursor and appends the results. Records are kept
 * twice: pageTransactions holds only loaded records, while transactions is the adapter's list with
 * month headers spliced in, tracked by dateHeaderSet.
 */
package com.sollenex.android.trade.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.ListDividerDecoration;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockCodeMapper;
import com.sollenex.android.trade.SimulationOrderActivity;
import com.sollenex.android.trade.adapter.SimulateTransactionAdapter;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.SimulatePosition;
import com.sollenex.android.trade.model.SimulateTransaction;
import com.sollenex.android.trade.view.SimulateProfitDetailHeadView;
import com.sollenex.stock.StockDetailNavigator;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.temp.stock.Stock;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class SimulateProfitDetailFragment extends AppBaseFragment {

    @BindView(R.id.simulate_profit_detail_list_title)
    LinearLayout uiListTitle;
    @BindView(R.id.simulate_profit_detail_list_title_divider)
    View uiListTitleDivider;
    @BindView(R.id.title)
    TextView uiTitle;

    @BindView(R.id.simulate_profit_detail_list)
    RecyclerView uiList;

    private SimulateProfitDetailHeadView headView;

    private View loadMoreProgressView;
    private TextView loadMoreTextView;

    private Unbinder unbinder;
    private String symbol;
    private SimulateAccount account;

    /**
     * Records requested per page; a reply shorter than this is taken as the last page.
     */
    private int pageSize = 20;

    /**
     * An empty string requests the first page; each response's "pos" value replaces it and is sent
     * with the next load-more request.
     */
    private String pagePosition; // 分页参数，记录当前列表最后一个数据的位置

    /**
     * The list handed to the adapter in initState and mutated in place; it mixes real transactions
     * with month header rows, so its size counts both.
     */
    private List<SimulateTransaction> transactions;
    private SimulateTransactionAdapter adapter;

    private boolean hasMore; // 是否可以继续加载更多

    /**
     * Every transaction loaded since the last refresh; it holds only transactions, never
     * header rows.
     */
    private List<SimulateTransaction> pageTransactions; // 当前页的交易记录列表

    /**
     * Cleared whenever transactions is rebuilt, otherwise insertDateHeaders would skip months that
     * need a header again.
     */
    private Set<String> dateHeaderSet; // 已经插入的日期header.

    /**
     * Height in pixels of the pinned list title, 40dp converted once in initViews; the scroll
     * listener compares the head view's bottom edge against it.
     */
    private int headerHeight;

    /**
     * Responses still expected before the progress dialog may close; refresh sets it to 2 and
     * every response, including load-more ones, decrements it.
     */
    private int requestCount;

    /**
     * Keeps to one next-page request in flight at a time; refresh resets it to false.
     */
    private boolean isLoadingMore;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogManager.INSTANCE.info("onCreate()");

        // Restores the arguments saved under "bundle" in onSaveInstanceState, so account and
        // symbol survive the fragment being recreated.
        if (savedInstanceState != null) {
            setArguments(savedInstanceState.getBundle("bundle"));
        }

        initState();
    }

    private void initState() {
        Bundle intentBundle = getArguments();
        if (intentBundle != null) {
            account = intentBundle.getParcelable("ARG_SIMULATE_ACCOUNT");
            symbol = intentBundle.getString("ARG_SYMBOL");
        }

        // Finishing the activity does not return from this method, so the lists and adapter below
        // are still created.
        if (account == null || TextUtils.isEmpty(symbol)) {
            LogManager.INSTANCE.info("aid or symbol is empty");
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        // Assumes more pages exist until a short reply shows otherwise.
        hasMore = true;

        pagePosition = "";
        requestCount = 0;

        transactions = new ArrayList<>();
        pageTransactions = new ArrayList<>();
        dateHeaderSet = new HashSet<>();
        adapter = new SimulateTransactionAdapter(transactions);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_simulate_profit_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The hosting activity is the view source for binding; the returned unbinder is released
        // in onDestroyView.
        unbinder = ButterKnife.bind(this, getActivity());
        initViews();
    }

    private void initViews() {
        ((AppBaseActivity) getActivity()).getSupportActionBar().hide();

        headerHeight = (int) DensityUtils.dpToPx(40.0F);

        // The pinned list title starts hidden while the head view is at the top; the scroll
        // listener shows it once the head scrolls away.
        setListTitleVisible(false);
        uiList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        ListDividerDecoration divider = new ListDividerDecoration(
                ResourceUtil.getThemeColor(R.attr.attr_blk_level6, (Context) getActivity()),
                1,
                0);
        divider.setInsets((int) DensityUtils.dpToPx(12.0F), 0);
        uiList.addItemDecoration(divider);

        headView = new SimulateProfitDetailHeadView(getContext());

        View loadMoreView = LayoutInflater.from(getContext()).inflate(
                R.layout.widget_list_load_more, uiList, false);
        RelativeLayout loadMoreRootView = (RelativeLayout) loadMoreView.findViewById(R.id.load_more);
        loadMoreRootView.setBackgroundColor(
                ResourceUtil.getThemeColor(R.attr.attr_color_bg, (Context) getActivity()));

        loadMoreTextView = (TextView) loadMoreView.findViewById(R.id.load_more_text);
        loadMoreProgressView = loadMoreView.findViewById(R.id.load_more_progress);
        updateLoadMore(false);

        // The adapter gets one head row and one footer row around the data, and the scroll
        // listener's position arithmetic relies on this: the head is position 0 and the footer is
        // last.
        adapter.setHeaderView(headView.getRootView());
        adapter.setFooterView(loadMoreView);

        uiList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Skips screens with two or fewer attached rows, where neither the pin check nor
                // the paging check is evaluated.
                if (recyclerView.getChildCount() <= 2) {
                    return;
                }

                // Adapter position 0 is the head view; while it is the first attached child, the
                // pinned title appears only once the head's bottom edge reaches headerHeight plus
                // one pixel, e.g. 40dp at density 3 is 120px, so a bottom at 121px or less shows
                // it.
                boolean isTitleHeader = recyclerView.getChildPosition(recyclerView.getChildAt(0)) == 0;
                if (isTitleHeader) {
                    boolean isAtBottom = recyclerView.getChildAt(0).getBottom() <= headerHeight + 1;
                    if (isAtBottom) {
                        setListTitleVisible(true);
                    } else {
                        setListTitleVisible(false);
                    }
                } else {
                    setListTitleVisible(true);
                }

                // The last position is 1 head + transactions.size() + 1 footer - 1; with 20
                // records and 3 month headers the list has 23 rows, so the footer is position 24,
                // and seeing it loads the next page.
                boolean isLastItemVisible = recyclerView.getChildPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1))
                        == 1 /* header */ + transactions.size() + 1 /* footer */ - 1;
                if (isLastItemVisible) {
                    // Runs on every scroll event while the footer is visible; loadTransactions
                    // drops the repeats through hasMore and isLoadingMore.
                    updateLoadMore(true);
                    loadNextPage();
                }
            }
        });
        adapter.setOnTransactionLongClickListener(itemClickListener);

        uiList.setAdapter(adapter);
    }

    /**
     * Runs on every onResume, so coming back from an order page reloads the position and the first
     * transaction page; resetting the cursor makes the request start from the beginning.
     */
    private void refresh() {
        pagePosition = "";
        isLoadingMore = false;
        // simulate main http request count.
        int requestCount = 2;
        // Two responses are expected, one from loadPosition and one from loadTransactions; the
        // dialog opens now and closes after both arrive.
        setRequestCount(requestCount);
        loadPosition();
        loadTransactions(false);
    }

    private void loadNextPage() {
        loadTransactions(true);
    }

    private void loadPosition() {
        ApiManager.getHttpClient().getSimulatePosition(account.getAid(), symbol, new ResponseListener<SimulatePosition>() {
            @Override
            public void onResponse(SimulatePosition simulatePosition) {
                // Counted before the view check, so the dialog still closes if the views are gone
                // when the reply arrives.
                onRequestFinished();

                if (simulatePosition != null && uiTitle != null) {
                    showPosition(simulatePosition);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException ex) {
                onRequestFinished();

                ToastUtils.showError(ex);
            }
        });
    }

    private void showPosition(SimulatePosition simulatePosition) {
        uiTitle.setText(simulatePosition.getName());
        headView.updateFromPosition(simulatePosition);
    }

    /**
     * A refresh (isLoadMore false) always sends a request; a load-more returns early when the last
     * reply was short or a next-page request is still pending.
     */
    private void loadTransactions(boolean isLoadMore) {
        if (isLoadMore) {
            if (!hasMore || isLoadingMore) {
                return;
            }
            isLoadingMore = true;
        }

        ApiManager.getHttpClient().getSimulateTransactions(
                account.getAid(), symbol, pagePosition, pageSize, new HostBoundListener<JsonObject>(this) {
                    @Override
                    public void onResponse(JsonObject jsonObject_) {
                        onRequestFinished();
                        // isLoadMore is captured from the enclosing call, so only the request that
                        // set isLoadingMore clears it.
                        if (isLoadMore) {
                            isLoadingMore = false;
                        }

                        if (jsonObject_ != null && !jsonObject_.isJsonNull()) {
                            handleTransactionsResponse(jsonObject_, isLoadMore);
                        }

                        // Runs after handleTransactionsResponse so the footer reflects the new
                        // hasMore value.
                        updateLoadMore(false);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException ex) {
                        onRequestFinished();
                        if (isLoadMore) {
                            isLoadingMore = false;
                        }
                        updateLoadMore(false);
                        ToastUtils.showError(ex);
                    }
                }
        );
    }

    private void handleTransactionsResponse(JsonObject jsonObject, boolean isLoadMore) {
        // A missing or null "pos" keeps the previous cursor.
        if (jsonObject.has("pos")
                && !jsonObject.get("pos").isJsonNull()) {
            pagePosition = jsonObject.get("pos").getAsString();
        }

        if (jsonObject.has("transactions")
                && !jsonObject.get("transactions").isJsonNull()) {
            Type type = new TypeToken<List<SimulateTransaction>>() {}.getType();
            List<SimulateTransaction> list = GsonHolder.getGson().fromJson(jsonObject.get("transactions"), type);

            if (list != null) {
                // A first page replaces everything: the adapter list, the month set and the record
                // list are reset before the new records are appended.
                if (!isLoadMore) {
                    transactions.clear();
                    dateHeaderSet.clear();
                    pageTransactions = new ArrayList<>();
                }

                pageTransactions.addAll(list);
                transactions.addAll(list);
                // Walks the whole list, but months already in the set are skipped, so only months
                // first seen in this page get a header.
                insertDateHeaders(transactions, dateHeaderSet);
                adapter.notifyDataSetChanged();

                // A full page of 20 keeps paging on; 13 records mark the end, and the footer then
                // shows the no-more text.
                hasMore = list.size() >= pageSize;
            }
        }
    }

    /**
     * Inserts a header before the first row of each month not yet in the set; rows with no month
     * are passed over. After an insert at i, i++ lands on the record just shifted to i+1, whose
     * month is now in the set, so it is not headed twice; e.g. [A(m1), B(m1), C(m2)] becomes [h1,
     * A, B, h2, C].
     */
    private void insertDateHeaders(List<SimulateTransaction> transactions, Set<String> dateHeaderSet) {
        int i = 0;
        while (i < transactions.size()) {
            String headerStr = formatYearMonth(transactions.get(i).getTime());
            if (headerStr != null) {
                if (!dateHeaderSet.contains(headerStr)) {
                    dateHeaderSet.add(headerStr);
                    transactions.add(i, new SimulateTransaction(headerStr));
                }
            }

            i++;
        }
    }

    private String formatYearMonth(long ts) {
        String dateStr;

        // A zero timestamp counts as no date, and such rows get no header.
        if (ts == 0) {
            return null;
        } else {
            Date date = new Date(ts);
            // Date's getters use the default time zone and count years from 1900 and months from
            // 0, hence the offsets; a getMonth() of 0 becomes month 1.
            int year = date.getYear() + 1900;
            int month = date.getMonth() + 1;

            dateStr = String.format("%d年%d月", year, month);
        }

        return dateStr;
    }

    /**
     * Three footer states: loading (isDoing while more pages exist) shows the progress view; idle
     * with more pages shows the ready text; no more pages shows the end text without progress.
     */
    private void updateLoadMore(boolean isDoing) {
        if (loadMoreTextView != null && loadMoreProgressView != null) {
            if (isDoing && hasMore) {
                loadMoreTextView.setText(getContext().getString(R.string.tap_more));
                loadMoreProgressView.setVisibility(View.VISIBLE);
            } else {
                if (hasMore) {
                    loadMoreTextView.setText(getContext().getString(R.string.loading_ready));
                    loadMoreProgressView.setVisibility(View.GONE);
                } else {
                    loadMoreTextView.setText("暂无更多记录");
                    loadMoreProgressView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Changes visibility only when it differs, since the scroll listener calls this on every
     * scroll event.
     */
    private void setListTitleVisible(boolean visible) {
        if (visible) {
            if (uiListTitle.getVisibility() != View.VISIBLE) {
                uiListTitle.setVisibility(View.VISIBLE);
                uiListTitleDivider.setVisibility(View.VISIBLE);
            }
        } else {
            if (uiListTitle.getVisibility() != View.GONE) {
                uiListTitle.setVisibility(View.GONE);
                uiListTitleDivider.setVisibility(View.GONE);
            }
        }
    }

    private void setRequestCount(final int count) {
        requestCount = count;
        // 请求网络数据弹出进度.
        showRequestingDialog();
    }

    /**
     * Uses <= 0 rather than == 0 because load-more responses also decrement, which can take the
     * count below zero.
     */
    private void onRequestFinished() {
        requestCount--;
        if (requestCount <= 0) {
            dismissLoadingDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        refresh();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under the key that onCreate reads back.
        outState.putParcelable("bundle", getArguments());
    }

    @OnClick(R.id.title_back)
    void back() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @OnClick(R.id.simulate_profit_detail_quote)
    void toQuote() {
        if (getContext() == null) {
            return;
        }
        Stock stock = new Stock();
        stock.setSymbol(symbol);
        // Only the symbol is set on the Stock passed to the detail screen.
        StockDetailNavigator.openStockDetail(getContext(), stock, "extra_come_from_type", StockCodeMapper.getGradeCode(4), null);
    }

    @OnClick(R.id.simulate_profit_detail_buy)
    void toBuy() {
        openOrderPage("BUY");
    }

    @OnClick(R.id.simulate_profit_detail_sell)
    void toSell() {
        openOrderPage("SELL");
    }

    @OnClick(R.id.simulate_profit_detail_chuquan)
    void toChuQuan() {
        openOrderPage("BONUS");
    }

    @OnClick(R.id.simulate_profit_detail_chaihegu)
    void toChaiHeGu() {
        openOrderPage("JOIN_SPLIT_SHARES");
    }

    /**
     * The type string selects the order kind on the order page; account and symbol come from the
     * arguments read in initState.
     */
    private void openOrderPage(String type) {
        startActivity(SimulationOrderActivity.createIntent(getContext(), account, type, symbol, 11));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases the head view's bindings and this fragment's ButterKnife bindings; unbinding
        // the latter a second time throws.
        headView.unbind();
        unbinder.unbind();
    }

    /**
     * Long-press menu: item 0 opens the order page to edit the pressed transaction, and item 1
     * asks for confirmation before deleting it.
     */
    private SimulateTransactionAdapter.OnTransactionLongClickListener itemClickListener = new SimulateTransactionAdapter.OnTransactionLongClickListener() {
        @Override
        public void onItemLongClick(final SimulateTransaction transaction) {
            String[] menus = {
                    getString(R.string.trade_simulate_update),
                    getString(R.string.simulation_trade_menu_delete)
            };

            new MaterialDialog.Builder(getContext())
                    .items(menus)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                            if (position == 0) {
                                Intent intent = SimulationOrderActivity.createIntent(getContext(), account, transaction);
                                startActivity(intent);
                            } else if (position == 1) {
                                MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext())
                                        .content(R.string.simulation_trade_delete_record)
                                        .positiveText(R.string.confirm)
                                        .negativeText(R.string.cancel)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                deleteTransaction(transaction);
                                            }
                                        });
                                builder.show();
                            }
                        }
                    }).show();
        }
    };

    /**
     * On success, the list is rebuilt from the loaded transactions with the deleted item removed, and its
     * headers are regenerated.
     */
    private void deleteTransaction(final SimulateTransaction transaction) {
        // handleDeleted does not branch on the returned Boolean; only the error path skips the
        // toast and rebuild.
        ApiManager.getHttpClient().deleteSimulationTransaction(account.getAid(), transaction.getTid(), new HostBoundListener<Boolean>(this) {
            @Override
            public void onResponse(Boolean aBoolean) {
                handleDeleted(aBoolean);
            }

            @Override
            public void onErrorResponse(SNBFClientException ex) {
                ToastUtils.showError(ex);
            }

            public void handleDeleted(Boolean aBoolean) {
                ToastUtils.show(R.string.delete_sccuess);
                // Removes by equality from the header-free record list, then rebuilds the adapter
                // list from it; clearing the month set first lets every remaining month get its
                // header back.
                pageTransactions.remove(transaction);
                transactions.clear();
                dateHeaderSet.clear();
                transactions.addAll(pageTransactions);
                insertDateHeaders(transactions, dateHeaderSet);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
