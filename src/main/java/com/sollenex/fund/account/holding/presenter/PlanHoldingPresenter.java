/*
 * Loads a plan's holding page by sending several HTTP requests for one plan code and publishing
 * one combined HoldingNodeRsp once four of them have answered. loadHolding stores the code and
 * starts the plan info, holding, convert flag and season report requests. The plan info callback
 * then starts the trade info request, because the endpoint it uses depends on the plan. Each of
 * those four callbacks stores its response, sets a matching flag and calls checkAndPublish, which
 * builds, caches and sends the node only when all four flags are set, then clears them. The season
 * report goes out as its own message and never holds back publishing.
 */
package com.sollenex.fund.account.holding.presenter;

import com.sollenex.fund.account.R;
import com.rensara.framework.router.RouterFacade;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.mvp.BasePresenter;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.model.Holding;
import com.sollenex.fund.commonlib.model.HoldingNodeRsp;
import com.sollenex.fund.commonlib.model.TradeStatus;
import com.sollenex.fund.commonlib.model.plan.GroupPlanSeasonRsp;
import com.sollenex.fund.commonlib.model.plan.PlanConvertFlagRsp;
import com.sollenex.fund.commonlib.model.plan.PlanHoldingRsp;
import com.sollenex.fund.commonlib.model.plan.PlanTradeInfoRsp;
import com.sollenex.fund.commonlib.model.plan.PlanInfo;
import com.sollenex.fund.djbasiclib.utils.CacheManager;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.methodProvider.AppService;

import java.util.ArrayList;
import java.util.Date;

public class PlanHoldingPresenter extends BasePresenter<HoldingPresenters> implements FundHoldingView
{
    /**
     * Latest non-null responses from the four gating requests; the fill methods read all of them,
     * so they must all be set before a build.
     */
    private PlanInfo planInfo;
    private PlanHoldingRsp holdingRsp;
    private PlanConvertFlagRsp convertFlagRsp;
    private PlanTradeInfoRsp tradeInfoRsp;
    private HoldingNodeRsp holdingNode;
    /**
     * Plan code from the last loadHolding call; every request reads it, and it also forms the
     * cache key.
     */
    private String code;
    /**
     * One readiness flag per gating response, set in its callback and cleared together after each
     * publish.
     */
    private boolean hasInfo;
    private boolean hasHolding;
    private boolean hasConvert;
    private boolean hasTradeInfo;

    /**
     * The code is stored first because every fetch reads this field. Trade info is not requested
     * here, since it needs the plan info response.
     */
    @Override
    public void loadHolding(final String code) {
        this.code = code;
        this.fetchPlanInfo();
        this.fetchHolding();
        this.fetchConvertFlag();
        this.fetchSeasonReport();
    }

    /**
     * Runs apart from the readiness flags. It sends PLAN_SEASON_REPORT only when the response, its
     * article title and its article URL are all non-null, and it drops errors without notice.
     */
    private void fetchSeasonReport() {
        FundHttpManager.getInstance().getRankApi().getSeason(this.code, new HttpSubscriber() {
            @Override
            public void onNext(final Object o) {
                this.onSeasonReport((GroupPlanSeasonRsp)o);
            }

            @Override
            public void onError(final Throwable t) {
            }

            public void onSeasonReport(final GroupPlanSeasonRsp groupPlanSeasonRsp) {
                if (groupPlanSeasonRsp != null && groupPlanSeasonRsp.getArticleTitle() != null && groupPlanSeasonRsp.getArticleUrl() != null) {
                    PlanHoldingPresenter.this.sendMessage("PLAN_SEASON_REPORT", groupPlanSeasonRsp);
                }
            }
        });
    }

