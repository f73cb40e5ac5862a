/*
 * Lists the product attachment documents of one fund code under a shared title bar. The
 * constructor reads the code, inflates and binds the layout, and shows a background loading state.
 * Each time the page becomes visible it requests the current page of items, and FieldAdapter
 * replaces or appends them depending on the page field. Pull-to-refresh and load-more are turned
 * off. The empty view is attached at the start, attached again when a response has no items, and
 * removed once items arrive. Tapping a row opens the item's PDF URL.
 */
package com.sollenex.fund.quoation.detail.zg;

import com.sollenex.fund.quoation.R;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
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
import com.logging.core.Logger;

import java.util.ArrayList;
import java.util.List;

@DJRouteNode(desc = "资管产品附件页", path = "/zg/product/field", pageId = 206)
public class ZgProductFieldPage extends FunctionPage {
    View rootView;

    protected CommonRefreshLayout refreshLayout;

    protected View marginView;

    protected SimpleDraweeView topImage;

    protected TextView contentText;

    protected TextView explainText;

    protected View emptyView;

    /**
     * 内部真实用于展示列表的实现
     */
    RecyclerView recyclerView;

    FieldAdapter adapter;

    /**
     * Page number sent with each request. A value of 1 or below makes the response replace the
     * list; a higher value makes it append.
     */
    int page = 1;

    /**
     * Fund code from key_code; it stays null when the bundle was null.
     */
    String code;

    /**
     * The background loading state shown here is cleared by dismissDefaultView in the request
     * callbacks.
     */
    public ZgProductFieldPage(WindowController windowController, Bundle bundle) {
        super(windowController, bundle);
        if (bundle != null) {
            code = bundle.getString("key_code");
        }
        init();
        showBgLoading();
    }

    private void init() {
        // Inflated without a parent view.
        rootView = ViewInflater.inflate(R.layout.layout_holding_product_field,null);

        bindViews(rootView);

        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);

        // The inner RecyclerView comes from the refresh layout, so bindViews must run before this
        // line.
        recyclerView = refreshLayout.getRecyclerView();
        adapter = new FieldAdapter();

        // The empty view is attached before any data arrives.
        refreshLayout.setEmptyView(emptyView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public int getPageID() {
        return 206;
    }

    @Nullable
    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        // Shows the shared title bar with the title "产品附件" (product attachments).
        return TitleBar.createTitleConfig("产品附件");
    }


    @Override
    public void visible() {
        // Reloads on every visit. With page at 1, each response replaces the list instead of
        // appending.
        super.visible();

        loadFields();
    }

    private void loadFields() {
        HttpSubscriber<PeFieldsRsp> subscriber = new HttpSubscriber<PeFieldsRsp>() {
            @Override
            public void onNext(PeFieldsRsp model) {

                handleFields(model);
            }

            @Override
            public void onCompleted() {
                dismissDefaultView();
            }

            @Override
            public void onRspError(int errorCode, @Nullable String message) {
                super.onRspError(errorCode, message);
                // Logs the server message under a fixed tag before clearing the loading state.
                Logger.d("私募",message);
                dismissDefaultView();
            }

            @Override
            public void onHttpError(@Nullable VolleyError error) {
                super.onHttpError(error);
                dismissDefaultView();
            }

            public void handleFields(PeFieldsRsp rsp) {
                if (page <= 1) {
                    adapter.setItems(rsp);
                } else {
                    adapter.appendItems(rsp);
                }

            }
        };
        addSubscription(subscriber);
        // Passes null and 0 where the notice view passes an empty string and 1.
        FundHttpManager.getInstance()
                .getFundApi()
                .getNotices(code,page,null,0,subscriber);
    }

    private void bindViews(View rootView) {
        // This id names the CommonRefreshLayout; its inner RecyclerView is fetched later in init.
        refreshLayout = rootView.findViewById(R.id.rv_fields);
        marginView = rootView.findViewById(R.id.margin_view);
        topImage = rootView.findViewById(R.id.top_image);
        contentText = rootView.findViewById(R.id.content_text);
        explainText = rootView.findViewById(R.id.explain_text);
        emptyView = rootView.findViewById(R.id.v_empty_view);
    }


    public class FieldAdapter extends RecyclerView.Adapter<FieldViewHolder> {

        List<PeFieldsRsp.FieldItem> items = new ArrayList<>();

        int currentPage;

        @Override
        public void onBindViewHolder( FieldViewHolder noticeViewHolder, int i) {
            bindItemView(noticeViewHolder,i);
        }

        @Override
        public FieldViewHolder onCreateViewHolder( ViewGroup viewGroup, int i) {
            return createItemHolder(viewGroup,i);
        }


        /**
         * An empty response clears the list and attaches the empty view again. A non-empty one
         * removes it by passing null, then fills the list.
         */
        public void setItems(PeFieldsRsp rsp) {
            items.clear();
            if (rsp == null || rsp.items == null || rsp.items.size() == 0) {
                notifyDataSetChanged();
                refreshLayout.setEmptyView(emptyView);
                return;
            }
            refreshLayout.setEmptyView(null);

            items.addAll(rsp.items);
            currentPage = rsp.currentPage;
            notifyDataSetChanged();
        }

        /**
         * 基于一致的数据结构，增加数据的方法。
         */
        void appendItems(PeFieldsRsp rsp) {
            if (rsp == null || rsp.items == null || rsp.items.size() == 0) {
                return;
            }
            // 重复的获取某一分页的数据，直接忽略。
            if (rsp.currentPage <= currentPage) {
                return;
            }

            // If currentPage is 2, a response for page 3 is appended and currentPage becomes 3. A
            // second response for page 3 is then dropped.
            items.addAll(rsp.items);
            currentPage = rsp.currentPage;
            notifyDataSetChanged();
        }

        public  FieldViewHolder createItemHolder( ViewGroup viewGroup, int i) {
            // Reuses the fund_notice_item row layout, but this holder reads only the title and
            // time views.
            View view = ViewInflater.inflate(R.layout.fund_notice_item,viewGroup,false);
            return new FieldViewHolder(view);
        }

        public void bindItemView( FieldViewHolder noticeViewHolder, int i) {
            final PeFieldsRsp.FieldItem item = items.get(i);
            noticeViewHolder.title.setText(item.title);
            noticeViewHolder.date.setText(item.date);
            noticeViewHolder
                    .itemView
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // mWindowController is the enclosing page's field.
                            RouteManager.getInstance()
                                    .openUrlSimple(mWindowController,item.pdfUrl);
                        }
                    });
        }

        @Override
        public int getItemCount() {
            // Has a side effect: marginView is shown when the list is empty and hidden otherwise,
            // each time RecyclerView asks for the count.
            if (items.size() > 0) {
                marginView.setVisibility(View.GONE);
            } else {
                marginView.setVisibility(View.VISIBLE);
            }
            return items.size();
        }
    }

    /**
     * Caches the title and time views of one attachment row.
     */
    public class FieldViewHolder extends RecyclerView.ViewHolder {

        TextView title;

        TextView date;

        public FieldViewHolder( View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            date = itemView.findViewById(R.id.time);

        }
    }
}
