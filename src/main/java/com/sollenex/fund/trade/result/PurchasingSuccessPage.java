/*
 * Shows the result page after a fund purchase, reading the order from the "key_order" bundle entry
 * in the constructor so every later step can use it. getView builds a PurchasingSuccessView,
 * passes it this page and binds it through the PurchasingView interface: the view gets the order
 * and a listener whose onShare opens the share dialog. On first visibility the page logs an event
 * and fetches a trade card for the fund code, which is handed to the view's shareCard. Each share
 * target builds its own share content and then schedules a red envelope dialog one second later.
 * Done and Back both leave for the main page or the mine page, depending on the lock state.
 */
package com.sollenex.fund.trade.result;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.ShareManager;
import com.sollenex.fund.commonlib.manager.lock.lock.LockManager;
import com.sollenex.fund.commonlib.model.OrderResp;
import com.sollenex.fund.commonlib.model.purchase.PurchaseSucessCard;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.dialog.RedEnvelopeDialog;
import com.sollenex.fund.trade.R;

/**
 * <pre>
 * 购买成功页面
 * </pre>
 */
@DJRouteNode(path = "/purchase/succ", desc = "购买结果页", pageId = 16)
public class PurchasingSuccessPage extends FunctionPage {

    /**
     * Null until getView binds a view; the trade card callback in firstVisible calls shareCard on
     * it.
     */
    private PurchasingView purchasingView;

    /**
     * Order read from the "key_order" bundle entry; the title, analytics, card request, share
     * content and red envelope dialog all read it. It stays null if the bundle lacks the entry,
     * and firstVisible and the share builders check for that.
     */
    private OrderResp order;


    /**
     * Callback from the view back to the page; bindView wires onShare to onPurchasingFinished,
     * which opens the share dialog.
     */
    public interface PurchasingListener {

        /**
         * Called when the view asks to open the share dialog.
         */
        void onShare();
    }

    /**
     * bindView drives the view only through these three calls.
     */
    public interface PurchasingView {

        void setPurchasingListener(PurchasingListener listener);

        void setData(OrderResp order);

        /**
         *
         * @param activity
         * @param card
         * @param code 基金代码
         */
        void shareCard(Activity activity, PurchaseSucessCard card, String code);
    }

    /**
     * readOrder runs here, before any getView or getTitlebarParams call, so order is already set
     * when the view and the title bar are built.
     */
    public PurchasingSuccessPage(WindowController controller, Bundle params) {
        super(controller, params);
        readOrder(params);
    }

