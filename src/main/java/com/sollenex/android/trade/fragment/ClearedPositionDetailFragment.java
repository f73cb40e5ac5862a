/*
 * Shows one cleared stock position: a header view with its totals and an expandable list of its
 * statement grouped by month. The position and account arrive as fragment arguments in onCreate.
 * onViewCreated builds the list and then requests the detail from the server. The response is
 * merged into the argument position by bindPosition before the header and the adapter are filled.
 * Two click handlers leave the screen or open the stock's quote page, and onDestroyView releases
 * the header and undoes the view bindings.
 */
package com.sollenex.android.trade.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.stockdetail.StockDetailActivity;
import com.sollenex.android.trade.adapter.TradeClearedPositionStatementExpandListAdapter;
import com.sollenex.android.trade.model.ClearedPosition;
import com.sollenex.android.trade.model.ClearedPositionStatementMonthGroup;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.view.ClearedPositionDetailHeadView;
import com.sollenex.android.trade.view.FloatHeaderExpandableListView;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.temp.stock.Stock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ClearedPositionDetailFragment extends AppBaseFragment {

    /**
     * Supplies aid and tid for the detail request; read from arguments without a null check.
     */
    private TradeAccount account;
    /**
     * Starts as the argument copy and later receives the server's totals, fee and monthly detail
     * in place.
     */
    private ClearedPosition position;
    private ClearedPositionDetailHeadView headView;
    private FloatHeaderExpandableListView listView;
    private TradeClearedPositionStatementExpandListAdapter adapter;
    private Unbinder unbinder;

    @BindView(R.id.title)
    TextView uiTitle;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AppBaseActivity) getActivity()).getSupportActionBar().hide();

        // With no position the host activity is finished and the account is left unread;
        // loadDetail then returns early.
        position    = getArguments().getParcelable("arg_cleared_position");
        if (position == null) {
            getActivity().finish();
            return;
        }
        account      = getArguments().getParcelable("arg_trade_account");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cleared_position_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up in the host activity's hierarchy rather than in the inflated view
        // passed in, so uiTitle and both click targets resolve there.
        unbinder = ButterKnife.bind(this, getActivity());

        // initListView must run first, because it creates the adapter and headView that
        // bindPosition fills once the response arrives.
        initListView();
        loadDetail();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows on return only when groups were already loaded; before the first response
        // there is nothing to refresh.
        if (adapter != null && adapter.getGroupCount() > 0)
            adapter.notifyDataSetChanged();
    }

    private void initListView() {
        listView = (FloatHeaderExpandableListView) findViewInLayout(R.id.list);

        // The floating header reuses the group row layout; the handler below fills its date text
        // from the group object the list view passes in.
        View floatHeader = LayoutInflater.from(getContext()).inflate(R.layout.trade_cleared_position_statement_list_group_item, listView, false);
        listView.setFloatHeader(floatHeader);
        listView.setRefreshHeaderHandler(new FloatHeaderExpandableListView.RefreshHeaderHandler() {
            @Override
            public void updateHeader(View floatHeader, Object data) {
                if (data instanceof ClearedPositionStatementMonthGroup) {
                    TextView tv = (TextView) floatHeader.findViewById(R.id.list_group_date);
                    ClearedPositionStatementMonthGroup group = (ClearedPositionStatementMonthGroup) data;
                    try {
                        // The month string in "yyyy-MM" form is shown as "yyyy年MM月". A value that
                        // fails to parse clears the header's text.
                        Date date = new SimpleDateFormat("yyyy-MM").parse(group.getMonthDate());
                        tv.setText(new SimpleDateFormat("yyyy年MM月").format(date));
                    } catch (Exception e) {
                        tv.setText("");
                    }
                }
            }
        });

        // An adapter kept from an earlier view is reused, so groups it already holds survive a
        // view recreation.
        if (adapter == null)
            adapter = new TradeClearedPositionStatementExpandListAdapter(getContext());
        listView.setAdapter(adapter);

        listView.setOnScrollListener(listView.getScrollListener());
        listView.setGroupIndicator(null);
        listView.setChildDivider(null);
        listView.setDivider(null);

        // Added as a list header, so the totals view scrolls with the rows above the first month
        // group.
        headView = new ClearedPositionDetailHeadView(getContext());
        listView.addHeaderView(headView.getRootView());
    }

    private void loadDetail() {
        if (position == null)
            return;

        // The request is keyed by both account ids, the stock code, and the open and clearance
        // dates of the argument position.
        ApiManager.getHttpClient().getClearedPositionDetail(
                account.getAid(),
                account.getTid(),
                position.getStockCode(),
                position.getOpenDate(),
                position.getClearanceDate(),
                new HostBoundListener<ClearedPosition>(this) {
                    @Override
                    public void onResponse(ClearedPosition response) {
                        handlePosition(response);
                    }

                    public void handlePosition(ClearedPosition position) {
                        bindPosition(position);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException ex) {
                        // On failure only a toast appears; the title, header and list stay
                        // unfilled.
                        ToastUtils.showError(ex);
                    }
                }
        );
    }

    /**
     * A null response still sets the title and binds the header from the argument position alone.
     */
    private void bindPosition(ClearedPosition loadedPosition) {
        if (loadedPosition != null) {
            // Only these four values are copied; every other field keeps its argument value.
            position.setCostTotalAmount(loadedPosition.getCostTotalAmount());
            position.setIncomeTotalAmount(loadedPosition.getIncomeTotalAmount());
            position.setMatchedFee(loadedPosition.getMatchedFee());
            position.setDetail(loadedPosition.getDetail());
        }
        uiTitle.setText(position.getStockName());

        headView.bindPosition(position);
        // The adapter receives the detail as is, even when it is null.
        adapter.setGroups(position.getDetail());

        // 展开列表
        List<ClearedPositionStatementMonthGroup> groups = position.getDetail();
        // Every month group is expanded so all statement lines show without tapping; with three
        // groups, expandGroup runs for 0, 1 and 2.
        if (groups != null && groups.size() > 0) {
            for (int i=0; i<groups.size(); i++) {
                listView.expandGroup(i);
            }
        }
    }

    @OnClick(R.id.title_back)
    void back() {
        if (getActivity() != null)
            getActivity().finish();
    }

    @OnClick(R.id.stock_detail_quote)
    void toQuote() {
        // Nothing opens when the fragment is detached or the position has no symbol.
        if (getContext() == null || TextUtils.isEmpty(position.getSymbol()))
            return;
        Stock stock = new Stock();
        stock.setSymbol(position.getSymbol());
        StockDetailActivity.start(getContext(), stock);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears uiTitle and detaches both click listeners set by the generated binding.
        headView.release();
        unbinder.unbind();
    }
}
