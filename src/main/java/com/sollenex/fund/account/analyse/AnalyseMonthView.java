/*
 * Draws one month's bar in a gain chart, with a bar above a center line for a positive gain, one
 * below it for a negative gain, and the month's date underneath. Every constructor inflates the
 * item layout and binds its child views. updateBar then places the center line from the maxValue
 * and minValue passed in, sizes the visible bar from the gain and an animation factor, and sets
 * the labels.
 */
package com.sollenex.fund.account.analyse;

import com.sollenex.fund.account.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.logging.core.Logger;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.RateFormatUtils;
import com.sollenex.fund.commonlib.ui.widget.DINTextView;
import com.sollenex.fund.djbasiclib.utils.DateUtils;
import com.sollenex.fund.djbasiclib.utils.FundViewUtils;

import java.util.Date;

public class AnalyseMonthView extends FrameLayout {
	protected DINTextView topGainText;// 上涨信息
	protected View topGain;// 上涨柱状图
	protected DINTextView bottomGainText;// 下跌信息
	protected View bottomGain;// 下跌跌柱状图
	protected DINTextView dateText;// 日期
	protected View centerLine;// 分割线

	public AnalyseMonthView(Context context) {
		super(context);
		init();
	}

	public AnalyseMonthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();

	}

	public AnalyseMonthView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Shared by all three constructors, this inflates the layout into this FrameLayout and then
	 * binds the children. bindViews must come after the inflate, because the children exist only
	 * after it.
	 */
	void init() {
		ViewInflater.inflate(R.layout.page_analyse_month_gain_item, this);
		bindViews(this);
	}

	/**
	 * animatorValue scales the bar length, so 0 gives the 3dp floor and 1 the full length. The
	 * sign of gain picks the upper or lower bar, value is epoch milliseconds for the date label,
	 * and maxValue and minValue place the center line.
	 */
	void updateBar(double animatorValue, double gain, long value, double maxValue, double minValue) {
		int state;
		// The later max check overrides this one: if every value is zero, both tests hold and
		// state ends as 1.
		if (minValue >= 0) {
			state = 0;// 全部非负：中心线下移
		} else {
			state = 2;// 有正有负：中心线按比例定位
		}
		if (maxValue <= 0) {
			state = 1;// 全部非正：中心线上移
		}
		int centerLineTopMargin = ResourceUtil.getDimensionPixelSize(R.dimen.common_130dp);// 中心线距离上方的距离
		int MaxHeight = ResourceUtil.getDimensionPixelSize(R.dimen.common_210dp);// 总高度
		if (state == 2) {
			// 正值部分占总范围的比例乘以总高度 = 中心线距离上方的距离
			double centerLineHeightRatio = (Math.abs(maxValue) + FundViewUtils.dpToPx(getContext(), 20)) / (Math.abs(maxValue) + Math.abs(minValue) + FundViewUtils.dpToPx(getContext(), 40) + FundViewUtils.dpToPx(getContext(), 20));
			centerLineHeightRatio = MaxHeight * centerLineHeightRatio;
			centerLineTopMargin = (int) centerLineHeightRatio;
		} else if (state == 0) {
			centerLineTopMargin = ResourceUtil.getDimensionPixelSize(R.dimen.common_180dp);// 中心线距离上方的距离
		} else if (state == 1) {
			centerLineTopMargin = ResourceUtil.getDimensionPixelSize(R.dimen.common_20dp);// 中心线距离上方的距离
		}

		if (gain > 0) {
			this.topGain.setVisibility(VISIBLE);
			this.topGainText.setVisibility(VISIBLE);
			this.bottomGain.setVisibility(GONE);
			this.bottomGainText.setVisibility(GONE);
			topGainText.setText("+" + String.format("%.2f", gain));
			FrameLayout.LayoutParams topLayoutParams = (FrameLayout.LayoutParams) this.topGain.getLayoutParams();
			FrameLayout.LayoutParams textLayoutParams = (FrameLayout.LayoutParams) this.topGainText.getLayoutParams();
			FrameLayout.LayoutParams centerLineLayoutParams = (FrameLayout.LayoutParams) this.centerLine.getLayoutParams();
			// The bar grows upward from the center line, leaving 20dp above it for the label. For
			// example, with the center at 360px, 20dp = 40px and animatorValue 0.5, the height is
			// (360-40)*0.5 = 160px.
			int lineHeight = (int) ((centerLineTopMargin - ResourceUtil.dpToPx(20)) * animatorValue);
			Logger.log("柱状图", "lineHeight = " + lineHeight);
			topLayoutParams.height = lineHeight;
			// The 3dp floor keeps a tiny or not yet animated bar visible.
			if (topLayoutParams.height < ResourceUtil.getDimensionPixelSize(R.dimen.common_3dp)) {
				topLayoutParams.height = ResourceUtil.getDimensionPixelSize(R.dimen.common_3dp);
			}
			// The bar's bottom edge sits on the center line, and the label goes one
			// common_fontsize_20 above the bar's top.
			topLayoutParams.topMargin = centerLineTopMargin - topLayoutParams.height;
			textLayoutParams.topMargin = centerLineTopMargin - topLayoutParams.height - ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_20);
			centerLineLayoutParams.topMargin = centerLineTopMargin;
			this.topGain.setLayoutParams(topLayoutParams);
			this.topGainText.setLayoutParams(textLayoutParams);
			this.centerLine.setLayoutParams(centerLineLayoutParams);
		} else if (gain < 0) {
			this.topGain.setVisibility(GONE);
			this.topGainText.setVisibility(GONE);
			this.bottomGain.setVisibility(VISIBLE);
			this.bottomGainText.setVisibility(VISIBLE);
			// No sign is added here because %.2f already prints the minus; it uses the default
			// locale's decimal separator.
			bottomGainText.setText(String.format("%.2f", gain));
			FrameLayout.LayoutParams bottomLayoutParams = (FrameLayout.LayoutParams) this.bottomGain.getLayoutParams();
			FrameLayout.LayoutParams textLayoutParams = (FrameLayout.LayoutParams) this.bottomGainText.getLayoutParams();
			FrameLayout.LayoutParams centerLineLayoutParams = (FrameLayout.LayoutParams) this.centerLine.getLayoutParams();
			// Unlike the upward bar, this subtracts 20dp after scaling, so small animatorValue
			// values give a negative height that falls to the 3dp floor.
			int lineHeight = (int) ((MaxHeight - centerLineTopMargin) * animatorValue - ResourceUtil.getDimensionPixelSize(R.dimen.common_20dp));
			Logger.log("柱状图", "centerlineTopmargin = " + centerLineTopMargin + "|下跌lineHeight = " + lineHeight);
			bottomLayoutParams.height = lineHeight;
			if (bottomLayoutParams.height < ResourceUtil.getDimensionPixelSize(R.dimen.common_3dp)) {
				bottomLayoutParams.height = ResourceUtil.getDimensionPixelSize(R.dimen.common_3dp);
			}
			// The negative bar starts at the center line and extends downward.
			bottomLayoutParams.topMargin = centerLineTopMargin;
			textLayoutParams.topMargin = bottomLayoutParams.height + centerLineTopMargin + ResourceUtil.getDimensionPixelSize(R.dimen.common_3dp);// common_3dp:下跌文字说明比折叠线距离3个dp
			centerLineLayoutParams.topMargin = centerLineTopMargin;
			this.bottomGain.setLayoutParams(bottomLayoutParams);
			this.bottomGainText.setLayoutParams(textLayoutParams);
			this.centerLine.setLayoutParams(centerLineLayoutParams);
		} else if (gain == 0) {
			// For a zero gain the side follows the state: state 1 uses the lower bar and label, so
			// topLayoutParams then holds the bottom bar's params.
			FrameLayout.LayoutParams topLayoutParams = (FrameLayout.LayoutParams) (state == 1 ? this.bottomGain : this.topGain).getLayoutParams();
			FrameLayout.LayoutParams textLayoutParams = (FrameLayout.LayoutParams) (state == 1 ? this.bottomGainText : this.topGainText).getLayoutParams();
			FrameLayout.LayoutParams centerLineLayoutParams = (FrameLayout.LayoutParams) this.centerLine.getLayoutParams();
			if (state == 0 || state == 2) {
				// 0%显示在上面的柱状图
				this.topGain.setVisibility(VISIBLE);
				this.topGainText.setVisibility(VISIBLE);
				this.bottomGain.setVisibility(GONE);
				this.bottomGainText.setVisibility(GONE);
				topGainText.setText(String.format("%.2f", gain));
				topGainText.setTextColor(RateFormatUtils.getRateColor(gain));
				// A zero bar still gets a scaled height clamped to 3dp, and both the bar and its
				// label take the rate color for zero.
				topLayoutParams.height = (int) ((centerLineTopMargin) * animatorValue - ResourceUtil.getDimensionPixelSize(R.dimen.common_20dp));
				if (topLayoutParams.height < ResourceUtil.getDimensionPixelSize(R.dimen.common_3dp)) {
					topLayoutParams.height = ResourceUtil.getDimensionPixelSize(R.dimen.common_3dp);
				}
				topLayoutParams.topMargin = centerLineTopMargin - topLayoutParams.height;
				textLayoutParams.topMargin = centerLineTopMargin - topLayoutParams.height - ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_20);
				centerLineLayoutParams.topMargin = centerLineTopMargin;
				this.topGain.setBackgroundColor(RateFormatUtils.getRateColor(gain));
				this.topGain.setLayoutParams(topLayoutParams);
				this.topGainText.setLayoutParams(textLayoutParams);
				this.centerLine.setLayoutParams(centerLineLayoutParams);
			} else {
				// 0%需要带到下面的柱状图
				this.topGain.setVisibility(GONE);
				this.topGainText.setVisibility(GONE);
				this.bottomGain.setVisibility(VISIBLE);
				this.bottomGainText.setVisibility(VISIBLE);
				bottomGainText.setText(String.format("%.2f", gain));
				bottomGainText.setTextColor(RateFormatUtils.getRateColor(gain));
				// Here the lower span is measured against common_200dp rather than MaxHeight.
				topLayoutParams.height = (int) ((ResourceUtil.getDimensionPixelSize(R.dimen.common_200dp) - centerLineTopMargin) * animatorValue - ResourceUtil.getDimensionPixelSize(R.dimen.common_20dp));
				if (topLayoutParams.height < ResourceUtil.getDimensionPixelSize(R.dimen.common_3dp)) {
					topLayoutParams.height = ResourceUtil.getDimensionPixelSize(R.dimen.common_3dp);
				}
				topLayoutParams.topMargin = centerLineTopMargin;
				textLayoutParams.topMargin = topLayoutParams.height + centerLineTopMargin + ResourceUtil.getDimensionPixelSize(R.dimen.common_3dp);// common_3dp:下跌文字说明比折叠线距离3个dp
				centerLineLayoutParams.topMargin = centerLineTopMargin;
				this.bottomGain.setBackgroundColor(RateFormatUtils.getRateColor(gain));
				this.bottomGain.setLayoutParams(topLayoutParams);
				this.bottomGainText.setLayoutParams(textLayoutParams);
				this.centerLine.setLayoutParams(centerLineLayoutParams);
			}
		}
		// This runs after every branch; a NaN gain matches none of the three tests, so only the
		// date changes.
		dateText.setText(DateUtils.formatDate(new Date(value), DateUtils.yearMonthPattern));
	}

	/**
	 * The casts need the layout to declare these ids with DINTextView for the three labels; a
	 * mismatch throws ClassCastException during construction.
	 */
	private void bindViews(View view) {
		this.centerLine = view.findViewById(R.id.center_line);// 分割线
		this.topGain = view.findViewById(R.id.top_gain);
		this.topGainText = (DINTextView) view.findViewById(R.id.top_gain_text);
		this.bottomGain = view.findViewById(R.id.bottom_gain);
		this.bottomGainText = ((DINTextView) view.findViewById(R.id.bottom_gain_text));
		this.dateText = (DINTextView) view.findViewById(R.id.date);
	}
}
