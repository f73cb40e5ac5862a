/*
 * Shows the detail of one reservation order, either a buy or a sale, passed in the page arguments,
 * and lists that order's execution records in pages below a header. The constructor reads the
 * order and the action type and builds every view, filling the header from the order straight
 * away. On first visibility the page fetches the reservation's current state and the first page of
 * records, and each load-more request asks for the next page. The state fetch greys out and
 * disables the cancel and change buttons unless the reservation is still new. A confirmed cancel
 * routes to another page and sets a flag, so the state is fetched again each time this page
 * becomes visible. The action type is a static field shared with the static adapter, so every open
 * instance follows the most recently constructed page.
 */
package com.sollenex.fund.account.tradeorder;

import com.sollenex.fund.account.R;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.volley.VolleyError;
import com.logging.core.Logger;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundRouter;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.pe.PEBookRsp;
import com.sollenex.fund.commonlib.model.trade.AIPItemRsp;
import com.sollenex.fund.commonlib.model.trade.PeOrder;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.CommonRefreshLayout;
import com.sollenex.fund.djbasiclib.model.PagedGroup;
import com.sollenex.fund.djbasiclib.utils.DateUtils;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;

import java.util.Date;

/**
 * Registered under this route path with page id 215, the same value getPageID returns.
 */
@DJRouteNode(desc = "", pageId = 215, path = "/pe/reserve/detail")
public class ZgItemDetailPage extends FunctionPage {
    /**
     * Values of order.status that drive the header badge: new and complete show a red badge with
     * their own text, and any other value hides it.
     */
    private final String statusHalt = "halt";
    private final String statusNew = "new";
    private final String statusComplete = "complete";

    View rootView;
    CommonRefreshLayout refreshLayout;
    FrameLayout listContainer;
    TextView cancelButton;
    TextView changeButton;

    View headerView;
    View footerView;

    private TextView amountTitleText;
    private TextView payTimeTitleText;
    private TextView recordTitleText;
    private TextView bankNameTitleText;

    TextView planNameText;
    LinearLayout titleLayout;

    TextView statusText;
    TextView buyWarnText;
    TextView amountText;
    TextView relateContractText;
    TextView bottomTipText;
    TextView accountNameText;
    TextView payTimeText;
    TextView nextTimeText;
    TextView codeText;

    /**
     * Read from the key_data argument. This page writes fd_code, count, code_type, the check
     * flags, transactionAccountId and hasUnfinishedSaleOrder on it, then passes the same object to
     * the pages it opens.
     */
    PeOrder order;

    ZgItemDetailPage.AipItemAdapter adapter;

    /**
     * Static so that the static AipItemAdapter can read it. Each new page overwrites it; "buy" and
     * "sale" are the values the code branches on.
     */
    private static String actionType;

    public ZgItemDetailPage(WindowController wc, Bundle args) {
        super(wc, args);

        // Both values must be assigned before initViews, which branches on actionType and reads
        // order.status. The arguments must therefore carry an order whose status is non-null.
        order = args.getParcelable("key_data");
        actionType = args.getString("key_type");

        initViews();
    }

