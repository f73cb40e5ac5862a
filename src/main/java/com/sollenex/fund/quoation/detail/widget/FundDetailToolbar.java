/*
 * Bottom action bar for a product detail screen: it inflates its own layout, looks up its child
 * views, and reshapes itself by product type. Call bindFundType first so the symbol and visible
 * sections are set. Then call bindFundDetail, bindPeBuyButton or bindPbfBuyButton to attach click
 * handlers that build and submit buy orders, and use the update methods to refresh button state as
 * status data arrives. The handlers read orderAction, hasCheckAll and fundSymbol when clicked, not
 * when bound. The like icon's tag holds the liked flag, which the like click, setLike and
 * refreshLikeState share.
 */
package com.sollenex.fund.quoation.detail.widget;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.volley.VolleyError;
import com.logging.core.Logger;
import com.google.gson.JsonObject;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.commonlib.fundutils.DialogUtils;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundRouter;
import com.sollenex.fund.commonlib.fundwindow.BasePage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.LoginManager2;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.manager.ServiceRegistry;
import com.sollenex.fund.commonlib.manager.order.AutoInvestManager;
import com.sollenex.fund.commonlib.manager.order.FundOrderHandler;
import com.sollenex.fund.commonlib.manager.order.PeOrderHandler;
import com.sollenex.fund.commonlib.manager.order.PeOrderManager;
import com.sollenex.fund.commonlib.model.TradeStatus;
import com.sollenex.fund.commonlib.model.fund.FundDetail;
import com.sollenex.fund.commonlib.model.pe.PeDetailRsp;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.model.trade.PeOrder;
import com.sollenex.fund.djbasiclib.model.RequestResult;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;

/**
 * A LinearLayout subclass, so every constructor path runs init and the toolbar is usable right
 * after construction.
 */
public class FundDetailToolbar extends LinearLayout {
    protected TextView statusNumView;
    protected LinearLayout commentButton;
    protected View likeLine;
    protected LinearLayout likeContainer;
    protected LinearLayout helpContainer;
    protected View helpLine;
    protected TextView openAipView;
    protected TextView takeOrderView;
    protected ImageView likeIcon;
    protected TextView likeText;
    /**
     * Replaced by bindFundType; the aip and buy click handlers read it at click time to pick the
     * tracking event and the aip route.
     */
    String fundType = "fund";
    BasePage parentPage;
    /**
     * Stays null until bindFundType runs, and every event property and like API call reads it.
     */
    String fundSymbol;
    /**
     * Copied into each order when the buy button is clicked, so a later updatePeStatus or bind
     * call changes what an already attached listener submits.
     */
    public String orderAction = "022";
    /**
     * While false, the pe and pbf buy listeners return without building an order, so
     * setHasCheckAll(true) must be called before those buttons do anything.
     */
    boolean hasCheckAll = false;
    /**
     * Invoked from the help container click set up for pf and pbf products; it may be null, and
     * the click checks for that.
     */
    private BuyCallback peCallback;

    public FundDetailToolbar(Context context) {
        super(context);
        init();
    }

    public FundDetailToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FundDetailToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setParentPage(BasePage page) {
        parentPage = page;
    }

    /**
     * Assigned in bindViews with the other views; bindFundType toggles it with the like and aip
     * sections.
     */
    protected View aipLine;

    /**
     * bindViews must follow the inflate, since it finds the children the inflate just added.
     * Seeding the tag with false lets the like click cast it to Boolean before any server state is
     * loaded.
     */
    void init() {
        ViewInflater.inflate(R.layout.fund_detail_toolbar, this);
        bindViews(this);
        setOrientation(VERTICAL);
        setBackgroundColor(ResourceUtil.getColor(R.color.white));
        likeIcon.setTag(false);
    }

