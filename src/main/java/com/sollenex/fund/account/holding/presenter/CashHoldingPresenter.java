/*
 * Gathers a fund's holding page from four independent requests keyed by fund code and publishes
 * one combined result. loadHolding fires the fund detail, holding, trade status and tip requests
 * without waiting. Each callback stores its response in a field, raises its arrival flag and calls
 * notifyIfReady, so arrival order does not matter. Once all four flags are up, notifyIfReady
 * builds the shared HoldingNodeRsp from the stored responses, clears the flags and sends it as
 * CASH_HOLDING. Only onNext raises a flag, so a request that never delivers a value holds back the
 * message for that round.
 */
package com.sollenex.fund.account.holding.presenter;

import com.sollenex.fund.account.R;
import com.logging.core.Logger;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.Holding;
import com.sollenex.fund.commonlib.model.HoldingFund;
import com.sollenex.fund.commonlib.model.HoldingNodeRsp;
import com.sollenex.fund.commonlib.model.TradeStatus;
import com.sollenex.fund.commonlib.model.fund.FundDetail;
import com.sollenex.fund.commonlib.model.fund.FundOpenTipRsp;
import com.sollenex.fund.commonlib.mvp.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class CashHoldingPresenter extends BasePresenter<HoldingPresenters> implements CashHoldingView {


  /**
   * Arrival flags for the current round; notifyIfReady needs all four true and resets them
   * together, so each new round waits for four fresh responses.
   */
  private boolean hasHoldingFund;
  private boolean hasTradeStatus;
  private boolean hasOpenTip;
  private boolean hasFundDetail;

  /**
   * Created on the first build and reused afterwards; a builder whose inputs are null returns
   * early, leaving that section as an earlier round set it.
   */
  private HoldingNodeRsp holdingNode;

  private FundDetail fundDetail;
  private HoldingFund holdingFund;
  private TradeStatus tradeStatus;
  private FundOpenTipRsp openTip;

  /**
   * 加载持仓页面数据 四个接口 1. 基金详情 2. 持仓数据 3. 交易信息 4. tip
   *
   * @param fundCode 基金代码
   */
  @Override
  public void loadHolding(String fundCode) {
    loadFundDetail(fundCode);
    loadHoldingFund(fundCode);
    loadTradeStatus(fundCode);
    loadOpenTip(fundCode);

  }

  private void loadFundDetail(String fundCode) {

    final HttpSubscriber callback = new HttpSubscriber() {
      @Override
      public void onNext(Object o) {
        onFundDetail((FundDetail)o);
      }

      public void onFundDetail(FundDetail detail) {
        CashHoldingPresenter.this.fundDetail = detail;
        hasFundDetail = true;
        notifyIfReady();
      }
    };

    FundHttpManager.getInstance()
        .getTradeApi2()
        .fetchFundDetail(fundCode, callback);
  }

  private void loadHoldingFund(String fundCode) {
    final HttpSubscriber callback = new HttpSubscriber() {
      @Override
      public void onNext(Object o) {
        onHoldingFund((HoldingFund) o);
      }

      public void onHoldingFund(HoldingFund fund) {
        CashHoldingPresenter.this.holdingFund = fund;
        hasHoldingFund = true;
        notifyIfReady();
      }
    };

    FundHttpManager.getInstance()
        .getTradeApi2()
        .getHoldingFund(fundCode, callback);
  }


  private void loadOpenTip(String fundCode) {
    final HttpSubscriber callback = new HttpSubscriber() {
      @Override
      public void onNext(Object o) {
        onOpenTip((FundOpenTipRsp) o);
      }

      public void onOpenTip(FundOpenTipRsp tip) {
        CashHoldingPresenter.this.openTip = tip;
        hasOpenTip = true;

        notifyIfReady();
      }
    };

    FundHttpManager.getInstance()
        .getTradeApi2()
        .getFundOpenTip(fundCode, callback);
  }

  private void loadTradeStatus(String fundCode) {
    HttpSubscriber callback = new HttpSubscriber() {
      @Override
      public void onNext(Object o) {
        onTradeStatus((TradeStatus) o);
      }

      public void onTradeStatus(TradeStatus status) {
        CashHoldingPresenter.this.tradeStatus = status;
        hasTradeStatus = true;

        notifyIfReady();
      }
    };

    FundHttpManager.getInstance()
        .getTradeApi2()
        .getTradeStatus(fundCode, callback);
  }

  private void notifyIfReady() {
    // Example: with detail, holding and tip in but trade status pending, this is false and nothing
    // happens; the trade-status callback then raises the fourth flag and this branch runs once.
    if (hasHoldingFund && hasTradeStatus && hasOpenTip && hasFundDetail) {
      buildResult();
      Logger.log("bus", "sendMessage CASH_HOLDING");
      hasFundDetail = false;
      hasOpenTip = false;
      hasTradeStatus = false;
      hasHoldingFund = false;
      // Publishes the same node instance every round, with its fields reassigned in place.
      sendMessage("CASH_HOLDING", holdingNode);
    }

  }

  private void buildResult() {
    if (holdingNode == null) {
      holdingNode = new HoldingNodeRsp();
    }

    // The three builders write separate fields of the node and read only the stored responses, so
    // their order here does not matter.
    buildHolding();
    buildTradeStatus();
    buildTips();

  }

  private void buildHolding() {
    if (holdingFund == null || fundDetail == null) {
      return;
    }

    Holding holding = new Holding();
    holding.code = fundDetail.fd_code;
    holding.name = fundDetail.fd_name;
    holding.fd_status = fundDetail.fd_status;
    holding.type = "mf";

    holding.usable_remain_share = holdingFund.usableRemainShare;
    holding.unpaid_income = holdingFund.unpaid_income;
    holding.market_value = holdingFund.marketValue;

    // Before sale starts the amount is labelled as a subscription amount, otherwise as the total
    // amount.
    if (fundDetail.beforeSale()) {
      holding.market_value_explain = "认购金额(元)";
    } else {
      holding.market_value_explain = "总金额(元)";
    }

    holding.daily_gain = holdingFund.dailyGain;
    holding.daily_gain_explain = "日收益(" + holdingFund.dailyGainDate + ")";
    holding.total_gain_explain = "累计收益";
    holding.total_gain = holdingFund.totalGain;
    holding.volume = holdingFund.volume;
    holding.hold_gain_rate = holdingFund.holdGainRate;
    holding.hold_gain = holdingFund.holdGain;
    holding.hold_gain_explain = "持有收益";

    // Any nonzero auto_invest_status enables auto-invest; only 0 disables it.
    holding.can_aip = fundDetail.auto_invest_status!= 0;
    holding.aip_count = holdingFund.auto_invest_count;
    // Defaults of an empty status tip and dividends allowed; the fund-state checks below may
    // override both.
    holding.holding_status_tip = "";
    holding.can_dividends = true;
    holding.dividends_way = holdingFund.dividendsWay;
    holding.holding_cost = holdingFund.holdingCost;
    holding.nav_grtd = holdingFund.navGrtd;
    holding.unit_nav = holdingFund.nav;
    holding.total_gain_rate = holdingFund.totalGainRate;
    holding.unconfirmed_count = holdingFund.unconfirmed_count;
    holding.unconfirmed_volume = holdingFund.unconfirmedVolume;
    holding.unconfirmed_amount = holdingFund.unconfirmedAmount;
    holding.profit_documents = holdingFund.profit_documents;
    holding.div_tip = holdingFund.divTip;


    // Checked in this order, so a fund reporting several states takes the first match; collecting
    // or collection-over disables dividends and shows a localized tip, while closed only keeps the
    // tip empty.
    if (fundDetail.onCollection()) {
      holding.can_dividends = false;
      holding.holding_status_tip = ResourceUtil.getString(R.string.fund_is_on_collection);
    } else if (fundDetail.stopCollection()) {
      holding.can_dividends = false;
      holding.holding_status_tip = ResourceUtil.getString(R.string.fund_is_over_collection);
    } else if (fundDetail.closed()) {
      holding.holding_status_tip = "";
    }

    holdingNode.holding = holding;
  }


  private void buildTradeStatus() {
    FundDetail tempFundDetail = this.fundDetail;
    if (tempFundDetail == null || tradeStatus == null || holdingFund == null) {
      return;
    }
    // Mutates the TradeStatus response in place and stores that same object as trade_info, so it
    // carries the fund's name, risk level and status.
    tradeStatus.type = "mf";
    tradeStatus.name = tempFundDetail.fd_name;
    tradeStatus.risk_level = tempFundDetail.risk_level;
    tradeStatus.fd_status = tempFundDetail.fd_status;
    tradeStatus.sale_text = "卖出";

    // convert_status 1 shows and enables the transform action; any other value hides and disables
    // it.
    if (tradeStatus.convert_status == 1) {
      tradeStatus.can_transform = true;
      tradeStatus.hide_transform = false;
      tradeStatus.sale_text_new = "卖出";
    } else {
      tradeStatus.hide_transform = true;
      tradeStatus.can_transform = false;
      tradeStatus.sale_text_new = "卖出";
    }

    tradeStatus.can_sale = canSell(tempFundDetail, holdingFund);
    tradeStatus.can_buy = canBuy(tempFundDetail);

    holdingNode.trade_info = tradeStatus;
  }


  /**
   * stopTrade overrides everything; on market, buying follows declare_status, during collection it
   * follows subscribe_status, and any other state returns false. Example: on market with
   * declare_status 0 gives false.
   */
  private boolean canBuy(FundDetail fd) {
    if (fd.stopTrade()){
      return false;
    }else if (fd.onMarket()){
      return fd.declare_status == 1;
    }else if (fd.onCollection()){
      return fd.subscribe_status == 1;

    }
    return false;
  }

  /**
   * Returns true only when the fund is on market, withdraw_status is 1 and usable shares are above
   * zero. Example: on market, withdraw_status 1, usableRemainShare 0 falls through to false.
   */
  private boolean canSell(FundDetail fd, HoldingFund hf) {
    if (fd.onMarket()){

      if (fd.withdraw_status != 1) {
        return false;
      }

      if (hf.usableRemainShare > 0) {
        return true;
      }
    }else if (fd.onCollection()){
      return false;
    }else {
      return false;
    }
    return false;
  }

  /**
   * Copies each item's tip text, in item order, into a new list that replaces the node's tips; a
   * null tip response leaves the previous tips untouched.
   */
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
}
