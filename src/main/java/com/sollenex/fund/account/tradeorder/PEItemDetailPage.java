/*
 * Shows one reservation order, passed in the arguments under "key_data", together with a paged
 * list of its execution records, in a mode picked by "key_type" ("buy" or "sale"). The constructor
 * fills every header field from that order at once. firstVisible then asks the fund API for the
 * order's current state and for page 1 of its records, and each load-more asks for the page after
 * the adapter's current one. The fetched status decides whether the cancel and change buttons stay
 * usable. Change forwards the order to an edit page; cancel confirms in a dialog, opens a cancel
 * page and marks the detail for reload on the next visible(). The static actionType is also read
 * by the nested adapter, which draws record rows or an empty placeholder.
 */
package com.sollenex.fund.account.tradeorder;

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
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.logging.core.Logger;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.account.R;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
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

@DJRouteNode(path = "/pe/reserve/detail", pageId = 154, desc = "")
public class PEItemDetailPage extends FunctionPage {

    /**
     * Static so the static nested adapter can read it without a page reference; each constructor
     * call overwrites it for every instance, so it holds the mode of the most recently built page.
     */
    private static String actionType;
    /**
     * The order from the arguments; the click handlers and server callbacks change its fields in
     * place before it is passed on to other pages.
     */
    private PeOrder order;
    /**
     * Shared by the cancel and change buttons, told apart by view id. Both report an event whose
     * code depends on the mode: "buy" gives 11507, any other value gives 11509. The second DJEvent
     * argument tells the button apart: 2 for cancel, 3 for change.
     */
    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.tv_cancel_licai) {
                int eventCode;
                if (!"buy".equals(actionType)) {
                    eventCode = 11509;
                } else {
                    eventCode = 11507;
                }
                EventManager.getInstance().report(new DJEvent(eventCode, 2));
                Logger.log("");
                //取消预约
                showCancelDialog();
            } else if (view.getId() == R.id.tv_change_licai) {
                Logger.log("");
                int eventCode;
                if (!"buy".equals(actionType)) {
                    eventCode = 11509;
                } else {
                    eventCode = 11507;
                }
                EventManager.getInstance().report(new DJEvent(eventCode, 3));
                // Only "buy" and "sale" open an edit page; any other mode only reports the event.
                if ("buy".equals(actionType)) {
                    // Both check flags are set to true, and code_type is cleared, before the order
                    // goes to the edit page; the sale branch sends the order without these
                    // changes.
                    order.hasCheck = true;
                    order.hasCheckRisk = true;
                    // When fd_code is empty, planCode is copied into it so the edit page gets a
                    // code either way; if both are empty, fd_code stays empty.
                    if (NumberFormatUtils.isEmptyString(order.fd_code) && !NumberFormatUtils.isEmptyString(order.planCode)) {
                        order.fd_code = order.planCode;
                    }
                    order.code_type = "";
                    Bundle args = new Bundle();
                    args.putParcelable("key_order", order);
                    args.putString("key_action", "modify");
                    RouteManager.getInstance().openPage(
                            mWindowController,
                            156,
                            args);
                } else if ("sale".equals(actionType)) {
                    Bundle args = new Bundle();
                    if (NumberFormatUtils.isEmptyString(order.fd_code) && !NumberFormatUtils.isEmptyString(order.planCode)) {
                        order.fd_code = order.planCode;
                    }
                    args.putParcelable("key_order", order);
                    args.putString("key_action", "modify");
                    RouteManager.getInstance().openPage(
                            mWindowController,
                            158,
                            args);
                }
            }
        }
    };
    private final String statusHalt = "halt";
    private final String statusNew = "new";
    private final String statusComplete = "complete";
    View rootView;
    FrameLayout listContainer;
    TextView cancelButton;
    TextView changeButton;
    CommonRefreshLayout refreshLayout;
    PEItemDetailAdapter adapter;
    View headerView;
    TextView statusText;
    TextView buyWarnText;
    TextView contractText;
    TextView amountText;
    TextView accountText;
    TextView payTimeText;
    TextView codeText;
    TextView nextTimeText;
    TextView nameText;
    View footerView;
    private TextView bottomTipText;
    private TextView titleAmountText;
    private TextView titlePayTimeText;
    private TextView titleRecordText;
    private TextView titleBankText;
    LinearLayout titleLayout;
    /**
     * Set only after cancellation is confirmed in the dialog; visible() then reloads the order
     * detail when the page is shown again.
     */
    boolean needReload = false;

    public PEItemDetailPage(WindowController windowController, Bundle args) {
        super(windowController, args);
        // The order is read from "key_data", not from "key_order", which is the key this page uses
        // when it passes the order on to the edit pages.
        order = (PeOrder) args.getParcelable("key_data");
        actionType = args.getString("key_type");

        // Views are built here, in the constructor, so getView() can return rootView before the
        // page is first shown.
        initViews();
    }

    private void initViews() {
        rootView = ViewInflater.inflate(R.layout.pe_item_detail_layout, null);

        listContainer = rootView.findViewById(R.id.list_view_container);
        cancelButton = rootView.findViewById(R.id.tv_cancel_licai);
        changeButton = rootView.findViewById(R.id.tv_change_licai);
        cancelButton.setOnClickListener(buttonListener);
        changeButton.setOnClickListener(buttonListener);

        // The refresh layout is created in code and added to the container. Pull-to-refresh is
        // turned off, so only load-more (set at the end of this method) brings in new data.
        refreshLayout = new CommonRefreshLayout(getHostActivity());
        refreshLayout.setEnableRefresh(false);
        listContainer.addView(refreshLayout);
        refreshLayout.setVerticalScrollBarEnabled(false);

        //列表的header
        headerView = ViewInflater.inflate(R.layout.pe_item_detail_header, null);
        statusText = headerView.findViewById(R.id.tv_status);
        buyWarnText = (TextView) headerView.findViewById(R.id.tv_buy_warn);
        contractText = (TextView) headerView.findViewById(R.id.tv_relate_contract);
        codeText = (TextView) headerView.findViewById(R.id.tv_code);
        accountText = (TextView) headerView.findViewById(R.id.tv_acount_name);
        amountText = (TextView) headerView.findViewById(R.id.tv_amount);
        titleAmountText = (TextView) headerView.findViewById(R.id.tv_title_amount);
        titlePayTimeText = (TextView) headerView.findViewById(R.id.tv_title_pay_time);
        titleRecordText = (TextView) headerView.findViewById(R.id.tv_title_record);
        titleBankText = (TextView) headerView.findViewById(R.id.tv_title_bank_name);
        payTimeText = (TextView) headerView.findViewById(R.id.tv_pay_time);
        nextTimeText = (TextView) headerView.findViewById(R.id.licai_next_time);
        nameText = headerView.findViewById(R.id.name);
        titleLayout = headerView.findViewById(R.id.title);
        // Tapping the header title routes by the plan's code; see titleClickListener.
        titleLayout.setOnClickListener(titleClickListener);

        //列表的footer
        footerView = ViewInflater.inflate(R.layout.licai_item_detail_footer, null);
        bottomTipText = (TextView) footerView.findViewById(R.id.tv_bottom_tip);

        //根据传进来的类型显示不同的view
        if ("buy".equals(actionType)) {
            titleAmountText.setText("");
            titleRecordText.setText("");
            titleBankText.setText("");
            buyWarnText.setVisibility(View.VISIBLE);
            bottomTipText.setVisibility(View.VISIBLE);
            titlePayTimeText.setText("");
        } else if ("sale".equals(actionType)) {
            buyWarnText.setVisibility(View.GONE);
            bottomTipText.setVisibility(View.INVISIBLE);
            titleAmountText.setText("");
            titleRecordText.setText("");
            titleBankText.setText("");
            titlePayTimeText.setText("");
        }

        // A status badge appears only for the "new" and "complete" order statuses, with a
        // different text for each; any other status removes it from the layout.
        if (order.status.equals(statusNew) || order.status.equals(statusComplete)) {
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
            nameText.setText(order.planName);
        }

        // Buy orders show the amount and also copy it into count; sale orders show the volume.
        // Zero or a negative value shows "--", e.g. volume 0 gives "--" rather than a formatted
        // zero.
        if ("buy".equals(actionType)) {
            if (order.amount > 0) {
                order.count = order.amount;
                amountText.setText(NumberFormatUtils.formatAmount(order.amount) + "");
            } else {
                amountText.setText("--");
            }
            contractText.setVisibility(View.VISIBLE);
        } else if ("sale".equals(actionType)) {
            if (order.volume > 0) {
                amountText.setText(NumberFormatUtils.formatAmount(order.volume) + "");
            } else {
                amountText.setText("--");
            }
        }


        // Cash-channel orders show the bank name alone. Other orders show the bank name followed
        // by the card's last four digits in brackets, e.g. card number "00001234" gives "(1234)";
        // an empty bank name leaves the field blank even when a card number is known.
        if (PayChannel.isCashChannel(order.channelView)) {
            accountText.setText(order.bankName);
        } else {
            // last four digits of the card, or the default placeholder when no card number is known
            String last = ResourceUtil.getString(R.string.aip_bank_last_number_default);
            if (!TextUtils.isEmpty(order.bankCardNo)) {
                last = order.bankCardNo.subSequence(order.bankCardNo.length() - 4, order.bankCardNo.length()).toString();
            }
            if (TextUtils.isEmpty(order.bankName)) {
                accountText.setText("");
            } else {
                accountText.setText(order.bankName + "(" + last + ")");
            }
        }

        // The timestamp is taken as milliseconds for java.util.Date. Zero or a negative value
        // shows "--" in both date fields.
        payTimeText.setText(order.nextExecuteDateTs > 0
                ? DateUtils.formatDate(new Date(order.nextExecuteDateTs), DateUtils.datePattern)
                : "--");
        // nextTimeText gets a mode-dependent prefix in front of the same date text used for
        // payTimeText.
        String info = "buy".equals(actionType) ? "" : "";
        info += order.nextExecuteDateTs > 0
                ? DateUtils.formatDate(new Date(order.nextExecuteDateTs), DateUtils.datePattern)
                : "--";
        nextTimeText.setText(info);

        // investId is shown here and is also the key for both server requests below.
        if (!NumberFormatUtils.isEmptyString(order.investId)) {
            codeText.setText(order.investId);
        } else {
            codeText.setText("--");
        }

        // The contract link reports the same mode-dependent event code as the buttons, with 1 as
        // the second argument. It then opens page 160, passing planCode or, when that is empty,
        // fd_code.
        contractText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int eventCode;
                if ("buy".equals(actionType)) {
                    eventCode = 11507;
                } else {
                    eventCode = 11509;
                }
                EventManager.getInstance().report(new DJEvent(eventCode, 1));
                Bundle args = new Bundle();
                args.putString("key_code", NumberFormatUtils.isEmptyString(order.planCode) ? order.fd_code : order.planCode);
                args.putString("key_name", order.planName);
                RouteManager.getInstance().openPage(
                        mWindowController,
                        160,
                        args);
            }
        });

        ListView listView = refreshLayout.getListView();
        adapter = new PEItemDetailAdapter(mWindowController);
        listView.setAdapter(adapter);
        // Header and footer scroll with the record rows, so the whole detail lives inside one
        // ListView.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        listView.setDividerHeight(0);

        // The next page number is one past the page the adapter last stored. The adapter changes
        // that number only in setItems, after a later page or page 1 arrives.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadAipItems(adapter.items.getCurrentPage() + 1);
            }
        });
    }

    /**
     * Builds the same code as the contract link, preferring planCode over fd_code, and routes to
     * it with FundRouter.
     */
    private View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String code = NumberFormatUtils.isEmptyString(order.planCode) ? order.fd_code : order.planCode;
            FundRouter.routeByInnerCode(mWindowController, "", code);
        }
    };

    /**
     * Static, so it keeps no link to the page. It reads the mode from the static actionType and
     * opens pages through the controller given to its constructor.
     */
    public static class PEItemDetailAdapter extends BaseAdapter {
        /**
         * Holds every loaded record across pages, together with the last page number merged in.
         */
        PagedGroup<AIPItemRsp> items = new PagedGroup<>();
        /**
         * Stays false until the first setItems call, so the list shows nothing at all, not even
         * the empty placeholder, while page 1 is still loading.
         */
        boolean loaded = false;
        private TextView statusView;
        WindowController controller;

        public PEItemDetailAdapter(WindowController controller) {
            this.controller = controller;
        }

        /**
         * Null clears all records, so the empty placeholder shows. A page numbered above the
         * stored one is appended and its number stored. Page 1 always replaces everything, which
         * undoes any append the first block made for it. Any other page, such as a repeat of the
         * stored page, leaves the list unchanged.
         */
        public void setItems(PagedGroup<AIPItemRsp> items) {
            this.loaded = true;
            if (items == null) {
                this.items.clear();
                notifyDataSetChanged();
                return;
            }
            if (items.getCurrentPage() > this.items.getCurrentPage()) {
                this.items.addAll(items);
                this.items.setCurrentPage(items.getCurrentPage());
            }
            if (items.getCurrentPage() == 1) {
                this.items.clear();
                this.items.addAll(items);
                this.items.setCurrentPage(items.getCurrentPage());
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (!loaded) return 0;
            // An empty but loaded list reports one row, which getView turns into the empty
            // placeholder.
            return items.size() == 0 ? 1 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // The placeholder is built anew on each call and is not recycled. Its message depends
            // on the mode, its image is sized to 90dp, and the row is 190dp tall.
            // AbsListView.LayoutParams are used because the row sits inside a ListView.
            if (loaded && (items == null || items.size() == 0)) {
                View view = WindowController.createEmptyView(("buy".equals(actionType)) ? "暂无扣款记录" : "暂无赎回记录", R.drawable.image_empty_nomessage);
                view.setBackgroundColor(ResourceUtil.getColor(R.color.background_white));
                view.setPadding(0, 0, 0, 0);
                View topImage = view.findViewById(R.id.top_image);
                TextView contentText = (TextView) view.findViewById(R.id.content_text);
                contentText.setTextSize(12);
                ViewGroup.LayoutParams params = topImage.getLayoutParams();
                params.width = ResourceUtil.getDimensionPixelSize(R.dimen.common_90dp);
                params.height = ResourceUtil.getDimensionPixelSize(R.dimen.common_90dp);
                topImage.setLayoutParams(params);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ResourceUtil.getDimensionPixelSize(R.dimen.common_190dp)));
                return view;
            }
            // Recycled row views are reused, so bindItem must set every field it shows.
            if (convertView == null) {
                convertView = ViewInflater.inflate(R.layout.aip_item_detail_item, viewGroup, false);
            }
            final AIPItemRsp item = items.get(i);
            bindItem(item, convertView);
            // The divider under a row is hidden only for the last record, e.g. with 3 records, row
            // index 2 has no line.
            if (i == items.size() - 1) {
                convertView.findViewById(R.id.line).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        /**
         * Binds one record: its date as the title, the amount (buy) or volume (sale) as the count,
         * and the status text coloured by status.
         */
        void bindItem(final AIPItemRsp item, View convertView) {
            TextView title = (TextView) convertView.findViewById(R.id.title);
            title.setText(item.invest_date);
            TextView countText = (TextView) convertView.findViewById(R.id.count);
            String unit = "buy".equals(actionType) ? "" : "";
            String countStr = "buy".equals(actionType) ?
                    (NumberFormatUtils.formatAmount(item.invest_amount) + unit) :
                    (NumberFormatUtils.formatAmount(item.invest_volume) + unit);
            countText.setText(countStr);
            statusView = (TextView) convertView.findViewById(R.id.status);
            // Status is compared without regard to case. "complete" shows in a level-3 text colour
            // and "failed" in orange; other statuses leave the status view as it was.
            if ("complete".equalsIgnoreCase(item.status)) {
                statusView.setTextColor(
                        ResourceUtil.getColor(R.color.dj_text_level3_color));
                statusView.setText(item.status_desc);
            } else if ("failed".equalsIgnoreCase(item.status)) {
                statusView.setText(item.status_desc);
                statusView.setTextColor(
                        ResourceUtil.getColor(R.color.orange));
            }
            // The click reports event 11503 with the record's plan_code as "symbol". A record
            // without an order_id only shows a mode-dependent toast; otherwise the local
            // trade-details page opens with the order id in its query string.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Pair[] pairs = new Pair[1];
                    pairs[0] = item != null ? new Pair<String, String>("symbol", item.plan_code) : null;
                    EventUtils.trackEventWithProperties(11503, 2, pairs);
                    if (TextUtils.isEmpty(item.order_id)) {
                        Toast.makeText(controller.getHostActivity(), ("buy".equals(actionType))
                                        ? "没有查到扣款记录" : "没有查到赎回记录",
                                Toast.LENGTH_LONG).show();
                    } else {
                        RouteManager.getInstance().openUrlSimple(controller, "file:///android_asset/djmodule/trade-details/index.html?ordertype=fund&orderid=" + item.order_id);
                    }
                }
            });

        }
    }


    @Override
    public int getPageID() {
        // Matches the pageId in the route annotation on this class.
        return 154;
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        String title = "";
        // The title text is chosen by mode; any value other than "buy" or "sale" keeps the initial
        // text.
        switch (actionType) {
            case "buy":
                title = "";
                break;
            case "sale":
                title = "";
                break;
            default:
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
        loadOrderDetail();
        //加载扣款/赎回记录
        loadAipItems(1);
    }

    @Override
    public void visible() {
        super.visible();
        if (needReload) {
            showLoadingDialog();
            loadOrderDetail();
        }
    }

    private void loadOrderDetail() {
        // The callbacks update both the order and the buttons; the subscription is registered with
        // the page through addSubscription.
        HttpSubscriber<PEBookRsp.Item> subscriber = new HttpSubscriber<PEBookRsp.Item>() {
            @Override
            public void onNext(PEBookRsp.Item o) {
                handleItem(o);
            }

            @Override
            public void onCompleted() {
                dismissLoadingDialog();
            }

            @Override
            public void onRspError(int error_code, String error_description) {
                super.onRspError(error_code, error_description);
                dismissLoadingDialog();
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                dismissLoadingDialog();
            }

            public void handleItem(PEBookRsp.Item item) {
                Logger.logWithValue("", "" + item.status);
                // The fetched trade_no is stored on the order as transactionAccountId before the
                // order is handed on, e.g. to the cancel page.
                order.transactionAccountId = item.trade_no;

                // Only an order whose fetched status is "new" (in any case) keeps both buttons
                // active. Any other status greys them out, makes them unclickable and clears
                // hasUnfinishedSaleOrder; "new" sets that flag to true.
                if (!item.status.equalsIgnoreCase("new")) {
                    cancelButton.setTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
                    changeButton.setTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
                    cancelButton.setClickable(false);
                    changeButton.setClickable(false);
                    order.hasUnfinishedSaleOrder = false;
                    return;
                }
                order.hasUnfinishedSaleOrder = true;

            }
        };
        addSubscription(subscriber);

        FundHttpManager.getInstance().getFundApi().getReserve(order.investId, subscriber);
    }

    private void loadAipItems(final int page) {
        // The page number is captured so the result callback can tell page 1 from later pages.
        HttpSubscriber<PagedGroup<AIPItemRsp>> subscriber = new HttpSubscriber<PagedGroup<AIPItemRsp>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onNext(PagedGroup o) {
                handleGroup(o);
            }

            // A server-reported error clears every loaded record, so the empty placeholder shows.
            // A network error only ends the loading state and keeps the rows already shown.
            @Override
            public void onRspError(int error_code, String error_description) {
                super.onRspError(error_code, error_description);
                refreshLayout.finishLoading();
                adapter.setItems(null);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                refreshLayout.finishLoading();
            }

            // The records are merged first; the load-more state is then set from the size of this
            // page.
            public void handleGroup(PagedGroup<AIPItemRsp> groupData) {
                adapter.setItems(groupData);
                adapter.notifyDataSetChanged();
                // An empty result on page 1 ends loading with no more data. On a later page it
                // only ends the current load.
                if (groupData == null || groupData.size() < 1) {
                    if (page == 1) {
                        refreshLayout.finishLoadingNoMoreData();
                    } else {
                        refreshLayout.finishLoading();
                    }
                    return;
                }
                // A page with fewer than 20 records is treated as the last, e.g. 7 records on page
                // 3 end load-more, while exactly 20 leave it on.
                if (groupData.size() < 20) {
                    refreshLayout.finishLoadingNoMoreData();
                } else {
                    refreshLayout.finishLoading();
                }
            }
        };
        addSubscription(subscriber);

        FundHttpManager.getInstance().getFundApi().getReserveRecords(order.investId, page, subscriber);
    }

    private void showCancelDialog() {
        // The dialog cannot be closed with the back button or by tapping outside it; one of its
        // two buttons must be chosen.
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());

        builder.setCancelable(false)
                .setMessage(ResourceUtil.getString(R.string.pe_cancel_msg))
                .setNegativeButton(ResourceUtil.getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(ResourceUtil.getString(R.string.cancel_reservation), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Confirming passes the order, with any transactionAccountId set by
                // loadOrderDetail, to page 155 under "key_data". It then flags the detail so
                // visible() reloads it when the page shows again.
                dialogInterface.dismiss();
                Bundle args = new Bundle();
                args.putParcelable("key_data", order);
                RouteManager.getInstance().openPage(
                        mWindowController,
                        155,
                        args);
                needReload = true;
            }
        });

        builder.create().show();
    }


}
