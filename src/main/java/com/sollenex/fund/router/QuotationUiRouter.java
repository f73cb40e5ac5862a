/*
 * Registers the quotation module's pages with the base router so each page can be opened by a
 * path, by a path pattern carrying an id, or by a numeric page id. getHosts names the two hosts
 * this router serves, and initMap fills the inherited routeMapper and pageIdMapper. initMap calls
 * the base setup first and then adds this module's entries, so it must run before those maps are
 * read.
 */
package com.sollenex.fund.router;

import com.sollenex.fund.commonlib.ui.uiRouter.BaseModuleUiRouter;
import com.sollenex.fund.quoation.detail.eva.EvaDetailPage;
import com.sollenex.fund.quoation.detail.fiscal.FiscalDetailPage;
import com.sollenex.fund.quoation.detail.fund.FundDetailPage;
import com.sollenex.fund.quoation.detail.fund.FundInfoPage;
import com.sollenex.fund.quoation.detail.fund.FundRateV2Page;
import com.sollenex.fund.quoation.detail.fund.NoticeViewPage;
import com.sollenex.fund.quoation.detail.group.GroupPlanHoldingPage;
import com.sollenex.fund.quoation.detail.group.InvestPlanPage;
import com.sollenex.fund.quoation.detail.group.PlanDetailPage;
import com.sollenex.fund.quoation.detail.group.YieldListPage;
import com.sollenex.fund.quoation.detail.index.IndexDetailPage;
import com.sollenex.fund.quoation.detail.licai.FixedincomePage;
import com.sollenex.fund.quoation.detail.mf.FundCashDetailPage;
import com.sollenex.fund.quoation.detail.pe.PEMyContractPage;
import com.sollenex.fund.quoation.detail.pe.PeContractDetailListPage;
import com.sollenex.fund.quoation.detail.pe.PeDetailPage;
import com.sollenex.fund.quoation.detail.pe.PeProductFieldPage;
import com.sollenex.fund.quoation.detail.plan.FundTopicPage;
import com.sollenex.fund.quoation.detail.plan.GroupPlanManagerPage;
import com.sollenex.fund.quoation.detail.plan.detail.PlanDetailExplainPage;
import com.sollenex.fund.quoation.detail.plan.planrate.PlanRatePage;
import com.sollenex.fund.quoation.detail.zg.ZgContractDetailListPage;
import com.sollenex.fund.quoation.detail.zg.ZgDetailPage;
import com.sollenex.fund.quoation.detail.zg.ZgMyContractPage;
import com.sollenex.fund.quoation.detail.zg.ZgProductFieldPage;
import com.sollenex.fund.quoation.index.IndexMassListPage;
import com.sollenex.fund.quoation.rank.AIPRankPage;
import com.sollenex.fund.quoation.rank.FundRankDetailPage;
import com.sollenex.fund.quoation.rank.FundRankPage;
import com.sollenex.fund.quoation.rank.MarketCenterPage;
import com.sollenex.fund.quoation.rank.weeklysale.WeeklySalePage;
import com.sollenex.fund.quoation.selfselect.SelectFundChartPage;
import com.sollenex.fund.quoation.selfselect.SelfSelectManagePage;
import com.sollenex.fund.quoation.topic.TopicsDynamicPage;
import com.sollenex.fund.quoation.topic.TopicsPage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Maps routes and page ids to the quotation module's pages.
 */
public class QuotationUiRouter extends BaseModuleUiRouter {

    @Override
    public ArrayList<String> getHosts() {
        // A new list is built on each call, so a caller that changes the result leaves later calls
        // unaffected.
        ArrayList<String> hosts = new ArrayList<>();
        // The comma-split yields two hosts, "funds.example" and "fundapp.example"; copying them
        // into an ArrayList gives a growable list rather than the fixed-size one Arrays.asList
        // returns.
        hosts.addAll(Arrays.asList("funds.example,fundapp.example".split(",")));
        return hosts;
    }

