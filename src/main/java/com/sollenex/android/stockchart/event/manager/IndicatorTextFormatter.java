/*
 * Builds the colored legend text shown above the stock charts: a price, change and percent line
 * for the intraday time-sharing chart, and either Bollinger band values or up to seven
 * moving-average values for the K-line chart at the selected bar. Callers use the one shared
 * instance from getInstance. getKlineText picks getBollText or getMaText from the view's top
 * indicator, and getMaText chains appendMaText so that only the first enabled line carries the MA
 * prefix. Every segment is colored with ForegroundColorSpan ranges whose bounds are found by
 * searching the formatted string for its separators or its segment text.
 */
package com.sollenex.android.stockchart.event.manager;

import com.sollenex.android.stockchart.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.sollenex.android.stockchart.algorithm.settings.AlgorithmSettings;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.KlineData;
import com.sollenex.android.stockchart.model.TimeSharing;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockchart.view.KlineChartView;
import com.sollenex.android.stockchart.view.StockChartView;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;
import com.sollenex.temp.stock.Stock;

import java.text.DecimalFormat;
import java.util.List;

/**
 * The only instance state is decimalFormat, which getBollText reassigns and reads within the same
 * call, so it is shared by every caller of the singleton.
 */
public class IndicatorTextFormatter {

	/**
	 * Created eagerly when the class loads; no constructor is declared, so the implicit public one
	 * still allows other instances, but getInstance returns only this one.
	 */
	private static IndicatorTextFormatter instance = new IndicatorTextFormatter();

	private DecimalFormat decimalFormat;

	public static IndicatorTextFormatter getInstance() {
		return instance;
	}

	/**
	 * Dispatches on the exact top indicator string: "BOLL" goes to getBollText, "MA" to getMaText,
	 * and any other value, including null, yields an empty string.
	 */
	public CharSequence getKlineText(Context context, KlineChartView klineView,ChartStock data, int selectIndex) {
		if (TextUtils.equals(klineView.getTopIndicator(), "BOLL")) {
			return getBollText(context, klineView,data, selectIndex);
		} else if (TextUtils.equals(klineView.getTopIndicator(), "MA")) {
			return getMaText(context, klineView,data, selectIndex);
		}
		return "";
	}

