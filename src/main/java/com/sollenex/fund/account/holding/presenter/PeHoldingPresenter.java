/*
 * Builds a fund's holding page from four gathered responses, refines trade permissions with a
 * follow-up request and drives a signing step. loadHolding saves the code, registers the signing
 * listener and fires five requests; four raise arrival flags, and once all are up notifyIfReady
 * builds the shared HoldingNodeRsp, clears the flags and sends PE_HOLDING. Building also issues a
 * second trade-status request whose response rewrites can_sale, can_buy and buyAction on that node
 * and resends it as PE_HOLDING_TRADE_STATUS. The supplement response publishes on its own;
 * startSupplement later uses it to open a URL or the signing flow.
 */
package com.sollenex.fund.account.holding.presenter;

import android.content.Intent;
import android.text.TextUtils;

import com.logging.core.Logger;
import com.google.gson.JsonObject;
import com.rensara.framework.log.debug.LogManager;
import com.mitator.signstandardsdk.TtdSignEngine;
import com.mitator.signstandardsdk.http.bean.TtdStyle;
import com.mitator.signstandardsdk.ui.activity.BlankActivity;
import com.mitator.signstandardsdk.ui.listener.CallBackListener;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.Holding;
import com.sollenex.fund.commonlib.model.HoldingFund;
import com.sollenex.fund.commonlib.model.HoldingNodeRsp;
import com.sollenex.fund.commonlib.model.TradeStatus;
import com.sollenex.fund.commonlib.model.fund.FundOpenTipRsp;
import com.sollenex.fund.commonlib.model.pe.PESupplementStatusRsp;
import com.sollenex.fund.commonlib.model.pe.PeDetailRsp;
import com.sollenex.fund.commonlib.model.pe.PeTradeStatusRsp;
import com.sollenex.fund.commonlib.mvp.BasePresenter;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.FundToast;
import com.sollenex.fund.djbasiclib.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Subscriber;

public class PeHoldingPresenter extends BasePresenter<HoldingPresenters> implements PeHoldingView {

  /**
   * Saved by loadHolding for the follow-up trade-status request, which runs later and takes no
   * code argument.
   */
  String fundCode;

  private boolean hasPeDetail;

  private boolean hasHoldingFund;
  private boolean hasTradeStatus;
  private boolean hasOpenTip;

  private PeDetailRsp peDetail;
  private HoldingFund holdingFund;
  private TradeStatus tradeStatus;
  private FundOpenTipRsp openTip;

  /**
   * Last supplement response with a non-empty status; not part of the four arrival flags and read
   * by startSupplement.
   */
  private PESupplementStatusRsp supplementStatus;

  //结果
  private HoldingNodeRsp holdingNode;


  /**
   * 加载持仓页面数据
   *
   * @param fundCode 基金代码
   */
  @Override
  public void loadHolding(String fundCode) {
    this.fundCode = fundCode;
    // Registers the signing listener on every load, before the requests are issued.
    initTtdSign();
    loadPeDetail(fundCode);
    loadHoldingFund(fundCode);
    loadTradeStatus(fundCode);
    loadOpenTip(fundCode);
    // The supplement request is independent of the four gathered ones and publishes as soon as it
    // arrives.
    loadSupplementStatus(fundCode);
  }

  void loadPeDetail(String fundCode) {
    Subscriber callback = new Subscriber() {
      @Override
      public void onCompleted() {

      }

      // onError is empty, so a failed detail request leaves hasPeDetail false and no PE_HOLDING is
      // sent for that round.
      @Override
      public void onError(Throwable e) {

      }

      @Override
      public void onNext(Object o) {
        onPeDetail((PeDetailRsp) o);
      }

      public void onPeDetail(PeDetailRsp detail) {
        hasPeDetail = true;
        PeHoldingPresenter.this.peDetail = detail;
        notifyIfReady();
      }
    };

    FundHttpManager.getInstance()
        .getFundApi()
        .getPrivateFundDetail(fundCode, callback);
  }