    @Override
    public View getView() {
        // The view receives the page itself as its constructor argument; bindView then attaches
        // the listener and pushes the order into it.
        PurchasingSuccessView view = new PurchasingSuccessView(this);
        bindView(view);
        return view;
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        TitleBar.TitleBarItem centerItem = null;
        // Action "020" selects the trade_buy_frist_title string; any other action uses
        // trade_purchas_title.
        if (order.action.equals("020")) {
            centerItem = TitleBar.createTitleItem(ResourceUtil.getString(R.string.trade_buy_frist_title));
        } else {
            centerItem = TitleBar.createTitleItem(ResourceUtil.getString(R.string.trade_purchas_title));
        }

        TitleBar.TitleBarItem rightItem = TitleBar.createTitleItem(ResourceUtil.getString(R.string.done));
        rightItem.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the lock needs checking, the user goes to the mine page with a lock check
                // instead of straight to the main page; onBackPressed makes the same choice.
                if(LockManager.getInstance().isNeedCheckLock()){
                    mWindowController.returnToMinePageAndCheckLock(PurchasingSuccessPage.this);
                }else {
                    mWindowController.returnToMainPage(PurchasingSuccessPage.this);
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
        // Matches pageId 16 in the route annotation.
        return 16;
    }

    @Override
    public boolean onBackPressed() {
        if(LockManager.getInstance().isNeedCheckLock()){
            mWindowController.returnToMinePageAndCheckLock(this);
        }else {
            mWindowController.returnToMainPage(this);
        }

        // Returning true consumes the back press, so the default back handling does not also run.
        return true;

    }

    private void readOrder(Bundle params) {
        // Reads the order as a Parcelable under "key_order"; a missing entry leaves order null.
        order = params.getParcelable("key_order");
    }

    private void bindView(PurchasingView purchasingView) {
        // The lambda serves as the view's onShare and routes to onPurchasingFinished.
        purchasingView.setPurchasingListener(() -> onPurchasingFinished());

        // The listener is attached before setData, so the view already has it when it renders the
        // order.
        this.purchasingView = purchasingView;
        this.purchasingView.setData(order);
    }


    private void onPurchasingFinished() {
        showShareDialog();
    }



    @Override
    public void firstVisible() {
        super.firstVisible();

        // Event 10630 carries a "symbol" property with the fund code when an order exists, and
        // null properties otherwise.
        EventUtils.trackEventWithProperties(10630, 0, order != null ? new Pair<>("symbol", order.fdCode) : null);


        // Picks the fund code for the card request: fdCode wins, order.code is the fallback, and
        // with neither no request is made. For example, fdCode null and code "000001" requests the
        // card for "000001".
        String code = null;
        if (order != null) {
            if (order.fdCode != null) {
                code = order.fdCode;
            } else if (order.code != null) {
                code = order.code;
            }

            if (code != null) {
                // Copied to a final local because the anonymous subscriber captures it for
                // shareCard.
                final String finalCode = code;
                HttpSubscriber subscriber = new HttpSubscriber() {

                    @Override
                    public void onNext(Object responseRso) {
                        // The response is cast directly to PurchaseSucessCard; a null card is
                        // ignored, so shareCard only receives real cards.
                        handleCard((PurchaseSucessCard)responseRso);
                    }

                    public void handleCard(PurchaseSucessCard card) {
                        if (card != null) {
                            purchasingView.shareCard(getHostActivity(), card, finalCode);
                        }
                    }
                };

                FundHttpManager.getInstance().getFeedApi().fetchTradeCard(code,subscriber);
            }

        }
    }

    private void showShareDialog() {
        // Both share outcome callbacks are empty, so the result of a share changes nothing on this
        // page.
        ShareManager.ShareResultListener listener = new ShareManager.ShareResultListener() {

            @Override
            public void onShareSuccess() {
            }

            @Override
            public void onShareFailed() {
            }
        };

        // Each target builds a fresh ShareContent2 and sets order.code, not fdCode, as the fund
        // code, using an empty string when there is no order. All except the Weibo target also set
        // the route base URL as the target URL. Each then passes the same listener and calls
        // showRatingDialog.
        ShareManager.getInstance().showShareDialog(getHostActivity(), new ShareManager.ShareDialogListener() {
            @Override
            public void onWechatShare() {
                ShareManager.ShareContent2 shareContent = new ShareManager.ShareContent2();
                shareContent.targetUrl = RouteManager.baseUrl;

                shareContent.title = "我刚在「橙子理财」买了一只基金，你也来看看吧！";
                shareContent.summary = "你也来看看吧！\t橙子理财是「星河」公司出品的基金APP，精选优质基金，让您简单买基金！";
                shareContent.fundCode = order == null ? "" : order.code;
                // The false flag here and true in onWechatCircleShare are what separate the two
                // WeChat targets.
                ShareManager.getInstance().shareToWechat(getHostActivity(), shareContent, false, listener);
                showRatingDialog();
            }

            @Override
            public void onWechatCircleShare() {
                // Same as the chat share, but without a summary and with the flag set to true.
                ShareManager.ShareContent2 shareContent = new ShareManager.ShareContent2();
                shareContent.targetUrl = RouteManager.baseUrl;
                shareContent.title = "我刚在「橙子理财」买了一只基金，你也来看看吧！";
                shareContent.fundCode = order == null ? "" : order.code;
                ShareManager.getInstance().shareToWechat(getHostActivity(), shareContent, true, listener);
                showRatingDialog();
            }

            @Override
            public void onQqShare() {
                ShareManager.ShareContent2 shareContent2 = new ShareManager.ShareContent2();
                shareContent2.targetUrl =  RouteManager.baseUrl;
                shareContent2.title = "我刚在「橙子理财」买了一只基金";
                shareContent2.summary = "橙子理财是「星河」公司出品的基金APP";
                shareContent2.fundCode = order == null ? "" : order.code;
                ShareManager.getInstance().shareToQQ(getHostActivity(), shareContent2, false, listener);
                showRatingDialog();
            }

            @Override
            public void onWeiboShare() {
                ShareManager.ShareContent2 shareContent2 = new ShareManager.ShareContent2();
                // Weibo content has only a summary, which carries the message and a link, with no
                // title or target URL.
                shareContent2.summary = "我刚在「橙子理财」买了一只基金，你也来看看吧！https://fund.example（分享自 @橙子理财）";
                shareContent2.fundCode = order == null ? "" : order.code;
                ShareManager.getInstance().shareToWeibo(getHostActivity(), shareContent2, listener);
                showRatingDialog();
            }

            @Override
            public void onXueqiuShare() {
                ShareManager.ShareContent2 shareContent = new ShareManager.ShareContent2();
                shareContent.targetUrl = RouteManager.baseUrl;
                shareContent.title = "我刚在「橙子理财」买了一只基金";
                shareContent.fundCode = order == null ? "" : order.code;
                shareContent.summary = "橙子理财是「星河」公司出品的基金APP";
                ShareManager.getInstance().shareToXueqiu(getHostActivity(), shareContent, listener);
                showRatingDialog();
            }

            @Override
            public void onMoreShare() {
                ShareManager.ShareContent2 shareContent = new ShareManager.ShareContent2();
                shareContent.targetUrl = RouteManager.baseUrl;
                shareContent.title = "我刚在「橙子理财」买了一只基金";
                shareContent.summary = "橙子理财是「星河」公司出品的基金APP";
                shareContent.fundCode = order == null ? "" : order.code;
                // Shares through a system intent instead of a specific service.
                ShareManager.getInstance().shareByIntent(getHostActivity(), shareContent, listener);
                showRatingDialog();
            }
        });
    }

    private void showRatingDialog() {
        // Posted to the main looper with a 1000 ms delay, so the red envelope dialog is built on
        // the UI thread one second after the share call is made.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RedEnvelopeDialog dialog = new RedEnvelopeDialog(PurchasingSuccessPage.this);
                // Reads order.orderId, so this step relies on an order being present.
                dialog.loadTrade(order.orderId);
            }
        },1000);
    }

}