    private void fetchTradeInfo() {
        // The second request argument depends only on login state: "024" when logged in, "022"
        // otherwise.
        final String s = LoginManager.getInstance().isLoggedIn() ? "024" : "022";
        // Normal plans use getTradeInfo and all others use getVirtualTradeInfo. Both callbacks
        // store the response in the same way. planInfo is non-null here, because this method is
        // only called from the plan info callback after that field is assigned.
        if (this.planInfo.isNormal()) {
            FundHttpManager.getInstance().getRankApi().getTradeInfo(this.code, s, null, new HttpSubscriber() {
                @Override
                public void onNext(final Object o) {
                    this.onTradeInfo((PlanTradeInfoRsp)o);
                }

                public void onTradeInfo(final PlanTradeInfoRsp planHoldingTradeInfoRsp) {
                    if (planHoldingTradeInfoRsp != null) {
                        PlanHoldingPresenter.this.tradeInfoRsp = planHoldingTradeInfoRsp;
                        PlanHoldingPresenter.this.hasTradeInfo = true;
                        PlanHoldingPresenter.this.checkAndPublish();
                    }
                }
            });
        }
        else {
            FundHttpManager.getInstance().getRankApi().getVirtualTradeInfo(this.code, s, null, new HttpSubscriber() {
                @Override
                public void onNext(final Object o) {
                    this.onTradeInfo((PlanTradeInfoRsp)o);
                }

                public void onTradeInfo(final PlanTradeInfoRsp planHoldingTradeInfoRsp) {
                    if (planHoldingTradeInfoRsp != null) {
                        PlanHoldingPresenter.this.tradeInfoRsp = planHoldingTradeInfoRsp;
                        PlanHoldingPresenter.this.hasTradeInfo = true;
                        PlanHoldingPresenter.this.checkAndPublish();
                    }
                }
            });
        }
    }

    /**
     * A null response leaves hasConvert unset, so nothing is published until a non-null one
     * arrives.
     */
    private void fetchConvertFlag() {
        FundHttpManager.getInstance().getTradeApi2().getPlanConvertFlag(this.code, new HttpSubscriber() {
            @Override
            public void onNext(final Object o) {
                this.onConvertFlag((PlanConvertFlagRsp)o);
            }

            public void onConvertFlag(final PlanConvertFlagRsp planConvertFlagRsp) {
                if (planConvertFlagRsp != null) {
                    PlanHoldingPresenter.this.hasConvert = true;
                    PlanHoldingPresenter.this.convertFlagRsp = planConvertFlagRsp;
                    PlanHoldingPresenter.this.checkAndPublish();
                }
            }
        });
    }

    /**
     * As with the other gating requests, a null response sets no flag and blocks publishing.
     */
    private void fetchHolding() {
        FundHttpManager.getInstance().getTradeApi2().getPlanHolding(this.code, new HttpSubscriber() {
            @Override
            public void onNext(final Object o) {
                this.onHolding((PlanHoldingRsp)o);
            }

            public void onHolding(final PlanHoldingRsp planHoldingRsp) {
                if (planHoldingRsp != null) {
                    PlanHoldingPresenter.this.holdingRsp = planHoldingRsp;
                    PlanHoldingPresenter.this.hasHolding = true;
                    PlanHoldingPresenter.this.checkAndPublish();
                }
            }
        });
    }

    /**
     * A non-null response stores the plan, marks it ready and only then starts the trade info
     * request, so trade info always follows plan info.
     */
    private void fetchPlanInfo() {
        FundHttpManager.getInstance().getRankApi().getPlanInfo(this.code, new HttpSubscriber() {
            @Override
            public void onNext(final Object o) {
                this.onPlanInfo((PlanInfo)o);
            }

            public void onPlanInfo(final PlanInfo planInfo) {
                if (planInfo != null) {
                    PlanHoldingPresenter.this.planInfo = planInfo;
                    PlanHoldingPresenter.this.hasInfo = true;
                    // Must come after the assignment above, since fetchTradeInfo reads
                    // this.planInfo to choose its endpoint.
                    PlanHoldingPresenter.this.fetchTradeInfo();
                    // Plan types "3" and "2" also send the plan to the adjustment view and send a
                    // message that hides the transform record. Other types send neither.
                    if ("3".equals(PlanHoldingPresenter.this.planInfo.type) || "2".equals(PlanHoldingPresenter.this.planInfo.type)) {
                        PlanHoldingPresenter.this.sendMessage("GROUP_ADJUST_DATA", planInfo);
                        PlanHoldingPresenter.this.sendMessage("HIDE_TRANSFORM_RECORD", PlanHoldingPresenter.this.planInfo);
                    }
                }
            }
        });
    }

