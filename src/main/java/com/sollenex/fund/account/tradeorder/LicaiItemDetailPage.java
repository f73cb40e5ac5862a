/*
 * Shows one plan item passed in under "key_data", with its deduction records below it in a paged
 * list. The constructor fills the header once from that item and sets up the list. The first time
 * the page is visible it requests page 1 of the records by invest_id, and load-more asks for the
 * next pages. The cancel and change buttons only work when the status is exactly "new". Confirming
 * cancel opens route 131 and sets reloadOnVisible, so when this page shows again it refetches the
 * detail. If the refetched status is "halt", it disables the buttons and steps back to the
 * previous page.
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
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundRouter;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.LicaiBookRsp;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.trade.AIPItemRsp;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.CommonRefreshLayout;
import com.sollenex.fund.djbasiclib.model.PagedGroup;
import com.sollenex.fund.djbasiclib.utils.DateUtils;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;

import java.util.Date;

/**
 * The pageId here must stay equal to the value getPageID returns.
 */
@DJRouteNode(desc = "", path = "/licai/detail", pageId = 130)
public class LicaiItemDetailPage extends FunctionPage{

    /**
     * Set once in the constructor and never reassigned. A detail reload in loadDetail changes the
     * views but not this object, so the bundles sent to other pages keep carrying the original
     * data.
     */
    LicaiBookRsp.Item item;

    //控件
    CommonRefreshLayout refreshLayout;
    FrameLayout listContainer;
    View contentView;
    /**
     * Besides rendering rows, the adapter holds the paging state: its items' current page is what
     * the load-more listener adds one to.
     */
    InvestRecordAdapter adapter;
    View headerView;
    View footerView;
    TextView statusView;
    TextView codeView;
    TextView accountNameView;
    TextView amountView;
    TextView payTimeView;
    TextView nextTimeView;
    TextView planNameView;
    TextView cancelButton;
    TextView changeButton;
    LinearLayout titleLayout;

    @Override
    public View getView() {
        return contentView;
    }

    /**
     * Only page 1 is requested here; every later page comes from the load-more listener set in
     * initViews.
     */
    @Override
    public void firstVisible() {
        super.firstVisible();
        loadOrders(1);
    }

    /**
     * reloadOnVisible is only set by the cancel dialog's positive button and is never cleared, so
     * after one confirmed cancel every later visible() shows the loading dialog and refetches the
     * detail.
     */
    @Override
    public void visible() {
        super.visible();
        if(reloadOnVisible){
            showLoadingDialog();
            loadDetail();
        }
    }

    /**
     * item must be assigned before initViews runs, because initViews reads its fields right away;
     * the params therefore have to carry a parcelable under "key_data".
     */
    public LicaiItemDetailPage(WindowController windowController, Bundle params) {
        super(windowController, params);
        item = params.getParcelable("key_data");
        initViews();
    }