    /**
     * Shared by the cancel and change buttons and dispatched on the view id.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_cancel_licai) {
                // The event code is 11507 for buy and 11509 otherwise. The second argument is 1
                // for the contract link, 2 for cancel and 3 for change.
                EventManager.getInstance().report(new DJEvent("buy".equals(actionType) ? 11507 : 11509, 2));
                Logger.log("");
                showCancelDialog();
            } else if (v.getId() == R.id.tv_change_licai) {
                Logger.log("");
                EventManager.getInstance().report(new DJEvent("buy".equals(actionType) ? 11507 : 11509, 3));
                // For buy, the check flags are set and code_type is cleared before the modify page
                // (212) opens. The sale branch sets neither.
                if ("buy".equals(actionType)) {
                    order.hasCheck = true;
                    order.hasCheckRisk = true;

                    // Falls back to planCode when fd_code is empty, so the target page receives a
                    // code whenever either field is present.
                    if (NumberFormatUtils.isEmptyString(order.fd_code) && (!NumberFormatUtils.isEmptyString(order.planCode))) {
                        order.fd_code = order.planCode;
                    }
                    order.code_type = "";
                    Bundle args = new Bundle();
                    args.putParcelable("key_order", order);
                    args.putString("key_action", "modify");

                    RouteManager.getInstance().openPage(mWindowController,
                            Integer.valueOf(212), args);

                } else if ("sale".equals(actionType)) {
                    // Sale opens page 209 in modify mode. Any action type other than buy or sale
                    // does nothing on change.
                    Bundle args = new Bundle();

                    if (NumberFormatUtils.isEmptyString(order.fd_code) && (!NumberFormatUtils.isEmptyString(order.planCode))) {
                        order.fd_code = order.planCode;
                    }

                    args.putParcelable("key_order", order);
                    args.putString("key_action", "modify");

                    RouteManager.getInstance().openPage(mWindowController,
                            Integer.valueOf(209), args);
                }
            }
        }
    };

    private void initViews() {
        rootView = ViewInflater.inflate(R.layout.pe_item_detail_layout, null);

        listContainer = rootView.findViewById(R.id.list_view_container);
        cancelButton = rootView.findViewById(R.id.tv_cancel_licai);
        changeButton = rootView.findViewById(R.id.tv_change_licai);

        cancelButton.setOnClickListener(cancelClickListener);
        changeButton.setOnClickListener(cancelClickListener);
        // Built in code and placed in the container. Pull-to-refresh is disabled, so only
        // load-more at the bottom of the list triggers record requests.
        refreshLayout = new CommonRefreshLayout(getHostActivity());
        refreshLayout.setEnableRefresh(false);
        listContainer.addView(refreshLayout);
        refreshLayout.setVerticalScrollBarEnabled(false);

        headerView = ViewInflater.inflate(R.layout.pe_item_detail_header, null);
        statusText = headerView.findViewById(R.id.tv_status);
        buyWarnText = headerView.findViewById(R.id.tv_buy_warn);
        relateContractText = headerView.findViewById(R.id.tv_relate_contract);
        codeText = headerView.findViewById(R.id.tv_code);
        accountNameText = headerView.findViewById(R.id.tv_acount_name);
        amountText = headerView.findViewById(R.id.tv_amount);
        amountTitleText = headerView.findViewById(R.id.tv_title_amount);
        payTimeTitleText = headerView.findViewById(R.id.tv_title_pay_time);
        recordTitleText = headerView.findViewById(R.id.tv_title_record);
        bankNameTitleText = headerView.findViewById(R.id.tv_title_bank_name);
        payTimeText = headerView.findViewById(R.id.tv_pay_time);
        nextTimeText = headerView.findViewById(R.id.licai_next_time);
        planNameText = headerView.findViewById(R.id.name);
        titleLayout = headerView.findViewById(R.id.title);

        titleLayout.setOnClickListener(titleClickListener);


        footerView = ViewInflater.inflate(R.layout.licai_item_detail_footer, null);

        bottomTipText = footerView.findViewById(R.id.tv_bottom_tip);


        // Buy shows the buy warning and the bottom tip. Sale hides the warning and makes the tip
        // INVISIBLE, so the footer keeps its space.
        if ("buy".equals(actionType)) {
            amountTitleText.setText("");
            recordTitleText.setText("");
            bankNameTitleText.setText("");
            buyWarnText.setVisibility(View.VISIBLE);

            bottomTipText.setVisibility(View.VISIBLE);
            payTimeTitleText.setText("");


        } else if ("sale".equals(actionType)) {
            buyWarnText.setVisibility(View.GONE);
            bottomTipText.setVisibility(View.INVISIBLE);
            amountTitleText.setText("");
            recordTitleText.setText("");
            bankNameTitleText.setText("");
            payTimeTitleText.setText("");

        }

        // Both statuses get the same red background and differ only in their text.
        if (order.status.equals(statusNew) || (order.status.equals(statusComplete))) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.rect_licai_state_red_bg));

            if (order.status.equals(statusNew)) {
                statusText.setText(ResourceUtil.getString(R.string.tip_to_reservation));
            } else if (order.status.equals(statusComplete)) {
                statusText.setText(ResourceUtil.getString(R.string.tip_finish_pay));


            }

        } else {
            statusText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(order.planName)) {
            planNameText.setText(order.planName);
        }

        // Buy shows order.amount and copies it into order.count, which the modify page then
        // receives. Sale shows volume with two decimals. A value of zero or less shows "--".
        if ("buy".equals(actionType)) {
            if (order.amount > 0) {
                order.count = order.amount;
                amountText.setText(NumberFormatUtils.formatAmount(order.amount) + "");
            } else {
                amountText.setText("--");
            }
            // The contract link is made visible only for buy; the sale branch leaves its layout
            // default.
            relateContractText.setVisibility(View.VISIBLE);
        } else if ("sale".equals(actionType)) {
            if (order.volume > 0) {
                amountText.setText(NumberFormatUtils.formatTwoDecimals(order.volume) + "");
            } else {
                amountText.setText("--");
            }
        }

        // A cash channel shows the bank name alone. Otherwise the bank name is followed by the
        // card's last four characters, so a number ending in 5678 shows "(5678)". A non-empty card
        // number is assumed to have at least four characters; with no bank name the line is blank.
        if (PayChannel.isCashChannel(order.channelView)) {
            accountNameText.setText(order.bankName);
        } else {
            String suffix = ResourceUtil.getString(R.string.aip_bank_last_number_default);
            if (!TextUtils.isEmpty(order.bankCardNo))
                suffix = order.bankCardNo.subSequence(order.bankCardNo.length() - 4, order.bankCardNo.length()).toString();
            if (TextUtils.isEmpty(order.bankName))
                accountNameText.setText("");
            else
                accountNameText.setText(order.bankName + "(" + suffix + ")");
        }

        // The timestamp is in milliseconds, and a value of zero or less shows "--". Both header
        // fields show the same date.
        payTimeText.setText(order.nextExecuteDateTs > 0 ? DateUtils.formatDate(new Date(order.nextExecuteDateTs),
                DateUtils.datePattern) : "--");

        nextTimeText.setText(("buy".equals(actionType) ? "" : "") + (order.nextExecuteDateTs > 0 ? DateUtils.formatDate(new Date(order.nextExecuteDateTs), DateUtils.datePattern) : "--"));

        // investId is also the key for both the record request and the state request.
        if (!NumberFormatUtils.isEmptyString(order.investId)) {
            codeText.setText(order.investId);
        } else {
            codeText.setText("--");
        }

        // Opens page 160 for the plan, using planCode and falling back to fd_code when planCode is
        // empty.
        relateContractText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventManager.getInstance().report(new DJEvent("buy".equals(actionType) ? 11507 : 11509, 1));
                Bundle args = new Bundle();
                args.putString("key_code", NumberFormatUtils.isEmptyString(order.planCode) ? order.fd_code : order.planCode);
                args.putString("key_name", order.planName);
                RouteManager.getInstance().openPage(mWindowController, Integer.valueOf(160), args);

            }
        });


        ListView listView = refreshLayout.getListView();
        adapter = new AipItemAdapter(mWindowController);
        listView.setAdapter(adapter);
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        listView.setDividerHeight(0);
        // Requests the page after the adapter's current one; after page 2 has merged, the next
        // request is for page 3.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadItems(adapter.items.getCurrentPage() + 1);
            }
        });
    }

    /**
     * Records arrive through handleGroup; the two error paths only stop the refresh indicator.
     */
    private void loadItems(final int page) {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object rsp) {
                // The response is cast unchecked to a paged group of records.
                handleGroup((PagedGroup<AIPItemRsp>) rsp);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onRspError(int code, String errMsg) {
                // A response error clears the list, so the empty placeholder shows. An HTTP error
                // keeps the rows already loaded.
                super.onRspError(code, errMsg);
                refreshLayout.finishRefresh();
                adapter.setData(null);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onHttpError(VolleyError e) {
                super.onHttpError(e);
                refreshLayout.finishRefresh();
            }

            // After merging, the indicator call depends on the result. An empty page 1 calls
            // finishLoadMore and an empty later page calls finishRefresh. A non-empty result with
            // fewer than 20 rows calls finishLoadMore, and one with 20 or more calls
            // finishRefresh.
            public void handleGroup(PagedGroup<AIPItemRsp> rsp) {
                // setData already notifies the list, so the next call repeats the notification.
                adapter.setData(rsp);
                adapter.notifyDataSetChanged();
                if (rsp == null || rsp.size() < 1) {
                    if (page == 1) {
                        refreshLayout.finishLoadMore();
                    } else {
                        refreshLayout.finishRefresh();
                    }
                } else {
                    if (rsp.size() < 20) {
                        refreshLayout.finishLoadMore();
                    } else {
                        refreshLayout.finishRefresh();
                    }
                }
            }
        };
        // Registered with the page before the request starts.
        addSubscription(subscriber);
        FundHttpManager.getInstance().getFundApi().getReserveRecords(order.investId, page, subscriber);
    }