    /**
     * Each gating callback calls this, and only the call that finds all four flags set goes on.
     * Clearing the flags means that one more response arriving alone cannot republish; all four
     * must come in again.
     */
    private void checkAndPublish() {
        if (!this.hasTradeInfo || !this.hasConvert || !this.hasInfo || !this.hasHolding) {
            return;
        }
        this.buildHoldingNode();
        // The node is cached under "holding_" plus the plan code, but only when the "Fund" plugin
        // lookup returns a service. Otherwise it is only sent.
        final AppService appService = (AppService)RouterFacade.INSTANCE.getPlugin("Fund");
        if (appService != null) {
            CacheManager.getInstance(appService.getAppContext()).put("holding_" + this.code, this.holdingNode);
        }
        this.hasHolding = false;
        this.hasInfo = false;
        this.hasConvert = false;
        this.hasTradeInfo = false;
        this.sendMessage("PLAN_HOLDING", this.holdingNode);
    }

    /**
     * The node object is created once and reused across publishes. Its trade_info, holding and
     * tips are replaced with new objects on each build. Trade status is filled first, then holding
     * data, then tips.
     */
    private void buildHoldingNode() {
        if (this.holdingNode == null) {
            this.holdingNode = new HoldingNodeRsp();
        }
        this.fillTradeStatus();
        this.fillHoldingData();
        this.fillTips();
    }

    /**
     * Builds a new Holding from the plan info and the holding response, with fixed label texts for
     * the explain fields.
     */
    private void fillHoldingData() {
        final Date date = new Date();
        this.holdingNode.holding = new Holding();
        // The status tip is set only when the redeem day is positive, today's day of month differs
        // from it, and the plan code contains "CSI003BS". For example, with day 28 it is set on
        // the 15th but not on the 28th.
        if (this.tradeInfoRsp.open_redeem_day_of_month > 0) {
            if (date.getDate() != this.tradeInfoRsp.open_redeem_day_of_month && this.planInfo.planCode.indexOf("CSI003BS") >= 0) {
                this.holdingNode.holding.holding_status_tip = "示例组合每月28日定期开放赎回。可进行赎回和组合转换操作。";
            }
        }
        this.holdingNode.holding.code = this.planInfo.planCode;
        this.holdingNode.holding.name = this.planInfo.planName;
        this.holdingNode.holding.type = "plan";
        this.holdingNode.holding.status_count = this.planInfo.statusCount;
        // When totalAssets is exactly 0.0, market_value is not assigned and keeps the new
        // Holding's own value.
        if (this.holdingRsp.totalAssets != 0.0) {
            this.holdingNode.holding.market_value = this.holdingRsp.totalAssets;
        }
        this.holdingNode.holding.market_value_explain = "总金额(元)";
        this.holdingNode.holding.daily_gain = this.holdingRsp.dailyGain;
        final Date date2 = new Date(this.holdingRsp.ts);
        final String dateText = this.twoDigits(date2.getMonth() + 1) + "-" + this.twoDigits(date2.getDate());
        // The daily gain label copies the server's dailyGainDate text into the brackets as is.
        this.holdingNode.holding.daily_gain_explain = "日收益(" + this.holdingRsp.dailyGainDate + ")";
        if (this.holdingRsp.totalGain != Double.NaN) {
            this.holdingNode.holding.total_gain = this.holdingRsp.totalGain;
        }
        this.holdingNode.holding.total_gain_explain = "累计收益";
        this.holdingNode.holding.items = this.holdingRsp.items;
        if (this.holdingRsp.holdGainRate != Double.NaN) {
            this.holdingNode.holding.hold_gain_rate = this.holdingRsp.holdGainRate;
        }
        this.holdingNode.holding.hold_gain_explain = "持有收益率";
        if (this.holdingRsp.holdGain != Double.NaN) {
            this.holdingNode.holding.hold_gain = this.holdingRsp.holdGain;
        }
        if (this.holdingRsp.dailyGainRate != Double.NaN) {
            this.holdingNode.holding.daily_gain_rate = this.holdingRsp.dailyGainRate;
        }
        this.holdingNode.holding.hold_gain_explain = "持有收益";
        // Any nonzero autoInvestStatus, negative ones included, allows automatic investment.
        if (this.planInfo.autoInvestStatus == 0) {
            this.holdingNode.holding.can_aip = false;
        }
        else {
            this.holdingNode.holding.can_aip = true;
        }
        this.holdingNode.holding.nav_grtd = this.holdingRsp.navGrtd;
        this.holdingNode.holding.unit_nav = this.holdingRsp.nav;
        this.holdingNode.holding.total_gain_rate = this.holdingRsp.totalGainRate;
        this.holdingNode.holding.unconfirmed_count = this.holdingRsp.unconfirmedCount;
        this.holdingNode.holding.unconfirmed_amount = this.holdingRsp.unconfirmedAmount;
        this.holdingNode.holding.div_tip = this.holdingRsp.divTip;
        this.holdingNode.holding.div_split_tip = this.holdingRsp.div_split_tip;
        this.holdingNode.holding.unconfirmed_volume = this.holdingRsp.unconfirmedVolume;
        this.holdingNode.holding.aip_count = this.holdingRsp.autoInvestCount;
        this.holdingNode.holding.profit_documents = this.holdingRsp.profit_documents;
        this.holdingNode.holding.cash_dividend_amount = this.holdingRsp.cash_dividend_amount;
        this.holdingNode.holding.last_trade_date_fmt = this.holdingRsp.last_trade_date_fmt;
        if (this.convertFlagRsp != null) {
            this.holdingNode.holding.transform_desc = this.convertFlagRsp.desc;
            this.holdingNode.holding.is_transform = this.convertFlagRsp.flag;
        }
    }