    /**
     * The mf and fiscal branch hides the social parts but keeps the aip button. The pf and pbf
     * branches are identical: they hide the social and aip parts, show the help entry and disable
     * buying until status data arrives. Any other type shows the social parts.
     */
    public void bindFundType(String symbol, String fundType) {
        fundSymbol = symbol;
        this.fundType = fundType;
        if (ProductTypeManager.isMfType(fundType) || ProductTypeManager.isFiscalType(fundType)) {
            commentButton.setVisibility(GONE);
            likeContainer.setVisibility(GONE);
            likeLine.setVisibility(GONE);
            aipLine.setVisibility(GONE);
        } else if (ProductTypeManager.isPfType(fundType)) {
            // Disabled here and enabled later only by updatePeStatus or bindPeBuyButton, based on
            // the product's sale status.
            takeOrderView.setEnabled(false);
            commentButton.setVisibility(GONE);
            likeContainer.setVisibility(GONE);
            likeLine.setVisibility(GONE);
            openAipView.setVisibility(GONE);
            aipLine.setVisibility(GONE);
            helpContainer.setVisibility(VISIBLE);
            takeOrderView.setText(ResourceUtil.getString(R.string.fund_trade_buy));
            // fundSymbol and peCallback are read when the help container is clicked, so a callback
            // set after this call is still used.
            helpContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventUtils.trackEventWithProperties(10760, 9, new Pair<String, String>("symbol", fundSymbol));
                    if (peCallback != null) {
                        peCallback.onBuyClick();
                    }
                }
            });
            helpLine.setVisibility(VISIBLE);
        } else if (ProductTypeManager.isPbfType(fundType)) {
            takeOrderView.setEnabled(false);
            commentButton.setVisibility(GONE);
            likeContainer.setVisibility(GONE);
            likeLine.setVisibility(GONE);
            openAipView.setVisibility(GONE);
            aipLine.setVisibility(GONE);
            helpContainer.setVisibility(VISIBLE);
            takeOrderView.setText(ResourceUtil.getString(R.string.fund_trade_buy));
            helpContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventUtils.trackEventWithProperties(10760, 9, new Pair<String, String>("symbol", fundSymbol));
                    if (peCallback != null) {
                        peCallback.onBuyClick();
                    }
                }
            });
            helpLine.setVisibility(VISIBLE);
        } else {
            commentButton.setVisibility(VISIBLE);
            likeContainer.setVisibility(VISIBLE);
            likeLine.setVisibility(VISIBLE);
            aipLine.setVisibility(VISIBLE);
        }

        // Runs after the type branches, so it overrides the VISIBLE set in the last branch. Only
        // the comment button and its divider are hidden here; the like container keeps whatever
        // the branches chose.
        if (ServiceRegistry.getInstance().getSnsService() == null || AppConfig.getInstance().isXqApp()) {
            commentButton.setVisibility(View.GONE);
            likeLine.setVisibility(View.GONE);
        }
    }

    /**
     * A null response returns early and leaves the previous action and button state. Buying needs
     * both the server's canBuy and the caller's isEnable; for example, canBuy true with isEnable
     * false leaves the button disabled.
     */
    public void updatePeStatus(PeDetailRsp peDetailRsp, boolean isEnable) {
        if (peDetailRsp == null) {
            return;
        }
        if (peDetailRsp.beforeSale()) {
            orderAction = "020";
        } else {
            orderAction = "022";
        }
        if (peDetailRsp.canBuy() && isEnable) {
            takeOrderView.setEnabled(true);
        } else {
            takeOrderView.setEnabled(false);
        }
    }

    /**
     * Null is ignored, keeping whatever enabled state the button already has; otherwise can_buy
     * alone decides it.
     */
    public void updateTradeStatus(TradeStatus tradeStatus) {
        if (tradeStatus == null) {
            return;
        }
        if (tradeStatus.can_buy) {
            takeOrderView.setEnabled(true);
        } else {
            takeOrderView.setEnabled(false);
        }
    }

    /**
     * A null detail takes the else branch, so the aip button stays enabled. Only an
     * auto_invest_status of 0 disables it and greys the text.
     */
    void updateAipState(FundDetail fundDetail) {
        if (fundDetail != null && fundDetail.auto_invest_status == 0) {
            openAipView.setEnabled(false);
            openAipView.setText("定投");
            openAipView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
        } else {
            openAipView.setEnabled(true);
            openAipView.setText("定投");
            openAipView.setTextColor(ResourceUtil.getColor(R.color.common_support_color));
        }
    }

    /**
     * fundDetail must be non-null; bindFundDetail checks this before calling. Statuses 4, 12 and 1
     * make the aip button visible, and this method never hides it, so any other status keeps the
     * visibility set earlier.
     */
    void updateOrderStatus(FundDetail fundDetail) {

        if (fundDetail.fd_status == 4
                || fundDetail.fd_status == 12) {
            openAipView.setVisibility(VISIBLE);
        } else if (fundDetail.fd_status == 1) {
            openAipView.setVisibility(VISIBLE);
        }
        // A count of 0 or below hides the badge; a positive count such as 1234 is shown as
        // formatted by formatCount.
        if (fundDetail.status_count <= 0) {
            statusNumView.setVisibility(GONE);
        } else {
            statusNumView.setVisibility(View.VISIBLE);
            statusNumView.setText(NumberFormatUtils.formatCount(fundDetail.status_count));
        }
    }

    public void setHasCheckAll(boolean has) {
        this.hasCheckAll = has;
    }

    /**
     * beforeSale decides both the action code and which check enables the button: canSubscribeNow
     * before sale, canBuyNowOrReserve after. The listener captures peDetailRsp, but it reads
     * orderAction and hasCheckAll only when clicked.
     */
    public void bindPeBuyButton(WindowController controller, PeDetailRsp peDetailRsp, String openSource) {
        if (peDetailRsp == null) {
            return;
        }
        Logger.log("私募", "declareStatus = " + peDetailRsp.declareStatus);
        takeOrderView.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.pe_buy_btn_bg));
        if (peDetailRsp.beforeSale()) {
            orderAction = "020";
            if (peDetailRsp.canSubscribeNow()) {
                takeOrderView.setEnabled(true);
            } else {
                takeOrderView.setEnabled(false);
            }
        } else {
            orderAction = "022";
            Logger.log("私募", peDetailRsp.canBuyNowOrReserve());
            takeOrderView.setEnabled(peDetailRsp.canBuyNowOrReserve());
        }
        takeOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasCheckAll) {
                    return;
                }
                // Both check flags are set to true here, with code type "pf"; the symbol sent to
                // tracking is the product's fdCode.
                PeOrder order = new PeOrder();
                order.action = orderAction;
                order.planName = peDetailRsp.name;
                order.fd_name = peDetailRsp.name;
                Logger.log("私募", "点击购买按键 action：" + orderAction);
                order.hasCheck = true;
                order.hasCheckRisk = true;
                order.fd_code = peDetailRsp.fdCode;
                order.code_type = "pf";
                EventUtils.trackEventWithProperties(10760, 10, new Pair<String, String>("symbol", peDetailRsp.fdCode));
                // Submission goes through PeOrderManager; the pbf variant below uses
                // PeOrderHandler.
                PeOrderManager.getInstance().placeBuyOrder(order, controller);
            }
        });
        // The aip entry is hidden for these products after binding, whatever bindFundType or
        // updateOrderStatus did before.
        openAipView.setVisibility(View.GONE);
    }

    /**
     * Uses the same status logic as bindPeBuyButton but logs nothing. Its order sets only
     * hasCheck, not hasCheckRisk, and uses code type "pbf".
     */
    public void bindPbfBuyButton(WindowController controller, PeDetailRsp peDetailRsp, String openSource) {
        if (peDetailRsp == null) {
            return;
        }
        takeOrderView.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.pe_buy_btn_bg));
        if (peDetailRsp.beforeSale()) {
            orderAction = "020";
            if (peDetailRsp.canSubscribeNow()) {
                takeOrderView.setEnabled(true);
            } else {
                takeOrderView.setEnabled(false);
            }
        } else {
            orderAction = "022";
            takeOrderView.setEnabled(peDetailRsp.canBuyNowOrReserve());
        }
        takeOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasCheckAll) {
                    return;
                }
                PeOrder order = new PeOrder();
                order.action = orderAction;
                order.planName = peDetailRsp.name;
                order.fd_name = peDetailRsp.name;
                order.hasCheck = true;
                order.fd_code = peDetailRsp.fdCode;
                order.code_type = "pbf";
                EventUtils.trackEventWithProperties(10760, 10, new Pair<String, String>("symbol", peDetailRsp.fdCode));
                PeOrderHandler.getInstance().submitBuy(order, controller);
            }
        });
        openAipView.setVisibility(View.GONE);
    }

    /**
     * Only statuses 1 and 4 set the action code and button label. Any other status keeps the
     * previous orderAction (initially "022") and the current text. All four listeners capture this
     * fundDetail.
     */
    public void bindFundDetail(WindowController controller, FundDetail fundDetail, String openSource) {
        if (fundDetail == null) {
            return;
        }
        if (fundDetail.fd_status == 1) {
            orderAction = "022";
            takeOrderView.setText(ResourceUtil.getString(R.string.buy_now));
        } else if (fundDetail.fd_status == 4) {
            orderAction = "020";
            takeOrderView.setText(ResourceUtil.getString(R.string.frist_buy_now));
        }
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.trackEventWithProperties(10700, 9, new Pair<String, String>("symbol", fundSymbol));
                FundRouter.openFdNameWindow(controller, "fund", fundDetail.fd_code, fundDetail.fd_name);
            }
        });
        openAipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fiscal branch records no event; types matching no branch are not tracked.
                Pair idStr = new Pair<String, String>("symbol", fundSymbol);
                if (ProductTypeManager.isFundType(fundType)) {
                    EventUtils.trackEventWithProperties(10700, 12, idStr);
                } else if (ProductTypeManager.isMfType(fundType)) {
                    EventUtils.trackEventWithProperties(10730, 2, idStr);
                } else if (ProductTypeManager.isFiscalType(fundType)) {
                }
                // Mf products go to the auto-invest router and fiscal products get a toast.
                // Everything else opens the aip rate dialog, with fundType passed in both type
                // arguments.
                if (ProductTypeManager.isMfType(fundType)) {
                    AutoInvestManager.getInstance().routeByCodeType(fundDetail.fd_code, fundType, openSource, null, controller);
                } else if (ProductTypeManager.isFiscalType(fundType)) {
                    Toast.makeText(getContext(), "该产品暂不支持定投", Toast.LENGTH_SHORT).show();
                } else {
                    DialogUtils.showAipRateDialog(fundSymbol, fundType, fundType, controller);
                }
            }
        });
        likeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast depends on the tag being a Boolean, which init guarantees from the
                // start.
                boolean likeTag = (Boolean) likeIcon.getTag();
                if (!likeTag) {
                    EventUtils.trackEventWithProperties(10700, 11, new Pair<String, String>("symbol", fundSymbol));
                }
                // Tracks an event only when switching to liked, then toggles to the opposite of
                // the current tag.
                setLike(!likeTag);
            }
        });
        takeOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pair idStr = new Pair<String, String>("symbol", fundSymbol);
                if (ProductTypeManager.isFundType(fundType)) {
                    EventUtils.trackEventWithProperties(10700, 10, idStr);
                } else if (ProductTypeManager.isMfType(fundType)) {
                    EventUtils.trackEventWithProperties(10730, 1, idStr);
                } else if (ProductTypeManager.isFiscalType(fundType)) {
                }
                // A new Order is built on every click from the detail captured at bind time, plus
                // the current orderAction.
                Order order = new Order();
                order.action = orderAction;
                order.fd_code = fundDetail.fd_code;
                order.fd_name = fundDetail.fd_name;
                order.source = openSource;
                // A risk level of 0 or below leaves orderRisk at the Order's own default.
                if (fundDetail.risk_level > 0) {
                    order.orderRisk = fundDetail.risk_level;
                }
                FundOrderHandler.getInstance().buy(order, controller);
            }
        });
        updateOrderStatus(fundDetail);
        updateAipState(fundDetail);
    }

    /**
     * Updates the icon and label before the request, and each error callback restores the previous
     * look. Only a successful reply shows a toast. The tag is written once, to the requested
     * value, at the end of the call.
     */
    void setLike(final boolean like) {
        // Each label and toast text is taken from the xq or dj resource set, based on the app
        // flavour.
        String cancelLike = AppConfig.getInstance().isXqApp() ? ResourceUtil.getString(R.string.xq_cancel_like)
                : ResourceUtil.getString(R.string.dj_cancel_like);
        final String cancelLikeText = cancelLike;
        String like_text = AppConfig.getInstance().isXqApp() ? ResourceUtil.getString(R.string.xq_like)
                : ResourceUtil.getString(R.string.dj_like);
        final String likeLabel = like_text;
        final String like_succ_toast = AppConfig.getInstance().isXqApp() ? ResourceUtil.getString(R.string.xq_like_succ_toast)
                : ResourceUtil.getString(R.string.dj_like_succ_toast);
        final String cancel_like_succ_toast = AppConfig.getInstance().isXqApp() ? ResourceUtil.getString(R.string.xq_cancel_like_succ_toast)
                : ResourceUtil.getString(R.string.dj_cancel_like_succ_toast);

        if (like) {
            likeIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_toolbar_followed));
            likeText.setText(cancelLike);
            HttpSubscriber<RequestResult> subscriber = new HttpSubscriber<RequestResult>() {
                @Override
                public void onNext(RequestResult requestResult) {
                    handleResult(requestResult);
                }

                @Override
                public void onHttpError(VolleyError error) {
                    super.onHttpError(error);
                    likeIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_toolbar_follow));
                    likeText.setText(likeLabel);
                }

                @Override
                public void onRspError(int status, String message) {
                    super.onRspError(status, message);
                    likeIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_toolbar_follow));
                    likeText.setText(likeLabel);
                }

                public void handleResult(RequestResult rsp) {
                    if (rsp.isSuccess()) {
                        Toast.makeText(getContext(), like_succ_toast, Toast.LENGTH_SHORT).show();
                    }
                }
            };
            // Registers the request with the owning page, so setParentPage must have been called
            // first.
            parentPage.addSubscription(subscriber);
            // Sends the symbol and the current access token; the reply is handled in the
            // subscriber above.
            FundHttpManager.getInstance().getSnsApi().addStore(fundSymbol, LoginManager2.getInstance().getAccessToken(), subscriber);
        } else {
            likeIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_toolbar_follow));
            likeText.setText(likeLabel);
            HttpSubscriber<JsonObject> subscriber = new HttpSubscriber<JsonObject>() {
                @Override
                public void onNext(JsonObject jsonObject) {
                    handleJson(jsonObject);
                }

                @Override
                public void onHttpError(VolleyError error) {
                    super.onHttpError(error);
                    likeIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_toolbar_followed));
                    likeText.setText(cancelLikeText);
                }

                @Override
                public void onRspError(int status, String message) {
                    super.onRspError(status, message);
                    likeIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_toolbar_followed));
                    likeText.setText(cancelLikeText);
                }

                // A missing or non-boolean success field throws inside the try and is caught, so
                // no toast is shown.
                public void handleJson(JsonObject jsonObject) {
                    try {
                        // 成功
                        if (jsonObject.get("success").getAsBoolean()) {
                            Toast.makeText(getContext(), cancel_like_succ_toast, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            parentPage.addSubscription(subscriber);
            // Same pattern as the add branch, but with a JsonObject reply handled by handleJson.
            FundHttpManager.getInstance().getSnsApi().cancelStore(fundSymbol, LoginManager2.getInstance().getAccessToken(), subscriber);
        }
        likeIcon.setTag(like);
    }

    /**
     * Asks the server for the like state and rewrites icon, label and tag from the reply. The
     * request is not registered with parentPage. With no error overrides, a failure leaves the
     * current state unchanged.
     */
    public void refreshLikeState() {
        String cancelLike = AppConfig.getInstance().isXqApp() ? ResourceUtil.getString(R.string.xq_cancel_like)
                : ResourceUtil.getString(R.string.dj_cancel_like);
        final String cancelLikeText = cancelLike;
        String like_text = AppConfig.getInstance().isXqApp() ? ResourceUtil.getString(R.string.xq_like)
                : ResourceUtil.getString(R.string.dj_like);
        final String likeLabel = like_text;
        HttpSubscriber<JsonObject> subscriber = new HttpSubscriber<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                handleJson(jsonObject);
            }

            public void handleJson(JsonObject jsonObject) {
                // a value of 0 means the symbol is already liked
                if (jsonObject.has(fundSymbol)) {
                    int likeCode = jsonObject.get(fundSymbol).getAsInt();
                    // Keeping the tag in step with the server makes the next like click toggle
                    // from the real state.
                    likeIcon.setTag(likeCode == 0);
                    if (likeCode == 0) {
                        likeIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_toolbar_followed));
                        likeText.setText(cancelLikeText);
                    } else {
                        likeIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_toolbar_follow));
                        likeText.setText(likeLabel);
                    }
                }
            }
        };
        FundHttpManager.getInstance().getSnsApi().loadStoreStatus(fundSymbol, LoginManager2.getInstance().getAccessToken(), subscriber);
    }

    public void setPeCallback(BuyCallback callback) {
        this.peCallback = callback;
    }

    /**
     * Looks up each child by its id in fund_detail_toolbar; each cast must match the view type
     * declared in that layout. It also writes a flavour-specific starting like label, which
     * refreshLikeState or setLike later replaces with the resource strings.
     */
    private void bindViews(View view) {
        statusNumView = (TextView) view.findViewById(R.id.status_num);
        commentButton = (LinearLayout) view.findViewById(R.id.btn_comment);
        likeLine = view.findViewById(R.id.like_line);
        likeIcon = (ImageView) view.findViewById(R.id.like);
        likeText = (TextView) view.findViewById(R.id.like_text);
        likeContainer = (LinearLayout) view.findViewById(R.id.like_container);
        helpContainer = (LinearLayout) view.findViewById(R.id.help_container);
        helpLine = view.findViewById(R.id.help_line);
        aipLine = view.findViewById(R.id.aip_line);
        openAipView = (TextView) view.findViewById(R.id.open_aip);
        takeOrderView = (TextView) view.findViewById(R.id.take_order);
        String like_text = AppConfig.getInstance().isXqApp() ? "加自选" : "加关注";
        likeText.setText(like_text);
    }

    /**
     * Single hook fired by the help container click that bindFundType sets up for pf and pbf
     * products.
     */
    public interface BuyCallback {
        void onBuyClick();
    }
}
