/*
 * Shows a paged list of trade orders in a RecyclerView inside a load-more layout. The constructor
 * builds the adapter and the layout. Each load-more gesture requests the page after the adapter's
 * current page, ten orders at a time with the tradeType filter. The response is merged into the
 * adapter's PagedGroup, and a failed or empty first page puts an empty-state view in the layout.
 * Tapping a row reports an event and opens a bundled HTML detail page for that order id. The
 * adapter's items and their current page are the only paging state, shared by the load-more
 * listener and mergePage.
 */
package com.sollenex.fund.account.tradeorder;

import com.sollenex.fund.account.R;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.TradeDetailItem;
import com.sollenex.fund.commonlib.model.trade.ORDER_STATUS;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.CommonRefreshLayout;
import com.sollenex.fund.djbasiclib.model.PagedGroup;
import com.sollenex.fund.djbasiclib.utils.DateUtils;

public class HoldingTradeOrderListPage {
    /**
     * Sent as the trade-type filter with every page request.
     */
    String tradeType = "all";
    HoldingTradeAdapter adapter;
    String filterKey = "";
    CommonRefreshLayout refreshLayout;
    FunctionPage page;

    public HoldingTradeOrderListPage(FunctionPage page ){
        this.page = page;
        setupViews();
    }

    /**
     * Must run before loadPage, which uses the adapter, the layout and the listener wired here;
     * the constructor calls it once.
     */
    void setupViews(){
        adapter = new HoldingTradeAdapter();
        adapter.listener = new HoldingTradeAdapter.OnHoldingTradeClickListener(){
            @Override
            public void onItemClick(TradeDetailItem orderItem) {
                // The event is reported on every tap before the detail page opens. The url always
                // carries ordertype=xjb; only the order id changes.
                EventManager.getInstance().report(new DJEvent(10051,3));
                RouteManager.getInstance().openUrlSimple(page.mWindowController,
                        "file:///android_asset/djmodule/trade-details/index.html?ordertype=xjb&orderid="+orderItem.order_id);
            }
        };
        refreshLayout = new CommonRefreshLayout(page.getHostActivity());
        // Pull-to-refresh is off, so the only gesture that fetches is load-more at the bottom of
        // the list.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Asks for the page after the adapter's current one; e.g. after page 2 has been
                // merged, this requests page 3. The first page comes only from a direct
                // loadPage(1) call.
                loadPage(adapter.items.getCurrentPage()+1);
            }
        });
        refreshLayout.getRecyclerView().setAdapter(adapter);
    }

    /**
     * Builds a one-shot subscriber that captures pageNo, so the callbacks can tell a first-page
     * failure, which shows the empty view, from a later one, which only stops the load-more
     * spinner.
     */
    void loadPage(final int pageNo){
        HttpSubscriber<PagedGroup<TradeDetailItem>> subscriber = new HttpSubscriber<PagedGroup<TradeDetailItem>>(){
            @Override
            public void onNext(PagedGroup<TradeDetailItem> tradeOrderItemPagedGroup) {
                onPageLoaded(tradeOrderItemPagedGroup);
            }

            @Override
            public void onHttpError(VolleyError error) {
                // Each error path hides the page's default view and ends both the refresh and
                // load-more animations.
                page.dismissDefaultView();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // Only a first-page failure shows the empty view; a failed later page keeps the
                // rows already shown.
                if(pageNo == 1)
                    refreshLayout.setEmptyView(WindowController.createEmptyView("还没有交易记录", R.drawable.image_empty_networkerror));
            }

            @Override
            public void onRspError(int code, String msg) {
                // Base handling runs first, then the same cleanup as onHttpError.
                super.onRspError(code, msg);
                page.dismissDefaultView();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if(pageNo == 1)
                    refreshLayout.setEmptyView(WindowController.createEmptyView("还没有交易记录", R.drawable.image_empty_networkerror));
            }

            public void onPageLoaded( PagedGroup<TradeDetailItem> tradeOrderItems){
                page.dismissDefaultView();
                // A null or empty result returns before mergePage, so existing rows are not
                // cleared here; on page 1 it shows the empty view instead.
                if(tradeOrderItems == null || !(tradeOrderItems.size()>0)){
                    if(pageNo ==1){
                        refreshLayout.setEmptyView(WindowController.createEmptyView("还没有交易记录", R.drawable.image_empty_networkerror));
                    }
                    refreshLayout.finishLoadMore();
                    return;
                }
                // Merged only when non-empty, so the adapter's current page advances only on a
                // page that had rows. An empty later page leaves it unchanged, and the next
                // load-more asks for that same page again.
                adapter.mergePage(tradeOrderItems);
                if(tradeOrderItems.size() < 10){
                    refreshLayout.finishLoadMore();
                }else{
                    refreshLayout.finishLoadMore();
                }

            }
        };

        // Registered with the host page before the request is sent.
        page.addSubscription(subscriber);
        // Arguments are page number, then page size.
        FundHttpManager.getInstance().getFeedApi().fetchTradeOrders(pageNo,10,tradeType,subscriber);
    }

    /**
     * Binds a PagedGroup of orders to rows. The enclosing page sets items and listener, and the
     * current page of items is the paging cursor that load-more reads.
     */
    public static class HoldingTradeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        /**
         * Finds the four text views once per inflated row, so rebinding a recycled holder doesn't
         * look them up again.
         */
        private static class HoldingTradeViewHolder extends RecyclerView.ViewHolder{
            private final View rootView;
            private final TextView actionText, moneyText, statusText, timeText;
            HoldingTradeViewHolder(View view){
                super(view);
                rootView = view;
                actionText = (TextView)view.findViewById(R.id.action);
                moneyText = (TextView)view.findViewById(R.id.money);
                statusText = (TextView)view.findViewById(R.id.status);
                timeText = (TextView)view.findViewById(R.id.time);
            }
        }

        public PagedGroup<TradeDetailItem> items = new PagedGroup<>();
        public OnHoldingTradeClickListener listener;

        public interface OnHoldingTradeClickListener{
            void onItemClick(final TradeDetailItem orderItem);
        }

        // A later page is appended; the first page replaces all items.
        public void mergePage(PagedGroup<TradeDetailItem> newItems) {
            // A null page clears every row. If items are on page 2 and page 3 arrives, its rows
            // are appended and the cursor becomes 3. If page 2 arrives again, neither branch runs
            // and only a redraw happens. Page 1 always replaces the list.
            if(newItems == null){
                items.clear();
                notifyDataSetChanged();
                return;
            }
            if(newItems.getCurrentPage() > items.getCurrentPage()){
                items.addAll(newItems);
                items.setCurrentPage(newItems.getCurrentPage());
            }
            // If items were below page 1, the first branch has already appended page 1; this clear
            // drops that copy so page 1 appears only once.
            if(newItems.getCurrentPage() == 1){
                items.clear();
                items.addAll(newItems);
                items.setCurrentPage(newItems.getCurrentPage());
            }
            notifyDataSetChanged();
        }



        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = ViewInflater.inflate(R.layout.holding_fund_transaction_item, parent, false);
            RecyclerView.ViewHolder viewHolder = new HoldingTradeViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Any exception while binding is logged and swallowed, so a bad item leaves its row
            // partly bound instead of stopping the list.
            try {
                bindHolder((HoldingTradeViewHolder)holder,items.get(position));
            } catch (Exception e) {
                com.logging.core.Logger.d(e);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever rows are replaced and do not identify an
            // order.
            return position;
        }

        private void  bindHolder(HoldingTradeViewHolder holder, final TradeDetailItem item){
            holder.actionText.setText(item.action_desc);
            // A null action throws here and ends the bind in onBindViewHolder's catch. Action
            // "024" gets a minus sign and every other action a plus, before the formatted amount
            // and the 元 suffix.
            holder.moneyText.setText((item.action.equals("024")? "-" : "+")+ FundStringUtil.formatTwoDecimals(item.amount)+"元");
            // Color.parseColor throws IllegalArgumentException on an unrecognized string, which
            // ends this bind in the catch above.
            // A server color wins. Otherwise these four statuses are orange and any other status
            // uses the level-3 text color.
            if(!TextUtils.isEmpty(item.status_desc_color))
                holder.statusText.setTextColor(Color.parseColor(item.status_desc_color));
            else if (item.status.equalsIgnoreCase(ORDER_STATUS.REAL_CONFIRM_SUCCESS.name())
                    ||item.status.equalsIgnoreCase(ORDER_STATUS.NEW.name())
                    ||item.status.equalsIgnoreCase(ORDER_STATUS.PAY_WAIT.name())
                    ||item.status.equalsIgnoreCase(ORDER_STATUS.WAIT.name())){
                holder.statusText.setTextColor(ResourceUtil.getColor(R.color.orange));
            } else{
                holder.statusText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            }
            holder.statusText.setText(item.status_desc);
            holder.timeText.setText(DateUtils.formatMillis(item.created_at,DateUtils.dateTimePattern));
            // The listener is set on every bind because holders are recycled; it captures this
            // item. The listener field is read at click time, so it may be assigned after binding.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null)
                        listener.onItemClick(item);
                }
            });
        }
    }

    public View getRefreshLayout() {
        return refreshLayout;
    }

    public String getFilterKey(){
        return filterKey;
    }
}
