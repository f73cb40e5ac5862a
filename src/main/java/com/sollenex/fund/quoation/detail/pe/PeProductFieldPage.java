/*
 * Shows the documents of one product, whose code comes from the "key_code" argument, as a list of
 * title and date rows that open each item's pdfUrl when tapped. Each visible() requests page
 * currentPage from the notices API; the response replaces the list when currentPage is 1 or lower
 * and is appended otherwise. FieldAdapter holds the items and the last merged page number, and it
 * switches the empty view and the top margin depending on whether it has rows. The background
 * loading view from the constructor is removed when the request completes or fails.
 */
package com.sollenex.fund.quoation.detail.pe;

import com.sollenex.fund.quoation.R;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.logging.core.Logger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.pe.PeFieldsRsp;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.CommonRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品资料明细页
 */
@DJRouteNode(path = "/pe/product/field", desc = "", pageId = 161)
public class PeProductFieldPage extends FunctionPage {
    View rootView;
    RecyclerView recyclerView;
    FieldAdapter adapter;

    /**
     * Page number sent with each request; at 1 or lower the response replaces the list instead of
     * extending it.
     */
    int currentPage = 1;
    String code;
    protected CommonRefreshLayout refreshLayout;
    protected View marginView;
    protected SimpleDraweeView topImage;
    protected TextView contentText;
    protected TextView explainText;
    protected View emptyView;

    public PeProductFieldPage(WindowController controller, Bundle info) {
        super(controller, info);
        if (info != null) {
            // code stays null when the bundle is null or has no "key_code", and is sent as it is.
            code = info.getString("key_code");
        }
        initList();
        // Remains on screen until dismissDefaultView in a completion or error callback.
        showBgLoading();
    }

    private void initList() {
        rootView = ViewInflater.inflate(R.layout.layout_holding_product_field, null);
        bindViews(rootView);
        // Pull-to-refresh and load-more are both off, so the list only reloads through visible().
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        recyclerView = refreshLayout.getRecyclerView();
        adapter = new FieldAdapter();
        refreshLayout.setEmptyView(emptyView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        TitleBar.TitleBarConfig config = TitleBar.createTitleConfig("");
        return config;
    }

    @Override
    public void visible() {
        super.visible();
        // Requests the list on every visible(), so coming back from an opened PDF fetches it
        // again.
        loadFields();
    }

    private void loadFields() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object data) {
                onFieldsLoaded((PeFieldsRsp) data);
            }

            @Override
            public void onCompleted() {
                dismissDefaultView();
            }

            @Override
            public void onRspError(int errorCode, String errorStr) {
                super.onRspError(errorCode, errorStr);
                Logger.d("", errorStr);
                dismissDefaultView();
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                dismissDefaultView();
            }

            public void onFieldsLoaded(PeFieldsRsp data) {
                if (currentPage <= 1) {
                    adapter.replaceItems(data);
                } else {
                    adapter.appendItems(data);
                }
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getFundApi().getNotices(code, currentPage, null, 0, subscriber);
    }

    @Override
    public View getView() {
        return rootView;
    }

    private void bindViews(View view) {
        refreshLayout = (CommonRefreshLayout) view.findViewById(R.id.rv_fields);
        marginView = view.findViewById(R.id.margin_view);
        topImage = (SimpleDraweeView) view.findViewById(R.id.top_image);
        contentText = (TextView) view.findViewById(R.id.content_text);
        explainText = (TextView) view.findViewById(R.id.explain_text);
        emptyView = view.findViewById(R.id.v_empty_view);
    }

    @Override
    public int getPageID() {
        return 161;
    }

    public class FieldAdapter extends RecyclerView.Adapter {
        List<PeFieldsRsp.FieldItem> items = new ArrayList<>();
        /**
         * Page number of the last merged response; appendItems uses it to ignore pages that are
         * not newer.
         */
        int loadedPage;

        public void replaceItems(PeFieldsRsp data) {
            items.clear();
            // An empty or null response clears the list and restores the empty view.
            if (data == null || data.items == null || data.items.size() == 0) {
                notifyDataSetChanged();
                refreshLayout.setEmptyView(emptyView);
                return;
            }

            // The empty view is removed before rows are added, so it does not cover a filled list.
            refreshLayout.setEmptyView(null);
            items.addAll(data.items);
            loadedPage = data.currentPage;
            notifyDataSetChanged();
        }

        void appendItems(PeFieldsRsp data) {
            if (data == null || data.items == null || data.items.size() == 0) {
                return;
            }

            // Example: with loadedPage 2, a response for page 2 is dropped and one for page 3 is
            // appended, which moves loadedPage to 3.
            if (data.currentPage <= loadedPage) return;

            items.addAll(data.items);
            loadedPage = data.currentPage;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public FieldHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = ViewInflater.inflate(R.layout.fund_notice_item, parent, false);
            return new FieldHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            FieldHolder fieldHolder = (FieldHolder) holder;
            bindItem(fieldHolder, position);
        }

        public void bindItem(FieldHolder holder, final int position) {
            final PeFieldsRsp.FieldItem item = items.get(position);
            holder.titleText.setText(item.title);
            holder.timeText.setText(item.date);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped row's pdfUrl goes to the router as it is.
                    RouteManager.getInstance().openUrlSimple(mWindowController, item.pdfUrl);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Each time the count is read, the top margin is shown only while the list is empty
            // and hidden once there are rows.
            if (items.size() > 0) {
                marginView.setVisibility(View.GONE);
            } else {
                marginView.setVisibility(View.VISIBLE);
            }
            return items.size();
        }
    }

    public class FieldHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView timeText;

        public FieldHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.title);
            timeText = (TextView) view.findViewById(R.id.time);
        }
    }

}
