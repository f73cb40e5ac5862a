/*
 * Shows the result page after a redemption, given either a ready order or only an order id in the
 * bundle. On first visibility loadOrder shows a passed order at once. Otherwise it fetches the
 * order detail, then the trade fund info, and only then hands the fetched order and its trade type
 * to the result view. A failed request hides the loading dialog and shows an error view whose
 * retry reruns that step. Done and Back leave for the main page or the mine page, depending on the
 * lock state.
 */
package com.sollenex.fund.trade.result;

import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.lock.lock.LockManager;
import com.sollenex.fund.commonlib.model.OrderResp;
import com.sollenex.fund.commonlib.model.TradeFundInfo;
import com.sollenex.fund.trade.R;

/**
 * <pre>
 *     赎回结果页
 * </pre>
 */
@DJRouteNode(path = "/redeming/succ", desc = "赎回结果页", pageId = 17)
public class RedemingSuccessPage extends FunctionPage {

    /**
     * Implemented by RedemingSuccessView; type is the trade type the view uses to decide how a
     * plan amount is shown.
     */
    public interface RedemingResultView {
        void showResult(OrderResp resp, String type);
    }

    /**
     * Used only when no order came in the bundle, as the key for fetching the order detail.
     */
    private String orderId;
    private OrderResp order;
    /**
     * Set in getView; both loadOrder paths end in showResult on it.
     */
    private RedemingResultView resultView;

    private double saleMoney;

    /**
     * Taken from "key_type"; when the order is fetched, queryTradeInfo replaces it with the
     * order's ttype.
     */
    private String type;

    public RedemingSuccessPage(WindowController controller, Bundle params) {
        super(controller, params);
        readArguments(params);
    }

    @Override
    public View getView() {
        // Built from the host activity; setResultView keeps it as the interface the load steps
        // report to.
        RedemingSuccessView view = new RedemingSuccessView(getHostActivity());
        setResultView(view);
        return view;
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        TitleBar.TitleBarItem centerItem = TitleBar.createTitleItem(ResourceUtil.getString(R.string.trade_redeming_title));
        TitleBar.TitleBarItem rightItem = TitleBar.createTitleItem(ResourceUtil.getString(R.string.done));
        rightItem.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A pending lock check sends the user to the mine page with the check; otherwise
                // they go straight to the main page.
                if(LockManager.getInstance().isNeedCheckLock()){
                    mWindowController.returnToMinePageAndCheckLock(RedemingSuccessPage.this);
                }else {
                    mWindowController.returnToMainPage(RedemingSuccessPage.this);
                }
            }
        };

        TitleBar.TitleBarConfig config = new TitleBar.TitleBarConfig();
        config.centerItems.add(centerItem);
        config.rightItems.add(rightItem);

        return config;
    }

    @Override
    public int getPageID() {
        // Matches pageId 17 in the route annotation.
        return 17;
    }

    private void readArguments(Bundle arguments) {
        // A null bundle leaves orderId, order and type null and saleMoney at 0.
        if (arguments == null) return;

        orderId = arguments.getString("key_order_id");
        order = arguments.getParcelable("key_order");
        // Defaults to 0 when the key is absent.
        saleMoney = arguments.getDouble("key_sale_money", 0);
        type = arguments.getString("key_type");
    }

    @Override
    public void reportPageParam() {

    }

    private void setResultView(RedemingResultView resultView) {
        this.resultView = resultView;
    }

    @Override
    public void firstVisible() {
        super.firstVisible();

        loadOrder();
    }

    private void loadOrder() {
        // The loading dialog is shown on every attempt, including retries, and each outcome branch
        // below dismisses it.
        showLoadingDialog();
        // A passed order skips both requests; otherwise the detail fetch feeds into
        // queryTradeInfo.
        if (order == null) {
            HttpSubscriber subscriber = new HttpSubscriber() {
                @Override
                public void onNext(Object responseRso) {
                 onOrder((OrderResp) responseRso);
                }

                @Override
                public void onHttpError(VolleyError error) {
                    super.onHttpError(error);
                    dismissLoadingDialog();
                    showErroView(new WindowController.RetryListener() {
                        @Override
                        public void onRetry() {
                            // Retry restarts the whole load, showing the loading dialog again and
                            // refetching by orderId.
                            loadOrder();
                        }
                    });
                }

                @Override
                public void onRspError(int statusCode, String message) {
                    super.onRspError(statusCode,message);
                    dismissLoadingDialog();
                    showErroView(new WindowController.RetryListener() {
                        @Override
                        public void onRetry() {
                            loadOrder();
                        }
                    });
                }

                public void onOrder(OrderResp orderResp){
                    // The fetched order goes on to the trade info request and is not stored in the
                    // order field.
                    queryTradeInfo(orderResp);
                }
            };

            addSubscription(subscriber);
            FundHttpManager.getInstance().getFeedApi().fetchOrderDetail(orderId,subscriber);

        } else {
            dismissLoadingDialog();
            resultView.showResult(order, type);
        }
    }

    @Override
    public boolean onBackPressed() {
        if(LockManager.getInstance().isNeedCheckLock()){
            mWindowController.returnToMinePageAndCheckLock(this);
        }else {
            mWindowController.returnToMainPage(this);
        }

        // Consumes the back press, so only the navigation above happens.
        return true;
    }

    private void queryTradeInfo(OrderResp order) {
        if(order == null){
            return;
        }

        // The trade type now comes from the fetched order, overriding the "key_type" argument.
        type = order.ttype;

        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object data) {
              onInfo((TradeFundInfo) data);
            }

            @Override
            public void onHttpError(VolleyError error) {
                dismissLoadingDialog();
                showErroView(new WindowController.RetryListener() {
                    @Override
                    public void onRetry() {
                        // Retry repeats only this request with the same order, not the detail
                        // fetch.
                        queryTradeInfo(order);
                    }
                });
            }

            @Override
            public void onRspError(int statusCode, String message) {
                super.onRspError(statusCode,message);
                dismissLoadingDialog();
                showErroView(new WindowController.RetryListener() {
                    @Override
                    public void onRetry() {
                        queryTradeInfo(order);
                    }
                });
            }

            public void onInfo(TradeFundInfo tradeFundInfo){
                // Clears the error view left by an earlier failed attempt, then shows the result
                // with the fetched order and its type.
                dismissDefaultView();
                dismissLoadingDialog();
                resultView.showResult(order, type);
            }
        };
        addSubscription(subscriber);
        // Queries with the order's fund code, the fixed "024" code (also given to the step view),
        // the order's channel, and null for the fourth argument.
        FundHttpManager.getInstance().getTradeApi2().getTradeFundInfo(order.fdCode,
                "024", order.channel, null,subscriber);
    }
}