	public CharSequence getTimeSharingText(Context context, StockChartView stockChartView, ChartStock data, Stock stock, boolean isSelected, int selectIndex) {
		// Formats the point at selectIndex as current price, change and percent against the view's
		// last close, prefixed by an average-price segment for fund types and followed by a second
		// stock's name and percent when superposition data exists and stock is non-null.
		List<TimeSharing> timeSharings = stockChartView.getData();
		if (timeSharings == null || timeSharings.size() == 0) {
			return "";
		}
		// Only an index past the end is clamped to the last point; for example, with 240 points a
		// selectIndex of 300 becomes 239.
		if (selectIndex >= timeSharings.size()){
			selectIndex = timeSharings.size() - 1;
		}
		TimeSharing timeSharing = timeSharings.get(selectIndex);
		// A point without a current price produces no legend at all.
		if (timeSharing.current == null) {
			return "";
		}
		double lastClose = stockChartView.getLastClose();
		double avg_price = timeSharing.avgPrice == null ? 0d : timeSharing.avgPrice;
		double current = timeSharing.current;
		double chg = current - lastClose;
		// Percent is relative to the last close and is 0 when the last close is 0; for example,
		// current 10.5 against lastClose 10 gives chg 0.5 and pct 5.
		double pct = lastClose == 0 ? 0 : chg / lastClose * 100;

		// Suspended or exited instruments show the last close as both average and current price,
		// with zero change and percent.
		if (data.isSuspensionOrExit()) {
			avg_price = lastClose;
			current = avg_price;
			chg = 0;
			pct = 0;
		}

		String avgPrice = ChartUtils.formatPrice(data.getTickSize(), avg_price);
		String currentPrice = ChartUtils.formatPrice(data.getTickSize(), current);
		String chgString = ChartUtils.formatChange(data.getTickSize(), chg, true);
		String pctString = ChartUtils.formatPercent(pct, 2);
		// One color resolved from the percent value is reused for the price, change and percent
		// segments.
		int pctColor = PrivilegeConfig.getInstance().resolveCode(pct);
		int avgPriceColor = context.getResources().getColor(R.color.chart_average_color);
		boolean isFund = ChartUtils.isFundType(data.getType());

		// The digits after % are minimum widths, not argument positions, so arguments fill the
		// placeholders in order and a shorter value is left-padded with spaces, e.g. "%3s" with
		// "+1" gives " +1".
		String template = "最新:%2s  %3s  %4s";


		// The label switches only when a point other than the last one is selected.
		if (isSelected && (timeSharings.size() - 1) != selectIndex) {
			template = "数值:%2s  %3s  %4s";
		}

		if (stock != null && stockChartView.getSuperPositionData() != null
				&& stockChartView.getSuperPositionData().totalItems != null
				&& stockChartView.getSuperPositionData().totalItems.size() > 0) {
			// The three-space gap before the stock name is the marker that the span code below
			// locates with indexOf("   ").
			template += "   %5s:  %6s";
			List<TimeSharing> superTimeSharings = stockChartView.getSuperPositionData().totalItems;

			// The superposed series is clamped separately and selectIndex keeps the clamped value;
			// the main point was already read above.
			if (selectIndex >= superTimeSharings.size()){
				selectIndex = superTimeSharings.size() - 1;
			}
			TimeSharing superTimeSharing = superTimeSharings.get(selectIndex);
			// A missing superposed price drops the whole legend, not just the superposed part.
			if (superTimeSharing.current == null) {
				return "";
			}
			double superLastClose = stockChartView.getSuperPositionData().lastClose;
			double superPct = superLastClose == 0 ? 0 : (superTimeSharing.current - superLastClose) / superLastClose * 100;
			String superPctString = ChartUtils.formatPercent(superPct, 2);
			int superPctColor = PrivilegeConfig.getInstance().resolveCode(superPct);
			int highlightSpanColor;
			// The stock name takes the theme's level-1 text color, with 0 as the fallback when the
			// attribute is absent; the TypedArray is recycled as soon as the color is read.
			TypedArray defaultTextColorArray = context.obtainStyledAttributes(new int[] {R.attr.attr_text_level1_color});
			highlightSpanColor = defaultTextColorArray.getColor(0, 0);
			defaultTextColorArray.recycle();

			if (isFund) {
				// Spans run from the start to the first space in the average color, then to the
				// triple space in the percent color, then to the last space in the theme color,
				// and the superposed percent to the end in its own color.
				String timeSharingText = String.format("均价:%1s  " + template, avgPrice, currentPrice, chgString, pctString, stock.getName(), superPctString);
				SpannableString ss = new SpannableString(timeSharingText);
				ss.setSpan(new ForegroundColorSpan(avgPriceColor), 0, timeSharingText.indexOf(" "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(pctColor), timeSharingText.indexOf(" "), timeSharingText.indexOf("   "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(highlightSpanColor), timeSharingText.indexOf("   "), timeSharingText.lastIndexOf(" "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(superPctColor), timeSharingText.lastIndexOf(" "), timeSharingText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				return ss;
			} else {
				// Same layout without the average segment, so the percent color starts at index 0.
				String timeSharingText = String.format(template, currentPrice, chgString, pctString, stock.getName(), superPctString);
				SpannableString ss = new SpannableString(timeSharingText);
				ss.setSpan(new ForegroundColorSpan(pctColor), 0, timeSharingText.indexOf("   "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(highlightSpanColor), timeSharingText.indexOf("   "), timeSharingText.lastIndexOf(" "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(superPctColor), timeSharingText.lastIndexOf(" "), timeSharingText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				return ss;
			}
		} else {
			if (isFund) {
				// Without superposition the average color ends at the first space and everything
				// after it takes the percent color.
				String timeSharingText = String.format("均价:%1s  " + template, avgPrice, currentPrice, chgString, pctString);
				SpannableString ss = new SpannableString(timeSharingText);
				ss.setSpan(new ForegroundColorSpan(avgPriceColor), 0, timeSharingText.indexOf(" "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(pctColor), timeSharingText.indexOf(" "), timeSharingText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				return ss;
			} else {
				String timeSharingText = String.format(template, currentPrice, chgString, pctString);
				SpannableString ss = new SpannableString(timeSharingText);
				ss.setSpan(new ForegroundColorSpan(pctColor), 0, timeSharingText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				return ss;
			}
		}
	}

	private CharSequence getBollText(Context context, KlineChartView klineView, ChartStock data, int selectIndex) {
		// Missing bars fall back to a new KlineData; any band value that is null, or all of them
		// when the view reports being at its minimum offset, show "--".
		KlineData klineData = klineView.getShowDataAt(selectIndex);
		if (klineData == null) {
			klineData = new KlineData();
		}
		String boll_ub = "", boll_md = "", boll_lb = "", bollStr = "";
		// When StockUtils.isHkStock is true, values are formatted by tick size; otherwise a
		// DecimalFormat is derived from the symbol, which is null when data is null.
		if (data != null && StockUtils.isHkStock(data.getType())) {
			String ub = klineData.ub == null || klineView.isAtMinOffset() ? "--" : StockUtils.formatPrice(data.getTickSize(), klineData.ub.doubleValue());
			boll_ub = String.format("UP:%s", ub);
			String md = klineData.md == null || klineView.isAtMinOffset() ? "--" : StockUtils.formatPrice(data.getTickSize(), klineData.md.doubleValue());
			boll_md = String.format("MID:%s", md);
			String lb = klineData.lb == null || klineView.isAtMinOffset() ? "--" : StockUtils.formatPrice(data.getTickSize(), klineData.lb.doubleValue());
			boll_lb = String.format("LOW:%s", lb);
		} else {
			decimalFormat = ChartUtils.priceFormat(data != null ? data.getSymbol() : null);
			boll_ub = String.format("UP:%s", klineData.ub == null || klineView.isAtMinOffset() ? "--" : decimalFormat.format(klineData.ub));
			boll_md = String.format("MID:%s", klineData.md == null || klineView.isAtMinOffset() ? "--" : decimalFormat.format(klineData.md));
			boll_lb = String.format("LOW:%s", klineData.lb == null || klineView.isAtMinOffset() ? "--" : decimalFormat.format(klineData.lb));
		}

		// The band settings string follows "BOLL" directly; each labeled segment is at least five
		// characters long, so the %1s, %2s and %3s widths never add padding.
		bollStr = String.format("BOLL%s  %1s  %2s  %3s",
				AlgorithmSettings.getInstance().getBollBean().getSettingString(), boll_ub, boll_md, boll_lb);

		SpannableString ss = new SpannableString(bollStr);
		// Each span starts where the segment's text is found in bollStr, and the three bands reuse
		// the first three MA line colors.
		int index = bollStr.indexOf(boll_ub);
		int mcolor = context.getResources().getColor(R.color.chart_ma1_color);
		ss.setSpan(new ForegroundColorSpan(mcolor), index, index + boll_ub.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		index = bollStr.indexOf(boll_md);
		mcolor = context.getResources().getColor(R.color.chart_ma2_color);
		ss.setSpan(new ForegroundColorSpan(mcolor), index, index + boll_md.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		index = bollStr.indexOf(boll_lb);
		mcolor = context.getResources().getColor(R.color.chart_ma3_color);
		ss.setSpan(new ForegroundColorSpan(mcolor), index, index + boll_lb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	private CharSequence getMaText(Context context, KlineChartView klineView, ChartStock data, int selectIndex) {
		// Produces the label followed by one colored segment for each enabled line from ma1 to
		// ma7, in order; showMaPrefix is threaded through appendMaText and turns false after the
		// first enabled line.
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append("均线  ");

		KlineData klineData = klineView.getShowDataAt(selectIndex);
		if (klineData == null) {
			klineData = new KlineData();
		}

		// 只有第一条开启的均线带 "MA" 前缀
		boolean showMaPrefix = true;
		AlgorithmDetailBean.MaBean maBean = AlgorithmSettings.getInstance().getMaBean();

		boolean atMinOffset = klineView.isAtMinOffset();
		// data must be non-null here, unlike in getBollText, because its tick size is read
		// directly.
		double tickSize = data.getTickSize();
		showMaPrefix = appendMaText(atMinOffset, tickSize, maBean.getMa1(), showMaPrefix, klineData.ma1, context.getResources().getColor(R.color.chart_ma1_color), ssb);
		showMaPrefix = appendMaText(atMinOffset, tickSize, maBean.getMa2(), showMaPrefix, klineData.ma2, context.getResources().getColor(R.color.chart_ma2_color), ssb);
		showMaPrefix = appendMaText(atMinOffset, tickSize, maBean.getMa3(), showMaPrefix, klineData.ma3, context.getResources().getColor(R.color.chart_ma3_color), ssb);
		showMaPrefix = appendMaText(atMinOffset, tickSize, maBean.getMa4(), showMaPrefix, klineData.ma4, context.getResources().getColor(R.color.chart_ma4_color), ssb);
		showMaPrefix = appendMaText(atMinOffset, tickSize, maBean.getMa5(), showMaPrefix, klineData.ma5, context.getResources().getColor(R.color.chart_ma5_color), ssb);
		showMaPrefix = appendMaText(atMinOffset, tickSize, maBean.getMa6(), showMaPrefix, klineData.ma6, context.getResources().getColor(R.color.chart_ma6_color), ssb);
		// The last return value is ignored because no line follows ma7.
		appendMaText(atMinOffset, tickSize, maBean.getMa7(), showMaPrefix, klineData.ma7, context.getResources().getColor(R.color.chart_ma7_color), ssb);
		// Returns a subsequence covering the whole builder, so the spans come along with the text.
		return ssb.subSequence(0, ssb.length());
	}

	/**
	 * 均线开启时追加其文本，返回下一条均线是否还需要 "MA" 前缀
	 */
	private boolean appendMaText(boolean atMinOffset, double tickSize, AlgorithmDetailBean.ADIBean bean, boolean showMaPrefix, Double ma, int color, SpannableStringBuilder ssb) {
		// Only an onOff value of exactly 1 counts as enabled; any other value appends nothing and
		// passes the prefix flag through unchanged. For example, with ma1 off and ma2 on at value
		// 10, ma2 is written as "MA10:<price>  " and later lines omit "MA".
		if (bean.getOnOff() != 1) {
			return showMaPrefix;
		}
		SpannableString ss;
		// Each segment is the label, the bean value, a colon, the formatted price or "--", and two
		// trailing spaces that separate it from the next segment.
		String s = String.format((showMaPrefix ? "MA" : "") + "%s:%s  ", bean.getValue(), ma == null || atMinOffset ? "--" : ChartUtils.formatPrice(tickSize, ma));
		ss = new SpannableString(s);
		ss.setSpan(new ForegroundColorSpan(color), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(ss);
		showMaPrefix = false;
		return showMaPrefix;
	}
}
