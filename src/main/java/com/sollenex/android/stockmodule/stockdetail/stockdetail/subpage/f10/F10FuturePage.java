/*
 * Shows the F10 tab of a stock detail screen in one of two forms, picked from the quote's market
 * type through StockUtils.isHSMarket. In the HS form, loadData finds five F10UnitView sections and
 * a trading-data row. A bundled JSON config is read on the io worker and each section gets its
 * config part on the main worker. Only then are the symbol's F10 data fetched, and the one
 * response object is handed to every section. Its industry_list part is kept and drawn as a bar
 * chart, rebuilt off the main thread on each switch-button tab. In the other form, one of three
 * link groups is made visible and each of its children opens a URL built from a fixed domain and
 * the symbol.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.rensara.framework.AppContext;
import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.common.format.AssetReader;
import com.sollenex.android.common.format.ThreadPools;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.theme2.DrawableUtil;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockSingleFragmentActivity;
import com.sollenex.android.stockmodule.TabTitle;
import com.sollenex.android.stockmodule.stockdetail.fragment.F10PageFragment;
import com.sollenex.android.stockmodule.stockdetail.fragment.F10TableFragment;
import com.sollenex.android.stockmodule.stockdetail.fragment.IndustryCompareFragment;
import com.sollenex.android.stockmodule.stockdetail.fragment.shareholder.ShareholderFragment;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.StockDetailBasePage;
import com.sollenex.android.stockmodule.stockdetail.view.F10UnitView;
import com.sollenex.android.stockmodule.view.SNBTabSwitchButtonGroup;
import com.sollenex.community.bottomSheet.SNBBottomSheetBehavior;
import com.sollenex.community.bottomSheet.SNBNestedScrollView;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import rx.functions.Action0;

public class F10FuturePage extends StockDetailBasePage implements F10UnitView.F10UnitTitleClickListener, SNBTabSwitchButtonGroup.OnSwitchButtonClickListener {
    /**
     * Market type copied from the quote; getLayoutId, loadData and initView all branch on it, so
     * it must be set before any of them run.
     */
    private int mStockMarket;
    /**
     * Stays null until an F10 response arrives; switchIndustryTab returns early while it is null,
     * and onTitleClick reads the industry code from it.
     */
    private JsonObject mIndustryListObject;

    private F10UnitView mZyzbWrapper;
    private F10UnitView mGszlWrapper;
    private F10UnitView mGbgdWrapper;
    private F10UnitView mHydbWrapper;
    private F10UnitView mFhpsWrapper;

    private ViewGroup mHydbChartWrapper;
    private SNBTabSwitchButtonGroup mHydbSwitchButtonGroup;
    private SNBNestedScrollView nestedScrollView;

    private View mHSItemWrapper;

    private View mLoadingView;

    /**
     * Starts true and is only recomputed when a quote exists, so a page without a quote takes the
     * hk_f10 and bindLinks path.
     */
    private boolean mIsDJInUSMarket = true;

    /**
     * Stores the quote and the tab title's value in the fragment arguments under the keys "quote"
     * and "title".
     */
    public static F10FuturePage newInstance(StockQuote stockQuote, TabTitle pageTitle) {
        F10FuturePage sf = new F10FuturePage();

        Bundle args = new Bundle();
        args.putParcelable("quote", stockQuote);
        args.putString("title", pageTitle.value);
        sf.setArguments(args);

        return sf;
    }

    @Override
    public void initArguments() {
        super.initArguments();

        if (stockQuote != null) {
            mStockMarket = stockQuote.type;
            // A null exchange counts as not DJ.
            mIsDJInUSMarket = stockQuote.exchange != null && stockQuote.exchange.startsWith("DJ");
        }
    }

    @Override
    public void loadContent() {
        // nestedScrollView is assigned in loadData, so this call depends on loadData having run
        // first.
        nestedScrollView.scrollTo(0, 0);
    }

    @Override
    public void initView() {
        // HS pages wire their click handlers in loadData and only need the config here; other
        // markets get their link handlers.
        if(!StockUtils.isHSMarket(mStockMarket)){
            bindLinks(mStockMarket);
        }else{
            loadHomeConfig();
        }
    }

    @Override
    public int getLayoutId() {
        // The branch must match loadData, because each layout holds only the view ids that its
        // branch looks up.
        if (StockUtils.isHSMarket(mStockMarket)) {
            return R.layout.stock_detail_f10_hs_tab_view;
        } else {
            return R.layout.stock_detail_f10_hkus_tab_view;
        }
    }

    @Override
    public void loadData() {
        nestedScrollView = (SNBNestedScrollView) findViewInLayout(R.id.nested_scroll_view);
        if (StockUtils.isHSMarket(mStockMarket)) {
            mHSItemWrapper = findViewInLayout(R.id.f10_hs_tab_wrapper);
            mLoadingView = findViewInLayout(R.id.stock_detail_tab_f10_loading_view);
            // Stays visible until either showData or onErrorResponse hides it.
            mLoadingView.setVisibility(View.VISIBLE);
            initViews();
        } else {
            showF10Section();
        }
    }

    @Override
    public void onVisible() {

    }

    @Override
    public void onInvisible() {

    }

    @Override
    public void dispatchInvisible() {
        super.dispatchInvisible();

        if (nestedScrollView != null) {
            // Lets the scroll view react to the page leaving the screen; skipped if loadData never
            // ran.
            nestedScrollView.onPageInvisible();
        }
    }

    /**
     * Has no effect if called before loadData has found the scroll view.
     */
    public void setBottomSheetBehavior(SNBBottomSheetBehavior<View> behavior) {
        if (nestedScrollView != null) {
            nestedScrollView.setBottomSheetBehavior(behavior);
        }
    }

    /**
     * Looks up the HS-only views and registers this page as the listener for four of the unit
     * titles and for the industry switch buttons.
     */
    private void initViews() {
        mZyzbWrapper = (F10UnitView) findViewInLayout(R.id.zyzb_wrapper);
        mGszlWrapper = (F10UnitView) findViewInLayout(R.id.gszl_wrapper);
        mGbgdWrapper = (F10UnitView) findViewInLayout(R.id.gbgd_wrapper);
        mHydbWrapper = (F10UnitView) findViewInLayout(R.id.hydb_wrapper);
        mFhpsWrapper = (F10UnitView) findViewInLayout(R.id.fhps_wrapper);
        mHydbChartWrapper = (ViewGroup) findViewInLayout(R.id.hydb_chart_wrapper);
        mHydbSwitchButtonGroup = (SNBTabSwitchButtonGroup) findViewInLayout(R.id.hydb_switch_button);

        findViewInLayout(R.id.jysj_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = stockQuote.name + "-" + "交易数据";
                // Opens the F10 page for the symbol with page type 3 and a title of the stock name
                // plus the section label.
                F10PageFragment.start(getContext(), stockQuote.symbol, 3, title);
            }
        });

        mHydbSwitchButtonGroup.setOnSwitchButtonClickListener(this);
        mGszlWrapper.setOnF10UnitTitleClickListener(this);
        mGbgdWrapper.setOnF10UnitTitleClickListener(this);
        mHydbWrapper.setOnF10UnitTitleClickListener(this);
        mFhpsWrapper.setOnF10UnitTitleClickListener(this);

        // The industry unit's own table is hidden because its rows are drawn into
        // mHydbChartWrapper instead.
        mHydbWrapper.hideTable();

        // The asset read happens on the io worker so the main thread is not blocked by file
        // access.
        ThreadPools.ioWorker.schedule(new Action0() {
            @Override
            public void call() {
                loadHomeConfig();
            }
        });
    }

    private void loadHomeConfig() {
        // The asset is read on whatever thread calls this; the view updates below are always
        // posted to the main worker.
        final String config = AssetReader.readAsset(AppContext.AppContextHolder, "f10_home_config.json");

        ThreadPools.mainWorker.schedule(new Action0() {
            @Override
            public void call() {
                // An empty config stops the chain here: no F10 request is sent and the loading
                // view stays visible.
                if (!TextUtils.isEmpty(config)) {
                    try {
                        JSONObject configObj = new JSONObject(config);
                        // getString throws if a key is missing; the catch below then skips the
                        // remaining units and loadStockData.
                        mZyzbWrapper.setUnitData("main_indicators", configObj.getString("main_indicators"));
                        mGszlWrapper.setUnitData("company_info", configObj.getString("company_info"));
                        mGbgdWrapper.setUnitData("share_info", configObj.getString("share_info"));
                        mHydbWrapper.setUnitData("industry_list", configObj.getString("industry_list"));
                        mFhpsWrapper.setUnitData("bonus_list", configObj.getString("bonus_list"));

                        // The data request is only sent once all five units have their config.
                        loadStockData();
                    } catch (Exception e) {
                        LogManager.instance.error(e);
                    }

                }
            }
        });
    }

    private void loadStockData() {
        StockModuleManager.getInstance().getBasicApi().fetchF10Data(F10FuturePage.this.stockQuote.symbol, new ResponseListener() {
            @Override
            public void onResponse(Object obj) {
                // The listener is expected to deliver a Gson JsonObject; any other type fails this
                // cast.
                showData((JsonObject) obj);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ErrorNotifier.showError(error);
                // On failure the loading view is hidden and the sections stay hidden, since
                // mHSItemWrapper is only shown in showData.
                mLoadingView.setVisibility(View.GONE);
            }

            public void showData(JsonObject data) {
                mLoadingView.setVisibility(View.GONE);
                mZyzbWrapper.setData(data);
                mGszlWrapper.setData(data);
                mGbgdWrapper.setData(data);
                mHydbWrapper.setData(data);
                // processBonusList changes the response in place, so the four units above see the
                // raw bonus_list while this one gets the edited version.
                mFhpsWrapper.setData(processBonusList(data));

                mHSItemWrapper.setVisibility(View.VISIBLE);
                // A missing industry_list key leaves the field null, and the switchIndustryTab
                // call below then does nothing.
                mIndustryListObject = data.getAsJsonObject("industry_list");
                // Draws whichever industry tab is currently selected in the switch group.
                switchIndustryTab(mHydbSwitchButtonGroup.getCurrnetItem());
            }
        });
    }

    /**
     * Edits the given object in place and returns it; every item gets "年报" appended to bonusyear
     * and its exrightdate reformatted by DateUtil.formatDate, so running it twice on the same
     * object appends the suffix twice.
     */
    private JsonObject processBonusList(JsonObject stockData) {
        // append 年报 to bonusyear and format date
        if (stockData.has("bonus_list") && !stockData.get("bonus_list").isJsonNull()) {
            JsonArray bonusList = stockData.getAsJsonArray("bonus_list");
            for (int i = 0; i < bonusList.size(); i++) {
                JsonObject bonusItem = bonusList.get(i).getAsJsonObject();
                bonusItem.add("bonusyear", new JsonPrimitive(bonusItem.get("bonusyear").getAsString() + "年报"));
                bonusItem.add("exrightdate", new JsonPrimitive(DateUtil.formatDate(bonusItem.get("exrightdate").getAsString())));
            }
        }
        return stockData;
    }

    private void switchIndustryTab(final int currnetItem) {
        // Tab clicks that arrive before the first response are ignored.
        if (mIndustryListObject == null) return;

        // The rows are parsed on the io worker, and only the view work below is posted back to the
        // main worker.
        ThreadPools.ioWorker.schedule(new Action0() {
            @Override
            public void call() {
                final List<IndustryItem> items = buildIndustryItems(currnetItem);

                ThreadPools.mainWorker.schedule(new Action0() {
                    @Override
                    public void call() {
                        // parseIndustryItems always adds the average row, so an empty list only
                        // comes from a caught exception or a tab index outside 0 to 2; the whole
                        // industry section is then hidden.
                        if (items.size() == 0) {
                            mHydbWrapper.setVisibility(View.GONE);
                            mHydbChartWrapper.setVisibility(View.GONE);
                            mHydbSwitchButtonGroup.setVisibility(View.GONE);
                        }
                        renderIndustryItems(items);
                    }
                });
            }
        });
    }

    /**
     * Tab index 0, 1 or 2 picks one of three list/field pairs; any other index, or any exception
     * while parsing, yields an empty list, which is logged but not rethrown.
     */
    private List<IndustryItem> buildIndustryItems(int currnetItem) {
        List<IndustryItem> items = new ArrayList<>();
        try {
            switch (currnetItem) {
                case 0:
                    items = parseIndustryItems("basiceps_list", "basiceps");
                    break;
                case 1:
                    items = parseIndustryItems("netprofit_list", "netprofit");
                    break;
                case 2:
                    items = parseIndustryItems("mainbusiincome_list", "mainbusiincome");
                    break;
            }
        } catch (Exception e) {
            LogManager.instance.error(e);
        }
        return items;
    }

    /**
     * Builds one row per entry of the chosen list, in the JsonObject's insertion order, and tracks
     * maxEPS as the largest absolute value among those rows; for values 1.2 and -3.0, maxEPS
     * becomes 3.0.
     */
    private List<IndustryItem> parseIndustryItems(String listName, String fieldName) {
        List<IndustryItem> items = new ArrayList<>();
        JsonObject avg = mIndustryListObject.getAsJsonObject("avg");
        JsonObject items_obj = mIndustryListObject.get(listName).getAsJsonObject();
        Set<Map.Entry<String, JsonElement>> entries = items_obj.entrySet();
        float maxEPS = 0;
        for (Map.Entry<String, JsonElement> entry : entries) {
            String rankText = entry.getKey();
            JsonObject e_obj = entry.getValue().getAsJsonObject();
            IndustryItem e = new IndustryItem();
            // Keys are parsed as integers and padded to two digits, so "3" becomes "03"; a key
            // that is not a number throws, and the exception is caught in buildIndustryItems.
            e.rankText = String.format("%02d", Integer.parseInt(rankText));
            e.name = JsonFieldReader.getString(e_obj, "name");
            e.value = JsonFieldReader.getDouble(e_obj, fieldName);
            if (Math.abs(e.value) > maxEPS) {
                maxEPS = (float) Math.abs(e.value);
            }
            items.add(e);
        }

        // the industry average is shown as the first row
        float avgEPS = avg.get(fieldName).getAsFloat();
        // This row is added after maxEPS is fixed and inserted at index 0, which shifts every
        // ranked row down by one.
        IndustryItem industryAvg = new IndustryItem();
        industryAvg.isAverage = true;
        industryAvg.value = avgEPS;
        industryAvg.name = "行业平均";
        items.add(0, industryAvg);

        computeRatios(items, maxEPS);
        return items;
    }

    /**
     * Row views are reused across tab switches by position. Only rows beyond the current child
     * count are inflated. Children past the end of a shorter list are removed.
     */
    private void renderIndustryItems(List<IndustryItem> items) {
        // True only on the first render, when the chart has no rows yet; later renders reuse the
        // existing rows by position.
        boolean shouldInflateItemView = mHydbChartWrapper.getChildCount() == 0;
        for (int i = 0; i < items.size(); i++) {
            IndustryItem viewData = items.get(i);
            View item;
            // getChildAt returns null past the current child count, so a longer list than the
            // previous one inflates only the extra rows.
            if (shouldInflateItemView || mHydbChartWrapper.getChildAt(i) == null) {
                item = LayoutInflater.from(getContext()).inflate(R.layout.stock_list_item_industry_comparison, null, false);
                mHydbChartWrapper.addView(item);
            } else {
                item = mHydbChartWrapper.getChildAt(i);
            }
            TextView rankView = (TextView) item.findViewById(R.id.rank);
            TextView nameView = (TextView) item.findViewById(R.id.stock_name);
            View ratioView = item.findViewById(R.id.ratio_view);
            TextView valueText = (TextView) item.findViewById(R.id.value);

            nameView.setText(viewData.name);
            valueText.setText(viewData.valueText);
            ViewGroup.LayoutParams layoutParams = ratioView.getLayoutParams();
            // Bar width is the ratio view width dimension scaled by ratio; a ratio of 0.25 gives a
            // quarter of that width, and the average row can draw wider than the full dimension.
            layoutParams.width = (int) (getHostApplication().getResources().getDimension(R.dimen.industry_comparison_ratio_view_width) * viewData.ratio);
            ratioView.setLayoutParams(layoutParams);
            // A row whose name equals the quote's name is red whatever its sign; other rows are
            // gray when the value is at most zero and blue otherwise.
            if (TextUtils.equals(stockQuote.name, viewData.name)) {
                ratioView.setBackgroundColor(DrawableUtil.getColor(getHostApplication(), R.color.primary_red));
            } else {
                if (viewData.value <= 0) {
                    ratioView.setBackgroundColor(ResourceUtil.getAttrColor(R.attr.attr_primary_gray, getHostApplication().getTheme()));
                } else {
                    ratioView.setBackgroundColor(DrawableUtil.getColor(getHostApplication(), R.color.primary_blue));
                }
            }
            // The average row overrides the colour chosen above with yellow and hides its rank,
            // since it has no rank text.
            if (viewData.isAverage) {
                rankView.setVisibility(View.INVISIBLE);
                ratioView.setBackgroundColor(DrawableUtil.getColor(getHostApplication(), R.color.primary_yellow));
            } else {
                rankView.setText(String.valueOf(viewData.rankText));
            }
        }
        // Drops leftover rows when the new list is shorter than the previous one.
        if (mHydbChartWrapper.getChildCount() > items.size()) {
            mHydbChartWrapper.removeViews(items.size(), mHydbChartWrapper.getChildCount() - items.size());
        }
    }

    /**
     * ratio = |value / maxEPS|, or 0 when maxEPS is 0. Example: value -0.5 with maxEPS 2.0 gives 0.25. The average row
     * can exceed 1 because it is not counted in maxEPS.
     */
    private void computeRatios(List<IndustryItem> industryItems, float maxEPS) {
        for (IndustryItem industryItem : industryItems) {
            // The value text is the formatted number with "元" appended, for ranked rows and the
            // average row alike.
            industryItem.valueText = TextFormatter.formatNumber(industryItem.value) + "元";
            industryItem.ratio = maxEPS == 0 ? 0f : (float) Math.abs(industryItem.value / maxEPS);
        }
    }

    /**
     * One chart row: rank and name for display, the raw value used for ratio and colour, and the
     * formatted text and bar ratio filled in by computeRatios.
     */
    private static class IndustryItem {
        boolean isAverage;
        String rankText;
        String name;
        double value;
        String valueText;
        float ratio;
    }

    private void showF10Section() {
        // The HK or DJ check comes first, so a DJ quote shows hk_f10 even when its market also
        // counts as US.
        if (StockUtils.isHKMarket(mStockMarket) || mIsDJInUSMarket) {
            findViewInLayout(R.id.hk_f10).setVisibility(View.VISIBLE);
        } else if (StockUtils.isUSMarket(mStockMarket)) {
            findViewInLayout(R.id.us_f10).setVisibility(View.VISIBLE);
        } else if (StockUtils.isOCMarket(mStockMarket)) {
            findViewInLayout(R.id.oc_f10).setVisibility(View.VISIBLE);
        }
        bindLinks(mStockMarket);
    }

    /**
     * Runs for US, HK and OC markets, for DJ quotes and for market value 80; any other market
     * binds nothing. The default group is us_f10 with six links, HK and DJ quotes reuse the same
     * six links on hk_f10, and OC replaces both the group and the links with five others.
     */
    private void bindLinks(int market) {
        if (StockUtils.isUSMarket(market) || StockUtils.isHKMarket(market)
                || StockUtils.isOCMarket(market)
                || mIsDJInUSMarket || market == 80) {
            String domain = "https://stocks.example";
            ViewGroup bindedView = (ViewGroup) findViewInLayout(R.id.us_f10);
            String symbol = stockQuote.symbol;
            String[] links = new String[]{
                    String.format("%s/S/%s/info", domain, symbol),
                    String.format("%s/S/%s/dividends", domain, symbol),
                    String.format("%s/S/%s/income", domain, symbol),
                    String.format("%s/S/%s/balance", domain, symbol),
                    String.format("%s/S/%s/cash", domain, symbol),
                    String.format("%s/S/%s/keyratios", domain, symbol)
            };
            if (StockUtils.isHKMarket(market) || mIsDJInUSMarket) {
                bindedView = (ViewGroup) findViewInLayout(R.id.hk_f10);
            }
            if (StockUtils.isOCMarket(market)) {
                bindedView = (ViewGroup) findViewInLayout(R.id.oc_f10);

                links = new String[]{
                        String.format("%s/S/%s/gsjj", domain, symbol),
                        String.format("%s/S/%s/zycwzb", domain, symbol),
                        String.format("%s/S/%s/gslrb", domain, symbol),
                        String.format("%s/S/%s/zcfzb", domain, symbol),
                        String.format("%s/S/%s/xjllb", domain, symbol)
                };
            }
            for (int i = 0; i < bindedView.getChildCount(); i++) {
                View view = bindedView.getChildAt(i);
                // Children are matched to links by position; any child past the end of the links
                // array gets an empty URL.
                final String url = i < links.length ? links[i] : "";
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DefaultUrlOpener.INSTANCE.open(getContext(), url);
                    }
                });
            }
        }
    }

    @Override
    public void onSwitchButtonClick(String button, int index) {
        // The tab index is passed on unchanged, so it must follow the 0 to 2 order used in
        // buildIndustryItems.
        switchIndustryTab(index);
    }

    @Override
    public void onTitleClick(String pageTitle) {
        // Dispatches on the exact title text; titles that match none of the four branches are
        // ignored.
        String title = stockQuote.name + "-" + pageTitle;
        if (TextUtils.equals(pageTitle, "公司资料")) {
            F10TableFragment.launch(getHostApplication(), stockQuote.symbol, 0, title);
        } else if (TextUtils.equals(pageTitle, "股本股东")) {
            Bundle args = new Bundle();
            args.putParcelable("extra_stock", stockQuote);
            getHostApplication().startActivity(StockSingleFragmentActivity.createIntent(getHostApplication(), ShareholderFragment.class, args));
        } else if (TextUtils.equals(pageTitle, "行业对比")) {
            Bundle args = new Bundle();
            // The industry code is only passed on when it is non-empty; the stock is always
            // passed.
            if (!TextUtils.isEmpty(JsonFieldReader.getString(mIndustryListObject, "level3code"))) {
                args.putString("extra_industry_code", JsonFieldReader.getString(mIndustryListObject, "level3code"));
            }
            args.putParcelable("extra_stock", stockQuote);
            getHostApplication().startActivity(StockSingleFragmentActivity.createIntent(getHostApplication(), IndustryCompareFragment.class, args));
        } else if (TextUtils.equals(pageTitle, "分红送配")) {
            F10TableFragment.launch(getHostApplication(), stockQuote.symbol, 1, title);
        }
    }
}
