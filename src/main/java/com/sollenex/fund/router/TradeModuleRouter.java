/*
 * Registers the trade module's pages with the shared UI router. getHosts reports the host names
 * this module answers to, and initMap fills two tables inherited from BaseModuleUiRouter:
 * routeMapper, keyed by URL path, and pageIdMapper, keyed by a numeric page id held as a string,
 * both leading to a page class. Most pages are written as an adjacent pair of puts, one path and
 * one id for the same class. GroupPlanAdjustShowPage also gets two pattern keys with no id. The
 * class keeps no state of its own beyond these two tables.
 */
package com.sollenex.fund.router;

import com.sollenex.fund.commonlib.ui.uiRouter.BaseModuleUiRouter;
import com.sollenex.fund.trade.aip.AIPExplainPage;
import com.sollenex.fund.trade.aip.AIPFundConfirmPage;
import com.sollenex.fund.trade.aip.AIPFundStop;
import com.sollenex.fund.trade.aip.AIPFundSucc;
import com.sollenex.fund.trade.aip.AipAdvancedSettingPage;
import com.sollenex.fund.trade.aip.IntelligentAIPPage;
import com.sollenex.fund.trade.aip.NormalAIPPage;
import com.sollenex.fund.trade.coupon.CouponPage;
// import com.sollenex.fund.trade.password.PasswordForAIPPage;
// import com.sollenex.fund.trade.password.PasswordForCancelLicaiPage;
// import com.sollenex.fund.trade.password.PasswordForCancelPEPage;
// import com.sollenex.fund.trade.password.PasswordForGroupPlanPage;
// import com.sollenex.fund.trade.password.PasswordForPEBuyPage;
import com.sollenex.fund.trade.password.PasswordForXJBBuyPage;
import com.sollenex.fund.trade.password.SetTradePasswordPage;
import com.sollenex.fund.trade.result.GroupAdjustSuccessPage;
import com.sollenex.fund.trade.result.PurchasingSuccessPage;
import com.sollenex.fund.trade.result.RedemingSuccessPage;
import com.sollenex.fund.trade.tradepages.fund.FundBuyPage;
import com.sollenex.fund.trade.tradepages.fund.FundSalePage;
import com.sollenex.fund.trade.tradepages.licai.BookingFixedPage;
import com.sollenex.fund.trade.tradepages.licai.BookingSuccPage;
import com.sollenex.fund.trade.tradepages.licai.ConfirmFixedDetailPage;
import com.sollenex.fund.trade.tradepages.licai.FixedBuyPage;
import com.sollenex.fund.trade.tradepages.licai.FixedSalePage;
// import com.sollenex.fund.trade.tradepages.pe.PEAuthProcessPage;
import com.sollenex.fund.trade.tradepages.pe.PEBookBuyPage;
import com.sollenex.fund.trade.tradepages.pe.PEBuyPage;
import com.sollenex.fund.trade.tradepages.pe.PESaleModifySuccPage;
import com.sollenex.fund.trade.tradepages.pe.PESalePage;
import com.sollenex.fund.trade.tradepages.pe.PeAuthPage;
import com.sollenex.fund.trade.tradepages.pe.PeAuthStatusPage;
import com.sollenex.fund.trade.tradepages.pe.PeTransformerResultPage;
import com.sollenex.fund.trade.tradepages.plan.GroupAdjustBuyPage;
import com.sollenex.fund.trade.tradepages.plan.GroupAdjustSalePage;
import com.sollenex.fund.trade.tradepages.plan.GroupPlanAdjustPage;
import com.sollenex.fund.trade.tradepages.plan.GroupPlanAdjustShowPage;
import com.sollenex.fund.trade.tradepages.plan.GroupPlanBuyPageNew;
import com.sollenex.fund.trade.tradepages.plan.GroupSalePage;
import com.sollenex.fund.trade.tradepages.plan.PlanBuyPageNew;
import com.sollenex.fund.trade.tradepages.plan.PlanConfirmInfoPage;
import com.sollenex.fund.trade.tradepages.plan.PlanSalePage;
import com.sollenex.fund.trade.tradepages.plan.PlanTradeResultPage;
import com.sollenex.fund.trade.tradepages.plan.PlanTransformDetailPage;
import com.sollenex.fund.trade.tradepages.xjb.TransformerResultPage;
import com.sollenex.fund.trade.tradepages.xjb.XJBBuyPage;
import com.sollenex.fund.trade.tradepages.xjb.XJBSalePage;
import com.sollenex.fund.trade.tradepages.xjb.XJBTradeResultPage;
import com.sollenex.fund.trade.tradepages.zg.ZgAuthPage;
// import com.sollenex.fund.trade.tradepages.zg.ZgAuthProcessPage;
import com.sollenex.fund.trade.tradepages.zg.ZgBookBuyPage;
import com.sollenex.fund.trade.tradepages.zg.ZgBuyPage;
import com.sollenex.fund.trade.tradepages.zg.ZgSaleModifySuccPage;
import com.sollenex.fund.trade.tradepages.zg.ZgSalePage;
import com.sollenex.fund.trade.tradepages.zg.ZgTransformerResultPage;
import com.sollenex.fund.trade.transform.PlanConvertListPage;
import com.sollenex.fund.trade.transform.TransformConfirmInfoPage;
import com.sollenex.fund.trade.transform.TransformPage;
import com.sollenex.fund.trade.transform.TransformSuccPage;
import com.sollenex.fund.trade.transform.cash.CashTransformExplainPage;
import com.sollenex.fund.trade.transform.cash.CashTransformListPage;
import com.sollenex.fund.trade.transform.cash.TransformSearchPage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Subclass that supplies only data: the host list and the route and page-id entries. routeMapper
 * and pageIdMapper are not declared here, so both come from the base class hierarchy.
 */
