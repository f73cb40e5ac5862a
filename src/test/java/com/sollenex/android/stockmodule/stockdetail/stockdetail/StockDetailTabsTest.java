package com.sollenex.android.stockmodule.stockdetail.stockdetail;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.stockdetail.StockDetailActivity;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The stock page's tabs under the chart show what the server sends for the stock (a notice category with none, the
 * notices' empty text).
 */
@RunWith(RobolectricTestRunner.class)
public class StockDetailTabsTest {

    @Rule
    public final ApiServerRule server = new ApiServerRule()
            // the notices' 业绩报告 (sub_source 101) has none
            .answer("/statuses/stock_timeline.json?sub_source=101", "{\"count\":0,\"list\":[]}")
            // one page of one status; later pages are empty, as a server ends a list (load-more stops there)
            .answer("/statuses/stock_timeline.json?page=1", "{\"count\":1,\"list\":[{\"id\":41,\"title\":\"年报发布\",\"text\":\"正文\",\"user\":{\"id\":5}}]}")
            .answer("/statuses/stock_timeline", "{\"count\":0,\"list\":[]}")
            .answer("/v5/stock/report/latest", "{\"data\":{\"items\":[{\"title\":\"深度研报\",\"rating_desc\":\"买入\",\"pub_date\":1600000000000}]}}")
            .answer("/v5/stock/finance/cn/indicator", "{\"data\":{\"org_type\":1,\"currency\":\"CNY\",\"last_report_name\":\"2020年报\","
                    + "\"list\":[{\"report_name\":\"2020年报\",\"avg_roe\":[12.5,0.1]}]}}")
            .answer("/v5/stock/finance/cn/perf_trend", "{\"data\":{\"last_report_name\":\"2019年报\",\"list\":[{\"report_name\":\"2019年报\",\"net_profit\":[3.0E8,0.15]}]}}")
            .answer("/v5/stock/f10/hk/bonus", "{\"data\":{\"items\":[{\"divdstep\":\"末期派息 3.40HKD\"}]}}")
            .answer("/v5/stock/f10/us/bonus", "{\"data\":{\"items\":[{\"explain\":\"每股派0.82美元\"}]}}")
            .answer("/v5/stock/capital/distribution", "{\"data\":{\"distribution\":{\"buy\":{\"xlarge\":5.2E7,\"large\":4.1E7,\"medium\":3.0E7,\"small\":2.1E7},"
                    + "\"sell\":{\"xlarge\":3.8E7,\"large\":3.5E7,\"medium\":3.2E7,\"small\":2.5E7}},\"net_inflow\":1.4E7}}")
            .answer("/v5/stock/capital/flow", "{\"data\":{\"items\":[{\"timestamp\":1704159000000,\"amount\":1200000.0}]}}")
            .answer("/v5/stock/capital/history", "{\"data\":{\"sum3\":3.1E7,\"sum5\":-1.2E7,\"sum10\":4.5E7,\"sum20\":8.8E7,"
                    + "\"items\":[{\"timestamp\":1704178800000,\"amount\":1.4E7}]}}")
            // a fund's header (FundFragment): its net value and its followers
            .answer("/dj/open/fund/000001", "{\"result_code\":0,\"data\":{\"fd_code\":\"000001\",\"fund_derived\":{\"end_date\":\"2024-01-05\","
                    + "\"unit_nav\":\"1.2345\",\"nav_grtd\":\"0.52\",\"nav_growth\":\"0.0064\",\"nav_grl1m\":\"3.10\"}}}")
            .answer("/recommend/pofriends", "{\"totalcount\":1234}")
            .answer("/v5/stock/f10/cn/company", "{\"data\":{\"company\":{\"org_name_cn\":\"上海浦东发展银行股份有限公司\","
                    + "\"org_cn_introduction\":\"一家全国性股份制商业银行。\"}}}");