  void loadHoldingFund(String fundCode) {
    final HttpSubscriber callback = new HttpSubscriber() {
      @Override
      public void onNext(Object o) {
        onHoldingFund((HoldingFund) o);
      }

      public void onHoldingFund(HoldingFund fund) {
        PeHoldingPresenter.this.holdingFund = fund;
        hasHoldingFund = true;
        notifyIfReady();
      }
    };

    FundHttpManager.getInstance()
        .getTradeApi2()
        .getHoldingFund(fundCode, callback);
  }

  void loadTradeStatus(String fundCode) {

    final HttpSubscriber callback = new HttpSubscriber() {
      @Override
      public void onNext(Object o) {
        onTradeStatus((TradeStatus) o);
      }

      public void onTradeStatus(TradeStatus status) {
        PeHoldingPresenter.this.tradeStatus = status;
        hasTradeStatus = true;
        notifyIfReady();
      }
    };

    FundHttpManager.getInstance()
        .getTradeApi2()
        .getTradeStatus(fundCode, callback);
  }

  void loadOpenTip(String fundCode) {

    final HttpSubscriber callback = new HttpSubscriber() {
      @Override
      public void onNext(Object o) {
        onOpenTip((FundOpenTipRsp) o);
      }

      public void onOpenTip(FundOpenTipRsp tip) {
        PeHoldingPresenter.this.openTip = tip;
        hasOpenTip = true;
        notifyIfReady();
      }
    };

    FundHttpManager.getInstance()
        .getTradeApi2()
        .getFundOpenTip(fundCode, callback);
  }

  private void loadSupplementStatus(String fundCode){

    final HttpSubscriber callback = new HttpSubscriber() {
      @Override
      public void onNext(Object o) {
        onSupplementStatus((PESupplementStatusRsp) o);
      }

      public void onSupplementStatus(PESupplementStatusRsp supplement) {
        // Only a non-empty status is stored and published; an empty or null status keeps whatever
        // supplementStatus an earlier load left.
        if (!TextUtils.isEmpty(supplement.status)){
          supplementStatus = supplement;
          publishSupplementStatus(supplementStatus);
        }
      }
    };

    FundHttpManager.getInstance()
        .getFundApi()
        .getSupplementStatus(fundCode, callback);


  }


  void notifyIfReady() {
    // Example: holding, trade status and tip in, detail pending: nothing happens until the detail
    // callback raises the fourth flag.
    if (hasHoldingFund && hasTradeStatus && hasOpenTip && hasPeDetail) {

      buildResult();

      hasHoldingFund = false;
      hasOpenTip = false;
      hasTradeStatus = false;
      hasPeDetail = false;

      // buildResult has already issued the follow-up trade-status request; its response later
      // republishes this same node instance as PE_HOLDING_TRADE_STATUS.
      sendMessage("PE_HOLDING", holdingNode);

    }

  }

  private void loadPeTradeStatus() {
    HttpSubscriber callback = new HttpSubscriber() {

      @Override
      public void onCompleted() {

      }

      @Override
      public void onNext(Object o) {
        onPeTradeStatus((PeTradeStatusRsp) o);
      }

      public void onPeTradeStatus(PeTradeStatusRsp status) {
        // Sale is applied before buy, then the whole node is republished; both steps return early
        // on a null node.
        applySaleStatus(status);
        applyBuyStatus(status);

        publishHoldingTradeStatus(holdingNode);
      }

    };

    FundHttpManager.getInstance()
        .getFundApi()
        .getTradeStatus(fundCode, 2, callback);
  }

  private void publishHoldingTradeStatus(HoldingNodeRsp holdingNode) {
    sendMessage("PE_HOLDING_TRADE_STATUS", holdingNode);
  }

  private void publishSupplementStatus(PESupplementStatusRsp supplementStatus) {
    sendMessage("PE_SUPPLEMENT_STATUS", supplementStatus);
  }

