/*
 * Builds one tab of the trade order screen: a refresh layout whose list adapter and data source
 * are chosen by the orderStatus string. With "ing" it lists contracts through ContractListAdapter.
 * The user can delete a contract after a confirm dialog, or continue it on another page and submit
 * the order that page returns. Any other value lists reserved orders through PeOrderAdapter and
 * opens a detail page on tap. The constructor builds the views, refresh() loads data, and a
 * successful delete calls refresh() again. Each request's subscriber is registered with the owning
 * FunctionPage and dismisses its loading dialog when it completes or fails.
 */
package com.sollenex.fund.account.tradeorder;

import com.sollenex.fund.account.R;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.manager.order.PeOrderHandler;
import com.sollenex.fund.commonlib.manager.order.PeOrderManager;
import com.sollenex.fund.commonlib.model.ContractItem;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.trade.PeOrder;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.CommonRefreshLayout;
import com.sollenex.fund.djbasiclib.model.PagedGroup;

import java.util.List;

public class TradeOrderListController {

    /**
     * Stored only to be returned by getTradeId.
     */
    String tradeId = "";
    String orderStatus = "";
    //购买的buy 赎回类型的sale
    String buyType = "buy";
    /**
     * orderStatus is compared with these values and is also passed to PeOrderAdapter unchanged as
     * its type. They must therefore match the strings that adapter checks.
     */
    String saleType = "sale";

    public final int pageSize = 10;

    FunctionPage page;

    PeOrderAdapter peOrderAdapter;
    ContractListAdapter contractAdapter;
    CommonRefreshLayout refreshLayout;
    private ListView listView;
    private String emptyText;

    /**
     * The views are built right away, so getRootView is usable immediately. No data is loaded
     * until refresh() is called.
     */
    public TradeOrderListController(FunctionPage page, String tradeId, String orderStatus) {
        this.page = page;
        this.tradeId = tradeId;
        this.orderStatus = orderStatus;
        initView();
    }