    /**
     * can_buy is true only for trade status 1. sub_type falls back to "1" when the plan type is
     * empty.
     */
    private void fillTradeStatus() {
        final boolean can_buy = this.tradeInfoRsp.status == 1;
        final Date date = new Date();
        this.holdingNode.trade_info = new TradeStatus();
        this.holdingNode.trade_info.type = "plan";
        this.holdingNode.trade_info.sub_type = (NumberFormatUtils.isEmptyString(this.planInfo.type) ? "1" : this.planInfo.type);
        this.holdingNode.trade_info.name = this.planInfo.planName;
        this.holdingNode.trade_info.risk_level = this.tradeInfoRsp.riskLevel;
        this.holdingNode.trade_info.sale_text = ResourceUtil.getString(R.string.trade_sale);
        this.holdingNode.trade_info.can_buy = can_buy;
        this.holdingNode.trade_info.can_sale = this.tradeInfoRsp.can_do_sale;
        // can_transform ends false on every path through this method.
        this.holdingNode.trade_info.can_transform = false;
        this.holdingNode.trade_info.hide_transform = this.tradeInfoRsp.hide_transform;
        if (this.tradeInfoRsp.hide_transform) {
            this.holdingNode.trade_info.sale_text_new = ResourceUtil.getString(R.string.trade_sale);
            this.holdingNode.trade_info.can_transform = false;
        }
        else {
            this.holdingNode.trade_info.sale_text_new = ResourceUtil.getString(R.string.trade_sale);
        }
        // Plan types "2" and "3" force hide_transform to true and use their own sell labels. Other
        // types keep the server's hide_transform and the shared trade_sale string.
        if ("2".equals(this.planInfo.type)) {
            this.holdingNode.trade_info.can_transform = false;
            this.holdingNode.trade_info.hide_transform = true;
            this.holdingNode.trade_info.sale_text_new = "卖出";
        }
        else if ("3".equals(this.planInfo.type)) {
            this.holdingNode.trade_info.sale_text_new = "卖出/手动调仓";
            this.holdingNode.trade_info.hide_transform = true;
            this.holdingNode.trade_info.can_transform = false;
        }
        this.holdingNode.trade_info.buy_text = ResourceUtil.getString(R.string.trade_buy);
    }

    /**
     * Builds a new list with at most two entries: the convert flag tip first, then the trade info
     * tip. Empty tips are skipped, so the list may be empty.
     */
    private void fillTips() {
        this.holdingNode.tips = new ArrayList<String>();
        if (!NumberFormatUtils.isEmptyString(this.convertFlagRsp.tip)) {
            this.holdingNode.tips.add(this.convertFlagRsp.tip);
        }
        if (!NumberFormatUtils.isEmptyString(this.tradeInfoRsp.tip)) {
            this.holdingNode.tips.add(this.tradeInfoRsp.tip);
        }
    }

    /**
     * Pads single digits with a leading zero: 7 gives "07", while 12 gives "12".
     */
    private String twoDigits(final int n) {
        if (n < 10) {
            return "0" + n;
        }
        return String.valueOf(n);
    }
}
