/*
 * Shows the contracts signed for one fund code on a full-screen page that draws its own status-bar
 * spacer and back button instead of the shared title bar. The constructor reads the code from the
 * bundle, inflates and binds the views, and shows a loading dialog. Each time the page becomes
 * visible it requests the contract list for that code, and the response fills ContractAdapter.
 * Tapping a row opens page 160 with the fund code and that contract's order id. The request
 * callbacks dismiss the dialog, and they attach the empty view when a request fails or returns no
 * contracts.
 */
package com.sollenex.fund.quoation.detail.zg;

import com.sollenex.fund.quoation.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.pe.PeContractRsp;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.RecyclerViewWithEmpty;
import com.sollenex.fund.djbasiclib.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 查看合同
 */
@DJRouteNode(desc = "资管我的合同页", path = "/zg/my/contract", pageId = 205)
public class ZgMyContractPage extends FunctionPage {

    String name;
    /**
     * Fund code read from key_code. It is sent with every contract request and forwarded when a
     * row is tapped, and it stays null when the bundle was null.
     */
    String code;
    View rootView;

    protected View statusBar;
    /**
     * 返回按钮
     */
    protected ImageView backButton;

    protected TextView contractTitle;

    protected TextView fundName;

    protected RelativeLayout actionBar;

    protected RecyclerViewWithEmpty contractList;

    protected View marginView;

    protected SimpleDraweeView topImage;

    protected TextView contentText;

    protected TextView explainText;

    protected View emptyView;

    ContractAdapter adapter;

    /**
     * The bundle is read before initView, so code is set before any load. The dialog shown here is
     * dismissed only by the callbacks in loadContracts.
     */
    public ZgMyContractPage(WindowController windowController, Bundle bundle) {
        super(windowController, bundle);
        if (bundle != null) {
            name = bundle.getString("key_name");
            code = bundle.getString("key_code");
        }
        initView();
        showLoadingDialog();
    }

