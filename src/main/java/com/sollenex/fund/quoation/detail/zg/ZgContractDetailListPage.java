/*
 * Shows a list of contracts for an order and opens the document of a chosen contract. The
 * constructor reads the order id and code from its arguments and builds the views. Each time the
 * page becomes visible, loadContracts requests the list and then either fills the adapter or falls
 * back to the empty view. Tapping a row sends a second request for that contract's URL, with a
 * loading dialog shown meanwhile, and routes to the URL through the page's window controller.
 */
package com.sollenex.fund.quoation.detail.zg;

import com.sollenex.fund.quoation.R;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.logging.core.Logger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.ContractDetailListRsp;
import com.sollenex.fund.commonlib.model.ContractUrl;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.RecyclerViewWithEmpty;

import java.util.ArrayList;
import java.util.List;

/**
 * The pageId here matches the value returned by getPageID.
 */
@DJRouteNode(desc = "资管-我的合同-合同列表", path = "/zg/contract/detail", pageId = 207)
public class ZgContractDetailListPage extends FunctionPage {

    /**
     * An inner class, not static, like the adapter below, which needs the page's marginView and
     * loadContractUrl.
     */
    public class ContractItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView dateView;
        ImageView arrowView;

        public ContractItemViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_fd_name);
            dateView = itemView.findViewById(R.id.tv_date);
            arrowView = itemView.findViewById(R.id.iv_arrow_right);

        }
    }

    public class ContractAdapter extends RecyclerView.Adapter {
        /**
         * The adapter's own list of rows; setItems replaces its contents instead of keeping the
         * caller's list.
         */
        List<ContractDetailListRsp.Items> items = new ArrayList<>();

        @Override
        public ContractItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ContractItemViewHolder) holder, position);
        }

        /**
         * Clears before adding, so repeated loads from visible() replace the rows instead of
         * appending to them. A null list would throw from addAll, and showItems checks for that
         * before calling.
         */
        public void setItems(List<ContractDetailListRsp.Items> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }


        public ContractItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = ViewInflater.inflate(R.layout.layout_contract_item, parent, false);
            return new ContractItemViewHolder(itemView);
        }

        public void bindItem(ContractItemViewHolder holder, int position) {
            final ContractDetailListRsp.Items item = items.get(position);
            // A null entry returns before any view of the holder is touched.
            if (item == null) {
                return;
            }
            holder.dateView.setVisibility(View.GONE);
            holder.nameView.setText(item.name);

            if (FundStringUtil.isEmpty(item.path)) {
                holder.itemView.setClickable(false);
                holder.arrowView.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request uses the item's fileName and contractId; path is only checked
                    // above.
                    loadContractUrl(item.fileName, item.contractId);
                }
            });


        }

        /**
         * RecyclerView queries this often, so the visibility toggle runs on every count query.
         * marginView must be bound before the adapter is attached, and initViews binds it first.
         */
        @Override
        public int getItemCount() {
            // the margin view is only shown while the list is empty
            if (items.size() == 0) {
                marginView.setVisibility(View.VISIBLE);
            } else {
                marginView.setVisibility(View.GONE);
            }
            return items.size();
        }
    }

    protected RecyclerViewWithEmpty recyclerView;
    protected View marginView;
    protected SimpleDraweeView topImage;
    protected TextView contentText;
    protected TextView explainText;
    protected View emptyView;

    View rootView;

    ContractAdapter adapter;

    /**
     * Read from "key_order_id"; it stays null when the page has no arguments and is passed as it
     * is to the list request.
     */
    String orderId;

    /**
     * Read from "key_code"; null when there are no arguments.
     */
    String contractCode;

    public ZgContractDetailListPage(WindowController container, Bundle arguments) {
        super(container, arguments);
        if (arguments != null) {
            orderId = arguments.getString("key_order_id");
            contractCode = arguments.getString("key_code");
        }
        initViews();
    }


    private void initViews() {
        // Inflated with no parent; getView returns this same root.
        rootView = ViewInflater.inflate(R.layout.layout_contract_detail_list, null);
        // Views are bound before the adapter is created, because getItemCount reads marginView.
        bindViews(rootView);
        adapter = new ContractAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
    }


    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        // The title bar gets an empty title.
        return TitleBar.createTitleConfig("");
    }

    @Override
    public int getPageID() {
        return 207;
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void visible() {
        super.visible();
        // This runs on every visibility, so the list is fetched again whenever the page is shown.
        loadContracts();
    }

    private void loadContracts() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object t) {
                showItems((ContractDetailListRsp) t);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onRspError(int errCode, String errMessage) {
                super.onRspError(errCode, errMessage);
                Logger.log(errMessage);
                // On a server or network error only the empty view is installed; the adapter is
                // not cleared here.
                recyclerView.setEmptyView(emptyView);
            }

            @Override
            public void onHttpError(VolleyError err) {
                super.onHttpError(err);
                Logger.log(err.toString());
                recyclerView.setEmptyView(emptyView);
            }

            public void showItems(ContractDetailListRsp rsp) {
                // A null response, a null list and zero items all count as empty, and the adapter
                // is left untouched.
                if (rsp == null || rsp.items == null || rsp.items.size() == 0) {
                    recyclerView.setEmptyView(emptyView);
                    return;
                }
                adapter.setItems(rsp.items);
            }
        };
        // The subscriber is registered with the page before the request is made.
        addSubscription(subscriber);
        // The contract code is passed first, then the order id.
        FundHttpManager.getInstance().getFundApi().getContractSubList(contractCode, orderId, subscriber);
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.rv_contract);
        marginView = view.findViewById(R.id.margin_view);
        topImage = view.findViewById(R.id.top_image);
        contentText = view.findViewById(R.id.content_text);
        explainText = view.findViewById(R.id.explain_text);
        emptyView = view.findViewById(R.id.empty_view);
    }


    private void loadContractUrl(String fileName, String contractId) {
        // onStart shows the loading dialog, and onCompleted and both error callbacks dismiss it.
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object t) {
                openContract((ContractUrl) t);
            }

            @Override
            public void onCompleted() {
                dismissLoadingDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onRspError(int errCode, String errMessage) {
                super.onRspError(errCode, errMessage);
                dismissLoadingDialog();
            }

            @Override
            public void onHttpError(VolleyError err) {
                super.onHttpError(err);
                dismissLoadingDialog();
            }

            public void openContract(ContractUrl url) {
                // A null response or a blank URL shows the generic network error toast instead of
                // routing.
                if (url == null || FundStringUtil.isEmpty(url.getContractUrl())) {
                    Toast.makeText(getHostActivity(), ResourceUtil.getString(R.string.net_error_msg), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Opening goes through the page's own window controller.
                RouteManager.getInstance().openUrlSimple(mWindowController, url.getContractUrl());
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getFundApi().previewContractOrder(fileName, contractId, subscriber);
    }
}