public class TradeModuleRouter extends BaseModuleUiRouter {
    @Override
    public ArrayList<String> getHosts() {
        // A new list is built on every call, so a caller that adds to or removes from the returned
        // list changes nothing held by this router.
        ArrayList<String> arrayList = new ArrayList<>();
        // Arrays.asList gives a fixed-size view of the split array; copying it with addAll into
        // the ArrayList gives the caller a list that can grow. Splitting the literal on commas
        // yields exactly two host names in the order written, and no host name can contain a
        // comma, since every comma becomes a separator.
        arrayList.addAll(Arrays.asList("funds.example,fundapp.example".split(",")));
        return arrayList;
    }

    @Override
    public void initMap() {
        // Calling super first keeps whatever the base class sets up in the two tables ahead of the
        // trade entries added below.
        super.initMap();
        // The routes written as comments open pages that stay out of the build: the password
        // pages of AIP, cancelled licai and PE orders, group plans and PE buys and the PE and Zg
        // authorisation process pages stand nowhere; the cash (XJB), licai buy and booking, plan,
        // Zg sale and remittance result pages are written against another version of the trade
        // input page and the order handler.
        // Password pages, one per trade flow that needs a trade password. SetTradePasswordPage (id
        // 26) is the page for setting the password.
        // routeMapper.put("/pwd/group/plan", PasswordForGroupPlanPage.class);
        // pageIdMapper.put("142", PasswordForGroupPlanPage.class);
        // routeMapper.put("/pwd/cancel/licai", PasswordForCancelLicaiPage.class);
        // pageIdMapper.put("131", PasswordForCancelLicaiPage.class);
        // routeMapper.put("/pwd/cancel/pe", PasswordForCancelPEPage.class);
        // pageIdMapper.put("155", PasswordForCancelPEPage.class);
        routeMapper.put("/set/trade/pwd", SetTradePasswordPage.class);
        // Page ids are string keys, so a lookup must pass the id as text such as "26", not as a
        // number. Each id string is put once in this method, so no page id is shared between two
        // classes here.
        pageIdMapper.put("26", SetTradePasswordPage.class);
        // routeMapper.put("/pe/buy/pwd", PasswordForPEBuyPage.class);
        // pageIdMapper.put("216", PasswordForPEBuyPage.class);
        routeMapper.put("/xjb/buy/pwd", PasswordForXJBBuyPage.class);
        // The password page's path "/xjb/buy/pwd" starts with "/xjb/buy", which is put further
        // down for XJBBuyPage under id "28". The two strings are different keys, so each leads to
        // its own page.
        pageIdMapper.put("195", PasswordForXJBBuyPage.class);
        // routeMapper.put("/aip/pwd", PasswordForAIPPage.class);
        // pageIdMapper.put("95", PasswordForAIPPage.class);
        // Result pages shown after a trade completes.
        routeMapper.put("/purchase/succ", GroupAdjustSuccessPage.class);
        pageIdMapper.put("185", GroupAdjustSuccessPage.class);
        routeMapper.put("/redeming/succ", RedemingSuccessPage.class);
        pageIdMapper.put("17", RedemingSuccessPage.class);
        routeMapper.put("/purchase/succ", PurchasingSuccessPage.class);
        pageIdMapper.put("16", PurchasingSuccessPage.class);
        routeMapper.put("/coupon", CouponPage.class);
        // CouponPage stands among the result pages but has its own path "/coupon" and id "79".
        pageIdMapper.put("79", CouponPage.class);
        // PE pages: authorization, buy, booked buy, sale, sale change and remittance result. Some
        // paths extend shorter ones, such as "/pe/sale" and "/pe/sale/modify/succ". Each full path
        // is its own key.
        // routeMapper.put("/pe/auth/process", PEAuthProcessPage.class);
        // pageIdMapper.put("146", PEAuthProcessPage.class);
        routeMapper.put("/pe/sale", PESalePage.class);
        pageIdMapper.put("158", PESalePage.class);
        routeMapper.put("/pe/buy", PEBuyPage.class);
        pageIdMapper.put("157", PEBuyPage.class);
        routeMapper.put("/pe/auth/service", PeAuthStatusPage.class);
        pageIdMapper.put("168", PeAuthStatusPage.class);
        // "/pe/auth" and "/pe/auth/service" lead to different classes: PeAuthPage under id "166"
        // and the status page PeAuthStatusPage under id "168".
        routeMapper.put("/pe/auth", PeAuthPage.class);
        pageIdMapper.put("166", PeAuthPage.class);
        routeMapper.put("/pe/sale/modify/succ", PESaleModifySuccPage.class);
        pageIdMapper.put("162", PESaleModifySuccPage.class);
        routeMapper.put("/pe/remittance/result", PeTransformerResultPage.class);
        pageIdMapper.put("171", PeTransformerResultPage.class);
        routeMapper.put("/pe/book/buy", PEBookBuyPage.class);
        pageIdMapper.put("156", PEBookBuyPage.class);
        // Cash (XJB) entries cover sale, trade result, buy and remittance result. The remittance
        // result uses TransformerResultPage, not an XJB-named class, with id "170", one below PE's
        // remittance result at "171".
        routeMapper.put("/xjb/sale", XJBSalePage.class);
        pageIdMapper.put("56", XJBSalePage.class);
        routeMapper.put("/xjb/trade/result", XJBTradeResultPage.class);
        pageIdMapper.put("29", XJBTradeResultPage.class);
        routeMapper.put("/xjb/buy", XJBBuyPage.class);
        pageIdMapper.put("28", XJBBuyPage.class);
        routeMapper.put("/xjb/remittance/result", TransformerResultPage.class);
        pageIdMapper.put("170", TransformerResultPage.class);
        // Group and plan entries. The "/group/..." paths lead to the group adjust and group plan
        // pages. The "/plan/..." paths lead to the single-plan pages, with ids 44 and 47 to 52 for
        // plans and 140, 141 and 181 to 184 for groups.
        routeMapper.put("/group/adjust/buy", GroupAdjustBuyPage.class);
        pageIdMapper.put("183", GroupAdjustBuyPage.class);
        routeMapper.put("/group/plan/adjust", GroupPlanAdjustPage.class);
        pageIdMapper.put("181", GroupPlanAdjustPage.class);
        routeMapper.put("/plan/trans/detail", PlanTransformDetailPage.class);
        pageIdMapper.put("44", PlanTransformDetailPage.class);
        routeMapper.put("/group/adjust/sale", GroupAdjustSalePage.class);
        pageIdMapper.put("184", GroupAdjustSalePage.class);
        routeMapper.put("/plan/trade/result", PlanTradeResultPage.class);
        pageIdMapper.put("49", PlanTradeResultPage.class);
        routeMapper.put("/group/plan/buy", GroupPlanBuyPageNew.class);
        pageIdMapper.put("140", GroupPlanBuyPageNew.class);
        routeMapper.put("/plan/sale", PlanSalePage.class);
        pageIdMapper.put("48", PlanSalePage.class);
        routeMapper.put("/plan/confirm/info", PlanConfirmInfoPage.class);
        pageIdMapper.put("52", PlanConfirmInfoPage.class);
        routeMapper.put("/plan/buy", PlanBuyPageNew.class);
        pageIdMapper.put("47", PlanBuyPageNew.class);
        // The adjust-show page is reachable three ways: the fixed path "/group/plan/adjust_show",
        // the id "182" and the two pattern keys that follow.
        routeMapper.put("/group/plan/adjust_show", GroupPlanAdjustShowPage.class);
        pageIdMapper.put("182", GroupPlanAdjustShowPage.class);
        // The key is written as a Java regular expression: "^" anchors it at the start of the
        // path, and the named group key_code captures one or more non-whitespace characters.
        // Matched as a pattern, "/adjust-plan-config/A7" gives key_code "A7". Since \S also
        // matches "/", a path "/adjust-plan-config/a/b" gives "a/b".
        routeMapper.put("^/adjust-plan-config/(?<key_code>\\S+)", GroupPlanAdjustShowPage.class);
        // This pattern cannot match the config paths of the line above: after "adjust-plan" a
        // config path has "-", not the "/" this key requires. "/adjust-plan/K1" gives key_code
        // "K1". Neither pattern key has a pageIdMapper entry.
        routeMapper.put("^/adjust-plan/(?<key_code>\\S+)", GroupPlanAdjustShowPage.class);
        routeMapper.put("/group/plan/sale", GroupSalePage.class);
        pageIdMapper.put("141", GroupSalePage.class);
        routeMapper.put("/zg/sale/modify/succ", ZgSaleModifySuccPage.class);
        pageIdMapper.put("213", ZgSaleModifySuccPage.class);
        // routeMapper.put("/zg/auth/process", ZgAuthProcessPage.class);
        // pageIdMapper.put("208", ZgAuthProcessPage.class);
        routeMapper.put("/zg/auth", ZgAuthPage.class);
        pageIdMapper.put("196", ZgAuthPage.class);
        routeMapper.put("/zg/book/buy", ZgBookBuyPage.class);
        pageIdMapper.put("212", ZgBookBuyPage.class);
        routeMapper.put("/zg/sale", ZgSalePage.class);
        pageIdMapper.put("209", ZgSalePage.class);
        routeMapper.put("/zg/remittance/result", ZgTransformerResultPage.class);
        pageIdMapper.put("210", ZgTransformerResultPage.class);
        routeMapper.put("/zg/buy", ZgBuyPage.class);
        pageIdMapper.put("211", ZgBuyPage.class);
        // Licai pages keep "/licai/" paths for confirm, buy, book and sale under ids "67" to "77".
        // Their booking success page uses the path "/book/succ" without the licai prefix, under id
        // "78".
        routeMapper.put("/licai/confirm", ConfirmFixedDetailPage.class);
        pageIdMapper.put("70", ConfirmFixedDetailPage.class);
        routeMapper.put("/licai/buy", FixedBuyPage.class);
        pageIdMapper.put("67", FixedBuyPage.class);
        routeMapper.put("/book/succ", BookingSuccPage.class);
        pageIdMapper.put("78", BookingSuccPage.class);
        routeMapper.put("/licai/book", BookingFixedPage.class);
        pageIdMapper.put("77", BookingFixedPage.class);
        routeMapper.put("/licai/sale", FixedSalePage.class);
        pageIdMapper.put("68", FixedSalePage.class);
        // Plain fund buy and sale take ids "14" and "15", next to the purchase and redemption
        // result pages at "16" and "17".
        routeMapper.put("/fund/buy", FundBuyPage.class);
        pageIdMapper.put("14", FundBuyPage.class);
        routeMapper.put("/fund/sale", FundSalePage.class);
        pageIdMapper.put("15", FundSalePage.class);
        // Transform pages use two path spellings, "/trans/..." and "/transform...". Each key must
        // be looked up exactly as written. For example, "/trans/confirm" leads to
        // TransformConfirmInfoPage, while "/transform" leads to TransformPage.
        routeMapper.put("/trans/confirm", TransformConfirmInfoPage.class);
        pageIdMapper.put("74", TransformConfirmInfoPage.class);
        routeMapper.put("/cash/trans/list", CashTransformListPage.class);
        pageIdMapper.put("121", CashTransformListPage.class);
        routeMapper.put("/transform/search", TransformSearchPage.class);
        pageIdMapper.put("125", TransformSearchPage.class);
        // The cash transform pages are this list ("121"), its explanation ("122") and the search
        // page ("125"), which has the path "/transform/search" without the cash prefix.
        routeMapper.put("/cash/trans/explain", CashTransformExplainPage.class);
        pageIdMapper.put("122", CashTransformExplainPage.class);
        routeMapper.put("/trans/succ", TransformSuccPage.class);
        pageIdMapper.put("73", TransformSuccPage.class);
        routeMapper.put("/transform", TransformPage.class);
        pageIdMapper.put("72", TransformPage.class);
        // The plan transform list ("/plan/trans/list", "75") stands apart from the plan transform
        // detail page put earlier ("/plan/trans/detail", "44").
        routeMapper.put("/plan/trans/list", PlanConvertListPage.class);
        pageIdMapper.put("75", PlanConvertListPage.class);
        // AIP pages are explain, success, stop, intelligent, normal, confirm and advanced
        // settings. Ids "35" to "38" cover normal, confirm, success and stop. Explain, intelligent
        // and advanced settings use "113", "124" and "145".
        routeMapper.put("/aip/explain", AIPExplainPage.class);
        pageIdMapper.put("113", AIPExplainPage.class);
        routeMapper.put("/aip/succ", AIPFundSucc.class);
        pageIdMapper.put("37", AIPFundSucc.class);
        routeMapper.put("/aip/stop", AIPFundStop.class);
        pageIdMapper.put("38", AIPFundStop.class);
        routeMapper.put("/aip/intelligent", IntelligentAIPPage.class);
        pageIdMapper.put("124", IntelligentAIPPage.class);
        routeMapper.put("/aip/normal", NormalAIPPage.class);
        pageIdMapper.put("35", NormalAIPPage.class);
        routeMapper.put("/aip/confirm", AIPFundConfirmPage.class);
        pageIdMapper.put("36", AIPFundConfirmPage.class);
        // The advanced-settings path "/aip/adv/setting" is the last entry. Nothing follows it, so
        // the tables hold their final contents once this put returns.
        routeMapper.put("/aip/adv/setting", AipAdvancedSettingPage.class);
        pageIdMapper.put("145", AipAdvancedSettingPage.class);
    }
}