    /**
     * Field initializers such as newStatus and actionClickListener run right after the super
     * constructor returns, so they are already set when this method uses them.
     */
    private void initViews(){
        contentView = ViewInflater.inflate(R.layout.licai_item_detail_layout, null);
        listContainer = contentView.findViewById(R.id.list_view_container);
        cancelButton = contentView.findViewById(R.id.tv_cancel_licai);
        changeButton = contentView.findViewById(R.id.tv_change_licai);
        cancelButton.setOnClickListener(actionClickListener);
        changeButton.setOnClickListener(actionClickListener);
        refreshLayout = new CommonRefreshLayout(getHostActivity());
        // Pull-to-refresh is off; the only paging gesture is load-more at the bottom of the list.
        refreshLayout.setEnableRefresh(false);
        listContainer.addView(refreshLayout);
        refreshLayout.setVerticalScrollBarEnabled(false);
        headerView =  ViewInflater.inflate(R.layout.licai_item_detail_header, null);



        statusView = headerView.findViewById(R.id.tv_status);
        codeView = headerView.findViewById(R.id.tv_code);
        accountNameView = headerView.findViewById(R.id.tv_acount_name);
        amountView = headerView.findViewById(R.id.tv_amount);
        payTimeView = headerView.findViewById(R.id.tv_pay_time);
        nextTimeView = headerView.findViewById(R.id.licai_next_time);
        planNameView = headerView.findViewById(R.id.name);
        titleLayout = headerView.findViewById(R.id.title);
        titleLayout.setOnClickListener(planClickListener);


        footerView =  ViewInflater.inflate(R.layout.licai_item_detail_footer, null);



        // The comparison is case-sensitive. For any other status the buttons are greyed and made
        // unclickable. setOnClickListener already made them clickable in the lines above, so
        // setClickable(false) has to come after it or the buttons would still react.
        if(!NumberFormatUtils.isEmptyString(item.status) && item.status.equals(newStatus)){
            statusView.setVisibility(View.VISIBLE);
            statusView.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.rect_licai_state_red_bg));
            statusView.setText(ResourceUtil.getString(R.string.tip_to_pay));
        }else {
            cancelButton.setTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
            changeButton.setTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
            cancelButton.setClickable(false);
            changeButton.setClickable(false);
            statusView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.plan_name)){
            planNameView.setText(item.plan_name);
        }


        // Zero or negative amounts show "--" instead of a formatted number.
        if(item.amount > 0){
            amountView.setText(NumberFormatUtils.formatTwoDecimals(item.amount)+"");
        }else {
            amountView.setText("--");
        }

        // Cash-channel items show a fixed string. Otherwise the label is the bank name plus the
        // card's last four characters: for example, card number "6222001234" gives "Bank(1234)".
        // With no card number, a default string resource replaces the digits. An empty bank name
        // blanks the label whatever the card number is.
        if (PayChannel.isCashChannel(item.channel_view)){
            accountNameView.setText(R.string.xianjinbao);
        }else {
            String last4 = ResourceUtil.getString(R.string.aip_bank_last_number_default);
            if(!TextUtils.isEmpty(item.bankcard_no)){
                last4 = item.bankcard_no.subSequence(item.bankcard_no.length() - 4, item.bankcard_no.length()).toString();
            }



            if (TextUtils.isEmpty(item.bank_name)){
                accountNameView.setText("");
            }else {
                accountNameView.setText(item.bank_name + "(" + last4 + ")");
            }
        }




        // The timestamp goes straight into new Date, so it is read as milliseconds since the
        // epoch. The same date fills both views; with no date, the pay time shows "--" and the
        // next-time view is left empty.
        if(item.next_execute_date_ts > 0){
            payTimeView.setText(DateUtils.formatDate(new Date(item.next_execute_date_ts), DateUtils.datePattern));
            nextTimeView.setText(DateUtils.formatDate(new Date(item.next_execute_date_ts), DateUtils.datePattern) +"");
        }else {
            nextTimeView.setText("");
            payTimeView.setText("--");
        }



        // invest_id is also the key both network requests are made with.
        if(!NumberFormatUtils.isEmptyString(item.invest_id)){
            codeView.setText(item.invest_id);
        }else {
            codeView.setText("--");
        }

        // The header and footer are list rows. ListView wraps the adapter and subtracts the header
        // count, so the adapter's getView still receives record positions starting at 0.
        ListView listView = refreshLayout.getListView();
        adapter = new InvestRecordAdapter(mWindowController);
        listView.setAdapter(adapter);
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        listView.setDividerHeight(0);


        // The next page is derived from the adapter: current page 2 requests page 3. A failed
        // request leaves the current page unchanged, so the next load-more asks for the same page
        // again.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadOrders(adapter.items.getCurrentPage() + 1);
            }
        });
    }

    /**
     * The subscriber is registered with the page before the request is sent. Only a successful
     * response reaches the adapter.
     */
    private void loadOrders(final int pageIndex){
        HttpSubscriber subscriber = new HttpSubscriber<PagedGroup<AIPItemRsp>>() {

            @Override
            public void onNext(PagedGroup<AIPItemRsp> data) {
                handleGroup(data);
            }

            @Override
            public void onHttpError(VolleyError error) {
                // Nothing reaches the adapter on error. If page 1 fails, loaded stays false and
                // the list shows no record rows, not even the empty placeholder.
                refreshLayout.finishRefresh();
            }

            @Override
            public void onRspError(int code, String message) {
                super.onRspError(code, message);
                refreshLayout.finishRefresh();
            }

            // pages hold 20 records; a shorter page means there is nothing more to load
            public void handleGroup(PagedGroup<AIPItemRsp> data){
                // A null group clears the list. The 20-record threshold sets the finish call: with
                // 5 records the list gets finishLoadMore, and with exactly 20 it gets
                // finishRefresh so more can be requested.
                adapter.updateItems(data);
                adapter.notifyDataSetChanged();
                if(data == null || data.size() < 1){
                    if(pageIndex == 1){
                        refreshLayout.finishLoadMore();
                    }else {
                        refreshLayout.finishRefresh();
                    }
                }else {
                    if(data.size() < 20){
                        refreshLayout.finishLoadMore();
                    }else {
                        refreshLayout.finishRefresh();
                    }
                }
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getFundApi().getReserveRecords(item.invest_id, pageIndex, subscriber);
    }


    /**
     * The adapter has three states. Before any response it shows no rows. After an empty response
     * it shows one placeholder row. Otherwise it shows one row per record.
     */
    public static class InvestRecordAdapter extends BaseAdapter {
        PagedGroup<AIPItemRsp> items = new PagedGroup<>();
        boolean loaded = false;
        WindowController controller;


        public InvestRecordAdapter(WindowController controller) {
            this.controller = controller;
        }

        /**
         * Merge rule: a page number above the stored one is appended and becomes current. For
         * example, stored page 1 holds 20 records, page 2 arrives, 40 records are kept and the
         * current page is 2. Page 1 always ends up as the whole list, because the second block
         * clears and re-adds it even if the first block already appended it. Any other page that
         * is not newer, such as page 3 arriving again while page 3 is current, changes nothing.
         */
        public void updateItems(PagedGroup<AIPItemRsp> data) {
            loaded = true;
            if (data == null) {
                items.clear();
                notifyDataSetChanged();
                return;
            }

            if (data.getCurrentPage() > items.getCurrentPage()) {
                items.addAll(data);
                items.setCurrentPage(data.getCurrentPage());
            }

            if (data.getCurrentPage() == 1) {
                items.clear();
                items.addAll(data);
                items.setCurrentPage(data.getCurrentPage());
            }

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Once loaded, an empty list still reports one row, which getView turns into the
            // placeholder.
            if(!loaded)return 0;
            return items.size() == 0 ? 1 : items.size();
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
            // The placeholder is inflated fresh on every call: 190dp tall, with its top image
            // forced to 90dp square and padding removed.
            if(loaded && items.size() == 0){
                View empty = WindowController.createEmptyView("暂无扣款记录", R.drawable.image_empty_nomessage);
                empty.setBackgroundColor(ResourceUtil.getColor(R.color.background_white));
                empty.setPadding(0,0,0,0);
                View topImage = empty.findViewById(R.id.top_image);
                ViewGroup.LayoutParams params = topImage.getLayoutParams();
                params.width = ResourceUtil.getDimensionPixelSize(R.dimen.common_90dp);
                params.height = ResourceUtil.getDimensionPixelSize(R.dimen.common_90dp);
                topImage.setLayoutParams(params);
                empty.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimensionPixelSize(R.dimen.common_190dp)));
                return empty;
            }

            // Record rows reuse convertView; only the record layout is inflated here.
            if (convertView == null) {
                convertView = ViewInflater.inflate(R.layout.aip_item_detail_item, parent, false);
            }

            bindItem(items.get(position), convertView);
            // Both branches set the divider, because a recycled row keeps whatever visibility it
            // had before. Only the last record row hides it.
            if (position == items.size() - 1){
                convertView.findViewById(R.id.line).setVisibility(View.GONE);
            }else {
                convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        /**
         * Only the statuses "complete" and "failed", compared case-insensitively, set the status
         * text and its colour (level-3 text colour or orange).
         */
        void bindItem(final AIPItemRsp item, View itemView){
            ((TextView)itemView.findViewById(R.id.title)).setText(item.invest_date);
            ((TextView)itemView.findViewById(R.id.count)).setText(NumberFormatUtils.formatTwoDecimals(item.invest_amount)+"");
            if("complete".equalsIgnoreCase(item.status)){
                ((TextView) itemView.findViewById(R.id.status)).setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
                ((TextView) itemView.findViewById(R.id.status)).setText(item.status_desc);
            } else if("failed".equalsIgnoreCase(item.status)){
                ((TextView) itemView.findViewById(R.id.status)).setText(item.status_desc);
                ((TextView) itemView.findViewById(R.id.status)).setTextColor(ResourceUtil.getColor(R.color.orange));
            }
            // A tap first tracks an event carrying the record's plan_code as "symbol". It then
            // routes by invest_type. Plan types open page 118 with the order id in a bundle. Fund
            // and Xjb types open the bundled trade-details HTML asset, with ordertype and orderid
            // as query parameters. An empty order_id shows a toast instead, and any other type
            // does nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventUtils.trackEventWithProperties(11503,2,item != null?new Pair<String, String>("symbol",item.plan_code):null);
                    if(ProductTypeManager.isPlanType(item.invest_type)){
                        if(TextUtils.isEmpty(item.order_id)){
                            Toast.makeText(controller.getHostActivity(), "没有查到扣款记录",Toast.LENGTH_LONG).show();
                        }else {
                            Bundle params = new Bundle();
                            params.putString("", item.order_id);
                            RouteManager.getInstance().openPage(controller, 118, params);
                        }

                    } else if(ProductTypeManager.isFundType(item.invest_type)){
                        if(TextUtils.isEmpty(item.order_id)){
                            Toast.makeText(controller.getHostActivity(), "没有查到扣款记录",Toast.LENGTH_LONG).show();
                        }else {
                            RouteManager.getInstance().openUrlSimple(controller, "file:///android_asset/djmodule/trade-details/index.html?ordertype="+item.invest_type+"&orderid="+ item.order_id);
                        }
                    } else if(ProductTypeManager.isXjbType(item.invest_type)){
                        if(TextUtils.isEmpty(item.order_id)){
                            Toast.makeText(controller.getHostActivity(), "没有查到扣款记录",Toast.LENGTH_LONG).show();
                        }else {
                            RouteManager.getInstance().openUrlSimple(controller, "file:///android_asset/djmodule/trade-details/index.html?ordertype="+item.invest_type+"&orderid=" + item.order_id);
                        }
                    }
                }
            });
        }
    }



    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        // The title bar gets an empty title.
        return TitleBar.createTitleConfig("");
    }



    // ------- 更新数据 ---------

    private void loadDetail() {
        // The loading dialog shown in visible() is dismissed on every outcome: success, HTTP error
        // and response error. The detail is fetched through the feed API, keyed by invest_id.
        HttpSubscriber subscriber = new HttpSubscriber<LicaiBookRsp.Item>() {

            @Override
            public void onNext(LicaiBookRsp.Item data) {
                handleItem(data);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                dismissLoadingDialog();
            }

            @Override
            public void onRspError(int code, String message) {
                super.onRspError(code, message);
                dismissLoadingDialog();
            }

            public void handleItem(LicaiBookRsp.Item data){
                dismissLoadingDialog();
                Logger.log("", data.status + "");
                // Only "halt", compared case-insensitively, triggers anything. The page then greys
                // and disables both buttons, hides the status badge and returns to the previous
                // page. Any other status leaves the page as it is.
                if(data.status.equalsIgnoreCase(haltStatus)){
                    cancelButton.setTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
                    changeButton.setTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
                    cancelButton.setClickable(false);
                    changeButton.setClickable(false);
                    statusView.setVisibility(View.GONE);
                    mWindowController.showPrevious();
                }

            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getFeedApi().fetchReserveDetail(item.invest_id, subscriber);
    }


    /**
     * The dialog cannot be dismissed by back or an outside tap, so one of the two buttons must be
     * chosen. Cancel only closes it.
     */
    private void showCancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        builder.setCancelable(false)
                .setMessage(ResourceUtil.getString(R.string.licai_cancel_msg))
                .setNegativeButton(ResourceUtil.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(ResourceUtil.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Bundle bundle = new Bundle();
                // The same item goes on under the key this page itself reads in its constructor.
                bundle.putParcelable("key_data", item);
                RouteManager.getInstance().openPage(mWindowController, 131, bundle);

                // Set after the page is opened, so the reload happens in visible() when this page
                // comes back to the front.
                reloadOnVisible = true;

            }
        });
        builder.create().show();
    }


    //------------- 交互 -------------------
    private final String  haltStatus = "halt";
    /**
     * newStatus is matched case-sensitively in initViews, while haltStatus is matched
     * case-insensitively in handleItem.
     */
    private final String newStatus = "new";
    /**
     * Both action buttons share this listener, which tells them apart by view id. Cancel reports
     * an event and asks for confirmation first. Change reports an event and opens page 70 at once,
     * passing the item under "key_order" rather than "key_data".
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.tv_cancel_licai){
                EventManager.getInstance().report(new DJEvent(10601, 3));
                Logger.log("");
                showCancelDialog();

            } else if(v.getId() == R.id.tv_change_licai){
                Logger.log("");
                EventManager.getInstance().report(new DJEvent(10601, 2));
                Bundle bundle = new Bundle();
                bundle.putParcelable("key_order", item);
                RouteManager.getInstance().openPage(mWindowController, 70, bundle);
            }
        }
    };

    /**
     * Tapping the header title routes by the plan code with the "licai" type.
     */
    private View.OnClickListener planClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FundRouter.routeByInnerCode(mWindowController, "licai", item.plan_code);
        }
    };

    /**
     * Stays false until a cancel is confirmed; nothing sets it back to false.
     */
    boolean reloadOnVisible = false;


    @Override
    public int getPageID() {
        // Must match the pageId in the route annotation on this class.
        return 130;
    }
}
