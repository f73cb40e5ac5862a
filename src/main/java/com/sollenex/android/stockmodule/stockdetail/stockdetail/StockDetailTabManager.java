/*
 * Chooses which tabs a stock detail screen shows for a quote and supplies the fragment behind each
 * tab. getTabTitles maps the quote's numeric type to an ordered TabTitle array, and for two types
 * it also checks the symbol or subType. getPage turns a title into a fragment, building it once
 * and afterwards returning it from fragmentCache with the quote set on it again. removePages hands
 * every cached fragment to a FragmentTransaction and empties the cache, so pages requested after
 * that are new instances. The quote and pageType are fixed at construction and shared by every
 * page built here.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail;

import android.content.Context;

import androidx.fragment.app.FragmentTransaction;

import com.sollenex.android.stockmodule.TabTitle;
import com.sollenex.android.stockmodule.common.ui.fragment.StockQuoteFragment;
import com.sollenex.android.stockmodule.stockdetail.fund.fragment.SDPageFundFragment;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.EtfPage;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.FundNavHistoryPage;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.FuturesInfoPage;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.MeansInfoPage;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.RelatedFuturesPage;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.SDPageComponentFragment;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.StockDetailChangesFragment;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.StockDetailFinancePage;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.F10FuturePage;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.F10MarketPage;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.HsF10Fragment;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.KcbF10Fragment;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.F10CNTabFragment;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.StockHotFragment;
import com.sollenex.android.stockmodule.util.AppRouter;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 个股页面Tab管理逻辑, 用于根据不同的股票类型, 选择需要显示的tab
 */
public class StockDetailTabManager {

    /**
     * Quote read by both methods. It is never reassigned after construction, so each reused page
     * is handed this same object.
     */
    private StockQuote stockQuote;
    private Context context;
    /**
     * Holds one page per tab title. A title whose page could not be built is stored with a null
     * value. getPage treats such an entry as a miss, so it tries to build that page again on the
     * next call.
     */
    private HashMap<TabTitle, StockQuoteFragment> fragmentCache = new HashMap<>();
    /**
     * Used only when building the FUND page, where it is passed through to SDPageFundFragment.
     */
    private int pageType ;

    public StockDetailTabManager(Context context, StockQuote stockQuote, int pageType) {
        this.context = context;
        this.stockQuote = stockQuote;
        this.pageType = pageType;
    }

