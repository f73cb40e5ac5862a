/*
 * Drives one stock order through a chain of steps, each started by a message posted to a
 * WeakHandler and handled in onMessage. The steps are: quote the fee, confirm a summary in a
 * dialog, verify or refresh the trade token when needed, place the order, lock a reward for a
 * returned xoid, and follow the stock after a buy. Each step wraps one asynchronous HTTP call or
 * dialog in an RxJava Observable, takes its first value, and posts the next message. Progress and
 * outcome reach other components as TradeModels.TradeItem events on the default EventBus. Every
 * step reads the order fields set by init, so init must run before submit.
 */
package com.sollenex.android.trade;

import android.os.Message;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.DefaultSubscriber;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.base.SnowBall;
import com.sollenex.android.base.http.ApiClient;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.MessageCallback;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.base.util.WeakHandler;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.commonui.util.OnViewClickListener;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.AlertDialogBuilder;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.model.StockFollowInfo;
import com.sollenex.android.stockmodule.stockdetail.model.FollowInfoHolder;
import com.sollenex.android.trade.model.OrderSheet;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.model.TradeFee;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.AppBaseFragment;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;

/**
 * Receives its own handler messages through MessageCallback.onMessage, so each step of the order
 * chain runs as a separate message rather than nested inside the previous callback.
 */
public class OrderSubmitter implements MessageCallback {

    // Steps of the order flow, passed through the handler
    private static final int MSG_TRADE_FEE = 1;
    /**
     * The obj of this message carries the finished summary string produced by buildFeeSummary.
     */
    private static final int MSG_CONFIRM_DIALOG = 3;
    /**
     * The obj of this message carries the action string handed to TradeActions: either a fixed
     * code from the confirm step or the error code from handleError.
     */
    private static final int MSG_REFRESH_TOKEN = 4;
    /**
     * The obj of this message may carry a Boolean that becomes the ignoreRisk flag of placeOrder;
     * a missing obj means false.
     */
    private static final int MSG_ORDER_PLACE = 5;
    /**
     * The obj of this message carries the xoid returned by the placed order sheet.
     */
    private static final int MSG_LOCK_REWARD = 6;
    private static final int MSG_ADD_FOLLOW = 7;

    /**
     * Static, so it is shared by every OrderSubmitter; opening a confirm dialog dismisses any
     * earlier one, even one opened by another instance.
     */
    private static AlertDialogBuilder dialog;

    /**
     * Supplies the activity, context, strings and loading dialogs, and is bound into every
     * HostBoundListener; steps that need a window check host.getActivity() for null first.
     */
    private AppBaseFragment host = null;
    /**
     * Can be replaced by handleError when a token error's data parses into a TradeAccount, so
     * later steps use the server's account.
     */
    private TradeAccount account = null;
    /**
     * Null for orders outside the HK connect path; buildFeeSummary and placeOrder both test it
     * before use.
     */
    private TradeAccount.HKTradeableAccount hkAccount = null;
    private TradableStockInfo stockInfo = null;

    /**
     * Compared with "BUY" and "SELL" for the dialog title, and with "BUY" for following the stock
     * after the order.
     */
    private String direction;
    /**
     * The value "MKT" makes the summary show a market-price label instead of the numeric price.
     */
    private String priceType;
    /**
     * For stock type 17, buildLoanSummary shows this as the annual rate in percent and uses it in
     * the expected-income formula.
     */
    private double price;
    private int quantity;
    private double amount;
    private boolean ignoreFollow;

    /**
     * Written when an order sheet comes back and read again by lockReward, so it must be set
     * before MSG_LOCK_REWARD is handled.
     */
    private String xoid;
    /**
     * Every step transition goes through this handler, which calls back into onMessage.
     */
    private WeakHandler handler = null;

    public OrderSubmitter() {
        handler = new WeakHandler<>(this);
    }

