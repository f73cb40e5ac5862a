/*
 * Shows the subscription records of one trade account in a pull-to-refresh list. The account
 * arrives through the arguments set by newInstance and is read in onCreate. Loading is driven by a
 * PagedListController wired to loadCallback, whose first-page and next-page requests both call the
 * same records endpoint with the account's ids. Loaded data has history items moved to the end. A
 * failed load shows either an account error dialog or a toast. The list reloads on a local
 * bank-transfer-success broadcast, after the error dialog reports success, and when refreshAccount
 * swaps the account.
 */
package com.sollenex.android.trade.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.SnowBall;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.PagedListController;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.trade.TradeActions;
import com.sollenex.android.trade.adapter.SubscribeRecordListAdapter;
import com.sollenex.android.trade.model.SubscribeRecord;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.AppBaseFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import rx.android.content.ContentObservable;
import rx.functions.Action1;

public class AccountInfoFragment extends AppBaseFragment {
    /**
     * Read each time a request or transfer URL is built, so replacing it in refreshAccount affects
     * the next load without rebuilding the list.
     */
    private TradeAccount account;
    /**
     * Stays null until initList runs in onViewCreated, which is why the broadcast handler and the
     * error dialog callback check it before refreshing.
     */
    private PagedListController<SubscribeRecord> refreshController = null;
    private SubscribeRecordListAdapter recordAdapter = null;

    /**
     * onCreate reads the account back under the same key, so a fragment created without this
     * factory has no arguments and fails there.
     */
    public static AccountInfoFragment newInstance(TradeAccount account) {
        AccountInfoFragment fragment = new AccountInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("arg_trade_account", account);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AppBaseActivity) getActivity()).resetActionBarBackground();
        this.account = getArguments().getParcelable("arg_trade_account");

        // Registered in onCreate, before any view exists, so a broadcast can arrive while
        // refreshController is still null.
        addSubscription(ContentObservable.fromLocalBroadcast(getContext(), new IntentFilter("com.sollenex.android.action.TRADE_BANK_TRANSFER_SUCCESS")).subscribe(new Action1() {
            public void call(Object o) {
                onTransferSuccess((Intent) o);
            }

            public void onTransferSuccess(Intent intent) {
                if (refreshController != null) {
                    refreshController.refresh();
                }
            }
        }));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.simple_snowball_list, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initList must run first because refresh dereferences the controller it creates; the
        // refresh then loads the first page.
        initList();
        refreshController.refresh();
    }

    /**
     * Does nothing when the fragment is detached or the list is not yet built; otherwise passes
     * the flag straight to setRefreshing.
     */
    public void refresh(boolean fromTopRefresh) {
        if (isAdded() && refreshController != null) {
            refreshController.setRefreshing(fromTopRefresh);
        }
    }

    public void reload() {
        refresh(true);
    }

    private void initList() {
        recordAdapter = new SubscribeRecordListAdapter(getContext());

        SNBPullToRefreshListView pullToRefreshListView = (SNBPullToRefreshListView) findViewById(R.id.sw_list);
        // The controller owns the list view and calls loadCallback to fetch data and to report
        // results.
        refreshController = new PagedListController<>(pullToRefreshListView, loadCallback);
        refreshController.setAdapter(recordAdapter);
        // Both page requests hit the same endpoint, so paging is switched off and the first
        // request holds everything shown.
        refreshController.setLoadMoreEnabled(false);
        refreshController.setEmptyViewDesc(getString(R.string.trade_subscribe_record_empty_tips));
        refreshController.getListView().setDivider(null);

        recordAdapter.setListener(new SubscribeRecordListAdapter.ItemActionListener() {
            @Override
            public void onTransferInClick() {
                // Builds a relative transfer route from the current account's tid and aid and
                // resolves it to a full URL before routing.
                UrlRouter.open(SnowBall.resolveUrl(String.format("/broker/transfer?tid=%s&aid=%s", account.getTid(), account.getAid())), getContext());
            }
        });
    }

    private PagedListController.DataSource<SubscribeRecord> loadCallback = new PagedListController.DataSource<SubscribeRecord>() {

        @Override
        public void onDataLoaded(ArrayList<SubscribeRecord> data, Throwable e, boolean hasMore) {
            // A null list marks a failed load: the error is reported and an empty list is
            // substituted so the steps below never see null.
            if (data == null) {
                handleError(e);
                data = new ArrayList<>();
            }

            moveHistoryToEnd(data);
            // The adapter cache is cleared only when no further page is expected and something was
            // loaded.
            if (hasMore == false && data.size() > 0) {
                refreshController.clearAdapterCache();
            }

        }

        @Override
        public HttpRequest<ArrayList<SubscribeRecord>> requestFirstPage(ResponseListener<ArrayList<SubscribeRecord>> callback) {
            return requestRecords(callback);
        }

        @Override
        public HttpRequest<ArrayList<SubscribeRecord>> requestNextPage(ResponseListener<ArrayList<SubscribeRecord>> callback) {
            return requestRecords(callback);
        }

        // Both page callbacks funnel into this single request, passing the aid before the tid.
        private HttpRequest<ArrayList<SubscribeRecord>> requestRecords(ResponseListener<ArrayList<SubscribeRecord>> callback) {
            return ApiManager.getHttpClient().getSubscribeRecords(account.getAid(), account.getTid(), callback);
        }
    };

    /**
     * Reorders the list in place while keeping relative order, for example [H1, A, H2, B] becomes
     * [A, B, H1, H2]; the returned list is the same object that was passed in.
     */
    private List<SubscribeRecord> moveHistoryToEnd(ArrayList<SubscribeRecord> records) {
        List<SubscribeRecord> historyList = new ArrayList<>();
        Iterator<SubscribeRecord> it = records.iterator();
        while (it.hasNext()) {
            SubscribeRecord record = it.next();
            if (record.isHistoryItem()) {
                historyList.add(record);
                it.remove();
            }
        }
        // 将历史记录添加到列表尾部
        records.addAll(historyList);
        return records;
    }

    /**
     * Replaces the account and forces a top refresh, so the next request uses the new ids.
     */
    public void refreshAccount(TradeAccount account) {
        this.account = account;
        this.reload();
    }

    /**
     * A dialog is shown only for an API error whose code counts as an account error and that
     * carries data; every other error, including non-API ones, becomes a toast.
     */
    private void handleError(Throwable e) {
        if (e instanceof SNBFApiError) {
            SNBFApiError error = (SNBFApiError) e;
            if (TradeActions.isAccountErrorCode(error.getErrorCode()) && error.getData() != null) {
                showErrorDialog(error.getErrorCode());
                return;
            }
        }
        ToastUtils.showError(e);
    }

    /**
     * A successful action in the dialog reloads the list; failure leaves the list as it is.
     */
    private void showErrorDialog(String errorCode) {
        TradeActions.buildErrorDialog(errorCode, account, (AppBaseActivity) getActivity(), new TradeActions.TradeActionCallback() {
            @Override
            public void onSuccess() {
                if (refreshController != null) {
                    refreshController.refresh();
                }
            }

            @Override
            public void onFailure() {

            }
        }).show();
    }
}