    /**
     * 通过类型获取需要显示的tab
     */
    public TabTitle[] getTabTitles() {
        // The array order is the tab order. Type 82 and every type with no case here get the full
        // seven-tab set ending with REPORT.
        switch (stockQuote.type) {
            case 0:
                return new TabTitle[]{TabTitle.HOT, TabTitle.FUND, TabTitle.NEWS, TabTitle.NOTICE, TabTitle.F10, TabTitle.FINANCE};
            case 3:
                return new TabTitle[]{TabTitle.COMPONENT, TabTitle.NEWS, TabTitle.NOTICE, TabTitle.ETF};
            case 4:
            case 5:
            case 6:
                return new TabTitle[]{TabTitle.FUND, TabTitle.NEWS, TabTitle.NOTICE};
            case 7:
                return new TabTitle[]{TabTitle.NEWS};
            case 8:
                return new TabTitle[]{TabTitle.COMPONENT, TabTitle.NEWS};
            case 12:
                // Type 12 gets the extra CHANGES tab, placed second, only for symbol SH000001. The
                // compare ignores case, so "sh000001" matches too, and a null symbol takes the
                // else branch.
                if ("SH000001".equalsIgnoreCase(stockQuote.symbol)) {
                    return new TabTitle[]{TabTitle.COMPONENT, TabTitle.CHANGES, TabTitle.NEWS, TabTitle.NOTICE, TabTitle.ETF};
                } else {
                    return new TabTitle[]{TabTitle.COMPONENT, TabTitle.NEWS, TabTitle.NOTICE, TabTitle.ETF};
                }
            case 13:
                return new TabTitle[]{TabTitle.FUND, TabTitle.NEWS, TabTitle.NOTICE, TabTitle.MEANS_INFO};
            case 14:
            case 15:
                return new TabTitle[]{TabTitle.FUND, TabTitle.NEWS, TabTitle.NOTICE};
            case 17:
                return new TabTitle[]{TabTitle.NEWS, TabTitle.NOTICE};
            case 23:
            case 24:
                return new TabTitle[]{TabTitle.NEWS, TabTitle.NOTICE, TabTitle.FUND_HISTORY, TabTitle.F10};
            case 26:
                return new TabTitle[]{TabTitle.NEWS, TabTitle.NOTICE};
            case 27:
            case 28:
                return new TabTitle[]{TabTitle.NEWS, TabTitle.NOTICE, TabTitle.F10};
            case 30:
                return new TabTitle[]{TabTitle.HOT, TabTitle.FUND, TabTitle.NEWS, TabTitle.NOTICE, TabTitle.F10, TabTitle.FINANCE};
            case 31:
                return new TabTitle[]{TabTitle.COMPONENT, TabTitle.NEWS, TabTitle.NOTICE, TabTitle.ETF};
            case 32:
            case 33:
            case 34:
                return new TabTitle[]{TabTitle.FUND, TabTitle.NEWS, TabTitle.NOTICE};
            case 35:
                return new TabTitle[]{TabTitle.COMPONENT, TabTitle.NEWS};
            case 50:
                return new TabTitle[]{TabTitle.NEWS, TabTitle.FUTURE_RELATED, TabTitle.FUTURE_INFO};
            case 60:
                return new TabTitle[]{TabTitle.NEWS, TabTitle.NOTICE};
            case 61:
                return new TabTitle[]{TabTitle.NEWS, TabTitle.NOTICE, TabTitle.F10, TabTitle.FINANCE};
            case 80:
                // The check is case-sensitive. Type 80 with subType "KCB" gets an F10 tab, while
                // any other subType, null included, gets only NEWS and NOTICE. getPage uses the
                // same test to decide the F10 page kind.
                if ("KCB".equals(stockQuote.subType)) {
                    return new TabTitle[]{TabTitle.NEWS, TabTitle.NOTICE, TabTitle.F10};
                } else {
                    return new TabTitle[]{TabTitle.NEWS, TabTitle.NOTICE};
                }
            case 81:
                return new TabTitle[]{TabTitle.COMPONENT, TabTitle.NEWS};
            case 82:
                return new TabTitle[]{TabTitle.HOT, TabTitle.FUND, TabTitle.NEWS, TabTitle.NOTICE, TabTitle.F10, TabTitle.FINANCE, TabTitle.REPORT};
            default:
                return new TabTitle[]{TabTitle.HOT, TabTitle.FUND, TabTitle.NEWS, TabTitle.NOTICE, TabTitle.F10, TabTitle.FINANCE, TabTitle.REPORT};
        }
    }