  private void buildResult() {
    if (holdingNode == null) {
      holdingNode = new HoldingNodeRsp();
    }

    buildHolding();
    buildTradeStatus();
    buildTips();

    // Starts the follow-up request only after the three builders, since its callback overwrites
    // can_sale and can_buy on the trade_info they set.
    loadPeTradeStatus();
  }

  /**
   * @param status 修改可购买
   */
  private void applyBuyStatus(PeTradeStatusRsp status) {
    if (holdingNode == null) {
      return;
    }

    // can_buy comes from the detail response, not from the status argument, and only when both
    // holding and trade_info exist; with trade_info but no holding it is forced to false.
    if (holdingNode.holding != null && holdingNode.trade_info != null) {
      holdingNode.trade_info.can_buy = peDetail.canBuy();
    } else if (holdingNode.trade_info != null) {
      holdingNode.trade_info.can_buy = false;
    }

    //action

    if (holdingNode.trade_info != null) {
      // declareStatus 1 wins over subscribeStatus 1; when neither is 1, buyAction keeps the value
      // the TradeStatus response carried.
      if (status.declareStatus.equalsIgnoreCase("1")) {
        holdingNode.trade_info.buyAction = "022";
      } else if (status.subscribeStatus.equalsIgnoreCase("1")) {
        holdingNode.trade_info.buyAction = "020";
      }
    }
  }

  /**
   * @param status 修改可卖出
   */
  private void applySaleStatus(PeTradeStatusRsp status) {
    if (holdingNode == null) {
      return;
    }

    // Example: status.canSale() true but usable_remain_share 0 gives can_sale false; with
    // trade_info but no holding, can_sale is false.
    if (holdingNode.holding != null && holdingNode.trade_info != null) {

      //保有份额
      boolean hasShare = holdingNode.holding.usable_remain_share > 0;

      //是否可卖
      boolean canSale = status.canSale() && hasShare;

      holdingNode.trade_info.can_sale = canSale;
    } else if (holdingNode.trade_info != null) {
      holdingNode.trade_info.can_sale = false;
    }
  }

  private void buildTips() {
    FundOpenTipRsp openTip = this.openTip;
    if (openTip == null) {
      return;
    }

    List<FundOpenTipRsp.Item> items = openTip.getItems();
    List<String> tips = new ArrayList<>();

    for (FundOpenTipRsp.Item item : items) {
      tips.add(item.getTip());
    }

    holdingNode.tips = tips;
  }

  private void buildTradeStatus() {

    PeDetailRsp tempFundDetail = this.peDetail;
    if (tempFundDetail == null || tradeStatus == null || holdingFund == null) {
      return;
    }

    tradeStatus.type = "pf";
    tradeStatus.name = tempFundDetail.name;
    // riskRatingLevel and fdStatus arrive as strings and must hold decimal integers, or
    // Integer.valueOf throws NumberFormatException.
    tradeStatus.risk_level = Integer.valueOf(tempFundDetail.riskRatingLevel);
    tradeStatus.fd_status = Integer.valueOf(tempFundDetail.fdStatus);
    tradeStatus.sale_text = "预约赎回";
    // convert_status 1 shows and enables the transform action; any other value hides and disables
    // it.
    if (tradeStatus.convert_status == 1) {
      tradeStatus.can_transform = true;
      tradeStatus.hide_transform = false;
    } else {
      tradeStatus.can_transform = false;
      tradeStatus.hide_transform = true;
    }

    tradeStatus.sale_text_new = "预约赎回";

    // The mutated TradeStatus response itself becomes trade_info, including the buy_text that
    // buildHolding wrote on it.
    holdingNode.trade_info = tradeStatus;
  }