    private void initView() {
        // Inflated with a null root, so the layout's root layout_* attributes are not turned into
        // layout params at this point.
        rootView = LayoutInflater.from(getHostActivity())
                .inflate(R.layout.layout_pe_contrasts, null);

        // Must run before the lines below, which dereference the fields that bindViews sets.
        bindViews(rootView);

        adapter = new ContractAdapter();

        contractList.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        contractList.setAdapter(adapter);

        // Gives the status-bar spacer full width and a height of
        // FundViewUtils.getFundTopPadding(). The page supplies its own header because
        // getTitlebarParams returns null.
        statusBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                FundViewUtils.getFundTopPadding()));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back is handled by the window controller, which shows the previous page.
                mWindowController.showPrevious();
            }
        });

    }

    @Override
    public void visible() {
        super.visible();
        // Runs on every visit, not only the first, so returning from a contract page fetches the
        // list again. The loading dialog is not shown again on later visits.
        loadContracts();
    }

    /**
     * Builds the subscriber, registers it with addSubscription, then sends the request with the
     * fund code and the fixed status string "success".
     */
    private void loadContracts() {
        HttpSubscriber<PeContractRsp> subscriber = new HttpSubscriber<PeContractRsp>() {
            @Override
            public void onNext(PeContractRsp model) {
                showContracts(model);
            }

            @Override
            public void onCompleted() {
                // Normal end of the request. The two error callbacks dismiss the dialog
                // themselves.
                dismissLoadingDialog();
            }

            @Override
            public void onHttpError(@Nullable VolleyError error) {
                super.onHttpError(error);
                dismissLoadingDialog();

                // The adapter's rows are left as they were; only the empty view is attached.
                contractList.setEmptyView(emptyView);
            }

            @Override
            public void onRspError(int errorCode, @Nullable String message) {
                // A server-reported error is handled the same way as a network failure.
                super.onRspError(errorCode, message);
                dismissLoadingDialog();

                contractList.setEmptyView(emptyView);
            }

            public void showContracts(PeContractRsp rsp) {
                // A null body, a null list or an empty list all count as "no contracts". The
                // adapter is cleared in that case.
                if (rsp == null || rsp.contracts == null || rsp.contracts.size() == 0) {
                    adapter.setContracts(new ArrayList<PeContractRsp.Contract>());
                    contractList.setEmptyView(emptyView);
                } else {
                    adapter.setContracts(rsp.contracts);
                }
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance()
                .getFundApi()
                .getContractList(code, "success", subscriber);
    }


    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public int getPageID() {
        // Same value as the pageId in the DJRouteNode annotation.
        return 205;
    }

    @Nullable
    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        // Null means no shared title bar; the layout's own action bar and back button stand in for
        // it.
        return null;
    }

    /**
     * Fills the view fields from layout_pe_contrasts. An id that the layout lacks leaves its field
     * null.
     */
    private void bindViews(View rootView) {
        statusBar = rootView.findViewById(R.id.v_status_bar);
        backButton = rootView.findViewById(R.id.iv_back);
        contractTitle = rootView.findViewById(R.id.tv_my_contract);
        fundName = rootView.findViewById(R.id.tv_fd_name);
        actionBar = rootView.findViewById(R.id.ll_action_bar);
        contractList = rootView.findViewById(R.id.rv_contract);
        marginView = rootView.findViewById(R.id.margin_view);

        topImage = rootView.findViewById(R.id.top_image);

        contentText = rootView.findViewById(R.id.content_text);

        explainText = rootView.findViewById(R.id.explain_text);

        emptyView = rootView.findViewById(R.id.empty_view);
    }

    /**
     * Holds its own list, which only setContracts replaces. Each row shows a date and a fund name
     * and opens the contract detail page.
     */
    public class ContractAdapter extends RecyclerView.Adapter<ContractViewHolder> {

        /**
         * Starts empty and is only cleared and refilled, never reassigned.
         */
        List<PeContractRsp.Contract> contracts = new ArrayList<>();

        @Override
        public void onBindViewHolder(@NonNull ContractViewHolder contractViewHolder, int i) {
            bindItemView(contractViewHolder,i);
        }

        @NonNull
        @Override
        public ContractViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return createItemHolder(viewGroup,i);
        }

        /**
         * Replaces the whole list with a copy of the elements. The argument must not be null,
         * since addAll on null throws; showContracts never passes null.
         */
        public void setContracts(List<PeContractRsp.Contract> data) {
            contracts.clear();
            contracts.addAll(data);
            notifyDataSetChanged();
        }

        public  ContractViewHolder createItemHolder(@NonNull ViewGroup viewGroup, int i) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            return  new ContractViewHolder(ViewInflater.inflate(R.layout.layout_contract_item,viewGroup,false));
        }

        public  void bindItemView(@NonNull ContractViewHolder contractViewHolder, int i) {
            if (contracts == null) {
                return;
            }
            final PeContractRsp.Contract contract = contracts.get(i);
            // createdAt is passed to new Date, so it is taken as epoch milliseconds and then
            // formatted with DateUtils.datePattern.
            contractViewHolder.dateView
                    .setText(DateUtils.formatDate(new Date(contract.createdAt),DateUtils.datePattern));
            contractViewHolder.fundNameView.setText(contract.fdName);
            // The listener captures this row's contract, so it is set again on every bind to
            // follow recycled holders.
            contractViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Page 160 receives the page-level fund code plus the order id of the tapped
                    // contract.
                    bundle.putString("key_code", code);
                    bundle.putString("key_order_id", contract.orderId);

                    RouteManager.getInstance()
                            .openPage(mWindowController, 160, bundle);
                }
            });

            // Hides the divider under the last row. The else branch restores it, because a
            // recycled holder may have last been the final row. With 3 contracts, only position 2
            // hides it.
            if (i == contracts.size()-1) {
                contractViewHolder.itemView.findViewById(R.id.line).setVisibility(View.GONE);
            } else {
                contractViewHolder.itemView.findViewById(R.id.line).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            // Has a side effect: marginView is shown when the list is empty and hidden otherwise,
            // each time RecyclerView asks for the count.
            if (contracts.size() > 0) {
                marginView.setVisibility(View.GONE);
            } else {
                marginView.setVisibility(View.VISIBLE);
            }
            return contracts.size();
        }
    }

    /**
     * Caches the fund-name and date text views of one contract row.
     */
    public class ContractViewHolder extends RecyclerView.ViewHolder{

        TextView fundNameView;

        TextView dateView;

        public ContractViewHolder( View itemView) {
            super(itemView);
            fundNameView = itemView.findViewById(R.id.tv_fd_name);
            dateView = itemView.findViewById(R.id.tv_date);
        }

    }

}