    /**
     * Stores the order parameters as given, with no checks; submit and every later step
     * dereference host, account and stockInfo, so those must be non-null.
     */
    public void init(AppBaseFragment host,
                     TradeAccount account,
                     TradableStockInfo stockInfo,
                     String direction,
                     String priceType,
                     double price,
                     int quantity,
                     double amount,
                     boolean ignoreFollow,
                     TradeAccount.HKTradeableAccount hkAccount) {
        this.host = host;
        this.account = account;
        this.stockInfo = stockInfo;
        this.direction = direction;
        this.priceType = priceType;
        this.price = price;
        this.quantity = quantity;
        this.amount = amount;
        this.ignoreFollow = ignoreFollow;
        this.hkAccount = hkAccount;
    }

    /**
     * Starts the chain at the fee step; the rest follows from each step's result, not from this
     * method.
     */
    public void submit() {
        LogManager.INSTANCE.debug("Order-Submit");
        handler.sendEmptyMessage(MSG_TRADE_FEE);
    }

    @Override
    public void onMessage(Message msg) {
        // Each case subscribes to a fresh Observable and calls unsubscribe on its first value
        // before deciding which message or event comes next.
        switch (msg.what) {
            case MSG_REFRESH_TOKEN: {
                LogManager.INSTANCE.debug("Order-handleMsg-REFRESH_TOKEN");
                // The action is whichever string the sender put in obj, passed unchanged to
                // runVerification.
                String action = (String) msg.obj;
                runVerification(action).subscribe(new DefaultSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean isSuccess) {
                        unsubscribe();
                        // On a successful verification the token is assumed present and placement
                        // runs at once; on failure the flow ends with a code 0 event.
                        if (isSuccess) {
                            handler.sendEmptyMessage(MSG_ORDER_PLACE);
                            EventBus.getDefault().post(new TradeModels.TradeItem(5));
                        } else {
                            EventBus.getDefault().post(new TradeModels.TradeItem(0));
                        }
                    }
                });
            }
            break;

            case MSG_TRADE_FEE: {
                LogManager.INSTANCE.debug("Order-handleMsg-TRADE_FEE");
                // fetchTradeFee emits null instead of failing, so a failed fee request still leads
                // to the confirm dialog, with no fee line.
                fetchTradeFee().subscribe(new DefaultSubscriber<TradeFee>() {
                    @Override
                    public void onNext(TradeFee tradeFee) {
                        unsubscribe();
                        Message msg = new Message();
                        msg.what = MSG_CONFIRM_DIALOG;
                        msg.obj = buildFeeSummary(tradeFee);
                        handler.sendMessage(msg);
                    }
                });
            }
            break;

