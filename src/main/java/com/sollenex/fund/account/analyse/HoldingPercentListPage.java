/*
 * A routed page that shows a paged list of holdings, each with code, name, type tag and
 * percentage. getView builds a RecyclerView inside a refresh layout with pull-to-refresh off and
 * load-more on. firstVisible loads page 1, each load-more asks for currentPage + 1, and reVisible
 * requests currentPage again. loadPage sends the request with a page size of 20, and its
 * subscriber appends items only when the page number is above currentPage, then advances
 * currentPage. Failures and empty results show the empty view only while nothing has loaded; an
 * empty later page shows a no-more toast and turns load-more off.
 */
package com.sollenex.fund.account.analyse;

import com.sollenex.fund.account.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.HoldingPercentListRsp;
import com.sollenex.fund.commonlib.ui.widget.CommonRefreshLayout;
import com.sollenex.fund.commonlib.ui.widget.DINTextView;
import com.sollenex.fund.commonlib.ui.widget.FundToast;

import java.util.ArrayList;
import java.util.List;

@DJRouteNode(
        pageId = 187,
        path = "/holding/percent/list",
        desc = "持仓构成列表页"
)
public class HoldingPercentListPage extends FunctionPage {

    /**
     * Highest page number whose items have been appended. 0 means nothing has loaded yet, and the
     * error and empty paths use that to choose between showing the empty view and keeping the
     * list.
     */
    int currentPage = 0;
    protected CommonRefreshLayout refreshLayout;
    View emptyView;
    RecyclerView recyclerView;
    ItemAdapter adapter;
    View rootView;

    public HoldingPercentListPage(WindowController wctx, Bundle params) {
        super(wctx, params);
    }

    @Override
    public int getPageID() {
        // Matches the pageId given in the route annotation above.
        return 187;
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig("持仓构成");
    }

    @Override
    public View getView() {
        LayoutInflater inflater = LayoutInflater.from(getHostActivity());
        rootView = inflater.inflate(R.layout.layout_holding_percent_list, null);
        refreshLayout = rootView.findViewById(R.id.holding_percent_list_container);
        emptyView = rootView.findViewById(R.id.dj_empty_view);

        // The list comes from the refresh layout itself, not by id from rootView.
        recyclerView = refreshLayout.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);
        // Only load-more is enabled. handleRsp switches it off once a later page comes back empty.
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Asks for the page after the last one appended. For example, with pages 1 and 2
                // loaded, currentPage is 2 and this requests page 3.
                loadPage(currentPage + 1);
            }
        });
        return rootView;
    }

    @Override
    public void firstVisible() {
        loadPage(1);
    }

    @Override
    public void reVisible() {
        super.reVisible();
        // Reloads the current page number. Because pageNo then equals currentPage, handleRsp does
        // not append those items again, so the rows are not duplicated.
        loadPage(currentPage);
    }

    private void loadPage(int pageNo) {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object rsp) {
                handleRsp((HoldingPercentListRsp) rsp);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                // Ends the load-more spinner on success. onError and onRspError end it on their
                // paths too.
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                refreshLayout.finishLoadMore();
                // Switches to the empty view only when no page has loaded yet. After that, a
                // failed page keeps the rows already shown.
                if (currentPage == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRspError(int code, String msg) {
                super.onRspError(code, msg);
                refreshLayout.finishLoadMore();
                if (currentPage == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }

            public void handleRsp(HoldingPercentListRsp rsp) {
                // Treats a null response, a null item list and an empty list alike as no data.
                if (rsp == null || rsp.items == null || rsp.items.size() == 0) {
                    if (currentPage == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        // An empty later page marks the end of the list. A no-more toast is shown
                        // and load-more is disabled, so no further requests are made.
                        FundToast.create(getHostActivity()).setText(ResourceUtil.getString(R.string.no_more_msg)).setDuration(0L).show();
                        refreshLayout.setEnableLoadMore(false);
                    }
                } else {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    if (adapter != null) {
                        // Appends only pages newer than the last one, so a repeated or older page
                        // adds nothing. For example, currentPage 2 with pageNo 2 leaves the list
                        // unchanged.
                        if (pageNo > currentPage) {
                            currentPage = pageNo;
                            adapter.addItems(rsp.items);
                        }
                    }
                }
            }
        };
        // Each request asks for pageNo with 20 items per page.
        FundHttpManager.getInstance().getConfigApi().fetchConfigDetail(subscriber, pageNo, 20);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView tagText;
        public TextView codeText;
        public DINTextView percentText;

        public View splitLine;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            bindViews();
        }

        private void bindViews() {
            nameText = itemView.findViewById(R.id.tv_fd_name);
            tagText = itemView.findViewById(R.id.tv_fd_tag);
            codeText = itemView.findViewById(R.id.tv_fd_code);
            percentText = itemView.findViewById(R.id.tv_percent);
            splitLine = itemView.findViewById(R.id.v_split_line);
        }
    }

    class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        /**
         * Grows only through addItems and is never cleared here, so pages build up in load order.
         */
        List<HoldingPercentListRsp.Items> items = new ArrayList<>();

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return inflateItemHolder(parent, viewType);
        }

        @NonNull
        public ItemViewHolder inflateItemHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_holding_percent_item, parent, false);
            return new ItemViewHolder(itemView);
        }

        /**
         * Fills one row. Views are recycled, so the tag and code are made VISIBLE again before the
         * type switch. Without that, a row once used for an "xjb" item would keep them hidden.
         */
        public void bindItem(@NonNull ItemViewHolder holder, int position) {
            final HoldingPercentListRsp.Items item = items.get(position);
            if (item != null) {
                holder.codeText.setText(item.fdCode);
                holder.nameText.setText(item.fdName);
                // Two decimals followed by a literal percent sign. For example, 12.3456 becomes
                // "12.35%".
                holder.percentText.setText(String.format("%.2f%%", item.percent));
                holder.tagText.setText(item.typeDesc);

                // 第一行，隐藏分割线
                if (items != null && items.indexOf(item) == 0) {
                    holder.splitLine.setVisibility(View.GONE);
                } else {
                    holder.splitLine.setVisibility(View.VISIBLE);
                }
                // 还原所有需要隐藏的view
                holder.tagText.setVisibility(View.VISIBLE);
                holder.codeText.setVisibility(View.VISIBLE);

                // Picks the tag background by type. "xjb" rows show neither tag nor code, and each
                // of the four other listed types gets its own colored background. Any other type
                // leaves the tag background unchanged.
                switch (item.type) {
                    case "xjb":
                        holder.tagText.setVisibility(View.GONE);
                        holder.codeText.setVisibility(View.GONE);
                        break;
                    case "conservative":
                        holder.tagText.setBackground(ResourceUtil.getDrawable(R.drawable.rect2_purple_9847ff));
                        break;
                    case "stock":
                        holder.tagText.setBackground(ResourceUtil.getDrawable(R.drawable.rect2_pink_f73d62));
                        break;
                    case "bond":
                        holder.tagText.setBackground(ResourceUtil.getDrawable(R.drawable.rect2_blue_5a85ff));
                        break;
                    case "pe":
                        holder.tagText.setBackground(ResourceUtil.getDrawable(R.drawable.rect2_orange_f2922e));
                        break;
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void addItems(List<HoldingPercentListRsp.Items> data) {
            items.addAll(data);
            // Redraws the whole list after a page is appended.
            notifyDataSetChanged();
        }
    }

}
