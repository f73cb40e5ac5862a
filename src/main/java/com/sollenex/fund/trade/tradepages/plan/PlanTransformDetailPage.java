/*
 * Lists a plan's fund conversion records for the id passed as "key_plan_ref_id", ten per request,
 * with load-more but no pull-to-refresh. The constructor wraps a ListView backed by DetailAdapter
 * in a CommonRefreshLayout and shows a loading background. firstVisible requests page 1, and each
 * load-more requests the adapter's current page plus one. loadPage's subscriber merges each
 * response into the adapter, which replaces its data on page 1 and appends later pages. Each row
 * shows the source and target funds, the time and the volumes, and opens a bundled web page for
 * its transaction when tapped; a hint dialog appears once, on the first non-empty first page.
 */
package com.sollenex.fund.trade.tradepages.plan;

import com.sollenex.fund.trade.R;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.volley.VolleyError;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.plan.PlanTransformFundRsp;
import com.sollenex.fund.commonlib.prefs.AppPreferences;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.CommonRefreshLayout;
import com.sollenex.fund.djbasiclib.model.PagedGroup;
import com.sollenex.fund.djbasiclib.utils.DateUtils;

import java.util.Date;

@DJRouteNode(desc = "组合转换详情页", path = "/plan/trans/detail", pageId = 44)
public class PlanTransformDetailPage extends FunctionPage {

    /**
     * Root view of the page, returned by getView.
     */
    CommonRefreshLayout refreshLayout;
    /**
     * Sent with every page request.
     */
    private String planRefId;

    PlanTransformDetailPage.DetailAdapter adapter;

    public PlanTransformDetailPage(WindowController windowController, Bundle arguments) {
        super(windowController, arguments);
        // Without arguments no view is built and no loading indicator is shown.
        if (arguments == null) {
            return;
        }
        planRefId = arguments.getString("key_plan_ref_id");

        initViews();
        showBgLoading();
    }

    @Override
    public void firstVisible() {
        super.firstVisible();
        // Loading starts on first visibility, not in the constructor; requesting page 1 also makes
        // the adapter replace any data it holds.
        loadPage(1);
    }

