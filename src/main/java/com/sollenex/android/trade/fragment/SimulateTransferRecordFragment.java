/*
 * Shows the bank transfer records of a simulated account as a paged list, with deletion by long
 * press and a sticky date title. onViewCreated builds the list and a PagedListController, then
 * triggers the first load. The controller calls the DataSource for each page, which requests 20
 * records using the cursor saved from the previous response and feeds the parsed list back.
 * onDataLoaded adds or removes a no-more-records footer after each page, and the scroll listener
 * moves and relabels the sticky title. A confirmed deletion removes the row locally once the
 * server call succeeds.
 */
package com.sollenex.android.trade.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.PagedListController;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.SimulateAccountLoader;
import com.sollenex.android.trade.adapter.SimulateTransferRecordListAdapter;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.SimulateTransferRecord;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.AppBaseFragment;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class SimulateTransferRecordFragment extends AppBaseFragment {
    /**
     * Created in initList. It drives refresh and next-page loading and owns the list view, so
     * anything that touches it must run after onViewCreated.
     */
    private PagedListController<SimulateTransferRecord> pageLoader = null;
    private SimulateTransferRecordListAdapter adapter = null;
    /**
     * Server cursor taken from the last response's pos field and sent with the next-page request;
     * a response without pos keeps the previous value.
     */
    private String nextPosition = null;

    private SimulateAccount account = null;

    /**
     * Footer built once and kept across view recreation. Its id lets onDataLoaded detect whether
     * it is in the list.
     */
    private TextView footerView = null;
    private View stickySectionTitleView;

    /**
     * Sets the arg_trade_account argument that onCreate reads; onCreate does not check the
     * arguments for null.
     */
    public static SimulateTransferRecordFragment newInstance(SimulateAccount account) {
        SimulateTransferRecordFragment fragment = new SimulateTransferRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("arg_trade_account", account);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AppBaseActivity) getActivity()).resetActionBarBackground();
        account = getArguments().getParcelable("arg_trade_account");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.trade_transfer_record_list_view, container,false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initList();
        // initList must run first, because it creates pageLoader.
        pageLoader.refresh();
    }

    private void initList() {
        adapter = new SimulateTransferRecordListAdapter(getContext());
        SNBPullToRefreshListView listView = (SNBPullToRefreshListView) findViewInLayout(R.id.sw_list);
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.trade_simulate_transfer_record_list_title, null);
        pageLoader = new PagedListController<>(listView, pageCallback);
        pageLoader.setAdapter(adapter);
        pageLoader.setEmptyViewDesc(getString(R.string.trade_bank_transfer_empty_desc));
        ((ListView) listView.getRefreshableView()).addHeaderView(headerView);
        ((ListView) listView.getRefreshableView()).setOnItemLongClickListener(itemLongClickListener);
        pageLoader.setScrollListener(scrollListener);
        stickySectionTitleView = findViewInLayout(R.id.sticky_section_title_view);
        // The footer is created only for the first view, and later views reuse the same TextView,
        // 90dp tall with 10dp of top padding.
        if (footerView == null) {
            footerView = new TextView(getContext());
            footerView.setId(R.id.no_more_content_id);
            footerView.setBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_background_color, getActivity()));
            footerView.setText("无更多记录");
            footerView.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level4, getActivity()));
            footerView.setGravity(Gravity.CENTER_HORIZONTAL);
            footerView.setPadding(0, (int) DensityUtils.dip2px(getContext(), 10), 0, 0);
            footerView.setLayoutParams(new AbsListView.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) DensityUtils.dip2px(getContext(), 90)));
        }
    }

    private PagedListController.DataSource<SimulateTransferRecord> pageCallback = new PagedListController.DataSource<SimulateTransferRecord>() {
        @Override
        public void onDataLoaded(ArrayList<SimulateTransferRecord> result, Throwable error, boolean isNextPage) {
            {
                // A null result is treated as an empty page after the error toast, so the code
                // below can read its size.
                if (result == null) {
                    ToastUtils.showError(error);
                    result = new ArrayList<>();
                }
                // clearAdapterCache is called for a first page unless it failed with no items, so
                // a failed refresh leaves the old rows.
                if (!isNextPage && (result.size() > 0 || error == null)) {
                    pageLoader.clearAdapterCache();
                }
                // This local variable only tests whether a view with the footer's id is found in
                // the list; additions and removals use the field.
                View footerView = pageLoader.getListView().findViewById(R.id.no_more_content_id);
                boolean isNoMoreViewExists = footerView != null;
                // With no rows at all the footer is removed, so an empty list carries no footer.
                // Otherwise any page shorter than 20 adds it. With 35 records, the first page of
                // 20 adds nothing and the second page of 15 adds it. With exactly 20 records, the
                // following empty page adds it because the adapter still has rows.
                if (pageLoader.getAdapter().getCount() == 0 && result.size() == 0) {
                    if (isNoMoreViewExists) {
                        pageLoader.getListView().removeFooterView(SimulateTransferRecordFragment.this.footerView);
                    }
                } else if (result.size() < 20) {
                    if (!isNoMoreViewExists) {
                        pageLoader.getListView().addFooterView(SimulateTransferRecordFragment.this.footerView);
                    }
                }
            }
        }

        @Override
        public HttpRequest<ArrayList<SimulateTransferRecord>> requestFirstPage(ResponseListener<ArrayList<SimulateTransferRecord>> listener) {
            // A new first page starts without the footer, and onDataLoaded decides again whether
            // it belongs.
            if (footerView != null) {
                pageLoader.getListView().removeFooterView(footerView);
            }
            return requestPage(false, listener);
        }

        @Override
        public HttpRequest<ArrayList<SimulateTransferRecord>> requestNextPage(ResponseListener<ArrayList<SimulateTransferRecord>> listener) {
            return requestPage(true, listener);
        }

        private HttpRequest<ArrayList<SimulateTransferRecord>> requestPage(boolean nextPage, final ResponseListener<ArrayList<SimulateTransferRecord>> listener) {
            // The first page ignores the saved cursor and sends an empty position; later pages
            // send nextPosition.
            return requestPage(nextPage ? nextPosition : "", listener);
        }

        private HttpRequest<ArrayList<SimulateTransferRecord>> requestPage(String position, final ResponseListener<ArrayList<SimulateTransferRecord>> listener) {
            ApiManager.getInstance();
            // Asks for 20 records per page, the same size onDataLoaded compares against when
            // deciding on the footer.
            final HttpRequest request = ApiManager.getHttpClient().getSimulateBankTransfers(account.getAid(), position, 20, new HostBoundListener<JsonObject>(SimulateTransferRecordFragment.this) {
                @Override
                public void onResponse(JsonObject result) {
                    // The cursor is stored before the list is parsed. If bank_transfers is absent
                    // the listener receives null, which onDataLoaded handles as an empty page.
                    if (!JsonFieldReader.isAbsent(result, "pos")) {
                        nextPosition = result.get("pos").getAsString();
                    }
                    ArrayList<SimulateTransferRecord> items = null;
                    if (!JsonFieldReader.isAbsent(result, "bank_transfers")) {
                        items = GsonHolder.getGson().fromJson(result.get("bank_transfers").getAsJsonArray(),
                                new TypeToken<ArrayList<SimulateTransferRecord>>() {
                                }.getType());
                    }
                    listener.onResponse(items);
                }

                @Override
                public void onErrorResponse(SNBFClientException error) {
                    // The error is shown here and also passed on, so the controller's own failure
                    // handling still runs.
                    ToastUtils.showError(error, true);
                    listener.onErrorResponse(error);
                }
            });

            // Wraps the untyped request from the client in the typed HttpRequest the controller
            // expects; cancel and both status checks forward to it.
            return new HttpRequest<ArrayList<SimulateTransferRecord>>() {
                @Override
                public boolean isCanceled() {
                    return request.isCanceled();
                }

                @Override
                public void cancel() {
                    request.cancel();
                }

                @Override
                public boolean isDone() {
                    return request.isDone();
                }
            };
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            // onAny fires for every button, so only POSITIVE leads to deletion.
            new MaterialDialog.Builder(getContext())
                    .content(R.string.simulation_trade_delete_record)
                    .positiveText(R.string.confirm)
                    .negativeText(R.string.cancel)
                    .onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (which == DialogAction.POSITIVE) {
                                // The long-pressed position includes the header row, so one header
                                // shifts it by one. Presses on the header or footer fall outside
                                // the adapter range and are ignored.
                                int p = position - pageLoader.getListView().getHeaderViewsCount();
                                if (p >= 0 && p < adapter.getCount()) {
                                    SimulateTransferRecord transferRecord = (SimulateTransferRecord) adapter.getItem(p);
                                    deleteRecord(transferRecord);
                                }
                            }
                        }
                    }).show();
            // Returning true consumes the long press, so no item click follows it.
            return true;
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            ListView actualListView = pageLoader.getListView();
            int headerViewCount = actualListView.getHeaderViewsCount();

            // The sticky title shows once the first visible row is past the header. It turns
            // INVISIBLE while the header is on screen, which keeps its space in the layout.
            if (firstVisibleItem >= headerViewCount && stickySectionTitleView.getVisibility() != View.VISIBLE) {
                stickySectionTitleView.setVisibility(View.VISIBLE);
            } else if (firstVisibleItem < headerViewCount && stickySectionTitleView.getVisibility() == View.VISIBLE) {
                stickySectionTitleView.setVisibility(View.INVISIBLE);
            }

            // 下一个分组标题靠近时把粘滞标题向上推
            if (actualListView.getChildCount() > 1) {
                View secondRow = actualListView.getChildAt(1);
                View sectionTitleView = secondRow.findViewById(R.id.section_title_view);
                // Example: with a 40px sticky title and the second row showing its section title
                // at top 25, the offset is 15 and the sticky title moves up to y -15. Any other
                // case puts it back at 0.
                if (sectionTitleView != null && sectionTitleView.getVisibility() == View.VISIBLE && secondRow.getTop() < stickySectionTitleView.getHeight()) {
                    int offset = stickySectionTitleView.getHeight() - secondRow.getTop();
                    stickySectionTitleView.setY(-offset);
                } else {
                    stickySectionTitleView.setY(0);
                }
            }

            // 刷新粘滞的日期标题
            if (adapter.getCount() > 0 && firstVisibleItem >= headerViewCount && firstVisibleItem - headerViewCount < adapter.getCount()) {
                // firstVisibleItem counts header rows, so with one header, visible item 3 is
                // adapter item 2, and its timestamp labels the title. The range check keeps header
                // and footer rows out.
                SimulateTransferRecord currentItem = (SimulateTransferRecord) adapter.getItem(firstVisibleItem - headerViewCount);

                if (currentItem != null) {
                    TextView dateTextView = (TextView) stickySectionTitleView.findViewById(R.id.section_title);

                    dateTextView.setText(DateUtil.formatDate(currentItem.getTimestamp()));
                }
            }
        }
    };

    public void refresh(){
        // Does nothing while the fragment is detached or before initList has created pageLoader.
        if (!isAdded()) return;
        if (pageLoader != null) {
            pageLoader.setRefreshing(false);
        }
    }

    private void deleteRecord(final SimulateTransferRecord record) {
        ApiManager.getHttpClient().deleteSimulateBankTransfer(account.getAid(), record.getTid(), new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                // The Boolean result is not inspected, so any successful response reloads the
                // accounts. It then removes the same record object from the adapter's items and
                // redraws the list without a new request.
                SimulateAccountLoader.loadAccounts();
                adapter.getItems().remove(record);
                adapter.notifyDataSetChanged();
                ToastUtils.show(R.string.delete_sccuess);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
            }
        });
    }
}
