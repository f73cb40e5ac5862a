/*
 * Turns finance API responses into chart-and-table models for a stock's finance subpages, guided
 * by a bundled JSON config that lists the indicators each subpage shows. A lazily created
 * singleton reads and parses the config once, and the get...List methods look up an array of
 * indicator beans by subpage and section. The build...Show methods pull columns from the
 * response's list array with extractFloatColumn and scale them with StockDataUtils. They then fill
 * a FinanceShowBean with legend labels, a five-column text table, bar and line series, colors and
 * report-name headers. Response rows come out in reversed order, and short data is padded to five
 * slots with "- -" or null.
 */
package com.sollenex.android.stockmodule.stockdetail.finance;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.AppContext;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.common.format.AssetReader;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.finance.FinanceIndicatorBean;
import com.sollenex.android.stockmodule.model.finance.FinanceShowBean;
import com.sollenex.android.stockmodule.util.NumberFormatUtils;
import com.sollenex.android.stockmodule.util.StockDataUtils;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.util.PrivilegeConfig;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FinanceDataManager {

    /**
     * Raw config text and its parsed root, loaded once in the constructor and only read after
     * that.
     */
    String configText;
    JsonObject configObject;
    /**
     * Gson target type shared by the list getters, so that a JSON array becomes a List of
     * FinanceIndicatorBean.
     */
    Type type = new TypeToken<List<FinanceIndicatorBean>>() {
    }.getType();

    private FinanceDataManager() {
        // Runs once, on the first getInstance call, and reads the asset on the calling thread.
        configText = AssetReader.readAsset(AppContext.INSTANCE, "finance_subpage_config.json");
        configObject = GsonHolder.Companion.getGson().fromJson(configText, JsonObject.class);
    }

    /**
     * Holder idiom: INSTANCE is built when InstanceHolder is first accessed, and class
     * initialization guarantees this happens once, even with concurrent callers.
     */
    static private class InstanceHolder {
        private static FinanceDataManager INSTANCE = new FinanceDataManager();
    }

    static public FinanceDataManager getInstance() {
        return FinanceDataManager.InstanceHolder.INSTANCE;
    }

    /**
     * Reads configObject[subPageKey].income[indicatorKey]. Each key must exist, because
     * getAsJsonObject returns null for a missing key and the next call then throws a
     * NullPointerException. A new list is deserialized on every call.
     */
    public List<FinanceIndicatorBean> getIncomeList(String subPageKey, String indicatorKey) {
        JsonObject targetObject = configObject.getAsJsonObject(subPageKey);
        targetObject = targetObject.getAsJsonObject("income");
        JsonArray targetArray = targetObject.getAsJsonArray(indicatorKey);
        List<FinanceIndicatorBean> list = GsonHolder.Companion.getGson().fromJson(targetArray, type);
        return list;
    }

    /**
     * The array sits directly under the subpage at cashFlow, one level shallower than in
     * getIncomeList.
     */
    public List<FinanceIndicatorBean> getCashFlowList(String subPageKey) {
        JsonObject targetObject = configObject.getAsJsonObject(subPageKey);
        JsonArray targetArray = targetObject.getAsJsonArray("cashFlow");
        List<FinanceIndicatorBean> list = GsonHolder.Companion.getGson().fromJson(targetArray, type);
        return list;
    }

    /**
     * The array sits directly under the subpage at performanceTrends.
     */
    public List<FinanceIndicatorBean> getPerformanceTrendList(String subPageKey) {
        JsonObject targetObject = configObject.getAsJsonObject(subPageKey);
        JsonArray targetArray = targetObject.getAsJsonArray("performanceTrends");
        List<FinanceIndicatorBean> list = GsonHolder.Companion.getGson().fromJson(targetArray, type);
        return list;
    }

    /**
     * Same two-level path as getIncomeList, passing through the indicator section.
     */
    public List<FinanceIndicatorBean> getIndicatorList(String subPageKey, String indicatorKey) {
        JsonObject targetObject = configObject.getAsJsonObject(subPageKey);
        targetObject = targetObject.getAsJsonObject("indicator");
        JsonArray targetArray = targetObject.getAsJsonArray(indicatorKey);
        List<FinanceIndicatorBean> list = GsonHolder.Companion.getGson().fromJson(targetArray, type);
        return list;
    }

    /**
     * Same two-level path, passing through the specialIndicator section.
     */
    public List<FinanceIndicatorBean> getSpecialIndicatorList(String subPageKey, String indicatorKey) {
        JsonObject targetObject = configObject.getAsJsonObject(subPageKey);
        targetObject = targetObject.getAsJsonObject("specialIndicator");
        JsonArray targetArray = targetObject.getAsJsonArray(indicatorKey);
        List<FinanceIndicatorBean> list = GsonHolder.Companion.getGson().fromJson(targetArray, type);
        return list;
    }

    /**
     * 抽出值
     */
    public List<Float> extractFloatColumn(JsonObject responseBody, String key, int index) {
        List<Float> lineList = new ArrayList<>();
        try {
            // For each row of responseBody.list, takes element index of the row's key array and
            // inserts it at the front, so the output order is the reverse of the list order.
            // Example: rows A [1.5, 0.1] and B [2, 0.2] with index 0 give [2.0, 1.5].
            JsonArray listArray = responseBody.getAsJsonArray("list");
            for (JsonElement element : listArray) {
                JsonObject object = element.getAsJsonObject();
                JsonArray temp = object.getAsJsonArray(key);
                // Rows without the key add nothing, so the result can be shorter than the list.
                if (temp != null) {
                    JsonElement element1 = temp.get(index);
                    // JsonNull keeps its slot as a null entry, which the builders later show as "-
                    // -".
                    if (element1 instanceof JsonNull) {
                        lineList.add(0, null);
                    } else {
                        lineList.add(0, element1.getAsFloat());
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing list, an index past the end of a row's array, or a
            // non-numeric value, is logged, and the values gathered so far are returned.
            LogManager.INSTANCE.error(e);
        }
        return lineList;
    }

    /**
     * 抽取title
     */
    public List<String> extractReportNames(JsonObject responseBody) {
        List<String> lineList = new ArrayList<>();
        try {
            JsonArray listArray = responseBody.getAsJsonArray("list");
            // Yields five names unless an exception cuts it short: names from the first five rows
            // in reversed order, with "- -" placeholders put in front. Three rows r0, r1, r2 give
            // [- -, - -, r2, r1, r0].
            for (int i = 0; i < 5; i++) {
                if (i < listArray.size()) {
                    JsonObject temp = listArray.get(i).getAsJsonObject();
                    // Each row needs a report_name string; a missing one throws, the error is
                    // logged, and the names gathered so far are returned.
                    lineList.add(0, temp.get("report_name").getAsString());
                } else {
                    lineList.add(0, "- -");
                }
            }
        } catch (Exception e) {
            LogManager.INSTANCE.error(e);
        }
        return lineList;
    }

    /**
     * 拼装数据
     */
    public FinanceShowBean buildIndicatorShow(JsonObject responseBody, FinanceIndicatorBean indicatorbean) {
        // A null response yields null rather than an empty bean.
        if (responseBody == null) {
            return null;
        }
        FinanceShowBean showBean = new FinanceShowBean();

        // Column 0 of the key holds the indicator value, scaled to a common magnitude whose unit
        // label feeds the legend; column 1 holds the ratio for the second legend entry and is not
        // scaled.
        StockDataUtils.ScaledValues singleScaled = StockDataUtils.scaleByMagnitude(getInstance().extractFloatColumn(responseBody, indicatorbean.key, 0));
        List<Float> doubleLineList = getInstance().extractFloatColumn(responseBody, indicatorbean.key, 1);


        {
            ArrayList<String> legendNames = new ArrayList<>();
            // The label joins the title, the scale unit and the indicator unit; for example, title
            // "T", scale unit "U" and unit "元" give "T(U元)".
            legendNames.add(indicatorbean.title + "(" + singleScaled.unit + indicatorbean.unit + ")");
            legendNames.add("同比");
            showBean.setLegendNames(legendNames);

            // Legend icons are paired with legendNames by position.
            ArrayList<Integer> images = new ArrayList<>();
            images.add(R.drawable.icon_finance_legend_square_dark_blue);
            images.add(R.drawable.icon_finance_legend_circle_yellow);
            showBean.setImages(images);
        }

        {
            ArrayList<List<SpannableString>> cells = new ArrayList<>();

            List<SpannableString> dataList = new ArrayList<>();
            List<SpannableString> outDataList = new ArrayList<>();
            // Builds two table rows of exactly five cells each. Present values are appended and
            // each missing slot is inserted at the front, so three values [v0, v1, v2] become [-
            // -, - -, v0, v1, v2]. For a three-row response, this matches the placeholders that
            // extractReportNames puts first.
            for (int i = 0; i < 5; i++) {
                if (i < singleScaled.values.size()) {
                    Float temp = singleScaled.values.get(i);
                    SpannableString tempString;
                    if (temp == null) {
                        tempString = new SpannableString("- -");
                    } else if (TextUtils.equals(indicatorbean.unit, "%")) {
                        tempString = new SpannableString(TextFormatter.formatFloatTwoDecimals(temp) + "%");
                    } else {
                        tempString = new SpannableString(TextFormatter.formatAmount(temp));
                    }
                    dataList.add(tempString);
                } else {
                    dataList.add(0, new SpannableString("- -"));
                }


                if (i < doubleLineList.size()) {
                    Float temp = doubleLineList.get(i);
                    SpannableString tempString;
                    if (temp == null) {
                        tempString = new SpannableString("- -");
                    } else {
                        // The ratio is multiplied by 100 before printing, so 0.125 shows as
                        // formatPercent(12.5) + "%". The span color comes from resolveCode applied
                        // to that product rounded to two decimals.
                        tempString = new SpannableString(TextFormatter.formatPercent(temp * 100) + "%");
                        tempString.setSpan(new ForegroundColorSpan(PrivilegeConfig.getInstance().resolveCode(NumberFormatUtils.roundToTwoDecimals(temp * 100))), 0, tempString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    outDataList.add(tempString);
                } else {
                    outDataList.add(0, new SpannableString("- -"));
                }
            }

            // Row order in cells matches legend order: the value row first, the ratio row second.
            cells.add(dataList);
            cells.add(outDataList);
            showBean.setCells(cells);

        }

        {
            // The x labels are just the indices 0 to 4.
            ArrayList<String> xData = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                xData.add(String.valueOf(i));
            }
            showBean.setxData(xData);
        }

        {
            // Recomputes the same scaling as singleScaled; roundedValues supplies the bar heights.
            StockDataUtils.ScaledValues scaled = StockDataUtils.scaleByMagnitude(getInstance().extractFloatColumn(responseBody, indicatorbean.key, 0));
            ArrayList<List<Float>> yBarDatas = new ArrayList<>();
            yBarDatas.add(scaled.roundedValues());
            showBean.setyBarDatas(yBarDatas);
        }


        {
            ArrayList<List<Float>> yBarDatas = new ArrayList<>();
            List<Float> temp = new ArrayList<>();
            // Unlike the table, the line series pads at the end with nulls, so three ratios become
            // [r0, r1, r2, null, null].
            for (int i = 0; i < 5; i++) {
                if (i < doubleLineList.size()) {
                    temp.add(doubleLineList.get(i));
                } else {
                    temp.add(null);
                }
            }
            yBarDatas.add(temp);
            showBean.setyLineDatas(yBarDatas);
        }

        {
            // Blue for the bar series and orange for the line, in legend order.
            ArrayList<Integer> colors = new ArrayList<>();
            colors.add(Color.rgb(59, 126, 238));
            colors.add(Color.rgb(255, 174, 48));
            showBean.setColors(colors);
        }

        {
            // Fixed series names that do not depend on the indicator.
            ArrayList<String> colors = new ArrayList<>();
            colors.add("直方图一");
            colors.add("直方图二");
            colors.add("直方图三");
            showBean.setBarNames(colors);
        }

        {
            ArrayList<String> colors = new ArrayList<>();
            colors.add("折线图一");
            colors.add("折线图二");
            colors.add("折线图三");
            showBean.setLineNames(colors);
        }

        // Header names come from the same response and use the same reversed, front-padded order
        // as the table rows.
        showBean.setTableHeaderNames(getInstance().extractReportNames(responseBody));
        return showBean;
    }

    /**
     * 专有指标
     */
    public FinanceShowBean buildSpecialIndicatorShow(JsonObject responseBody, FinanceIndicatorBean indicatorbean) {
        if (responseBody == null) {
            return null;
        }
        FinanceShowBean showBean = new FinanceShowBean();

        // Built step by step like buildIndicatorShow; only the legend icon drawables differ.
        StockDataUtils.ScaledValues singleScaled = StockDataUtils.scaleByMagnitude(getInstance().extractFloatColumn(responseBody, indicatorbean.key, 0));
        List<Float> doubleLineList = getInstance().extractFloatColumn(responseBody, indicatorbean.key, 1);


        {
            ArrayList<String> legendNames = new ArrayList<>();
            legendNames.add(indicatorbean.title + "(" + singleScaled.unit + indicatorbean.unit + ")");
            legendNames.add("同比");
            showBean.setLegendNames(legendNames);

            // Oval and circle icons here, where buildIndicatorShow uses square and circle icons.
            ArrayList<Integer> images = new ArrayList<>();
            images.add(R.drawable.oval_blue);
            images.add(R.drawable.yellow_circular);
            showBean.setImages(images);
        }

        {
            ArrayList<List<SpannableString>> cells = new ArrayList<>();

            List<SpannableString> dataList = new ArrayList<>();
            List<SpannableString> outDataList = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                if (i < singleScaled.values.size()) {
                    Float temp = singleScaled.values.get(i);
                    SpannableString tempString;
                    if (temp == null) {
                        tempString = new SpannableString("- -");
                    } else if (TextUtils.equals(indicatorbean.unit, "%")) {
                        tempString = new SpannableString(TextFormatter.formatFloatTwoDecimals(temp) + "%");
                    } else {
                        tempString = new SpannableString(TextFormatter.formatAmount(temp));
                    }
                    dataList.add(tempString);
                } else {
                    dataList.add(0, new SpannableString("- -"));
                }


                if (i < doubleLineList.size()) {
                    Float temp = doubleLineList.get(i);
                    SpannableString tempString;
                    if (temp == null) {
                        tempString = new SpannableString("- -");
                    } else {
                        tempString = new SpannableString(TextFormatter.formatPercent(temp * 100) + "%");
                        tempString.setSpan(new ForegroundColorSpan(PrivilegeConfig.getInstance().resolveCode(NumberFormatUtils.roundToTwoDecimals(temp * 100))), 0, tempString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    outDataList.add(tempString);
                } else {
                    outDataList.add(0, new SpannableString("- -"));
                }
            }

            cells.add(dataList);
            cells.add(outDataList);
            showBean.setCells(cells);

        }

        {
            ArrayList<String> xData = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                xData.add(String.valueOf(i));
            }
            showBean.setxData(xData);
        }

        {
            StockDataUtils.ScaledValues scaled = StockDataUtils.scaleByMagnitude(getInstance().extractFloatColumn(responseBody, indicatorbean.key, 0));
            ArrayList<List<Float>> yBarDatas = new ArrayList<>();
            yBarDatas.add(scaled.roundedValues());
            showBean.setyBarDatas(yBarDatas);
        }


        {
            ArrayList<List<Float>> yBarDatas = new ArrayList<>();
            List<Float> temp = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                if (i < doubleLineList.size()) {
                    temp.add(doubleLineList.get(i));
                } else {
                    temp.add(null);
                }
            }
            yBarDatas.add(temp);
            showBean.setyLineDatas(yBarDatas);
        }

        {
            ArrayList<Integer> colors = new ArrayList<>();
            colors.add(Color.rgb(59, 126, 238));
            colors.add(Color.rgb(255, 174, 48));
            showBean.setColors(colors);
        }

        {
            ArrayList<String> colors = new ArrayList<>();
            colors.add("直方图一");
            colors.add("直方图二");
            colors.add("直方图三");
            showBean.setBarNames(colors);
        }

        {
            ArrayList<String> colors = new ArrayList<>();
            colors.add("折线图一");
            colors.add("折线图二");
            colors.add("折线图三");
            showBean.setLineNames(colors);
        }

        showBean.setTableHeaderNames(getInstance().extractReportNames(responseBody));
        return showBean;
    }

    /**
     * Builds the balance-sheet view with three series, total assets and total liabilities as bars
     * and the asset-liability ratio as a line, plus a three-row table. Returns null for a null
     * response.
     */
    public FinanceShowBean buildBalanceShow(JsonObject responseBody) {
        if (responseBody == null) {
            return null;
        }
        FinanceShowBean showBean = new FinanceShowBean();

        StockDataUtils.ScaledValues asset = StockDataUtils.scaleByMagnitude(getInstance().extractFloatColumn(responseBody, "total_assets", 0));
        StockDataUtils.ScaledValues debt = StockDataUtils.scaleByMagnitude(getInstance().extractFloatColumn(responseBody, "total_liab", 0));
        // 负债表格与资产使用同一单位
        if (!TextUtils.equals(asset.unit, debt.unit)) {
            // scaleToUnit rescales the raw liability values into the asset unit, which both amount
            // legend labels then show.
            debt = StockDataUtils.scaleToUnit(getInstance().extractFloatColumn(responseBody, "total_liab", 0), asset.unit);
        }
        // The ratio column also goes through scaleByMagnitude; the table below multiplies these
        // values by 100 for display.
        StockDataUtils.ScaledValues dSales = StockDataUtils.scaleByMagnitude(getInstance().extractFloatColumn(responseBody, "asset_liab_ratio", 0));


        {
            ArrayList<String> legendNames = new ArrayList<>();
            legendNames.add("总资产(" + asset.unit + "元)");
            legendNames.add("总负债(" + asset.unit + "元)");
            legendNames.add("负债率");
            showBean.setLegendNames(legendNames);

            ArrayList<Integer> images = new ArrayList<>();
            images.add(R.drawable.oval_blue);
            images.add(R.drawable.oval_red);
            images.add(R.drawable.yellow_circular);
            showBean.setImages(images);
        }

        {
            ArrayList<List<SpannableString>> cells = new ArrayList<>();

            List<SpannableString> dataList = new ArrayList<>();
            List<SpannableString> debtList = new ArrayList<>();
            List<SpannableString> dSalesList = new ArrayList<>();

            // Same five-slot filling as the indicator builders: values are appended and
            // placeholders inserted at the front. Amounts print with two decimals and no % sign,
            // while the ratio row prints value × 100 with % and has no color span.
            for (int i = 0; i < 5; i++) {
                if (i < asset.values.size()) {
                    Float temp = asset.values.get(i);
                    SpannableString tempString;
                    if (temp == null) {
                        tempString = new SpannableString("- -");
                    } else {
                        tempString = new SpannableString(TextFormatter.formatFloatTwoDecimals(temp));
                    }
                    dataList.add(tempString);
                } else {
                    dataList.add(0, new SpannableString("- -"));
                }


                if (i < debt.values.size()) {
                    Float temp = debt.values.get(i);
                    SpannableString tempString;
                    if (temp == null) {
                        tempString = new SpannableString("- -");
                    } else {
                        tempString = new SpannableString(TextFormatter.formatFloatTwoDecimals(temp));
                    }
                    debtList.add(tempString);
                } else {
                    debtList.add(0, new SpannableString("- -"));
                }


                if (i < dSales.values.size()) {
                    Float temp = dSales.values.get(i);
                    SpannableString tempString;
                    if (temp == null) {
                        tempString = new SpannableString("- -");
                    } else {
                        tempString = new SpannableString(TextFormatter.formatPercent(temp * 100) + "%");
                    }
                    dSalesList.add(tempString);
                } else {
                    dSalesList.add(0, new SpannableString("- -"));
                }

            }
            cells.add(dataList);
            cells.add(debtList);
            cells.add(dSalesList);

            showBean.setCells(cells);
        }

        {
            ArrayList<String> xData = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                xData.add(String.valueOf(i));
            }
            showBean.setxData(xData);
        }

        // The chart extracts and scales the columns again, separately from the table variables,
        // and applies the same unit alignment below.
        StockDataUtils.ScaledValues asset1 = StockDataUtils.scaleByMagnitude(getInstance().extractFloatColumn(responseBody, "total_assets", 0));
        StockDataUtils.ScaledValues debt1 = StockDataUtils.scaleByMagnitude(getInstance().extractFloatColumn(responseBody, "total_liab", 0));
        StockDataUtils.ScaledValues dSales1 = StockDataUtils.scaleByMagnitude(getInstance().extractFloatColumn(responseBody, "asset_liab_ratio", 0));
        // 负债柱状图与资产使用同一单位
        if (!TextUtils.equals(asset1.unit, debt1.unit)) {
            debt1 = StockDataUtils.scaleToUnit(getInstance().extractFloatColumn(responseBody, "total_liab", 0), asset1.unit);
        }


        {
            ArrayList<List<Float>> yBarDatas = new ArrayList<>();
            // Two bar series, assets then liabilities, both in the asset unit after the alignment.
            yBarDatas.add(asset1.roundedValues());
            yBarDatas.add(debt1.roundedValues());
            showBean.setyBarDatas(yBarDatas);

        }


        {
            ArrayList<List<Float>> yBarDatas = new ArrayList<>();
            List<Float> temp = new ArrayList<>();
            // The ratio line uses the dSales1 values as scaled, padded at the end with nulls to
            // five points.
            for (int i = 0; i < 5; i++) {
                if (i < dSales1.values.size()) {
                    temp.add(dSales1.values.get(i));
                } else {
                    temp.add(null);
                }
            }
            yBarDatas.add(temp);
            showBean.setyLineDatas(yBarDatas);

        }

        {
            // Colors follow legend order: blue for assets, red for liabilities, orange for the
            // ratio.
            ArrayList<Integer> colors = new ArrayList<>();
            colors.add(Color.rgb(59, 126, 238));
            colors.add(Color.rgb(240, 48, 51));
            colors.add(Color.rgb(255, 174, 48));
            showBean.setColors(colors);
        }

        {
            ArrayList<String> colors = new ArrayList<>();
            colors.add("直方图一");
            colors.add("直方图二");
            colors.add("直方图三");
            showBean.setBarNames(colors);
        }

        {
            ArrayList<String> colors = new ArrayList<>();
            colors.add("折线图一");
            colors.add("折线图二");
            colors.add("折线图三");
            showBean.setLineNames(colors);
        }

        // Report names label the five table columns, in the same front-padded order as the cells.
        showBean.setTableHeaderNames(getInstance().extractReportNames(responseBody));
        return showBean;
    }
}