    private void initViews() {
        refreshLayout = new CommonRefreshLayout(getHostActivity());
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setBackgroundColor(ResourceUtil.getColor(R.color.background_white));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The next page comes from the adapter's recorded page: after pages 1 and 2 have
                // been merged, this asks for page 3.
                loadPage(adapter.items.getCurrentPage() + 1);
            }
        });
        adapter = new PlanTransformDetailPage.DetailAdapter();
        ListView listView = refreshLayout.getListView();
        listView.setDividerHeight(0);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setAdapter(adapter);
        // Shown by the ListView whenever the adapter count is zero.
        listView.setEmptyView(WindowController.createEmptyView("还没有基金转换记录", R.drawable.image_empty_nomessage));
    }

    // one-time hint dialog shown above the list
    void showFirstVisibleTips() {
        View dialogView = ViewInflater.inflate(R.layout.plan_trans_first_show_tips, null);
        TextView content = dialogView.findViewById(R.id.content);
        content.setText("点击可查看转换详情");
        final Dialog dialog = new Dialog(getHostActivity(), R.style.NoBgDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        final WindowManager.LayoutParams wlp = window.getAttributes();
        // Places the dialog at the top centre, pushed down by the common_120dp dimension.
        wlp.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
        wlp.y = ResourceUtil.getDimensionPixelOffset(R.dimen.common_120dp);
        window.setAttributes(wlp);
        dialogView.findViewById(R.id.i_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * toPage is final so the callbacks below can tell a first-page load from a load-more.
     */
    private void loadPage(final int toPage) {
        HttpSubscriber<PagedGroup<PlanTransformFundRsp>> pageSub = new HttpSubscriber<PagedGroup<PlanTransformFundRsp>>() {
            @Override
            public void onNext(PagedGroup<PlanTransformFundRsp> rsp) {
                mergePage(rsp);
            }

            @Override
            public void onHttpError(VolleyError error) {
                dismissDefaultView();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                dismissDefaultView();
                // Retry restarts from page 1, not from the page that failed.
                showErroView(new WindowController.RetryListener() {
                    @Override
                    public void onRetry() {
                        loadPage(1);
                        showBgLoading();
                    }
                });
            }

            @Override
            public void onRspError(int errorCode, String msg) {
                // After the superclass handling, only the indicators are stopped; unlike an HTTP
                // error, no retry view is shown.
                super.onRspError(errorCode, msg);
                dismissDefaultView();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            public void mergePage(PagedGroup<PlanTransformFundRsp> page) {
                dismissDefaultView();
                // Only an empty first page switches to the empty view; an empty later page goes
                // through the merge branch.
                if (toPage == 1 && (page == null || page.size() == 0)) {
                    refreshLayout.setEmptyView(WindowController.createEmptyView("还没有基金转换记录", R.drawable.image_empty_nomessage));
                } else {
                    adapter.mergePage(page);
                    // The hint is tied to the first page having at least one record.
                    if (toPage == 1
                            && AppPreferences.getInstance().isFirstShowPlanTrans()
                            && null != page
                            && page.size() > 0 ) {
                        // The preference is cleared before the dialog is shown, so the hint
                        // appears at most once across visits.
                        AppPreferences.getInstance().setFirstShowPlanTrans(false);
                        showFirstVisibleTips();
                    }
                    // fewer items than the page size means there is nothing more to load
                    if (page != null && page.size() < 10){
                        // With 23 records the pages hold 10, 10 and 3 items; only the third shows
                        // the no-more toast and ends loading.
                        Toast.makeText(getHostActivity(), ResourceUtil.getString(R.string.no_more_msg), Toast.LENGTH_SHORT).show();
                        refreshLayout.finishLoadMore();
                    } else {
                        // A full page stops both indicators so the user can load the next page.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                }
            }
        };
        // Registers the subscriber with the page before the request is made.
        addSubscription(pageSub);
        // The page size of 10 must match the < 10 check that detects the last page.
        FundHttpManager.getInstance().getRankApi().getPlanOperations(planRefId, toPage, 10, pageSub);
    }

    @Override
    public int getPageID() {
        return 44;
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        TitleBar.TitleBarConfig params = TitleBar.createTitleConfig(ResourceUtil.getString(R.string.plan_transform_title));
        return params;
    }

    @Override
    public View getView() {
        return refreshLayout;
    }

    private class DetailAdapter extends BaseAdapter {
        public PagedGroup<PlanTransformFundRsp> items = new PagedGroup<>();

        public void mergePage(PagedGroup<PlanTransformFundRsp> pageResponse) {
            // Page 1 replaces the data; a page number above the current one is appended and
            // becomes current; an equal or lower number is ignored, so a repeated page-2 response
            // isn't added twice.
            if (pageResponse.getCurrentPage() == 1) {
                items = pageResponse;
            } else if (pageResponse.getCurrentPage() > items.getCurrentPage()) {
                items.addAll(pageResponse);
                items.setCurrentPage(pageResponse.getCurrentPage());
            }
            // Runs in every case, even when the response was ignored.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = ViewInflater.inflate(R.layout.plan_transform_detail_item_new, parent, false);
            }
            // A record that fails to bind is logged and the row view is returned as it stands, so
            // the list still renders.
            try {
                PlanTransformFundRsp item = items.get(position);
                bindItem(convertView, item);
            } catch (Exception localException) {
                com.logging.core.Logger.d(localException);
            }
            return convertView;
        }

        private void bindItem(View convertView, PlanTransformFundRsp rsp) {
            fillItemView(convertView, rsp);
        }

        private void fillItemView(View convertView, final PlanTransformFundRsp rsp) {
            TextView saleFundName = convertView.findViewById(R.id.sale_fund_name);
            TextView buyFundName = convertView.findViewById(R.id.buy_fund_name);
            TextView timeTxtView = convertView.findViewById(R.id.time);
            TextView buyFundexplan = convertView.findViewById(R.id.target_explain);
            TextView saleFundexplan = convertView.findViewById(R.id.source_explain);

            saleFundName.setText(rsp.fdName);
            buyFundName.setText(rsp.targetFdName);
            // createdAt is a string holding a millisecond timestamp; Long.valueOf parses it before
            // the date is formatted to seconds.
            Date date = new Date(Long.valueOf(rsp.createdAt));
            timeTxtView.setText(DateUtils.formatDate(date, DateUtils.dateTimeSecPattern));
            // Source volume is formatted and given the share unit.
            saleFundexplan.setText(FundStringUtil.formatNumber(rsp.volume)+"份");

            // While the status contains "wait", the target volume is not known, so the status
            // description is shown in its place.
            if (!TextUtils.isEmpty(rsp.status) && rsp.status.contains("wait")) {
                buyFundexplan.setText(rsp.statusDesc);
            } else {
                buyFundexplan.setText(rsp.targetVolume+"份");
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventManager.getInstance().report(new DJEvent(11011, 1));
                    // Reports the tap event, then opens the bundled transaction-details page with
                    // the row's transactionId as the transid query parameter.
                    RouteManager.getInstance().openUrlSimple(mWindowController, "file:///android_asset/djmodule/transaction-details/index.html?transid=" + rsp.transactionId);
                }
            });
        }
    }
}
