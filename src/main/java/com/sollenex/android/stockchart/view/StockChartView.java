/*
 * Draws the time-sharing chart again on every frame from the point list that setData builds.
 * onDraw clears the last frame's scale, lays out the sizes, then draws the main price chart, each
 * auxiliary indicator chart and the time label, or a no-data hint when data is missing. Point i
 * sits at chartStartX + i * getPerWidth(), where the width is split over the market's minute
 * slots; touches use the same mapping through getIndexByX. The main scale and each auxiliary
 * chart's scale are saved while drawing so that getValueAtY can turn a touch y back into a price
 * or indicator value. The indicator titles are a plain list, stored as JSON when saved, and
 * auxiliary chart i draws and labels title i.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.algorithm.settings.AlgorithmSettings;
import com.sollenex.android.stockchart.model.ChartQuotec;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.KlineTimeSharingSetting;
import com.sollenex.android.stockchart.model.TimeSharing;
import com.sollenex.android.stockchart.model.TimeSharingList;
import com.sollenex.android.stockchart.util.ChartRangeCalculator;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockchart.util.StorageHelper;
import com.sollenex.util.StockUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The time-sharing (分时) chart: the price line of the day (or of five days) with its average
 * price line and the filled area under it in the main chart, an optional compared stock (叠加)
 * drawn on the same percentage scale, and the indicator charts below it (成交量, 成交额, MACD,
 * KDJ, 量比, 资金博弈, 成交对比). The x axis has one slot per trading minute of the market, so a
 * day in progress ends part way.
 */
public class StockChartView extends ChartView {

    /**
     * Storage key of the saved indicator title list, kept as a JSON array.
     */
    private static final String KEY_INDICATORS = "key_time_sharing_indicators";
    /** indicators of the time-sharing chart in their default order */
    public static final List<String> ALL_INDICATORS = Arrays.asList("成交量", "成交额", "MACD", "KDJ", "量比",
            "资金博弈", "成交对比");

    public ChartStock stock;
    protected TimeSharingList chartData;
    /**
     * setData rebuilds this as the items followed by the after points; slot i of the x axis is
     * element i.
     */
    protected List<TimeSharing> timeSharings = new ArrayList<>();
    protected TimeSharingList superPositionData;
    /**
     * The blinking-point view: it receives the stock, is hidden when there is no data, and is
     * moved onto the newest price.
     */
    protected TimeSharingPointView overlayView;
    protected KlineTimeSharingSetting klineSetting;
    /**
     * Starts as all seven titles in default order; entries past getMultiAuxNum are kept but
     * neither drawn nor labelled.
     */
    protected ArrayList<String> indicators = new ArrayList<>(ALL_INDICATORS);

    /**
     * Sizes cached by initSizes at the start of each drawn frame.
     */
    protected float viewWidth;
    protected float viewHeight;
    protected float chartWidth;
    protected float chartStartX;
    protected float topBottomGap;
    protected float bottomGap;
    protected float chartBottom;
    protected int multiAuxNum;
    /** padding of the price range, passed on to ChartRangeCalculator */
    protected int priceRangeMode;

    /**
     * Padded price range of the main chart; scaleY is pixels per price unit, so a price p sits at
     * height - (p - minPrice) * scaleY.
     */
    protected double maxPrice;
    protected double minPrice;
    protected double priceRange;
    protected double scaleY;
    /**
     * Copies of minPrice and scaleY that resetState clears each frame; until a main chart is
     * drawn, getValueAtY has no scale and returns Float.MIN_VALUE for it.
     */
    protected double drawnMinPrice;
    protected double drawnScaleY;
    /**
     * Pixel distance between neighbouring points, set from getPerWidth in prepareDraw before any
     * drawing uses it.
     */
    protected float pointGap;
    protected int fillColor;

    private boolean fiveDayMode;
    private boolean minuteHistory;
    private boolean showEmpty;
    /**
     * 2 is the regular session; any other value makes slotsPerDay 0, so the x axis fits the data
     * instead.
     */
    private int tradeSessionType = 2;
    /** per auxiliary chart: the lowest value and the pixels per unit of its last frame */
    private final double[] auxMin = new double[8];
    /**
     * Eight entries; getValueAtY treats an auxiliary index of 8 or more, or a scale of 0, as
     * having no value.
     */
    private final double[] auxScale = new double[8];

    public StockChartView(Context context) {
        this(context, null);
    }