  private void buildHolding() {
    if (holdingFund == null || peDetail == null) {
      return;
    }

    Holding holding = new Holding();
    holding.code = peDetail.fdCode;
    holding.name = peDetail.name;
    holding.type = "pf";

    holding.usable_remain_share = holdingFund.usableRemainShare;

    holding.market_value = holdingFund.marketValue;
    holding.unpaid_income = holdingFund.unpaid_income;//未付收益

    holding.daily_gain = holdingFund.dailyGain;
    // rateType "1" maps to the 1y period, anything else to all.
    holding.timePeriod = peDetail.rateType.equals("1") ? "1y" : "all";
    DateUtils.formatMillisAsDate(holdingFund.ts);
    holding.daily_gain_explain = "持有收益(元)";

    holding.total_gain = holdingFund.totalGain;
    holding.total_gain_explain = "累计收益";
    holding.volume = holdingFund.volume;
    holding.hold_gain_rate = holdingFund.holdGainRate;
    holding.hold_gain = holdingFund.holdGain;
    holding.total_gain_explain = "持有收益";

    // autoInvestStatus is a string parsed as an integer; any nonzero value enables auto-invest.
    holding.can_aip = Integer.valueOf(peDetail.autoInvestStatus) != 0;
    holding.aip_count = holdingFund.auto_invest_count;
    holding.holding_status_tip = "";
    holding.can_dividends = true;
    holding.dividends_way = holdingFund.dividendsWay;
    holding.holding_cost = holdingFund.holdingCost;
    holding.nav_grtd = holdingFund.navGrtd;

    holding.nav = holdingFund.nav;
    holding.nav_date = holdingFund.nav_date;

    holding.unit_nav = holdingFund.nav;

    holding.total_gain_rate = holdingFund.totalGainRate;
    holding.unconfirmed_amount = holdingFund.unconfirmedAmount;
    holding.unconfirmed_count = holdingFund.unconfirmed_count;
    holding.unconfirmed_volume = holdingFund.unconfirmedVolume;

    holding.div_tip = holdingFund.divTip;


    // These branches write buy_text on the TradeStatus response, so tradeStatus must be non-null
    // when buildHolding runs, not only holdingFund and peDetail.
    if (peDetail.beforeSale() || peDetail.closed()) {
      holding.market_value_explain = "认购金额(元)";
      tradeStatus.buy_text = "认购";
    } else {
      holding.market_value_explain = "总金额(元)";
      tradeStatus.buy_text = "买入";
    }

    tradeStatus.buy_text = "追加";
    holding.market_value_explain = "持有资产(元)";

    // Checked in order: collecting or collection-over disables dividends and sets a waiting tip,
    // closed keeps the tip empty.
    if (peDetail.onCollection()) {
      holding.can_dividends = false;
      holding.holding_status_tip = "当前基金处于募集期,待基金正式成立后才能确认份额信息,请耐心等待。";
    } else if (peDetail.stopCollection()) {
      holding.can_dividends = false;
      holding.holding_status_tip = "当前基金已结束募集,待基金正式成立后才能确认份额信息,请耐心等待。";
    } else if (peDetail.closed()) {
      holding.holding_status_tip = "";
    }

    holdingNode.holding = holding;
  }

  /**
   * Stores the controller that the toasts and activity launch rely on, then picks a path by
   * channel: eqb with a URL opens it, ttd with an order id starts signing. With no supplement
   * status only the controller is stored.
   */
  public void startSupplement(WindowController windowController){
    this.windowController = windowController;

    if (supplementStatus != null){
      String channel = supplementStatus.channel;
      String openUrl = supplementStatus.url;
      orderId = supplementStatus.orderId;

      if ("eqb".equals(channel) && !TextUtils.isEmpty(openUrl)){
        RouteManager.getInstance().openUrlSimple(windowController,openUrl);
      }else if ("ttd".equals(channel) && !TextUtils.isEmpty(orderId)){

        // ttdSignStatus must parse as an integer; the same value seeds both signStatus and
        // signResult, so a value of -1 makes startTtdSign show the error toast instead.
        signStatus = Integer.parseInt(supplementStatus.ttdSignStatus);
        signResult = signStatus;
        startTtdSign(orderId);
      }

    }

  }

