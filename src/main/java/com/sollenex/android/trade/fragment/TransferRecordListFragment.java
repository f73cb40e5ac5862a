/*
 * Lists the bank-securities transfer records of one trade account and bank as a paged,
 * pull-to-refresh list, serving as the DataSource of a PagedListController. The first page is
 * requested with an empty cursor and later pages with the pos of the last loaded record, always 20
 * records at a time. A result shorter than 20 rows with no error is treated as the last page and
 * gets a "no more" footer, which is removed again before the next first-page request. A sticky
 * section header above the list shows the date of the top visible record and is pushed up as the
 * next section title scrolls into it.
 */
package com.sollenex.android.trade.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.PagedListController;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.trade.TradeActions;
import com.sollenex.android.trade.adapter.TransferRecordAdapter;
import com.sollenex.android.trade.model.BankInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.model.TransferRecord;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.AppBaseFragment;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * 银证转账交易明细
 */
public class TransferRecordListFragment extends AppBaseFragment implements PagedListController.DataSource<TransferRecord> {

    private static final String ARG_TRADE_ACCOUNT = "arg_trade_account";
    private static final String ARG_BANK_INFO = "arg_bank_info";

    private PagedListController<TransferRecord> listController;
    private TextView emptyFooterView;
    private TradeAccount tradeAccount;
    private BankInfo bankInfo;

