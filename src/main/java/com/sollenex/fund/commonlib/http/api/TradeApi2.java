package com.sollenex.fund.commonlib.http.api;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.fund.commonlib.http.ApiRequestQueue;
import com.sollenex.fund.commonlib.http.HttpClient;
import com.sollenex.fund.commonlib.model.BrokerModel;
import com.sollenex.fund.commonlib.model.ComputeNav;
import com.sollenex.fund.commonlib.model.FavFundNotLogin;
import com.sollenex.fund.commonlib.model.HoldingFund;
import com.sollenex.fund.commonlib.model.HoldingNodeRsp;
import com.sollenex.fund.commonlib.model.TradeStatus;
import com.sollenex.fund.commonlib.model.NavHistoryItem;
import com.sollenex.fund.commonlib.model.OptionalPage;
import com.sollenex.fund.commonlib.model.OrderResp;
import com.sollenex.fund.commonlib.model.SoterData;
import com.sollenex.fund.commonlib.model.TradeFundInfo;
import com.sollenex.fund.commonlib.model.TransformFundInfo;
import com.sollenex.fund.commonlib.model.appconf.ProductInfo;
import com.sollenex.fund.commonlib.model.fund.EvaRelatedFund;
import com.sollenex.fund.commonlib.model.fund.FundDerived;
import com.sollenex.fund.commonlib.model.fund.FundDetail;
import com.sollenex.fund.commonlib.model.fund.FundCompany;
import com.sollenex.fund.commonlib.model.fund.FundDivs;
import com.sollenex.fund.commonlib.model.fund.FundManager;
import com.sollenex.fund.commonlib.model.fund.FundManagerHistoryRsp;
import com.sollenex.fund.commonlib.model.fund.FundNotice;
import com.sollenex.fund.commonlib.model.fund.FundUnitChangeRsp;
import com.sollenex.fund.commonlib.model.fund.FundHoldingInfo;
import com.sollenex.fund.commonlib.model.fund.FundOpenTipRsp;
import com.sollenex.fund.commonlib.model.fund.ProcessingWarn;
import com.sollenex.fund.commonlib.model.plan.PlanConvertFlagRsp;
import com.sollenex.fund.commonlib.model.trade.SearchItemRsp;
import com.sollenex.fund.commonlib.model.fund.IndexDetail;
import com.sollenex.fund.commonlib.model.fund.IndexEvaDetail;
import com.sollenex.fund.commonlib.model.fund.IndexEvaRankRsp;
import com.sollenex.fund.commonlib.model.fund.EvaHoldingRsp;
import com.sollenex.fund.commonlib.model.plan.PlanHoldingRsp;
import com.sollenex.fund.commonlib.model.trade.DailyGain;
import com.sollenex.fund.commonlib.model.fund.IndexTraces;
import com.sollenex.fund.commonlib.model.growth.EvaGrowth;
import com.sollenex.fund.commonlib.model.growth.Growth;
import com.sollenex.fund.commonlib.model.indexmass.IndexMassCategoryRsp;
import com.sollenex.fund.commonlib.model.indexmass.IndexMassListRsp;
import com.sollenex.fund.djbasiclib.net.parser.PagedGroupParser;
import com.sollenex.fund.djbasiclib.net.parser.ResponseParser;

import org.apache.http.message.BasicNameValuePair;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Public funds: detail, product type, growth, trade limits, index valuation growth, and fund
 * conversion orders. Only the first queue passed to getInstance is used. Replies are delivered on
 * the main thread.
 */
public class TradeApi2 {
    private static TradeApi2 instance;
    private final HttpClient client;

    public static synchronized TradeApi2 getInstance(ApiRequestQueue queue) {
        if (instance == null) {
            instance = new TradeApi2(queue);
        }
        return instance;
    }

    private TradeApi2(ApiRequestQueue queue) {
        this.client = HttpClient.getInstance(queue);
    }