            case MSG_CONFIRM_DIALOG: {
                LogManager.INSTANCE.debug("Order-handleMsg-CONFIRM_DIALOG");
                // Closes the requesting dialog that fetchTradeFee opened before its request.
                host.dismissLoadingDialog();
                String infoToShow = (String) msg.obj;
                showConfirmDialog(infoToShow).subscribe(new DefaultSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean isConfirmed) {
                        unsubscribe();
                        EventFacade.reportPosition(1517, 18);
                        if (isConfirmed) {
                            // A cached trade token for the account's aid lets the order be placed
                            // directly. Otherwise, verification runs first with the action "70005"
                            // and a code 6 event is posted instead of 5.
                            if (LoginHelper.getInstance().getTradeToken(account.getAid()) != null) {
                                handler.sendEmptyMessage(MSG_ORDER_PLACE);
                                EventBus.getDefault().post(new TradeModels.TradeItem(5));
                            } else {
                                Message msg = new Message();
                                msg.what = MSG_REFRESH_TOKEN;
                                msg.obj = "70005";
                                handler.sendMessage(msg);
                                EventBus.getDefault().post(new TradeModels.TradeItem(6));
                            }
                        } else {
                            EventBus.getDefault().post(new TradeModels.TradeItem(0));
                        }
                    }
                });
            }
            break;

            case MSG_ORDER_PLACE: {
                LogManager.INSTANCE.debug("Order-handleMsg-ORDER_PLACE");
                // Only onVerified puts true here; the other senders use sendEmptyMessage, leaving
                // obj null, so ignoreRisk is false on a first attempt.
                boolean ignoreRisk = (msg.obj != null && (boolean) msg.obj);
                placeOrder(ignoreRisk).subscribe(new DefaultSubscriber<OrderSheet>() {
                    @Override
                    public void onNext(OrderSheet orderSheet) {
                        unsubscribe();
                        // An empty response list gives a null sheet; like a sheet with no order
                        // id, this posts code 4 and stops before the reward and follow steps.
                        if (orderSheet == null || orderSheet.getOrderId() == null) {
                            EventBus.getDefault().post(new TradeModels.TradeItem(4));
                            return;
                        }

                        // Kept in the field because lockReward passes it as its first argument.
                        xoid = orderSheet.getXoid();
                        // With an xoid, the completion event (code 2) and the follow step wait for
                        // the reward lock; without one, both happen at once.
                        if (xoid != null) {
                            Message msg = new Message();
                            msg.what = MSG_LOCK_REWARD;
                            msg.obj = orderSheet.getXoid();
                            handler.sendMessage(msg);
                        } else {
                            EventBus.getDefault().post(new TradeModels.TradeItem(2));
                            handler.sendEmptyMessage(MSG_ADD_FOLLOW);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        unsubscribe();
                        // Only placement reports failures through onError, so handleError can
                        // inspect the server's error code.
                        handleError(e);
                    }
                });
            }
            break;

            case MSG_LOCK_REWARD: {
                LogManager.INSTANCE.debug("Order-handleMsg-LOCK_REWARD");
                String rewardId = (String) msg.obj;
                lockReward(rewardId).subscribe(new DefaultSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean isSuccess) {
                        unsubscribe();
                        // lockReward emits true on both response and error, so in practice this
                        // branch always continues to the completion event and the follow step.
                        if (isSuccess) {
                            EventBus.getDefault().post(new TradeModels.TradeItem(2));
                            handler.sendEmptyMessage(MSG_ADD_FOLLOW);
                        }
                    }
                });
            }
            break;

            case MSG_ADD_FOLLOW:
                LogManager.INSTANCE.debug("Order-handleMsg-ADD_FOLLOW");
                // Following runs only for buys of a stock whose type is not 17, and only when the
                // caller did not set ignoreFollow.
                if ("BUY".equals(direction)
                        && stockInfo.getStock().getType() != 17
                        && !ignoreFollow) {

                    addFollow().subscribe(new DefaultSubscriber<Boolean>() {
                        @Override
                        public void onNext(Boolean isSuccess) {
                            unsubscribe();
                            if (isSuccess) {
                                StockFollowInfo followInfo = new StockFollowInfo();
                                followInfo.isFollowing = true;
                                String symbol;
                                // Guards against a missing stock or symbol so the FollowInfoHolder
                                // event always carries a non-null symbol, falling back to "".
                                if (stockInfo == null
                                        || stockInfo.getStock() == null
                                        || TextUtils.isEmpty(stockInfo.getStock().getSymbol())) {
                                    symbol = "";
                                } else {
                                    symbol = stockInfo.getStock().getSymbol();
                                }
                                EventBus.getDefault().post(new FollowInfoHolder(followInfo, symbol));
                            }
                        }
                    });
                }
                break;

            default:
                break;
        }
    }

    /**
     * Creates a cold Observable: the request, and the requesting dialog, start only on subscribe.
     * A server or client error is turned into a null emission rather than onError.
     */
    private Observable<TradeFee> fetchTradeFee() {
        return Observable.create(new Observable.OnSubscribe<TradeFee>() {
            @Override
            public void call(Subscriber<? super TradeFee> subscriber) {
                host.showRequestingDialog();
                ApiManager.getInstance().getHttpClient().fetchTradeFee(
                        account.getTid(),
                        price,
                        quantity,
                        direction,
                        stockInfo.getStock().getSymbol(),
                        new HostBoundListener(host) {
                            @Override
                            public void onResponse(Object response) {
                                subscriber.onNext((TradeFee) response);
                            }

                            @Override
                            public void onErrorResponse(SNBFClientException error) {
                                subscriber.onNext(null);
                            }
                        });
            }
        });
    }

    /**
     * A null fee counts as zero commission. Stock type 17 takes the loan layout, with the fee's
     * repurchase value cut to an int number of days.
     */
    private String buildFeeSummary(TradeFee fee) {
        double commission = (fee == null ? 0 : fee.getCalculateAmount());
        if (stockInfo.getStock().getType() == 17) {
            return buildLoanSummary(commission, fee == null ? 0 : (int) fee.getRepurchase());
        }

        String feeInfo = "";
        // The fee line is added only for a non-zero commission. BigDecimal built from
        // String.valueOf keeps plain digits; for example 1.0E-4 prints as 0.00010, not in exponent
        // form.
        if (commission != 0) {
            feeInfo = String.format("\n" + ResourceUtil.getString(R.string.commission) + "：%s元（参考）",
                    new BigDecimal(String.valueOf(commission)).toPlainString());
        }

        String accountInfo = String.format("账户：%s(%s)",
                account.getTradeBroker().getTraderName(), account.getRealAccountId());
        // Adds a second line of the form "label-id". The label is R.string.sh_hk_tradeable when
        // the exchange equals "SHEX" and R.string.sz_hk_tradeable otherwise.
        if (this.hkAccount != null) {
            String hkInfo = String.format("\n账号：%s",
                    String.format("%s-%s",
                            this.hkAccount.getExchange().equals("SHEX") ?
                                    host.getString(R.string.sh_hk_tradeable) :
                                    host.getString(R.string.sz_hk_tradeable), this.hkAccount.getId()));
            accountInfo += hkInfo;
        }

        // The fields are account, stock name and symbol, price, quantity, amount and the optional
        // fee line, each on its own line.
        String message = String.format("%s\n股票：%s %s \n价格：%s \n数量：%s \n金额：%s元 %s",
                accountInfo,
                stockInfo.getStock().getName(),
                stockInfo.getStock().getSymbol(),
                "MKT".equals(priceType) ? "市价" : String.valueOf(price),
                quantity,
                new BigDecimal(String.valueOf(amount)).toPlainString(),
                feeInfo);
        return message;
    }

    /**
     * Shows the lending period, rate, amount and expected income instead of a price and quantity.
     * The income is amount × price / 100 × tradingDays / 365; for example, 100000 at 2.5 for 7
     * days gives 2500 × 7 / 365 ≈ 47.95 before formatting.
     */
    private String buildLoanSummary(double commission, int repurchase) {
        String feeInfo = "";
        if (commission != 0) {
            feeInfo = String.format("\n" + ResourceUtil.getString(R.string.commission) + "：%s元（参考）",
                    new BigDecimal(String.valueOf(commission)).toPlainString());
        }
        String period = repurchase + "天期";
        String estimation = TradeUtils.formatAmount(amount * price / 100 * stockInfo.getStock().getTradingDays() / 365);
        // The doubled %% prints one literal percent sign after the rate.
        String message = String.format("%s\n借出周期：%s \n借出年利率：%s%% \n借出金额：%s元 \n预期收益：%s元（参考） %s",
                String.format("账户：%s(%s)", account.getTradeBroker().getTraderName(), account.getRealAccountId()),
                period,
                String.valueOf(price),
                new BigDecimal(String.valueOf(amount)).toPlainString(),
                estimation,
                feeInfo);
        return message;
    }

    /**
     * Emits false, the same as a cancel, when the host has no activity. Otherwise it emits true or
     * false from the two buttons and never completes.
     */
    private Observable<Boolean> showConfirmDialog(final String msg) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                if (host.getActivity() == null) {
                    subscriber.onNext(false);
                    return;
                }

                if (dialog != null) {
                    dialog.dismiss();
                }

                // Newlines in the summary are replaced with <br> tags before the text is handed to
                // the dialog.
                dialog = AlertDialogBuilder.DialogBuilder.create(host.getActivity())
                        .setTitle(confirmTitle(direction))
                        .setMessage((CharSequence) msg.replace("\n", "<br>"))
                        .setLineSpacing(0, 1.5f)
                        .setPositiveButton(host.getString(R.string.confirm), view -> {
                            subscriber.onNext(true);
                        })
                        .setNegativeButton(host.getString(R.string.cancel), view -> {
                            subscriber.onNext(false);
                        });
            }
        });
    }

    /**
     * Maps the TradeActions callback onto a Boolean for the refresh-token step, and emits false
     * without an activity. The host's activity must be an AppBaseActivity for the cast to succeed.
     */
    private Observable<Boolean> runVerification(final String action) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                if (host.getActivity() == null) {
                    subscriber.onNext(false);
                    return;
                }
                TradeActions.create(
                        action,
                        account,
                        (AppBaseActivity)host.getActivity(),
                        new TradeActions.TradeActionCallback() {
                            @Override
                            public void onSuccess() {
                                subscriber.onNext(true);
                            }

                            @Override
                            public void onFailure() {
                                subscriber.onNext(false);
                            }
                        }).start();
            }
        });
    }

    /**
     * Takes the first order sheet in the response list, or null for an empty list. Unlike the
     * other steps, failures go to onError so the caller can react to API error codes.
     */
    private Observable<OrderSheet> placeOrder(boolean ignoreRisk) {
        return Observable.create(new Observable.OnSubscribe<OrderSheet>() {
            @Override
            public void call(Subscriber<? super OrderSheet> subscriber) {
                HostBoundListener listener = new HostBoundListener(host) {
                    @Override
                    public void onResponse(Object response) {
                        List<OrderSheet> orderSheets = (List<OrderSheet>) response;
                        OrderSheet orderSheet = null;
                        if (orderSheets.size() > 0) {
                            orderSheet = orderSheets.get(0);
                        }
                        subscriber.onNext(orderSheet);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        subscriber.onError(error);
                    }
                };

                // Each path into this step follows a token check, a successful verification, or an
                // earlier placement that already read this token.
                String writeToken = LoginHelper.getInstance().getTradeToken(account.getAid()).getWriteToken();
                ApiClient client = ApiManager.getInstance().getHttpClient();
                // HK-connect issue types use a separate endpoint that also needs the HK account id
                // and exchange, sent as empty strings when hkAccount is null.
                if (TradeUtils.isHkConnectIssue(stockInfo.getStock().getIssueType())) {
                    String hkAccountId = hkAccount == null ? "" : hkAccount.getId();
                    String exchange = hkAccount == null ? "" : hkAccount.getExchange();
                    client.placeHkConnectOrder(
                            account.getTid(),
                            account.getAid(),
                            direction,
                            stockInfo.getStock().getCode(),
                            priceType,
                            price,
                            quantity,
                            writeToken,
                            stockInfo.getTrade().getEtype(),
                            hkAccountId,
                            exchange,
                            stockInfo.getStock().getType(),
                            ignoreRisk,
                            listener);
                } else {
                    client.placeOrder(
                            account.getTid(),
                            account.getAid(),
                            direction,
                            stockInfo.getStock().getCode(),
                            priceType,
                            price,
                            quantity,
                            writeToken,
                            stockInfo.getTrade().getEtype(),
                            stockInfo.getStock().getType(),
                            ignoreRisk,
                            listener);
                }
            }
        });
    }

    /**
     * Sends the xoid field alongside rewardId; both come from the same order sheet when called
     * from onMessage. A response and an error both emit true.
     */
    private Observable<Boolean> lockReward(final String rewardId) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                ApiManager.getInstance().getHttpClient().lockReward(
                        xoid,
                        account.getTid(),
                        account.getAid(),
                        rewardId,
                        new HostBoundListener(host) {
                            @Override
                            public void onResponse(Object response) {
                                subscriber.onNext(true);
                            }

                            @Override
                            public void onErrorResponse(SNBFClientException error) {
                                subscriber.onNext(true);
                            }
                        });
            }
        });
    }

    /**
     * Follows the order's symbol; the server's success flag becomes the result, and a request
     * error is shown as a toast and gives false. With a null stockInfo nothing is emitted at all.
     */
    private Observable<Boolean> addFollow() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                if (stockInfo == null) {
                    return;
                }

                HostBoundListener listener = new HostBoundListener(host) {
                    @Override
                    public void onResponse(Object response) {
                        RequestResult2 result = (RequestResult2) response;
                        subscriber.onNext(result.getSuccess());
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        ToastUtils.reportError(error);
                        subscriber.onNext(false);
                    }
                };

                String symbol = stockInfo.getStock().getSymbol();
                ApiManager.getInstance().getHttpClient().followStock(symbol, 1, listener);
            }
        });
    }

    /**
     * A token error with data comes first, so those codes never reach the later branches. A 70114
     * error whose account tid is not "PAMID", or a 77005 error without data, ends in the generic
     * code 3 event. Non-API throwables are shown as a toast and end the flow with code 4.
     */
    private void handleError(Throwable e) {
        if (e instanceof SNBFApiError) {
            SNBFApiError error = (SNBFApiError) e;
            if (TradeActions.isTokenError(error.getErrorCode()) && error.getData() != null) {
                JsonObject data = GsonHolder.provider.getGson().fromJson(error.getData(), JsonObject.class);
                // The local variable shadows the field, so the field changes only when parsing
                // returns an account.
                TradeAccount account = TradeUtils.parseTradeAccount(data);
                if (account != null) {
                    this.account = account;
                }

                Message msg = new Message();
                msg.what = MSG_REFRESH_TOKEN;
                // The error code becomes the verification action, so the refresh runs the
                // TradeActions flow for that code.
                msg.obj = error.getErrorCode();
                handler.sendMessage(msg);

                EventBus.getDefault().post(new TradeModels.TradeItem(6));
            } else if ("70001".equals(error.getErrorCode())) {
                TradeAccountSync.syncAll();
            } else if ("70105".equals(error.getErrorCode())) {
                showBrokerAppointDialog();
            } else if ("70000".equals(error.getErrorCode())
                    || "70007".equals(error.getErrorCode())
                    || "70010".equals(error.getErrorCode())
                    || "79014".equals(error.getErrorCode())) {
                // These codes end the flow with a code 4 event carrying the server's message
                // instead of opening a dialog.
                EventBus.getDefault().post(new TradeModels.TradeItem(4, error.getMessage()));
            } else if ("70018".equals(error.getErrorCode())) {
                showCallbackDialog(error);
            } else if ("70114".equals(error.getErrorCode())
                    && TextUtils.equals(account.getTid(), "PAMID")) {
                showGemDialog();
            } else if ("77005".equals(error.getErrorCode()) && error.getData() != null) {
                JsonObject riskData = GsonHolder.provider.getGson().fromJson(error.getData(), JsonObject.class);
                showRiskWarning(riskData);
            } else {
                EventBus.getDefault().post(new TradeModels.TradeItem(3, error.getMessage(), error.getErrorCode()));
            }
        } else {
            ToastUtils.reportError(e);
            EventBus.getDefault().post(new TradeModels.TradeItem(4));
        }
    }

    /**
     * Any button click posts code 0. Button index 2 also opens the broker appointment page with
     * the account's tid and aid as query parameters.
     */
    private void showBrokerAppointDialog() {
        if (host.getActivity() == null) {
            return;
        }

        CommonDialog.create(host.getActivity(), new CommonDialog.ButtonClickListener() {
            @Override
            public void click(CommonDialog dialog, int btnIndex) {
                if (btnIndex == 2) {
                    UrlRouter.route(SnowBall.buildUrl(String.format(
                                    "/broker/appointOrder?tid=%s&aid=%s", account.getTid(), account.getAid())),
                            host.getActivity());
                }
                EventBus.getDefault().post(new TradeModels.TradeItem(0));
            }
        })
                .setDialogTitle("提示")
                .setMessage("您的账户还未完成指定交易，请完成后再进行证券交易")
                .setMessageGravity(Gravity.CENTER)
                .setLeftButton(host.getString(R.string.cancel))
                .setRightButton("去了解")
                .show();
    }

    /**
     * Needs both error data and an activity. The error message is rendered as HTML into a padded
     * text view. The data supplies callback_path and an optional params object, and no dialog is
     * shown without params.
     */
    private void showCallbackDialog(SNBFApiError error) {
        if (error.getData() == null || host.getActivity() == null) {
            return;
        }
        SnowBallTextView textView = new SnowBallTextView(host.getContext());
        Spanned spanned = SNBHtmlUtil.fromHtml(error.getMessage(), host.getContext(), textView);
        // 10dp converted to pixels and cut to an int for all four paddings.
        int padding = (int) DensityUtils.dpToPx(10f);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(spanned);
        JsonObject object = GsonHolder.provider.getGson()
                .fromJson(error.getData(), JsonObject.class);
        String callbackPath = JsonFieldReader.getString(object, "callback_path");

        if (object.has("params")) {
            JsonElement element = object.get("params");
            final Map<String, String> params = GsonHolder.provider.getGson().fromJson(element, new TypeToken<Map<String, String>>() {}.getType());
            // Overwrites any tid the server put in params with the current account's tid.
            params.put("tid", this.account.getTid());
            CommonDialog.create(host.getActivity(), new CommonDialog.ButtonClickListener() {
                @Override
                public void click(CommonDialog dialog, int btnIndex) {
                    // Button index 2 posts the callback and a code 5 event; any other button ends
                    // the flow with code 0.
                    if (btnIndex == 2) {
                        postCallback(params, callbackPath);
                        EventBus.getDefault().post(new TradeModels.TradeItem(5));
                    } else {
                        EventBus.getDefault().post(new TradeModels.TradeItem(0));
                    }
                }
            }).setDialogTitle("注意")
                    .addContent(textView)
                    .setMessageGravity(Gravity.CENTER)
                    .setLeftButton(this.host.getString(R.string.cancel))
                    .setRightButton(this.host.getString(R.string.confirm))
                    .show();
        }
    }

    /**
     * Both outcomes end the flow with a code 0 event; a failure is also shown as a toast.
     */
    private void postCallback(final Map<String, String> params, String callbackPath) {
        HostBoundListener listener = new HostBoundListener(this.host) {
            @Override
            public void onResponse(Object response) {
                EventBus.getDefault().post(new TradeModels.TradeItem(0));
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error, true);
                EventBus.getDefault().post(new TradeModels.TradeItem(0));
            }
        };
        ApiManager.getHttpClient().postCallback(callbackPath, params, listener);
    }

    /**
     * Any click posts code 0; button index 2 also routes to the "/broker/gem-sign" page.
     */
    private void showGemDialog() {
        if (host.getActivity() == null) {
            return;
        }

        CommonDialog.create(host.getActivity(), new CommonDialog.ButtonClickListener() {
            @Override
            public void click(CommonDialog dialog, int btnIndex) {
                if (btnIndex == 2) {
                    UrlRouter.route(SnowBall.buildUrl("/broker/gem-sign"), host.getContext());
                }
                EventBus.getDefault().post(new TradeModels.TradeItem(0));
            }
        })
                .setDialogTitle("提示")
                .setMessage("您尚未开通创业板权限，请开通后再试。")
                .setMessageGravity(Gravity.CENTER)
                .setLeftButton(host.getString(R.string.cancel))
                .setRightButton("创业板转签")
                .show();
    }

    /**
     * The title is fixed, but the button labels and body come from the server data. need_sign
     * defaults to false when absent.
     */
    private void showRiskWarning(JsonObject data) {
        if (host.getActivity() == null || data == null) {
            return;
        }
        String confirm = JsonFieldReader.getString(data, "confirm");
        String cancel = JsonFieldReader.getString(data, "cancel");
        String content = JsonFieldReader.getString(data, "content");
        final boolean needSign = JsonFieldReader.getBoolean(data, "need_sign", false);
        AlertDialogBuilder.DialogBuilder.create(host.getActivity())
                .setTitle("风险提示")
                .setMessage((CharSequence) content)
                .setNegativeButton(cancel, new OnViewClickListener() {
                    @Override
                    public void onClick(View dialog) {
                        EventBus.getDefault().post(new TradeModels.TradeItem(0));
                    }
                })
                .setPositiveButton(confirm, new OnViewClickListener() {
                    @Override
                    public void onClick(View dialog) {
                        // When a signature is required, placement restarts only after
                        // signRiskAgreement succeeds; otherwise it restarts at once.
                        if (needSign) {
                            ApiManager.getHttpClient().signRiskAgreement(
                                    stockInfo.getStock().getSymbol(),
                                    account.getAid(),
                                    account.getTid(),
                                    new HostBoundListener(host) {
                                        @Override
                                        public void onResponse(Object response) {
                                            onVerified();
                                        }

                                        @Override
                                        public void onErrorResponse(SNBFClientException error) {
                                            if (error instanceof SNBFApiError) {
                                                SNBFApiError snbfApiError = (SNBFApiError) error;
                                                // Error 78004 builds a dialog with the server's
                                                // message. Other failures are shown as a toast, and
                                                // every failure then posts code 0.
                                                if ("78004".equals(snbfApiError.getErrorCode())) {
                                                    AlertDialogBuilder.DialogBuilder.create(host.getActivity())
                                                            .setTitle("提示")
                                                            .setMessage((CharSequence) snbfApiError.getMessage())
                                                            .setNegativeButton(host.getString(R.string.confirm), null);
                                                } else {
                                                    ToastUtils.showError(error, true);
                                                }
                                            } else {
                                                ToastUtils.showError(error, true);
                                            }
                                            EventBus.getDefault().post(new TradeModels.TradeItem(0));
                                        }
                                    });
                        } else {
                            onVerified();
                        }
                    }
                });
    }

    /**
     * Posts code 5, then re-enters placement with obj true so placeOrder runs with ignoreRisk set.
     */
    private void onVerified() {
        EventBus.getDefault().post(new TradeModels.TradeItem(5));
        Message msg = new Message();
        msg.what = MSG_ORDER_PLACE;
        msg.obj = true;
        handler.sendMessage(msg);
    }

    /**
     * Stock type 17 always gets the generic order title whatever the direction; directions other
     * than "BUY" and "SELL" fall back to the same title.
     */
    private String confirmTitle(String action) {
        if (stockInfo.getStock().getType() == 17) {
            return "确认订单";
        } else if ("BUY".equals(action)) {
            return "确认买入";
        } else if ("SELL".equals(action)) {
            return "确认卖出";
        } else {
            return "确认订单";
        }
    }
}