    /**
     * Both objects travel as Parcelables in the arguments so they survive fragment recreation.
     */
    public static TransferRecordListFragment newInstance(TradeAccount tradeAccount, BankInfo bankInfo) {
        TransferRecordListFragment fragment = new TransferRecordListFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_TRADE_ACCOUNT, tradeAccount);
        args.putParcelable(ARG_BANK_INFO, bankInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AppBaseActivity) getActivity()).resetActionBarBackground();
        // The trade account must be supplied; setupList and requestPage call it without a null
        // check. A missing bank info is replaced with an empty BankInfo so that requestPage can
        // still call getBankNo.
        tradeAccount = getArguments().getParcelable(ARG_TRADE_ACCOUNT);
        bankInfo = getArguments().getParcelable(ARG_BANK_INFO);
        if (bankInfo == null) {
            bankInfo = new BankInfo();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.trade_transfer_record_list_view, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupList();
        // The first load starts as soon as the list is wired up.
        listController.refresh();
    }

    private TransferRecordAdapter adapter;
    private View stickySectionView;

    private void setupList() {
        // The adapter gets a flag that is true only when the account's tid equals "PAMID".
        adapter = new TransferRecordAdapter(getContext(), "PAMID".equals(tradeAccount.getTid()));
        SNBPullToRefreshListView refreshListView = (SNBPullToRefreshListView) findViewById(R.id.sw_list);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.trade_transfer_record_list_title, null);

        listController = new PagedListController<>(refreshListView, this);
        listController.setAdapter(adapter);
        // The title view is a list header, so every adapter position is offset by
        // getHeaderViewsCount in the scroll listener.
        refreshListView.getRefreshableView().addHeaderView(v);
        listController.setScrollListener(scrollListener);
        stickySectionView = findViewById(R.id.sticky_section_title_view);
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            ListView listView = listController.getListView();
            int headerViewsCount = listView.getHeaderViewsCount();
            // The sticky header shows once the first visible row is a record rather than a header,
            // and becomes INVISIBLE, not GONE, while a header is at the top, so its height stays
            // measured.
            if (firstVisibleItem >= headerViewsCount) {
                if (stickySectionView.getVisibility() != View.VISIBLE) {
                    stickySectionView.setVisibility(View.VISIBLE);
                }
            } else if (firstVisibleItem < headerViewsCount && stickySectionView.getVisibility() == View.VISIBLE) {
                stickySectionView.setVisibility(View.INVISIBLE);
            }
            if (listView.getChildCount() > 1) {
                View nextChildView = listView.getChildAt(1);
                View sectionTitle = nextChildView.findViewById(R.id.section_title_view);
                // When the second visible child starts a new section and its top overlaps the
                // sticky header, the header is moved up by the overlap. For example, with a header
                // height of 40 and a child top of 25, setY(-15) is applied. Otherwise it is reset
                // to 0.
                if (sectionTitle != null
                        && sectionTitle.getVisibility() == View.VISIBLE
                        && nextChildView.getTop() < stickySectionView.getHeight()) {
                    int margin = stickySectionView.getHeight() - nextChildView.getTop();
                    stickySectionView.setY(-margin);
                } else {
                    stickySectionView.setY(0);
                }
            }
            // The list position is converted to an adapter index by subtracting the headers. With
            // one header and firstVisibleItem 3, record 2 supplies the date.
            if (adapter.getCount() > 0 && firstVisibleItem >= headerViewsCount && firstVisibleItem - headerViewsCount < adapter.getCount()) {
                TransferRecord entrust = (TransferRecord) adapter.getItem(firstVisibleItem - headerViewsCount);
                if (entrust != null) {
                    ((TextView) (stickySectionView.findViewById(R.id.section_title))).setText(DateUtil.formatDate(entrust.getCtime()));
                }
            }
        }
    };

    @Override
    public void onDataLoaded(ArrayList<TransferRecord> data, Throwable error, boolean loadMore) {
        // A failed load is shown as an error toast unless it is an SNBFApiError whose code
        // TradeActions.handleErrorCode handles. The load then continues with an empty list.
        if (data == null) {
            if (!(error instanceof SNBFApiError) ||
                    !TradeActions.handleErrorCode(((SNBFApiError) error).getErrorCode())) {
                ToastUtils.showError(error);
            }
            data = new ArrayList<>();
        }
        // The adapter cache is cleared for a fresh load unless it failed with no rows. loadMore
        // results and failed refreshes skip clearAdapterCache.
        if (!loadMore && (data.size() > 0 || error == null)) {
            listController.clearAdapterCache();
        }
        // A short, error-free page marks the end of the data. The footer view is created once and
        // reused; failed loads never add it.
        if (error == null && data.size() < 20) {
            if (emptyFooterView == null) {
                emptyFooterView = new TextView(getContext());
                emptyFooterView.setBackgroundColor(ResourceUtil.getAttrColor(R.attr.attr_background_color, getActivity()));
                emptyFooterView.setText("无更多记录");
                emptyFooterView.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_blk_level4, getActivity()));
                emptyFooterView.setGravity(Gravity.CENTER_HORIZONTAL);
                emptyFooterView.setPadding(0, (int) DensityUtils.dpToPx(getContext(), 10f), 0, 0);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        (int) DensityUtils.dpToPx(getContext(), 90f));
                emptyFooterView.setLayoutParams(params);
            }
            listController.getListView().addFooterView(emptyFooterView);
        }
    }

    /**
     * The footer is removed before each fresh load, so it comes back only if the new first page is
     * also short.
     */
    @Override
    public HttpRequest<ArrayList<TransferRecord>> requestFirstPage(ResponseListener<ArrayList<TransferRecord>> listener) {
        if (emptyFooterView != null) {
            listController.getListView().removeFooterView(emptyFooterView);
        }
        return requestPage(listener, "");
    }

    @Override
    public HttpRequest<ArrayList<TransferRecord>> requestNextPage(ResponseListener<ArrayList<TransferRecord>> listener) {
        // Paging is cursor-based: the next request sends the pos of the last loaded record. With
        // an empty adapter it sends "", the same as a first-page request.
        String pos = "";
        if (adapter.getCount() > 0) {
            TransferRecord model = (TransferRecord) adapter.getItems().get(adapter.getCount() - 1);
            pos = model.getPos();
        }
        return requestPage(listener, pos);
    }

    /**
     * Does nothing when the fragment is not attached or before setupList has created the
     * controller.
     */
    public void refresh() {
        if (!isAdded()) {
            return;
        }
        if (listController != null) {
            listController.setRefreshing(false);
        }
    }

    private HttpRequest<ArrayList<TransferRecord>> requestPage(ResponseListener<ArrayList<TransferRecord>> listener, String pos) {
        ApiManager apiManager = ApiManager.getInstance();
        // The page size of 20 must match the threshold in onDataLoaded, or the last-page footer
        // will appear at the wrong time.
        return apiManager.getHttpClient().getTransferRecords(tradeAccount.getTid(), tradeAccount.getAid(), bankInfo.getBankNo(), 20, pos, listener);
    }

}