    /**
     * Switching on a String throws NullPointerException when actionType is null, so the arguments
     * must carry key_type. Every case gives an empty title.
     */
    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        String title = "";
        switch (ZgItemDetailPage.actionType) {
            case "":
                title = "";
                break;

            case "buy":
                title = "";
                break;

            case "sale":
                title = "";
                break;
        }

        return TitleBar.createTitleConfig(title);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void firstVisible() {
        super.firstVisible();
        refreshOrderStatus();
        loadItems(1);
    }
    /**
     * Set only when a cancel is confirmed and never cleared. After that, every later visible()
     * fetches the state again behind a loading dialog.
     */
    boolean needsRefresh = false;
    @Override
    public void visible() {
        super.visible();
        if (needsRefresh) {
            showLoadingDialog();
            refreshOrderStatus();
        }
    }

    /**
     * Fetches the reservation's current state by investId and applies it to the buttons and the
     * order.
     */
    private void refreshOrderStatus() {
        HttpSubscriber<PEBookRsp.Item> subscriber = new HttpSubscriber<PEBookRsp.Item>() {

            @Override
            public void onNext(PEBookRsp.Item rsp) {
                handleItem(rsp);
            }

            // Completion and both error paths dismiss the dialog, so the dialog opened in
            // visible() closes on any outcome.
            @Override
            public void onCompleted() {
                dismissLoadingDialog();
            }

            @Override
            public void onRspError(int code, String errMsg) {
                super.onRspError(code, errMsg);
                dismissLoadingDialog();
            }

            @Override
            public void onHttpError(VolleyError e) {
                super.onHttpError(e);
                dismissLoadingDialog();
            }

            public void handleItem(PEBookRsp.Item item) {
                Logger.logWithTag("", "" + item.status);
                // The trade number is stored on the order so that the cancel page, which receives
                // this order, has it.
                order.transactionAccountId = item.trade_no;
                // Only a reservation still in "new" state can be cancelled or changed
                if (!item.status.equalsIgnoreCase("new")) {

                    // Any status other than new, compared ignoring case, greys out and disables
                    // both buttons. Nothing shown here enables them again.
                    cancelButton.setTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
                    changeButton.setTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
                    cancelButton.setClickable(false);
                    changeButton.setClickable(false);
                    order.hasUnfinishedSaleOrder = false;

                } else {
                    order.hasUnfinishedSaleOrder = true;
                }
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getFundApi().getReserve(order.investId, subscriber);
    }

    /**
     * The dialog cannot be dismissed by touching outside it. Only the positive button opens the
     * cancel page (155) with the order and sets needsRefresh, so the state is fetched again when
     * this page returns.
     */
    private void showCancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        builder.setCancelable(false)
                .setMessage(ResourceUtil.getString(R.string.pe_cancel_msg))
                .setNegativeButton(ResourceUtil.getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(ResourceUtil.getString(R.string.cancel_reservation), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Bundle args = new Bundle();
                        args.putParcelable("key_data", order);
                        RouteManager.getInstance().openPage(mWindowController, Integer.valueOf(155), args);
                        needsRefresh = true;
                    }
                });
        builder.create().show();
    }