    private static void deliver(Observable observable, Subscriber subscriber) {
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void fetchFundDetail(String fdCode, Subscriber subscriber) {
        deliver(client.get(String.format("/fund/%s", fdCode), null, new ResponseParser(FundDetail.class)), subscriber);
    }

    /** A licai (bank wealth) product with its trade state and tips. */
    public void getFixedincomeDetail(String fdCode, Subscriber subscriber) {
        // The tree names no path for this request; this one follows /fund/%s.
        deliver(client.get(String.format("/licai/%s", fdCode), null, new ResponseParser(BrokerModel.class)), subscriber);
    }

    /** A fund's growth and similar-fund rank over each period. */
    public void getFundDerived(String fdCode, Subscriber subscriber) {
        // The tree names no path for this request; this one follows /fund/%s/nav/growth.
        deliver(client.get(String.format("/fund/%s/derived", fdCode), null, new ResponseParser(FundDerived.class)), subscriber);
    }

    /** Type of the product with this code. */
    public void requestProductInfo(String fdCode, Subscriber subscriber) {
        deliver(client.get("/app/product_info/item", new BasicNameValuePair[]{
                new BasicNameValuePair("fd_code", fdCode)
        }, new ResponseParser(ProductInfo.Info.class)), subscriber);
    }

    /** Net value growth of a fund over {@code day} (a period such as "1m"). */
    public void getGrowth(String fdCode, String day, Subscriber subscriber) {
        deliver(client.get(String.format("/fund/%s/nav/growth", fdCode), new BasicNameValuePair[]{
                new BasicNameValuePair("day", day)
        }, new ResponseParser(Growth.class)), subscriber);
    }

    /** Limits, fees and hints for trading a fund with this action, channel and account. */
    public void getTradeFundInfo(String fdCode, String action, String channel, String transactionAccountId, Subscriber subscriber) {
        deliver(client.get("/v4/fund/order/trade_info", new BasicNameValuePair[]{
                new BasicNameValuePair("fd_code", fdCode),
                new BasicNameValuePair("type", action),
                new BasicNameValuePair("channel", channel),
                new BasicNameValuePair("transaction_account_id", transactionAccountId)
        }, new ResponseParser(TradeFundInfo.class)), subscriber);
    }

    /** One page of a fund's net value history, {@code size} days a page. */
    public void getNavHistory(String fdCode, int size, int page, Subscriber subscriber) {
        // The tree names no path for this request; this one follows /fund/%s/nav/growth.
        deliver(client.get(String.format("/fund/%s/nav/history", fdCode), new BasicNameValuePair[]{
                new BasicNameValuePair("page", String.valueOf(page)),
                new BasicNameValuePair("size", String.valueOf(size))
        }, new ResponseParser(new TypeToken<OptionalPage<NavHistoryItem>>() {
        }.getType())), subscriber);
    }

    /** The quote and description of an index. */
    public void getIndexDetail(String indexCode, Subscriber subscriber) {
        // The tree names no path for this request; this one is our own, in the /index/%s family.
        deliver(client.get(String.format("/index/%s/detail", indexCode), null, new ResponseParser(IndexDetail.class)), subscriber);
    }

    /** The funds that track an index, grouped by fund type. */
    public void getIndexTraces(String indexCode, Subscriber subscriber) {
        // The tree names no path for this request; this one is our own, in the /index/%s family.
        deliver(client.get(String.format("/index/%s/traces", indexCode), null, new ResponseParser(IndexTraces.class)), subscriber);
    }

    /** The valuation (pe, pb, roe, yield and their percentiles) of an index. */
    public void getIndexEvaDetail(String indexCode, Subscriber subscriber) {
        // The stock module's index valuation pages read one index's valuation at this path.
        deliver(client.get(String.format("/index_eva/detail/%s", indexCode), null, new ResponseParser(IndexEvaDetail.class)), subscriber);
    }

    /** The categories of the index list page (first level with their sub categories). */
    public void getIndexMassCategory(Subscriber subscriber) {
        // The tree names no path for this request; this one is taken from the method's name.
        deliver(client.get("/index/mass/category", null, new ResponseParser(IndexMassCategoryRsp.class)), subscriber);
    }

    /** The indexes of one category and sub category of the index list page. */
    public void getIndexMassList(String category, String subCategory, Subscriber subscriber) {
        // The tree names no path for this request; this one is taken from the method's name.
        deliver(client.get("/index/mass/list", new BasicNameValuePair[]{
                new BasicNameValuePair("category", category),
                new BasicNameValuePair("sub_category", subCategory)
        }, new ResponseParser(IndexMassListRsp.class)), subscriber);
    }

    /** One page of a fund's dividends, {@code size} a page, as a PagedGroup of FundDivs. */
    public void fetchDivs(String fdCode, int page, int size, Subscriber subscriber) {
        // The tree names no path for this request; this one follows /fund/%s/nav/history.
        deliver(client.get(String.format("/fund/%s/divs", fdCode), new BasicNameValuePair[]{
                new BasicNameValuePair("page", String.valueOf(page)),
                new BasicNameValuePair("size", String.valueOf(size))
        }, new PagedGroupParser("items", new TypeToken<List<FundDivs>>() {
        }.getType())), subscriber);
    }

    /** An index's growth over {@code day} (a period such as "1m"), as getGrowth gives a fund's. */
    public void getIndexGrowth(String indexCode, String day, Subscriber subscriber) {
        // The tree names no path for this request; this one follows /fund/%s/nav/growth.
        deliver(client.get(String.format("/index/%s/growth", indexCode), new BasicNameValuePair[]{
                new BasicNameValuePair("day", day)
        }, new ResponseParser(Growth.class)), subscriber);
    }

    /** The funds that track the evaluated index with this code. */
    public void getEvaRelatedFunds(String indexCode, Subscriber subscriber) {
        // The tree names no path for this request; this one is our own, in the /index/%s family.
        deliver(client.get(String.format("/index/%s/eva/related", indexCode), null,
                new ResponseParser(new TypeToken<List<EvaRelatedFund>>() {
                }.getType())), subscriber);
    }

    public void getIndexEvaPeGrowth(String indexCode, String year, Subscriber subscriber) {
        getIndexEvaGrowth(indexCode, "pe", year, subscriber);
    }

    public void getIndexEvaPbGrowth(String indexCode, String year, Subscriber subscriber) {
        getIndexEvaGrowth(indexCode, "pb", year, subscriber);
    }

    public void getIndexEvaRoeGrowth(String indexCode, String year, Subscriber subscriber) {
        getIndexEvaGrowth(indexCode, "roe", year, subscriber);
    }

    private void getIndexEvaGrowth(String indexCode, String kind, String year, Subscriber subscriber) {
        // The stock module's valuation charts read pe/pb/roe history at these paths ("day" 3y, 5y, all).
        deliver(client.get(String.format("/index_eva/%s_history/%s", kind, indexCode), new BasicNameValuePair[]{
                new BasicNameValuePair("day", year)
        }, new ResponseParser(EvaGrowth.class)), subscriber);
    }

    /** The funds that the cash fund with this code can be converted into. */
    public void getCashTransformFunds(String fdCode, Subscriber subscriber) {
        // The tree names no path for this request; this one is taken from the method's name.
        deliver(client.get("/v4/fund/order/cash_transform/funds", new BasicNameValuePair[]{
                new BasicNameValuePair("fd_code", fdCode)
        }, new ResponseParser(new TypeToken<List<FundDetail>>() {
        }.getType())), subscriber);
    }

    /** Converts {@code volume} shares of one fund into another. */
    public void convertOrder(String fdCode, String targetCode, String volume, SoterData soterData, String riskLevel,
                             String sessionToken, String transactionAccountId, Subscriber subscriber) {
        deliver(client.post("/v4/fund/order/convert", new BasicNameValuePair[]{
                new BasicNameValuePair("code", fdCode),
                new BasicNameValuePair("volume", volume),
                new BasicNameValuePair("trade_password", soterData.isFinger() ? soterData.getFingerSignNetString() : soterData.password),
                new BasicNameValuePair("target_code", targetCode),
                new BasicNameValuePair("risk_level", riskLevel),
                new BasicNameValuePair("session_token", sessionToken),
                new BasicNameValuePair("transaction_account_id", transactionAccountId)
        }, new ResponseParser(OrderResp.class)), subscriber);
    }
    /** The notices shown when the fund with this code is opened. */
    public void getFundOpenTip(String fdCode, Subscriber subscriber) {
        // The tree names no path for this request; this one follows /fund/%s.
        deliver(client.get(String.format("/fund/%s/open/tips", fdCode), null, new ResponseParser(FundOpenTipRsp.class)), subscriber);
    }

    /** The fund's net value computed during today's trading, point by point. */
    public void getComputeNav(String fdCode, Subscriber subscriber) {
        // The tree names no path for this request; this one follows /fund/%s/nav/growth.
        deliver(client.get(String.format("/fund/%s/nav/compute", fdCode), null, new ResponseParser(ComputeNav.class)), subscriber);
    }

    /** The fund's holdings: asset split and its largest stock and bond positions. */
    public void getFundHoldingInfo(String fdCode, Subscriber subscriber) {
        // The tree names no path for this request; this one follows /fund/%s.
        deliver(client.get(String.format("/fund/%s/holdings", fdCode), null, new ResponseParser(FundHoldingInfo.class)), subscriber);
    }
    /** The buy agreement text (html) of the fund with this code; empty when it has none. */
    public void queryAgreement(String fdCode, Subscriber subscriber) {
        // The tree names no path for this request; this one follows /fund/%s.
        deliver(client.get(String.format("/fund/%s/agreement", fdCode), null, new ResponseParser(String.class)), subscriber);
    }

    /** The user's holding of the fund with this code: shares, gains and dividend mode. */
    public void getHoldingFund(String fdCode, Subscriber subscriber) {
        // The tree names no path for this request; this one follows /holding/plan/item.
        deliver(client.get("/holding/fund/item", new BasicNameValuePair[]{
                new BasicNameValuePair("fd_code", fdCode)
        }, new ResponseParser(HoldingFund.class)), subscriber);
    }

    /** Asks to change the dividend mode of the user's holding of this fund (type "1" cash, "0" reinvested); the reply's dividends_way is true when taken. */
    public void modifyDividendsWay(String fdCode, String type, Subscriber subscriber) {
        // The tree names no path for this request; this one follows /holding/fund/item.
        deliver(client.post("/holding/fund/dividends_way", new BasicNameValuePair[]{
                new BasicNameValuePair("fd_code", fdCode),
                new BasicNameValuePair("dividends_way", type)
        }, new ResponseParser(JsonObject.class)), subscriber);
    }


    /** The fund's company: its introduction, managers, rates, trade dates and positions. */
    public void getFundCompany(String fdCode, Subscriber subscriber) {
        // The tree names no path for this request; this one follows /fund/%s.
        deliver(client.get(String.format("/fund/%s/company", fdCode), null, new ResponseParser(FundCompany.class)), subscriber);
    }

    /** The fund's share changes per reporting date: shares bought, redeemed and held at the end. */
    public void getFundUnitChanges(String fdCode, Subscriber subscriber) {
        // The tree names no path for this request; this one follows /fund/%s.
        deliver(client.get(String.format("/fund/%s/unit/changes", fdCode), null, new ResponseParser(new TypeToken<List<FundUnitChangeRsp>>() {
        }.getType())), subscriber);
    }

    /** The fund's current managers. */
    public void getFundManagers(String fdCode, Subscriber subscriber) {
        // The tree names no path for this request; this one follows /fund/%s.
        deliver(client.get(String.format("/fund/%s/managers", fdCode), null, new ResponseParser(new TypeToken<List<FundManager>>() {
        }.getType())), subscriber);
    }

    /** The managers the fund has had, one item per term. */
    public void getFundManagerHistory(String fdCode, Subscriber subscriber) {
        // The tree names no path for this request; this one follows /fund/%s.
        deliver(client.get(String.format("/fund/%s/manager/history", fdCode), null, new ResponseParser(FundManagerHistoryRsp.class)), subscriber);
    }
    /** One page of the fund's notices of one type ("0" all, "1" published, "2" regular reports, "3" others). */
    public void getFundNotices(String fdCode, int page, int size, String type, Subscriber subscriber) {
        // The tree names no path for this request; this one follows /fund/%s/divs.
        deliver(client.get(String.format("/fund/%s/notices", fdCode), new BasicNameValuePair[]{
                new BasicNameValuePair("page", String.valueOf(page)),
                new BasicNameValuePair("size", String.valueOf(size)),
                new BasicNameValuePair("type", type)
        }, new PagedGroupParser("items", new TypeToken<List<FundNotice>>() {
        }.getType())), subscriber);
    }

    /** One notice in full, by its disclosure id. */
    public void getNoticeDetail(String discId, Subscriber subscriber) {
        // The tree names no path for this request; this one is taken from the method's name.
        deliver(client.get("/fund/notice/detail", new BasicNameValuePair[]{
                new BasicNameValuePair("disc_id", discId)
        }, new ResponseParser(FundNotice.class)), subscriber);
    }

    /** The fund's buy and sale rates, in the fund_rates part of a FundCompany. */
    public void fetchRates(String fdCode, Subscriber subscriber) {
        // The tree names no path for this request; this one follows /fund/%s.
        deliver(client.get(String.format("/fund/%s/rates", fdCode), null, new ResponseParser(FundCompany.class)), subscriber);
    }
    /** What converting the fund with this code into the target fund allows, for this trade account. */
    public void getTransformFundInfo(String fdCode, String targetCode, String transactionAccountId, Subscriber subscriber) {
        // The tree names no path for this request; this one follows /v4/fund/order/convert.
        deliver(client.get("/v4/fund/order/convert/info", new BasicNameValuePair[]{
                new BasicNameValuePair("code", fdCode),
                new BasicNameValuePair("target_code", targetCode),
                new BasicNameValuePair("transaction_account_id", transactionAccountId)
        }, new ResponseParser(TransformFundInfo.class)), subscriber);
    }
    /** Notices about the holding's orders still being processed. */
    public void getProcessingWarns(String fdCode, Subscriber subscriber) {
        // The tree names no path for this request; this one is taken from the method's name.
        deliver(client.get("/holding/processing/warns", new BasicNameValuePair[]{
                new BasicNameValuePair("fd_code", fdCode)
        }, new ResponseParser(new TypeToken<List<ProcessingWarn>>() {
        }.getType())), subscriber);
    }

    /** Whether the plan holding with this code may be converted, with its description and tip. */
    public void getPlanConvertFlag(String planCode, Subscriber subscriber) {
        // The tree names no path for this request; this one is taken from the method's name.
        deliver(client.get("/plan/convert/flag", new BasicNameValuePair[]{
                new BasicNameValuePair("plan_code", planCode)
        }, new ResponseParser(PlanConvertFlagRsp.class)), subscriber);
    }

    /** Funds a holding of the fund with this code may be converted into: "hot" ones or those "hold" (held). */
    public void getTransformFunds(String fdCode, String type, Subscriber subscriber) {
        // The tree names no path for this request; this one follows /v4/fund/order/cash_transform/funds.
        deliver(client.get("/v4/fund/order/transform/funds", new BasicNameValuePair[]{
                new BasicNameValuePair("fd_code", fdCode),
                new BasicNameValuePair("type", type)
        }, new PagedGroupParser("items", new TypeToken<List<SearchItemRsp>>() {
        }.getType())), subscriber);
    }

    /** The funds with these codes (comma separated, as the local fund history keeps them). */
    public void getFavFundList(String codes, Subscriber subscriber) {
        // The tree names no path for this request; this one is taken from the method's name.
        deliver(client.get("/fund/fav/list", new BasicNameValuePair[]{
                new BasicNameValuePair("codes", codes)
        }, new PagedGroupParser("items", new TypeToken<List<FavFundNotLogin>>() {
        }.getType())), subscriber);
    }
    /** The fund's trade state for the holding page: may it be bought, sold or converted. */
    public void getTradeStatus(String fdCode, Subscriber subscriber) {
        // The tree names no path for this request; this one follows /private_fund/trade_status.
        deliver(client.get("/fund/trade_status", new BasicNameValuePair[]{
                new BasicNameValuePair("fd_code", fdCode)
        }, new ResponseParser(TradeStatus.class)), subscriber);
    }

    /** The user's holding of this fund with its trade state, as the holding page shows it. */
    public void getFundHolding(String fdCode, Subscriber subscriber) {
        // The tree names no path for this request; this one follows /holding/fund/item.
        deliver(client.get("/holding/fund/detail", new BasicNameValuePair[]{
                new BasicNameValuePair("fd_code", fdCode)
        }, new ResponseParser(HoldingNodeRsp.class)), subscriber);
    }

    /** The user's holding of this wealth management (licai) product, in the fund holding's form. */
    public void getLicaiHolding(String fdCode, Subscriber subscriber) {
        // The tree names no path for this request; this one follows /holding/fund/item.
        deliver(client.get("/holding/licai/detail", new BasicNameValuePair[]{
                new BasicNameValuePair("fd_code", fdCode)
        }, new ResponseParser(HoldingNodeRsp.class)), subscriber);
    }

    /** The user's holding of this plan (portfolio). */
    public void getPlanHolding(String planCode, Subscriber subscriber) {
        // The tree names no path for this request; this one follows /holding/plan/item.
        deliver(client.get("/holding/plan/detail", new BasicNameValuePair[]{
                new BasicNameValuePair("plan_code", planCode)
        }, new ResponseParser(PlanHoldingRsp.class)), subscriber);
    }

    /** The valuation of the index that the held fund follows; null when it follows none. */
    public void getEvaHolding(String fdCode, Subscriber subscriber) {
        // The tree names no path for this request; this one follows /holding/fund/item.
        deliver(client.get("/holding/fund/eva", new BasicNameValuePair[]{
                new BasicNameValuePair("fd_code", fdCode)
        }, new ResponseParser(EvaHoldingRsp.class)), subscriber);
    }

    /** The valuation rank row of one index. */
    public void getIndexEvaRankItem(String indexCode, Subscriber subscriber) {
        // The stock module's EvaRankItemDetailActivity reads one index's rank row at this path.
        deliver(client.get(String.format("/index_eva/detail/%s", indexCode), null,
                new ResponseParser(IndexEvaRankRsp.ItemsBean.class)), subscriber);
    }

    /** The day-by-day gains of the user's holding with this code, newest first. */
    public void getDailyGains(String code, Subscriber subscriber) {
        // The tree names no path for this request; this one follows /holding/income_curve.
        deliver(client.get("/holding/daily_gains", new BasicNameValuePair[]{
                new BasicNameValuePair("code", code)
        }, new ResponseParser(new TypeToken<List<DailyGain>>() {
        }.getType())), subscriber);
    }
}