    void initView() {
        refreshLayout = new CommonRefreshLayout(page.getHostActivity());
        // Pull-to-refresh and load-more are turned off, so data is fetched only when refresh() is
        // called.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        listView = refreshLayout.getListView();
        listView.setDividerHeight(0);
        emptyText = "还没有记录呢";
        // Only one adapter is created per controller: contractAdapter for "ing", peOrderAdapter
        // otherwise. The other stays null, so the load method used must match this branch, which
        // refresh() ensures.
        if ("ing".equals(orderStatus)) {
            contractAdapter = new ContractListAdapter(page.mWindowController, orderStatus);
            contractAdapter.setOnActionListener(new ContractListAdapter.OnContractActionListener() {
                @Override
                public void onDeleteClick(final ContractItem item) {
                    //点击删除定投记录 打点
                    EventManager.getInstance().report(new DJEvent(11505, 2));
                    // Deletion needs confirmation. Cancel only dismisses the dialog; OK dismisses
                    // it and then sends the delete request for this contract.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(page.getHostActivity());
                    alertDialog.setMessage(ResourceUtil.getString(R.string.warn_delete_pe));
                    alertDialog.setNegativeButton(ResourceUtil.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).setPositiveButton(ResourceUtil.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            deleteOrder(item);
                        }
                    });
                    alertDialog.create().show();
                }

                @Override
                public void onItemClick(final ContractItem item) {
                    // Only new, success and draft contracts can be continued
                    if (item.status.equals("new") || item.status.equals("success") || item.status.equals("draft")) {
                        // The contract's order id and fund code are passed to the continue page,
                        // which reports back through resultListener.
                        Bundle bundle = new Bundle();
                        bundle.putString("id", item.orderId);
                        bundle.putString("key_code", item.fdCode);

                        FunctionPage.ResultListener resultListener = new FunctionPage.ResultListener() {
                            @Override
                            public void onResult(Bundle result) {
                                // An empty or "cancel" result submits nothing. Otherwise the
                                // PeOrder under key_order is placed through PeOrderHandler when
                                // isPbfType is true for the fund, and through PeOrderManager for
                                // the rest.
                                String type = result.getString("key_pe_process_result");
                                if (FundStringUtil.isEmpty(type) || type.equals("cancel")) {
                                    return;
                                }
                                PeOrder newOrder = result.getParcelable("key_order");
                                if (ProductTypeManager.isPbfType(item.fdType)) {
                                    PeOrderHandler.getInstance().submitBuy(newOrder, page.mWindowController);
                                } else {
                                    PeOrderManager.getInstance().placeBuyOrder(newOrder, page.mWindowController);
                                }
                            }
                        };
                        // The same fund-type test picks the page to open: 208 for Pbf types and
                        // 146 otherwise. The opened page and the submit path above therefore
                        // agree.
                        if (ProductTypeManager.isPbfType(item.fdType)) {
                            RouteManager.getInstance().openPageWithCallback(page.mWindowController, Integer.valueOf(208), bundle, resultListener);
                        } else {
                            RouteManager.getInstance().openPageWithCallback(page.mWindowController, Integer.valueOf(146), bundle, resultListener);
                        }
                    } else {
                        // Any other status gets a toast saying the order is no longer valid,
                        // matching the greyed rows the adapter draws.
                        Toast.makeText(page.mWindowController.getHostActivity(), "该订单已失效", Toast.LENGTH_LONG).show();
                    }
                }
            });
            listView.setAdapter(contractAdapter);
        } else {
            peOrderAdapter = new PeOrderAdapter(page.mWindowController, orderStatus);
            peOrderAdapter.setOnItemClickListener(new PeOrderAdapter.OnPeOrderClickListener() {
                @Override
                public void onOrderClick(PeOrder peOrder) {
                    int eventId;
                    // Tap events are reported with id 11507 on the buy tab and 11509 on any other
                    // tab, before the detail page opens.
                    if (buyType.equals(orderStatus)) {
                        eventId = 11507;
                    } else {
                        eventId = 11509;
                    }
                    EventManager.getInstance().report(new DJEvent(eventId, 0));
                    Bundle bundle = new Bundle();
                    // These fields are set on the order itself before it is parcelled. The detail
                    // page therefore receives trade_no as transactionAccountId and the channel
                    // copied from channelView.
                    peOrder.transactionAccountId = peOrder.trade_no;
                    peOrder.channel = peOrder.channelView;
                    bundle.putParcelable("key_data", peOrder);
                    bundle.putString("key_type", orderStatus);
                    if (ProductTypeManager.isPbfType(orderStatus)) {
                        RouteManager.getInstance().openPage(page.mWindowController, Integer.valueOf(215), bundle);
                    } else {
                        RouteManager.getInstance().openPage(page.mWindowController, Integer.valueOf(154), bundle);
                    }
                }
            });
            listView.setAdapter(peOrderAdapter);
        }
    }

    public void refresh() {
        if ("ing".equals(orderStatus)) {
            loadContracts();
        } else {
            // Chooses the request by tab: "ing" loads contracts, "buy" asks for category "023",
            // and any other status asks for "025".
            loadOrders(buyType.equals(orderStatus) ? "023" : "025");
        }
    }

    /**
     * Fetches reserved orders for the given category code, with the fixed "pf" argument, and hands
     * the resulting page to peOrderAdapter.
     */
    void loadOrders(String orderCategoryStatus) {

        HttpSubscriber subscriber = new HttpSubscriber<PagedGroup<PeOrder>>() {
            @Override
            public void onNext(PagedGroup<PeOrder> data) {
                handlePage(data);
            }

            @Override
            public void onCompleted() {
                page.dismissLoadingDialog();
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                page.dismissLoadingDialog();
                // On a network or response error the list keeps its previous rows and only the
                // empty view is set. The super call comes first so the base class handler still
                // runs.
                refreshLayout.setEmptyView(WindowController.createEmptyView(emptyText,
                        R.drawable.image_empty_nomessage));
            }

            @Override
            public void onRspError(int error_code, String description) {
                super.onRspError(error_code, description);
                page.dismissLoadingDialog();
                refreshLayout.setEmptyView(WindowController.createEmptyView(emptyText,
                        R.drawable.image_empty_nomessage));
            }

            public void handlePage(PagedGroup<PeOrder> result) {
                // A null or empty page sets the empty view but still goes to setOrders, which
                // clears any rows left from an earlier load.
                if (result == null || result.size() == 0) {
                    refreshLayout.setEmptyView(WindowController.createEmptyView(emptyText,
                            R.drawable.image_empty_nomessage));
                }
                peOrderAdapter.setOrders(result);
            }
        };
        page.addSubscription(subscriber);
        FundHttpManager.getInstance().getFundApi().getReserveList(orderCategoryStatus, "pf", subscriber);
    }

    // 获取所有定投计划
    void loadContracts() {

        // Follows the same flow as loadOrders, but feeds a plain list of contracts to
        // contractAdapter.
        HttpSubscriber subscriber = new HttpSubscriber<List<ContractItem>>() {
            @Override
            public void onNext(List<ContractItem> data) {
                handleContracts(data);
            }

            @Override
            public void onCompleted() {
                page.dismissLoadingDialog();
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                page.dismissLoadingDialog();
                refreshLayout.setEmptyView(WindowController.createEmptyView(emptyText,
                        R.drawable.image_empty_nomessage));
            }

            @Override
            public void onRspError(int error_code, String description) {
                super.onRspError(error_code, description);
                page.dismissLoadingDialog();
                refreshLayout.setEmptyView(WindowController.createEmptyView(emptyText,
                        R.drawable.image_empty_nomessage));
            }


            public void handleContracts(List<ContractItem> items) {
                if (items == null || items.size() == 0) {
                    refreshLayout.setEmptyView(WindowController.createEmptyView(emptyText,
                            R.drawable.image_empty_nomessage));
                }
                contractAdapter.setContracts(items);
            }
        };
        page.addSubscription(subscriber);
        FundHttpManager.getInstance().getFundApi().getContracts(subscriber);
    }

    /**
     * Deletes one contract by its orderId. The loading dialog is shown from onStart until
     * completion or an error.
     */
    private void deleteOrder(final ContractItem item) {

        HttpSubscriber subscriber = new HttpSubscriber<String>() {
            @Override
            public void onNext(String data) {
                handleDeleteResult(data);
            }

            @Override
            public void onStart() {
                super.onStart();
                page.showLoadingDialog();
            }

            @Override
            public void onCompleted() {
                page.dismissLoadingDialog();
            }

            @Override
            public void onRspError(int error_code, String description) {
                super.onRspError(error_code, description);
                page.dismissLoadingDialog();
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                page.dismissLoadingDialog();
            }

            public void handleDeleteResult(String result) {
                // Only a response equal to "true", ignoring case, counts as deleted; refresh()
                // then reloads the contract list so the row disappears. Anything else, including
                // null, shows a failure toast and leaves the list as it was.
                if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("true")) {
                    Toast.makeText(page.getHostActivity(), "已删除", Toast.LENGTH_LONG).show();
                    refresh();
                } else {
                    Toast.makeText(page.getHostActivity(), "删除失败", Toast.LENGTH_LONG).show();
                }
            }
        };
        page.addSubscription(subscriber);

        FundHttpManager.getInstance().getFundApi().deleteContract(item.orderId, subscriber);
    }

    /**
     * Returns the refresh layout that wraps the list, which is the root of everything built in
     * initView.
     */
    public View getRootView() {
        return refreshLayout;
    }

    public String getTradeId() {
        return tradeId;
    }
}