    /** Opens the stock page of the quote and selects the tab of that title on its shown page. */
    private static View openTab(String symbol, int type, String title) {
        // the page binds the message service for its quotes, as on a device
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(RuntimeEnvironment.getApplication(),
                MessageService.class), Robolectric.buildService(MessageService.class).create().get().onBind(new Intent()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class)
                .putExtra("extra_string_symbol", symbol).putExtra("extra_stock_type", type);
        StockDetailActivity activity = Robolectric.buildActivity(StockDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            TabLayout tabs = f instanceof StockDetailFragment && f.isResumed() && ((StockDetailFragment) f).getQuote() != null
                    ? f.getView().findViewById(R.id.stock_detail_tab_layout) : null;
            for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) {
                if (title.equals(String.valueOf(tabs.getTabAt(i).getText()))) {
                    tabs.getTabAt(i).select();
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getWindow().getDecorView();
    }

    @Test
    public void theNewsTabListsTheStocksNews() throws Exception {
        View root = openTab("SH600000", 11, "资讯");
        ApiServerRule.await(() -> ApiServerRule.shows(root, "年报发布"));
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/statuses/stock_timeline") && p.contains("source=%E6%96%B0%E9%97%BB")));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "年报发布"));
    }

    @Test
    public void theNoticeTabListsTheStocksNotices() throws Exception {
        View root = openTab("SH600000", 11, "公告");
        ApiServerRule.await(() -> ApiServerRule.shows(root, "年报发布"));
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/statuses/stock_timeline") && p.contains("source=%E5%85%AC%E5%91%8A")));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "年报发布"));
    }

    @Test
    public void anEmptyNoticeCategoryShowsTheNoticesEmptyText() throws Exception {
        View root = openTab("SH600000", 11, "公告");
        ApiServerRule.await(() -> ApiServerRule.shows(root, "年报发布"));
        java.util.ArrayList<View> tabs = new java.util.ArrayList<>();
        root.findViewsWithText(tabs, "业绩报告", View.FIND_VIEWS_WITH_TEXT);
        tabs.get(0).performClick();

        ApiServerRule.await(() -> ApiServerRule.shows(root, "还没有公告"));
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/statuses/stock_timeline") && p.contains("sub_source=101")));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "还没有公告"));
    }

    @Test
    public void theReportTabListsTheLatestReports() throws Exception {
        View root = openTab("SH600000", 11, "研报");
        ApiServerRule.await(() -> ApiServerRule.shows(root, "深度研报"));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "深度研报"));
    }

    /** The capital tab's flow page shows the distribution, the main force's figures and the period sums of the flow history. */
    @Test
    public void theCapitalTabShowsTheFlowFigures() throws Exception {
        View root = openTab("SH600000", 11, "资金");
        ApiServerRule.await(() -> ApiServerRule.shows(root, "3100.00万"));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "3100.00万") && ApiServerRule.shows(root, "8800.00万")
                && ApiServerRule.shows(root, "5200.00") && ApiServerRule.shows(root, "9300.00"));
    }

    /** A fund's page shows the fund header in the chart's place: its unit net value, its change and its followers. */
    @Test
    public void aFundsPageShowsTheFundHeaderWithItsNetValueAndFollowers() throws Exception {
        View root = openTab("F000001", 13, "");
        ApiServerRule.await(() -> ApiServerRule.shows(root, "1.2345") && ApiServerRule.shows(root, "1234位雪球用户关注"));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "1.2345") && ApiServerRule.shows(root, "+0.52%")
                && ApiServerRule.shows(root, "1234位雪球用户关注"));
    }

    /** The main indicators section reads its indicator list from the asset finance_subpage_config.json. */
    @Test
    public void theFinanceTabShowsTheMainIndicatorsRowOfTheReport() throws Exception {
        View root = openTab("SH600000", 11, "财务");
        ApiServerRule.await(() -> ApiServerRule.shows(root, "12.50%"));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "12.50%"));
    }

    /** The HK/US F10 page inflates its sections from view stubs half a second after it shows. */
    @Test
    public void theF10TabOfAHongKongStockShowsItsDividendSection() throws Exception {
        View root = openTab("00700", 30, "资料");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ApiServerRule.await(() -> ApiServerRule.shows(root, "末期派息 3.40HKD"));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "末期派息 3.40HKD"));
    }

    @Test
    public void theF10TabOfAUsStockShowsItsDividendSection() throws Exception {
        View root = openTab("AAPL", 0, "资料");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ApiServerRule.await(() -> ApiServerRule.shows(root, "每股派0.82美元"));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "每股派0.82美元"));
    }

    /** The performance trends of the CN F10 tab: profit, revenue, cash flow (from the asset's list) and the balance. */
    @Test
    public void theCnF10TabShowsTheProfitTrendOfTheReports() throws Exception {
        View root = openTab("SH600000", 11, "资料");
        ApiServerRule.await(() -> ApiServerRule.shows(root, "2019年报"));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "2019年报") && ApiServerRule.shows(root, "资产负债"));
    }

    /** The CN F10 tab's introduction and its company tab's rows come from the company's data.company, asked for under "cn". */
    @Test
    public void theCnF10TabShowsTheCompanyProfile() throws Exception {
        View root = openTab("SH600000", 11, "资料");
        ApiServerRule.await(() -> ApiServerRule.shows(root, "一家全国性股份制商业银行。"));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "一家全国性股份制商业银行。"));
        root.findViewById(R.id.title2_container).performClick();
        ApiServerRule.await(() -> ApiServerRule.shows(root, "上海浦东发展银行股份有限公司"));

        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "上海浦东发展银行股份有限公司"));
        assertTrue(server.paths.toString(), server.paths.stream().filter(p -> p.contains("/company")).allMatch(p -> p.startsWith("/v5/stock/f10/cn/company")));
    }
}