    @Override
    public void initMap() {
        // The base class sets up its part first, and this module's entries are added after it.
        super.initMap();
        // The routes written as comments open pages that stand nowhere:
        // NavAndPerformanceHistoryPage, ValueHistoryPage and RankDetailPage. Each route comes back
        // when its page comes in.

        routeMapper.put("/mk-topic", TopicsDynamicPage.class);
        // Page ids are digit strings used as keys, and in this method each id appears only once,
        // so a page reached by several routes still has one id.
        pageIdMapper.put("163", TopicsDynamicPage.class);
        routeMapper.put("/topics", TopicsPage.class);
        pageIdMapper.put("63", TopicsPage.class);
        routeMapper.put("/pe/contract/detail", PeContractDetailListPage.class);
        pageIdMapper.put("160", PeContractDetailListPage.class);
        routeMapper.put("/pe/my/contract", PEMyContractPage.class);
        pageIdMapper.put("152", PEMyContractPage.class);
        routeMapper.put("/pe/product/field", PeProductFieldPage.class);
        pageIdMapper.put("161", PeProductFieldPage.class);
        routeMapper.put("/pf", PeDetailPage.class);
        pageIdMapper.put("153", PeDetailPage.class);
        // Keys like this one are regular expressions with a named group id; \\S+ takes any run of
        // non-space characters, so "/pf/ab-12" gives id "ab-12".
        routeMapper.put("^/pf/(?<id>\\S+)", PeDetailPage.class);
        routeMapper.put("/eva", EvaDetailPage.class);
        pageIdMapper.put("191", EvaDetailPage.class);
        routeMapper.put("^/dj-valuation-table-detail/(?<id>\\S+)", EvaDetailPage.class);
        routeMapper.put("/mf", FundCashDetailPage.class);
        pageIdMapper.put("123", FundCashDetailPage.class);
        // Here \\d+ admits digits only: "/mf/000001" matches with id "000001", while "/mf/abc"
        // does not match this pattern.
        routeMapper.put("^/mf/(?<id>\\d+)", FundCashDetailPage.class);
        routeMapper.put("/fiscal", FiscalDetailPage.class);
        pageIdMapper.put("143", FiscalDetailPage.class);
        routeMapper.put("^/fiscal/(?<id>\\d+)", FiscalDetailPage.class);
        routeMapper.put("/plan", PlanDetailPage.class);
        pageIdMapper.put("42", PlanDetailPage.class);
        // PlanDetailPage is reached by the plain "/plan" route, by page id 42 and by the three
        // patterns that follow, all of which capture the id.
        routeMapper.put("^/strategy/(?<id>\\S+)", PlanDetailPage.class);
        routeMapper.put("^/plan/(?<id>\\S+)", PlanDetailPage.class);
        // Unlike the two keys above, this pattern starts without ^, so as a regular expression it
        // is not pinned to the start of the path.
        routeMapper.put("/groupplan/(?<id>\\S+)", PlanDetailPage.class);
        routeMapper.put("/group/holding", GroupPlanHoldingPage.class);
        pageIdMapper.put("192", GroupPlanHoldingPage.class);
        routeMapper.put("/yield/list", YieldListPage.class);
        pageIdMapper.put("138", YieldListPage.class);
        routeMapper.put("/invest/plan", InvestPlanPage.class);
        pageIdMapper.put("137", InvestPlanPage.class);
        // routeMapper.put("/group/nav/performance", NavAndPerformanceHistoryPage.class);
        // pageIdMapper.put("193", NavAndPerformanceHistoryPage.class);
        // routeMapper.put("/nav/history", ValueHistoryPage.class);
        // pageIdMapper.put("60", ValueHistoryPage.class);
        routeMapper.put("/manager/detail", GroupPlanManagerPage.class);
        pageIdMapper.put("194", GroupPlanManagerPage.class);
        routeMapper.put("/plan/explain", PlanDetailExplainPage.class);
        pageIdMapper.put("101", PlanDetailExplainPage.class);
        routeMapper.put("/plan/trade/rule", PlanRatePage.class);
        pageIdMapper.put("115", PlanRatePage.class);
        routeMapper.put("/topic", FundTopicPage.class);
        pageIdMapper.put("50", FundTopicPage.class);
        // These two fixed paths open FundTopicPage with no id captured, unlike the "/topic/"
        // pattern below.
        routeMapper.put("/subject/column/9", FundTopicPage.class);
        routeMapper.put("/subject/short-fund", FundTopicPage.class);
        routeMapper.put("^/topic/(?<id>\\d+)", FundTopicPage.class);
        routeMapper.put("/pbf", ZgDetailPage.class);
        pageIdMapper.put("204", ZgDetailPage.class);
        routeMapper.put("^/pbf/(?<id>\\S+)", ZgDetailPage.class);
        routeMapper.put("/zg/product/field", ZgProductFieldPage.class);
        pageIdMapper.put("206", ZgProductFieldPage.class);
        routeMapper.put("/zg/my/contract", ZgMyContractPage.class);
        pageIdMapper.put("205", ZgMyContractPage.class);
        routeMapper.put("/zg/contract/detail", ZgContractDetailListPage.class);
        pageIdMapper.put("207", ZgContractDetailListPage.class);
        routeMapper.put("/index_detail", IndexDetailPage.class);
        pageIdMapper.put("219", IndexDetailPage.class);
        // The plain route uses an underscore ("/index_detail") while this pattern uses a hyphen,
        // so "/index_detail/5" does not match this pattern but "/index-detail/5" does.
        routeMapper.put("/index-detail/(?<id>\\S+)", IndexDetailPage.class);
        routeMapper.put("/licai", FixedincomePage.class);
        pageIdMapper.put("71", FixedincomePage.class);
        routeMapper.put("^/licai/(?<id>\\S+)", FixedincomePage.class);
        // FixedincomePage answers to both "/licai/..." and "/bam/..." paths, each capturing the
        // rest of the path as id.
        routeMapper.put("^/bam/(?<id>\\S+)", FixedincomePage.class);
        routeMapper.put("/trade/rule", FundRateV2Page.class);
        pageIdMapper.put("114", FundRateV2Page.class);
        routeMapper.put("/fund", FundDetailPage.class);
        pageIdMapper.put("11", FundDetailPage.class);
        // The trailing $ requires the digits to end the path: "/fund/123" matches with id "123",
        // but "/fund/123/x" does not.
        routeMapper.put("/funding/(?<id>\\d+)$", FundDetailPage.class);
        routeMapper.put("/fund/(?<id>\\d+)$", FundDetailPage.class);
        // "/fund/info" cannot match the "/fund/(?<id>\\d+)$" pattern, since "info" is not digits.
        routeMapper.put("/fund/info", FundInfoPage.class);
        pageIdMapper.put("23", FundInfoPage.class);
        routeMapper.put("/fund/notice", NoticeViewPage.class);
        pageIdMapper.put("80", NoticeViewPage.class);
        routeMapper.put("/select/sort", SelfSelectManagePage.class);
        pageIdMapper.put("144", SelfSelectManagePage.class);
        routeMapper.put("/select/chart", SelectFundChartPage.class);
        pageIdMapper.put("129", SelectFundChartPage.class);
        routeMapper.put("/index-mass", IndexMassListPage.class);
        pageIdMapper.put("217", IndexMassListPage.class);
        // AIPRankPage gets page id 190 and a second fixed route, "/rank/performance".
        routeMapper.put("/aiprank", AIPRankPage.class);
        pageIdMapper.put("190", AIPRankPage.class);
        routeMapper.put("/rank/performance", AIPRankPage.class);
        routeMapper.put("/rank/detail", FundRankDetailPage.class);
        pageIdMapper.put("12", FundRankDetailPage.class);
        routeMapper.put("/sales-rank", WeeklySalePage.class);
        pageIdMapper.put("120", WeeklySalePage.class);
        // Both /superrank and /bzb open the same page, and that page has the single page id 133.
        // routeMapper.put("/superrank", RankDetailPage.class);
        // pageIdMapper.put("133", RankDetailPage.class);
        // routeMapper.put("/bzb", RankDetailPage.class);
        routeMapper.put("/ranklist", FundRankPage.class);
        pageIdMapper.put("59", FundRankPage.class);
        // The same "/rank/performance" key was put earlier for AIPRankPage and is put again here
        // for FundRankPage.
        routeMapper.put("/rank/performance", FundRankPage.class);
        routeMapper.put("/quotes-center", MarketCenterPage.class);
        pageIdMapper.put("116", MarketCenterPage.class);

    }
}