    /**
     * Routes by planCode, falling back to fd_code when planCode is empty.
     */
    private View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String code = NumberFormatUtils.isEmptyString(order.planCode) ? order.fd_code : order.planCode;
            FundRouter.routeByInnerCode(mWindowController, "", code);
        }
    };

    /**
     * Static, so it reaches the page only through the static actionType and the passed
     * WindowController.
     */
    public static class AipItemAdapter extends BaseAdapter {
        /**
         * Pages accumulate here. loaded stays false until the first setData, so getCount returns 0
         * and no empty placeholder flashes during the first load.
         */
        PagedGroup<AIPItemRsp> items = new PagedGroup<>();
        boolean loaded = false;
        WindowController controller;

        public AipItemAdapter(WindowController wc) {
            controller = wc;
        }

        /**
         * A null result clears the list. A page numbered higher than the current one is appended.
         * Page 1 replaces everything. If both branches fire for page 1, the second clears what the
         * first appended, so only page 1 remains. Any other page number at or below the current
         * one is dropped.
         */
        public void setData(PagedGroup<AIPItemRsp> rsp) {
            loaded = true;
            if (rsp == null) {
                items.clear();
                notifyDataSetChanged();
                return;
            }
            if (rsp.getCurrentPage() > items.getCurrentPage()) {
                items.addAll(rsp);
                items.setCurrentPage(rsp.getCurrentPage());
            }
            if (rsp.getCurrentPage() == 1) {
                items.clear();
                items.addAll(rsp);
                items.setCurrentPage(rsp.getCurrentPage());
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (!loaded) {
                return 0;
            } else {
                // When loaded with no rows, one row is reported so that getView can return the
                // empty placeholder.
                return items.size() == 0 ? 1 : items.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The placeholder is built fresh on each call: 190dp tall with a 90dp image and 12sp
            // text, and its message depends on the action type.
            if (loaded && (items == null || items.size() == 0)) {
                View emptyView = WindowController.createEmptyView("buy".equals(actionType) ? "暂无扣款记录" : "暂无赎回记录", R.drawable.image_empty_nomessage);

                emptyView.setBackgroundColor(ResourceUtil.getColor(R.color.background_white));
                emptyView.setPadding(0,0,0,0);
                View v = emptyView.findViewById(R.id.top_image);
                TextView textView = emptyView.findViewById(R.id.content_text);
                textView.setTextSize(12);

                ViewGroup.LayoutParams params = v.getLayoutParams();
                params.width = ResourceUtil.getDimensionPixelSize(R.dimen.common_90dp);
                params.height = ResourceUtil.getDimensionPixelSize(R.dimen.common_90dp);
                v.setLayoutParams(params);

                emptyView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        ResourceUtil.getDimensionPixelSize(R.dimen.common_190dp)));

                return emptyView;
            }
            // Recycled row views are reused; only a missing one is inflated.
            if (convertView == null) {
                convertView = ViewInflater.inflate(R.layout.aip_item_detail_item, parent, false);
            }

            bindItem(items.get(position), convertView);
            // The divider line is hidden on the last row only.
            if (position == items.size() - 1) {
                convertView.findViewById(R.id.line).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        /**
         * Holds whichever row was bound last, since each bindItem call overwrites it.
         */
        private TextView statusView;

        void bindItem(final AIPItemRsp item, View view) {
            ((TextView) view.findViewById(R.id.title)).setText(item.invest_date);
            // Buy rows show invest_amount and sale rows show invest_volume, both through
            // formatAmount.
            String count = "buy".equals(actionType) ? (NumberFormatUtils.formatAmount(item.invest_amount) + "" + "") : (NumberFormatUtils.formatAmount(item.invest_volume) + ""  + "");
            ((TextView) view.findViewById(R.id.count)).setText(count);
            statusView = view.findViewById(R.id.status);
            // Only complete and failed set the text and colour. Other statuses leave the view as
            // it was bound before, including on a recycled row.
            if ("complete".equalsIgnoreCase(item.status)) {
                statusView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
                statusView.setText(item.status_desc);
            } else if ("failed".equalsIgnoreCase(item.status)) {
                statusView.setText(item.status_desc);
                statusView.setTextColor(ResourceUtil.getColor(R.color.orange));
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap event carries the record's plan_code as its symbol.
                    EventUtils.trackEventWithProperties(11503, 2, item == null ? null : new Pair<String, String>("symbol", item.plan_code));
                    // A record with no order id shows a toast. Otherwise the bundled trade-details
                    // page opens with the order id in its query string.
                    if (TextUtils.isEmpty(item.order_id)) {

                        Toast.makeText(controller.getHostActivity(), "buy".equals(actionType) ? "没有查到扣款记录" : "没有查到赎回记录", Toast.LENGTH_LONG).show();

                    } else {
                        RouteManager.getInstance().openUrlSimple(controller, "file:///android_asset/djmodule/trade-details/index.html?ordertype=fund&orderid=" + item.order_id);
                    }
                }
            });



        }


    }

    /**
     * Matches pageId in the route annotation.
     */
    @Override
    public int getPageID() {
        return 215;
    }
}