    public StockChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillColor = attrColor(9, Color.argb(30, 51, 153, 255));
    }

    // ---- data ----

    public void setStock(ChartStock stock) {
        this.stock = stock;
        if (overlayView != null) {
            overlayView.setChartStock(stock);
        }
    }

    public ChartStock getStock() {
        return stock;
    }

    /** the points of the list, those after the close appended */
    public void setData(TimeSharingList data) {
        chartData = data;
        // A new list is made each time, so a list returned earlier by getData does not change with
        // later data.
        timeSharings = new ArrayList<>();
        if (data != null) {
            if (data.items != null) {
                timeSharings.addAll(data.items);
            }
            if (data.after != null) {
                timeSharings.addAll(data.after);
            }
            // The merged list is written back to the data object as totalItems.
            data.totalItems = timeSharings;
            if (overlayView != null) {
                overlayView.setInterval(data.interval);
            }
        }
        // New data ends the empty state set by showEmpty.
        showEmpty = false;
        notifyIndicatorUpdate();
    }

    public List<TimeSharing> getData() {
        return timeSharings;
    }

    public int getDataSize() {
        return timeSharings == null ? 0 : timeSharings.size();
    }

    public TimeSharing getTimeSharing(int index) {
        if (timeSharings == null || index < 0 || index >= timeSharings.size()) {
            return null;
        }
        return timeSharings.get(index);
    }

    /**
     * Also returns 0 for an empty list, or when no point has a price.
     */
    public int getFirstNotNullIndex() {
        for (int i = 0; i < getDataSize(); i++) {
            if (timeSharings.get(i).current != null) {
                return i;
            }
        }
        return 0;
    }

    /** the compared stock, on the percentage scale of this one */
    public void setSuperPositionData(TimeSharingList data) {
        // Only the compared stock's items are taken, not its after points.
        superPositionData = data;
        if (data != null) {
            List<TimeSharing> items = new ArrayList<>();
            if (data.items != null) {
                items.addAll(data.items);
            }
            data.totalItems = items;
        }
        invalidate();
    }

    public TimeSharingList getSuperPositionData() {
        return superPositionData;
    }

    public void clearSuperPosition() {
        superPositionData = null;
        invalidate();
    }

    /** the realtime quote: the newest price and the day's range */
    public void setChartQuotec(ChartQuotec quote) {
        if (quote == null || stock == null) {
            return;
        }
        // Zero fields in the quote count as missing and keep the stock's current value.
        if (quote.current != 0) {
            stock.setCurrent(quote.current);
        }
        if (quote.high != 0) {
            stock.setHigh(quote.high);
        }
        if (quote.low != 0) {
            stock.setLow(quote.low);
        }
        invalidate();
    }

    public double getLastClose() {
        // The data's own last close wins; 0 means missing, and the stock's last close is used
        // instead.
        if (chartData != null && chartData.lastClose != 0) {
            return chartData.lastClose;
        }
        return stock == null ? 0 : stock.getLastClose();
    }

    public void showEmpty() {
        showEmpty = true;
        // Dropping the data keeps onDraw on the hint until setData is called again.
        chartData = null;
        timeSharings = new ArrayList<>();
        invalidate();
    }

    public void enableFiveDayMode() {
        fiveDayMode = true;
    }

    public void disableFiveDayMode() {
        fiveDayMode = false;
    }

    public void setMinuteHistory(boolean minuteHistory) {
        this.minuteHistory = minuteHistory;
    }

    /** 1 before the open, 2 the regular session, 3 after the close */
    public void setTradeSessionType(int type) {
        tradeSessionType = type;
    }

    public void attachPointView(TimeSharingPointView pointView) {
        overlayView = pointView;
        if (pointView != null) {
            // The stock is passed on now and again on every later setStock.
            pointView.setChartStock(stock);
        }
    }

    public void addPointView(TimeSharingPointView pointView) {
        attachPointView(pointView);
    }

    // ---- indicators ----

    public KlineTimeSharingSetting getKlineSetting() {
        return klineSetting;
    }

    /** keeps the setting; indicators it does not offer are replaced by ones it does */
    public void applySetting(KlineTimeSharingSetting setting) {
        klineSetting = setting;
        // Each title that is not offered is replaced in place by the first offered title not
        // already in the list. For example, offered [成交量, MACD, KDJ] and current [成交量, 量比, MACD]
        // become [成交量, KDJ, MACD]. If every offered title is already used, the entry stays as it
        // is, and the change is not saved.
        List<String> allowed = allowedIndicators();
        for (int i = 0; i < indicators.size(); i++) {
            if (!allowed.contains(indicators.get(i))) {
                for (String candidate : allowed) {
                    if (!indicators.contains(candidate)) {
                        indicators.set(i, candidate);
                        break;
                    }
                }
            }
        }
        invalidate();
    }

    private List<String> allowedIndicators() {
        // Without a setting or a stock, all seven titles are offered.
        if (klineSetting != null && stock != null) {
            return klineSetting.getBottomIndicatorList(stock.getType());
        }
        return ALL_INDICATORS;
    }

    /** the indicators of the auxiliary charts; an empty title takes the stored or default one */
    public void setIndicators(ArrayList<String> titles, boolean save) {
        // Builds max(titles, stored) entries. Each null or empty title is taken from the stored
        // list at the same index, or else from the defaults, cycling. For example, titles ["",
        // "KDJ"] with stored ["MACD"] give ["MACD", "KDJ"].
        ArrayList<String> stored = loadIndicators();
        ArrayList<String> list = new ArrayList<>();
        int count = titles == null ? 0 : titles.size();
        for (int i = 0; i < Math.max(count, stored.size()); i++) {
            String title = i < count ? titles.get(i) : null;
            if (title == null || title.isEmpty()) {
                title = i < stored.size() ? stored.get(i) : ALL_INDICATORS.get(i % ALL_INDICATORS.size());
            }
            list.add(title);
        }
        applyIndicators(list, save);
    }

    public void applyIndicators(List<String> titles, boolean save) {
        // The titles are copied, so callers such as switchTimeSharingIndicator can pass the
        // current list itself.
        indicators = new ArrayList<>(titles);
        if (save) {
            StorageHelper.getInstance(getContext()).putString(KEY_INDICATORS, new Gson().toJson(indicators));
        }
        notifyIndicatorUpdate();
        invalidate();
    }

    private ArrayList<String> loadIndicators() {
        // An empty entry, an unreadable entry or a JSON null all yield a fresh copy of the
        // defaults.
        String json = StorageHelper.getInstance(getContext()).getString(KEY_INDICATORS, "");
        if (json != null && !json.isEmpty()) {
            try {
                ArrayList<String> list = new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
                }.getType());
                if (list != null) {
                    return list;
                }
            } catch (RuntimeException ignored) {
                // a broken entry falls back to the defaults
            }
        }
        return new ArrayList<>(ALL_INDICATORS);
    }

    /** shows the next offered indicator in the auxiliary chart at the index; the new list */
    public ArrayList<String> switchTimeSharingIndicator(int index) {
        if (index < 0 || index >= indicators.size()) {
            return indicators;
        }
        List<String> allowed = allowedIndicators();
        if (allowed.isEmpty()) {
            return indicators;
        }
        // Steps to the next offered title and wraps around. A title that is not offered has
        // indexOf -1, so it becomes the first offered one. For example, among all seven, 资金博弈 (5)
        // goes to 成交对比 (6), and 成交对比 goes back to 成交量 (0). The result is saved.
        int next = (allowed.indexOf(indicators.get(index)) + 1) % allowed.size();
        indicators.set(index, allowed.get(next));
        applyIndicators(indicators, true);
        return indicators;
    }

    public void refreshIndicators() {
        notifyIndicatorUpdate();
        invalidate();
    }

    @Override
    public int getMultiAuxNum() {
        if (simpleMode) {
            return 1;
        }
        // The configured count is capped by the number of titles and is at least 1; simple mode
        // always shows one chart.
        return Math.max(1, Math.min(indicators.size(), AlgorithmSettings.getInstance().getMultiAuxCount(getContext())));
    }

    @Override
    public ArrayList<String> getIndicatorLabelTitle() {
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < getMultiAuxNum() && i < indicators.size(); i++) {
            titles.add(indicators.get(i));
        }
        return titles;
    }

    @Override
    public ArrayList<CharSequence> getLatestIndicator() {
        // Finds the last point with a price; if there is none, index -1 yields an empty string for
        // each title.
        int last = -1;
        for (int i = 0; i < getDataSize(); i++) {
            if (timeSharings.get(i).current != null) {
                last = i;
            }
        }
        return getIndicatorValues(last, false);
    }

    @Override
    public ArrayList<CharSequence> getIndicatorValues(int index, Boolean pressed) {
        ArrayList<CharSequence> values = new ArrayList<>();
        TimeSharing ts = getTimeSharing(index);
        for (String name : getIndicatorLabelTitle()) {
            // A missing point still gives one entry per title, so values stay aligned with the
            // titles.
            values.add(ts == null ? "" : indicatorText(name, ts));
        }
        return values;
    }

    private CharSequence indicatorText(String name, TimeSharing ts) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String unit = stock == null ? "" : ChartUtils.getVolumeUnit(stock.getType());
        switch (name) {
            case "成交量":
                append(builder, "成交量:" + (ts.volume == null ? "--" : volumeText(ts.volume) + unit), attrColor(8, Color.DKGRAY));
                break;
            case "成交额":
                append(builder, "成交额:" + ChartUtils.formatAmount(ts.amount), attrColor(8, Color.DKGRAY));
                break;
            case "MACD":
                // Missing indicator objects become arrays of nulls, which are passed on to the
                // formatters as null.
                Double[] macd = ts.macd == null ? new Double[3] : ts.macd.macdFields();
                append(builder, "DIF:" + ChartUtils.formatDecimal(macd[0]) + " ", lineColor(0));
                append(builder, "DEA:" + ChartUtils.formatDecimal(macd[1]) + " ", lineColor(1));
                append(builder, "MACD:" + ChartUtils.formatDecimal(macd[2]), macdValueColor(macd[2]));
                break;
            case "KDJ":
                Double[] kdj = ts.kdj == null ? new Double[3] : ts.kdj.kdjFields();
                append(builder, "K:" + ChartUtils.formatDecimal(kdj[0]) + " ", lineColor(0));
                append(builder, "D:" + ChartUtils.formatDecimal(kdj[1]) + " ", lineColor(1));
                append(builder, "J:" + ChartUtils.formatDecimal(kdj[2]), lineColor(2));
                break;
            case "量比":
                append(builder, "量比:" + ChartUtils.formatDecimal(ts.ratio == null ? null : ts.ratio.ratio), lineColor(0));
                break;
            case "资金博弈":
                // The four labels are matched to the capital fields by position and take colors 0
                // to 3.
                Double[] capital = ts.capital == null ? new Double[4] : ts.capital.fields();
                String[] labels = {"小单:", "中单:", "大单:", "超大单:"};
                for (int i = 0; i < labels.length; i++) {
                    append(builder, labels[i] + ChartUtils.formatAmount(capital[i]) + " ", lineColor(i));
                }
                break;
            case "成交对比":
                Double[] compare = ts.volumeCompare == null ? new Double[2] : ts.volumeCompare.fields();
                append(builder, "今日:" + ChartUtils.formatAmount(compare[0]) + " ", lineColor(0));
                append(builder, "昨日:" + ChartUtils.formatAmount(compare[1]), lineColor(1));
                break;
            default:
                break;
        }
        return builder;
    }

    private String volumeText(double volume) {
        return stock == null ? ChartUtils.formatVolume(volume) : ChartUtils.formatVolume(stock, volume);
    }

    private static void append(SpannableStringBuilder builder, String text, int color) {
        int start = builder.length();
        builder.append(text);
        builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private int lineColor(int index) {
        int[] ids = {R.color.chart_ma1_color, R.color.chart_ma2_color, R.color.chart_ma3_color, R.color.chart_ma4_color};
        // Colors repeat every four, so series j of an auxiliary chart and its label share a color.
        return getResources().getColor(ids[index % ids.length]);
    }

    // ---- positions ----

    /** trading minutes of a day of the market (one slot each, both ends counted) */
    protected int slotsPerDay() {
        int type = stock == null ? -1 : stock.getType();
        // Outside the regular session no fixed axis is used: returning 0 makes slotCount fall back
        // to the data size.
        if (tradeSessionType != 2) {
            return 0;
        }
        // The counts include both ends, so 241 slots leave 240 gaps between the first and last
        // point.
        if (StockUtils.isUsMarket(type)) {
            return 391;
        } else if (StockUtils.isHkMarket(type)) {
            return 332;
        }
        return 241;
    }

    protected int slotCount() {
        int slots = slotsPerDay() * (fiveDayMode ? 5 : 1);
        // The count is at least the data size, so extra points stay inside the chart, and at least
        // 2, so getPerWidth never divides by zero. For example, five-day mode on the 241-slot
        // market gives 1205 slots.
        return Math.max(Math.max(slots, getDataSize()), 2);
    }

    /** horizontal distance between two points */
    public float getPerWidth() {
        // For example, a 960 px chart with 241 slots puts points 4 px apart.
        return getChartWidth() / (slotCount() - 1);
    }

    public float getXAt(int index) {
        return getChartStartX() + getPerWidth() * index;
    }

    @Override
    public int getIndexByX(float x) {
        // Rounds to the nearest point and clamps into the data, so a touch right of the last point
        // selects the last one. For example, 4 px spacing and x 10 px past the start gives
        // round(2.5) = 3. Empty data gives 0.
        int index = Math.round((x - getChartStartX()) / getPerWidth());
        if (index >= getDataSize()) {
            index = getDataSize() - 1;
        }
        return Math.max(index, 0);
    }

    public int getIndexByY(float y) {
        return getAuxIndexByY(y);
    }

    /** the price (main chart) or indicator value (auxiliary charts) at y; Float.MIN_VALUE for none */
    public double getValueAtY(float y) {
        // The main chart inverts y = height - (price - min) * scale. For example, height 300, min
        // 10 and scale 50 turn y 100 into 10 + 200 / 50 = 14.
        if (y <= getTopChartHeight()) {
            return drawnScaleY == 0 ? Float.MIN_VALUE : drawnMinPrice + (getTopChartHeight() - y) / drawnScaleY;
        }
        // Auxiliary charts use the same inversion measured from each chart's bottom, with the min
        // and scale saved when that chart was drawn.
        int aux = getAuxIndexByY(y);
        if (aux < 0 || aux >= auxScale.length || auxScale[aux] == 0) {
            return Float.MIN_VALUE;
        }
        return auxMin[aux] + (auxChartBottoms.get(aux) - y) / auxScale[aux];
    }

    public boolean isCenteredOnLastClose() {
        // Only the one-day chart with a known last close is centered on it.
        return !fiveDayMode && getLastClose() > 0;
    }

    public boolean isSymmetricAxis() {
        return isCenteredOnLastClose();
    }

    // ---- drawing ----

    /** forgets the values of the last frame */
    public void resetState() {
        drawnMinPrice = 0;
        drawnScaleY = 0;
    }

    public void initSizes() {
        viewWidth = getViewWidth();
        viewHeight = getViewHeight();
        chartWidth = getChartWidth();
        chartStartX = getChartStartX();
        topBottomGap = getTopBottomGap();
        // The bottom gap is the time axis height.
        bottomGap = timeAxisHeight;
        multiAuxNum = getMultiAuxNum();
        chartBottom = getTopChartHeight();
    }

    public void calculateLayout() {
        initSizes();
    }

    @Override
    public void prepareDraw() {
        super.prepareDraw();
        updateChartBounds();
    }

    public void updateChartBounds() {
        pointGap = getPerWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clears the saved main scale first, so a frame that ends at the hint leaves getValueAtY
        // with no main scale.
        resetState();
        prepareDraw();
        initSizes();
        drawBackground(canvas);
        // If any of these is missing, the hint is drawn and the blinking point is hidden.
        if (stock == null || chartData == null || showEmpty || getDataSize() == 0) {
            if (overlayView != null) {
                overlayView.setVisibility(GONE);
            }
            drawEmptyHint(canvas);
            return;
        }
        if (overlayView != null) {
            overlayView.setMaxY(chartBottom);
        }
        drawChart(canvas);
        drawAuxCharts(canvas);
        drawTimeLabels(canvas);
        if (drawListener != null) {
            drawListener.onDrawFinished();
        }
    }

    private void drawEmptyHint(Canvas canvas) {
        if (getTopChartHeight() > 0) {
            canvas.drawText(getResources().getString(R.string.chart_no_data), getWidth() / 2f,
                    getTopChartHeight() / 2f, getEmtryTextPaint());
        }
    }

    /** the price line, its average and fill, the compared stock and the price labels */
    protected void drawChart(Canvas canvas) {
        float chartHeight = getTopChartHeight();
        List<TimeSharingList> compared = null;
        // The compared stock counts only when it has points, and then it shares the price bounds.
        if (superPositionData != null && superPositionData.totalItems != null && !superPositionData.totalItems.isEmpty()) {
            compared = new ArrayList<>();
            compared.add(superPositionData);
        }
        // bounds[0] and bounds[1] are this stock's max and min; bounds[2] and bounds[3] scale the
        // compared line.
        float[] bounds = ChartRangeCalculator.priceBoundsWithLists(timeSharings, compared, stock.getType(),
                getLastClose(), stock, priceRangeMode);
        float max = bounds[0];
        float min = bounds[1];
        float lastClose = (float) getLastClose();
        // A flat range is opened up. With a last close, it is widened around the close by the
        // price's distance from it: flat at 10 with close 9.5 gives 9 to 10. Otherwise it is
        // widened by 1%, or by 1 when the price is 0: flat at 10 gives 9.9 to 10.1.
        if (max == min) {
            if (lastClose > 0 && lastClose != max) {
                float distance = Math.abs(max - lastClose);
                max = lastClose + distance;
                min = lastClose - distance;
            } else {
                float delta = max == 0 ? 1 : max * 0.01f;
                max += delta;
                min -= delta;
            }
        } else if (isCenteredOnLastClose() && compared == null) {
            double distance = Math.max(Math.abs(min - lastClose), Math.abs(max - lastClose));
            max = (float) (lastClose + distance);
            min = (float) (lastClose - distance);
        }
        // Adds 1% of ChartUtils.range(max, min) above and below, and never lets the floor drop
        // below 0.
        float padding = ChartUtils.range(max, min) * 0.01f;
        maxPrice = max + padding;
        minPrice = Math.max(0, min - padding);
        priceRange = maxPrice - minPrice;
        scaleY = chartHeight / priceRange;
        drawnMinPrice = minPrice;
        drawnScaleY = scaleY;

        // The side labels show the unpadded max, middle and min, while the lines use the padded
        // scale.
        drawFrame(max, min, minPrice, scaleY, canvas);
        drawGrid(canvas);
        // The close line is drawn only when the close is not already the center.
        if (!isCenteredOnLastClose()) {
            drawReferenceLines(canvas, minPrice, scaleY);
        }

        Path line = new Path();
        Path avg = new Path();
        float x = getChartStartX();
        float firstX = x;
        float lastX = x;
        float lastY = 0;
        boolean started = false;
        // x advances over every slot, including points without a price, so each point keeps its
        // time position and the line joins across the gaps.
        for (int i = 0; i < timeSharings.size(); i++) {
            TimeSharing ts = timeSharings.get(i);
            if (ts.current != null) {
                float y = (float) (chartHeight - (ts.current - minPrice) * scaleY);
                if (!started) {
                    line.moveTo(x, y);
                    firstX = x;
                    started = true;
                } else {
                    line.lineTo(x, y);
                }
                lastX = x;
                lastY = y;
                // The average line is left out for minute-kind stock types.
                if (ts.avgPrice != null && !ChartUtils.isMinuteKind(stock.getType())) {
                    float ay = (float) (chartHeight - (ts.avgPrice - minPrice) * scaleY);
                    if (avg.isEmpty()) {
                        avg.moveTo(x, ay);
                    } else {
                        avg.lineTo(x, ay);
                    }
                }
            }
            x += pointGap;
        }
        if (started) {
            // The fill follows the line, then closes down to the chart bottom between the first
            // and last priced points.
            Path fill = new Path(line);
            fill.lineTo(lastX, chartHeight);
            fill.lineTo(firstX, chartHeight);
            fill.close();
            Paint fillPaint = getPaint();
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(fillColor);
            canvas.drawPath(fill, fillPaint);
            Paint linePaint = createLinePaint(getResources().getColor(R.color.chart_line_color));
            linePaint.setStrokeWidth(2f);
            canvas.drawPath(line, linePaint);
            Paint avgPaint = createLinePaint(getResources().getColor(R.color.chart_average_color));
            canvas.drawPath(avg, avgPaint);
        }
        if (compared != null) {
            drawSuperPosition(canvas, chartHeight, bounds);
        }
        drawPriceLabels(max, min, lastClose, canvas);
        if (!minuteHistory) {
            // In minute-history mode the blinking point is not moved.
            updateLastPoint(lastX, lastY);
        }
    }

    /** the compared stock on the shared percentage bounds */
    private void drawSuperPosition(Canvas canvas, float chartHeight, float[] bounds) {
        float sharedMax = bounds[2];
        float sharedMin = bounds[3];
        // A zero or inverted shared range draws no compared line.
        if (sharedMax <= sharedMin) {
            return;
        }
        double scale = chartHeight / (sharedMax - sharedMin);
        Path path = new Path();
        float x = getChartStartX();
        // The same pointGap is used, so the compared stock's point i lines up with this stock's
        // point i.
        for (TimeSharing ts : superPositionData.totalItems) {
            if (ts.current != null) {
                float y = (float) (chartHeight - (ts.current - sharedMin) * scale);
                if (path.isEmpty()) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            x += pointGap;
        }
        canvas.drawPath(path, createLinePaint(getResources().getColor(R.color.chart_ma3_color)));
    }

    /** the price labels at the left of the main chart */
    protected void drawFrame(float max, float min, double minPrice, double scaleY, Canvas canvas) {
        Paint paint = createTextPaint(Paint.Align.LEFT);
        float mid = (max + min) / 2;
        drawSideLabels(canvas, paint, max, mid, min, (float) scaleY, 0, getTopChartHeight());
    }

    protected void drawPriceAxis(float max, float min, double minPrice, double scaleY, Canvas canvas) {
        drawFrame(max, min, minPrice, scaleY, canvas);
    }

    protected void drawSideLabels(Canvas canvas, Paint paint, float maxPrice, float midPrice, float minPrice, float scaleY,
                                  float startY, float endY) {
        // A tick size of 0.01 is used when there is no stock.
        double tick = stock == null ? 0.01 : stock.getTickSize();
        float x = getChartStartX() + ChartUtils.dpToPx(getContext(), 1);
        // Each label is colored by the sign of its price's change from the last close.
        paint.setColor(getChangeColor(maxPrice - getLastClose()));
        canvas.drawText(ChartUtils.formatPrice(tick, maxPrice), x, startY + getFontSize() - 1f, paint);
        paint.setColor(attrColor(2, Color.GRAY));
        canvas.drawText(ChartUtils.formatPrice(tick, midPrice), x, (startY + endY) / 2 - 3f, paint);
        paint.setColor(getChangeColor(minPrice - getLastClose()));
        canvas.drawText(ChartUtils.formatPrice(tick, minPrice), x, endY - 3f, paint);
    }

    /** the percentage labels at the right of the main chart */
    protected void drawPriceLabels(float max, float min, float lastClose, Canvas canvas) {
        drawChangeLabels(max, min, lastClose, canvas);
    }

    protected void drawChangeLabels(float maxPrice, float minPrice, float lastClose, Canvas canvas) {
        if (lastClose == 0) {
            return;
        }
        Paint paint = createTextPaint(Paint.Align.RIGHT);
        float x = getChartStartX() + getChartWidth() - ChartUtils.dpToPx(getContext(), 1);
        // Percent change from the last close; for example, close 10 with max 10.5 gives 5.00%, and
        // min 9.5 gives -5.00%.
        float up = (maxPrice - lastClose) / lastClose * 100;
        float down = (minPrice - lastClose) / lastClose * 100;
        paint.setColor(getChangeColor(up));
        canvas.drawText(String.format(Locale.CHINA, "%.2f%%", up), x, getFontSize() - 1f, paint);
        paint.setColor(getChangeColor(down));
        canvas.drawText(String.format(Locale.CHINA, "%.2f%%", down), x, getTopChartHeight() - 3f, paint);
    }

    /** the quarter lines of the main chart */
    protected void drawGrid(Canvas canvas) {
        Paint split = getSplitLinePaint();
        float height = getTopChartHeight();
        float left = getChartStartX();
        float right = left + getChartWidth();
        // Three horizontal lines at the quarters; the middle one is dashed.
        for (int i = 1; i < 4; i++) {
            float y = height * i / 4;
            canvas.drawLine(left, y, right, y, i == 2 ? getSplitDashLinePaint() : split);
        }
        // Vertical separators: four between five days, or one at the middle of a single day.
        int days = fiveDayMode ? 5 : 2;
        for (int i = 1; i < days; i++) {
            float x = left + getChartWidth() * i / days;
            canvas.drawLine(x, 0, x, height, split);
        }
    }

    protected void drawGridLines(Canvas canvas) {
        drawGrid(canvas);
    }

    /** the dashed line at the last close */
    protected void drawReferenceLines(Canvas canvas, double minPrice, double scaleY) {
        float y = (float) (getTopChartHeight() - (getLastClose() - minPrice) * scaleY);
        // Drawn only when the close lies strictly inside the chart.
        if (y > 0 && y < getTopChartHeight()) {
            canvas.drawLine(getChartStartX(), y, getChartStartX() + getChartWidth(), y, getSplitDashLinePaint());
        }
    }

    protected void drawAuxiliaryLine(Canvas canvas, double minPrice, double scaleY) {
        drawReferenceLines(canvas, minPrice, scaleY);
    }

    /** moves the blinking point onto the newest price */
    protected void updateLastPoint(float x, float y) {
        if (overlayView != null) {
            // Passes the inherited period on to the point view before moving it.
            overlayView.setPeriod(period);
            overlayView.updatePosition(x, y);
        }
    }

    protected void setLastPoint(float x, float y) {
        updateLastPoint(x, y);
    }

    /** open, middle and close times under the charts */
    private void drawTimeLabels(Canvas canvas) {
        if (timeAxisHeight <= 0 || stock == null) {
            return;
        }
        Paint paint = createTextPaint(Paint.Align.LEFT);
        // Writes the first point's time at the left edge in the stock's time zone, as MM-dd in
        // five-day mode and HH:mm otherwise.
        float y = timeAxisTop + timeAxisHeight / 2 + getFontSize() / 2;
        TimeSharing first = getTimeSharing(0);
        if (first != null) {
            String pattern = fiveDayMode ? "MM-dd" : "HH:mm";
            canvas.drawText(ChartUtils.formatTime(pattern, stock.getTimeZone(), first.timestamp), getChartStartX(), y, paint);
        }
    }

    private void drawAuxCharts(Canvas canvas) {
        ArrayList<String> titles = getIndicatorLabelTitle();
        // Limited by both the titles and the auxiliary areas laid out by the parent class.
        for (int i = 0; i < titles.size() && i < auxChartTops.size(); i++) {
            float top = auxChartTops.get(i);
            float bottom = auxChartBottoms.get(i);
            // Volume, amount and MACD have their own drawing; other titles go to drawLines, which
            // draws nothing for a name it does not know.
            switch (titles.get(i)) {
                case "成交量":
                    drawBars(canvas, i, top, bottom, true);
                    break;
                case "成交额":
                    drawBars(canvas, i, top, bottom, false);
                    break;
                case "MACD":
                    drawMacd(canvas, i, top, bottom);
                    break;
                default:
                    drawLines(canvas, i, top, bottom, titles.get(i));
                    break;
            }
        }
    }

    private void drawBars(Canvas canvas, int aux, float top, float bottom, boolean volume) {
        double[] range = volume ? ChartRangeCalculator.volumeRange(timeSharings) : ChartRangeCalculator.amountRange(timeSharings);
        double max = range[0];
        if (max <= 0) {
            return;
        }
        // Bars grow up from 0 at the chart bottom, so a max of 0 or less draws nothing and saves
        // no scale.
        double scale = (bottom - top) / max;
        auxMin[aux] = 0;
        auxScale[aux] = scale;
        Paint paint = getPaint();
        // Bar width is 60% of the point gap, but at least 1 px.
        paint.setStrokeWidth(Math.max(1f, pointGap * 0.6f));
        float x = getChartStartX();
        // The first bar is colored by its change from the last close, each later bar by its change
        // from the previous priced point.
        Double previous = getLastClose();
        for (TimeSharing ts : timeSharings) {
            Double value = volume ? (ts.volume == null ? null : ts.volume.doubleValue()) : ts.amount;
            if (value != null && ts.current != null) {
                paint.setColor(getCandleColor(ts.current - (previous == null ? ts.current : previous)));
                canvas.drawLine(x, (float) (bottom - value * scale), x, bottom, paint);
                previous = ts.current;
            }
            x += pointGap;
        }
    }

    private void drawMacd(Canvas canvas, int aux, float top, float bottom) {
        double[] range = ChartRangeCalculator.macdRange(timeSharings);
        // Symmetric around the middle line by the larger of |max| and |min|. For example, a range
        // of -0.3 to 0.1 gives extent 0.3, so 0.3 reaches the top and -0.3 the bottom.
        double extent = Math.max(Math.abs(range[0]), Math.abs(range[1]));
        if (extent == 0) {
            return;
        }
        float middle = (top + bottom) / 2;
        double scale = (bottom - top) / 2 / extent;
        auxMin[aux] = -extent;
        auxScale[aux] = scale;
        Paint bar = getPaint();
        Path dif = new Path();
        Path dea = new Path();
        float x = getChartStartX();
        for (TimeSharing ts : timeSharings) {
            if (ts.macd != null) {
                if (ts.macd.macd != null) {
                    bar.setColor(macdValueColor(ts.macd.macd));
                    // Bars go up from the middle for a positive MACD and down for a negative one.
                    canvas.drawLine(x, middle, x, (float) (middle - ts.macd.macd * scale), bar);
                }
                addPoint(dif, x, ts.macd.dif == null ? null : (float) (middle - ts.macd.dif * scale));
                addPoint(dea, x, ts.macd.dea == null ? null : (float) (middle - ts.macd.dea * scale));
            }
            x += pointGap;
        }
        canvas.drawPath(dif, createLinePaint(lineColor(0)));
        canvas.drawPath(dea, createLinePaint(lineColor(1)));
    }

    private void drawLines(Canvas canvas, int aux, float top, float bottom, String name) {
        double[] range;
        switch (name) {
            case "KDJ":
                range = ChartRangeCalculator.kdjRange(timeSharings);
                break;
            case "量比":
                range = ChartRangeCalculator.qrRange(timeSharings);
                break;
            case "资金博弈":
                range = ChartRangeCalculator.capitalRange(timeSharings);
                break;
            case "成交对比":
                range = ChartRangeCalculator.volumeCompareRange(timeSharings);
                break;
            default:
                return;
        }
        // range[0] is treated as the max and range[1] as the min; a zero span draws nothing.
        double span = range[0] - range[1];
        if (span == 0) {
            return;
        }
        double scale = (bottom - top) / span;
        auxMin[aux] = range[1];
        auxScale[aux] = scale;
        Path[] paths = {new Path(), new Path(), new Path(), new Path()};
        float x = getChartStartX();
        for (TimeSharing ts : timeSharings) {
            Double[] fields = fieldsOf(name, ts);
            // Up to four series per chart, one path each, matched to lineColor by position; null
            // fields are skipped and the path joins across them.
            for (int j = 0; fields != null && j < fields.length && j < paths.length; j++) {
                addPoint(paths[j], x, fields[j] == null ? null : (float) (bottom - (fields[j] - range[1]) * scale));
            }
            x += pointGap;
        }
        for (int j = 0; j < paths.length; j++) {
            if (!paths[j].isEmpty()) {
                canvas.drawPath(paths[j], createLinePaint(lineColor(j)));
            }
        }
    }

    private static Double[] fieldsOf(String name, TimeSharing ts) {
        switch (name) {
            case "KDJ":
                return ts.kdj == null ? null : ts.kdj.kdjFields();
            case "量比":
                return ts.ratio == null ? null : ts.ratio.qrFields();
            case "资金博弈":
                return ts.capital == null ? null : ts.capital.fields();
            case "成交对比":
                return ts.volumeCompare == null ? null : ts.volumeCompare.fields();
            default:
                return null;
        }
    }

    /**
     * A null y skips the point, and the first non-null point starts the path.
     */
    private static void addPoint(Path path, float x, Float y) {
        if (y == null) {
            return;
        }
        if (path.isEmpty()) {
            path.moveTo(x, y);
        } else {
            path.lineTo(x, y);
        }
    }
}