  /**
   * 打开妥妥递签约
   */
  void startTtdSign(String orderId){
    // -1 is also signResult's initial value, so signing is refused until a status has been set.
    if (signResult == -1) {
      FundToast.create(windowController.getHostActivity())
          .setText("订单状态错误,请联系客服...")
          .setDuration(0L)
          .show();
      return;
    }
    // Hands the order and result to the signing engine before launching BlankActivity from the
    // host activity.
    TtdSignEngine.setSignDatas(orderId, signResult);
    Intent intent = new Intent(windowController.getHostActivity(), BlankActivity.class);
    windowController.getHostActivity().startActivity(intent);
  }

  /****
   * 妥妥递签约part
   */
  int signResult = -1;
  /**
   * Set together with signResult by startSupplement and signSuccess; orderStatusNoMatch updates
   * only signResult.
   */
  private int signStatus;
  /**
   * Read by the listener callbacks when they fire, so they report the order set by the latest
   * startSupplement.
   */
  private String orderId = "";
  private WindowController windowController;

  private void initTtdSign() {
    //初始化签约组件
    String partnerId = "YOUR_TTD_PARTNER_ID";
    String h5ImageLeft = "";
    String h5imgright = "";
    // The listener reads the orderId and windowController fields when it fires, so startSupplement
    // must have set them; onError toasts on that controller's host activity.
    TtdSignEngine.init(partnerId, h5ImageLeft, h5imgright, new CallBackListener() {
      @Override
      public void signSuccess(int signStatus, int signResult) {
        //签约成功
        PeHoldingPresenter.this.signResult = signResult;
        PeHoldingPresenter.this.signStatus = signStatus;

        // Reports the new status and result to the server; the reply is ignored apart from logging
        // errors.
        sendSignResult(orderId, signStatus, signResult);
      }

      @Override
      public void onError(int errorCode, String errorMsg) {
        LogManager.INSTANCE.error("妥妥递后端报错：" + errorCode + " | " + errorMsg);
        FundToast.create(windowController.getHostActivity())
            .setText(errorMsg)
            .setDuration(0L)
            .show();
      }

      @Override
      public void orderStatusNoMatch(int signResult) {
        PeHoldingPresenter.this.signResult = signResult;
        // Stores the engine's result and sends it with the order id to the server.
        queryOrderStatus(orderId, signResult);
      }
    });

    TtdSignEngine.setEnvironment(997);
    TtdStyle style = new TtdStyle();
    style.setBtnBgColorEnable("#00c0ff");
    style.setBtnBgColorDisable("#dddddd");
    TtdSignEngine.setStyle(style);
  }

  private void sendSignResult(final String orderId, int signStatus, int signResult) {
    //写回后端
    HttpSubscriber callback = new HttpSubscriber() {

      @Override
      public void onNext(Object o) {
        onJson((JSONObject) o);
      }

      // Errors go to the base handler first and are then logged; nothing is retried.
      @Override
      public void onError(Throwable e) {
        super.onError(e);
        Logger.log("net error");
      }

      @Override
      public void onRspError(int code, String msg) {
        super.onRspError(code, msg);
        Logger.log("rsp error");
      }


      public void onJson(JSONObject json) {
      }


    };

    FundHttpManager.getInstance()
        .getFundApi()
        .getSignStatusByType(orderId, signStatus, signResult, callback);
  }

  private void queryOrderStatus(final String orderId, final int signResult) {
    //写回后端
    HttpSubscriber callback = new HttpSubscriber() {
      @Override
      public void onNext(Object o) {
        // The reply is cast to Gson's JsonObject, unlike the org.json JSONObject in
        // sendSignResult, and then ignored.
        onJson((JsonObject) o);
      }

      public void onJson(JsonObject json) {
      }

    };

    FundHttpManager.getInstance()
        .getFundApi()
        .getSignStatus(orderId, signResult, callback);
  }

}