    /**
     * 根据title获取对应的分页
     */
    public StockQuoteFragment getPage(TabTitle title) {

        // A non-null hit is reused instead of building a second fragment for the same title.
        StockQuoteFragment fragmentCached = fragmentCache.get(title);
        if (fragmentCached != null) {
            // The quote is set again on every reuse before the page is returned.
            fragmentCached.setStockQuote(stockQuote);
            return fragmentCached;
        }

        StockQuoteFragment fragment = null;

        switch (title) {
            case HOT:
                fragment = StockHotFragment.Companion.newInstance(stockQuote);
                break;
            case NEWS:
                // NEWS, NOTICE and REPORT pages are created through the app bridge. When
                // getAppBridge returns null, the page stays null, is cached as null and is retried
                // on the next call. The cast throws ClassCastException if the bridge returns
                // anything that is not a StockQuoteFragment.
                if(AppRouter.getAppBridge() != null){
                    fragment = (StockQuoteFragment) AppRouter.getAppBridge().createKlineFragment(stockQuote, title.value);
                }
                break;
            case NOTICE:
                if(AppRouter.getAppBridge() != null){
                    fragment = (StockQuoteFragment) AppRouter.getAppBridge().createNewsFragment(stockQuote, title.value);
                }
                break;
            case REPORT:
                if(AppRouter.getAppBridge() != null){
                    fragment = (StockQuoteFragment) AppRouter.getAppBridge().createMinuteFragment(stockQuote, title.value);
                }
                break;
            case FUND:
                fragment = SDPageFundFragment.newInstance(stockQuote, title, pageType);
                break;
            case F10:
                // The branches below are checked in order, and the first true one picks the F10
                // page. A quote whose exchange code starts with "DJ" goes to F10FuturePage unless
                // an earlier branch matched.
                boolean isDjExchange = stockQuote.exchange != null && stockQuote.exchange.startsWith("DJ");
                // A KCB quote (type 80, subType "KCB") is kept out of the first CN branch even if
                // isCnStock accepts type 80. It reaches KcbF10Fragment only when the
                // secondary-market, futures and fund-like checks are all false for type 80 and its
                // exchange does not start with "DJ".
                boolean isKcb = 80 == stockQuote.type && "KCB".equals(stockQuote.subType);

                if (StockUtils.isCnStock(stockQuote.type) && !isKcb) {
                    fragment = F10CNTabFragment.newInstance(stockQuote, title);
                } else if (StockUtils.isSecondaryMarket(stockQuote.type)) {
                    fragment = HsF10Fragment.newInstance(stockQuote, title);
                } else if (StockUtils.isFutures(stockQuote.type) || isDjExchange) {
                    fragment = F10FuturePage.newInstance(stockQuote, title);
                } else if (StockUtils.isFundLike(stockQuote.type)) {
                    fragment = F10MarketPage.newInstance(stockQuote, title);
                } else if (isKcb) {
                    fragment = KcbF10Fragment.newInstance(stockQuote, title);
                } else {
                    fragment = HsF10Fragment.newInstance(stockQuote, title);
                }

                break;
            case FINANCE:
                fragment = StockDetailFinancePage.newInstance(stockQuote, title);
                break;
            case COMPONENT:
                fragment = SDPageComponentFragment.newInstance(stockQuote, title);
                break;
            case CHANGES:
                fragment = StockDetailChangesFragment.newInstance(stockQuote, title);
                break;
            case ETF:
                fragment = EtfPage.newInstance(stockQuote, title);
                break;
            case FUTURE_RELATED:
                fragment = RelatedFuturesPage.newInstance(stockQuote, title);
                break;
            case FUTURE_INFO:
                fragment = FuturesInfoPage.newInstance(stockQuote, title);
                break;
            case FUND_HISTORY:
                fragment = FundNavHistoryPage.newInstance(stockQuote, title);
                break;
            case MEANS_INFO:
                fragment = MeansInfoPage.Companion.newInstance(stockQuote,title);
                break;
            // A title with no case leaves fragment null, so getPage returns null for it.
            default:
                break;
        }
        // The entry is written even when fragment is null, and the caller gets that null back.
        fragmentCache.put(title, fragment);
        return fragment;
    }


    /**
     * 销毁页面的辅助方法
     */
    public void removePages(FragmentTransaction ft) {
        // Passes every cached page (not the null entries of pages never built) to ft.remove and then empties the cache, so later getPage calls
        // build fresh pages. A null ft or an empty cache leaves everything as it is.
        if (ft != null) {
            if (null != fragmentCache) {
                if (fragmentCache.size() > 0) {
                    Iterator<Map.Entry<TabTitle, StockQuoteFragment>> iter = fragmentCache.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<TabTitle, StockQuoteFragment> entry = iter.next();
                        StockQuoteFragment page = entry.getValue();
                        if (page != null) {
                            ft.remove(page);
                        }
                    }
                    // The map is cleared once, after the loop. Calling clear inside the loop would
                    // make the iterator's next call throw ConcurrentModificationException.
                    fragmentCache.clear();
                }
            }
        }
    }
}
