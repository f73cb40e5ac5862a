/*
 * Draws a crosshair overlay with an info panel for one margin-trading item. show fills the panel's
 * text fields, pins the panel to the side opposite the press and stores the press position, labels
 * and line bounds for onDraw. While visible, onDraw draws a vertical line at the press x, a
 * horizontal line through the press y when either side label is set, boxed labels at the left and
 * right edges, and a date box at the foot of the vertical line. hide clears the visible flag, so
 * onDraw stops before touching item; show must therefore come before the first visible draw.
 */
package com.sollenex.android.stockmodule.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockchart.util.DisplayUtils;
import com.sollenex.android.stockchart.util.TypefaceUtil;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.FundMarginTradingBean;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.util.PrivilegeConfig;

import java.util.Date;

/**
 * 十字线 融资融券信息
 */
public class MarginPressInfoView extends RelativeLayout {

    View contentView;
    TextView dateText;
    TextView balanceText;
    TextView buyAmountText;
    TextView netBuyText;
    /**
     * Set by show and read by onDraw; visible only becomes true in show, which also sets this.
     */
    FundMarginTradingBean.FundMarginTradingItem item;
    float pressX, pressY;
    String leftLabel, rightLabel;
    boolean visible; // 点击的时候才可见
    int lineColor;
    int labelBgColor;
    int textColor;
    private PrivilegeConfig themeManager;
    /**
     * Space on each side of a label's text inside its background box.
     */
    private float labelPadding;
    /**
     * Vertical extent of the cursor line; lineStartY also becomes the panel's top margin, and
     * lineEndY anchors the date box.
     */
    private float lineStartY, lineEndY;


    public MarginPressInfoView(Context context) {
        this(context, null);
    }

    public MarginPressInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Inflates the layout into this view, so the child lookups below search this view's own
     * children.
     */
    public void initViews() {
        setWillNotDraw(false); // 为了触发onDraw
        inflate(getContext(), R.layout.widget_quote_center_margin_press, this);
        contentView = findViewById(R.id.rl_content);
        dateText = findViewById(R.id.tv_date);
        balanceText = findViewById(R.id.tv_value_margin_trading_amt_balance);
        buyAmountText = findViewById(R.id.tv_value_margin_trading_buy_amt);
        netBuyText = findViewById(R.id.tv_value_margin_trading_net_buy_amt);

        lineColor = ResourceUtil.getThemeColor(R.attr.attr_company_title, getContext().getTheme());
        labelBgColor = ResourceUtil.getThemeColor(R.attr.attr_blk_level6, getContext().getTheme());
        textColor = getContext().getResources().getColor(R.color.blu_level3);
        themeManager = PrivilegeConfig.getInstance();
        labelPadding = DensityUtils.dpToPx(getContext(), 2f);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!visible)
            return;

        // This paint is reused: as a stroke for the lines, then recolored and filled for each
        // label box. Its text size only measures label bounds, and the text itself is drawn with
        // textPaint.
        Paint linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setTextSize(DisplayUtils.dpToPx(getContext(), 10));
        linePaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setStrokeWidth(2);

        canvas.drawLine(pressX, lineStartY, pressX, lineEndY, linePaint);
        if (!TextUtils.isEmpty(leftLabel) || !TextUtils.isEmpty(rightLabel)) {
            canvas.drawLine(0, pressY, getWidth(), pressY, linePaint);
        }

        Paint textPaint = getTextPaint();
        if (!TextUtils.isEmpty(leftLabel)) {
            linePaint.setColor(labelBgColor);
            linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            float rectHeight = DisplayUtils.dpToPx(getContext(), 12);
            Rect rect = new Rect();
            linePaint.getTextBounds(leftLabel, 0, leftLabel.length(), rect);
            float rectWidth = rect.width() + labelPadding * 2;
            canvas.drawRect(0, pressY - rectHeight / 2, rectWidth, pressY + rectHeight / 2, linePaint);

            Paint.FontMetricsInt fontMetricsInt = linePaint.getFontMetricsInt();
            // Baseline that centers the text on pressY, using integer font metrics. Example: top
            // -11 and bottom 3 give (3 - 11)/2 = -4, so the baseline is pressY + 4.
            float textY = pressY - (fontMetricsInt.bottom + fontMetricsInt.top) / 2;
            // Normally the box center; when pressX is within half the box width of the left edge,
            // half the text width is used instead.
            float textX = pressX < rectWidth / 2 ? rect.width() / 2 : rectWidth / 2;
            canvas.drawText(leftLabel, textX, textY, textPaint);
        }

        if (!TextUtils.isEmpty(rightLabel)) {
            linePaint.setColor(labelBgColor);
            linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            float rectHeight = DisplayUtils.dpToPx(getContext(), 12);
            Rect rect = new Rect();
            linePaint.getTextBounds(rightLabel, 0, rightLabel.length(), rect);
            float rectWidth = rect.width() + labelPadding * 2;
            canvas.drawRect(getWidth() - rectWidth, pressY - rectHeight / 2, getWidth(), pressY + rectHeight / 2, linePaint);

            Paint.FontMetricsInt fontMetricsInt = linePaint.getFontMetricsInt();
            float textY = pressY - (fontMetricsInt.bottom + fontMetricsInt.top) / 2;
            // Mirror of the left label's x choice, measured from the right edge.
            float textX = pressX < rectWidth / 2 ? getWidth() - rect.width() / 2 : getWidth() - rectWidth / 2;
            canvas.drawText(rightLabel, textX, textY, textPaint);
        }

        linePaint.setColor(labelBgColor);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        float rectHeight = DisplayUtils.dpToPx(getContext(), 12);
        float rectWidth = DisplayUtils.dpToPx(getContext(), 56);
        // Same yyyy-MM-dd form as the panel's date field, or "--" when the item has no date.
        String str = this.item.td_date == null ? "--" : DateUtil.formatDate(this.item.td_date.longValue(), "yyyy-MM-dd");

        Rect rect = new Rect();
        linePaint.getTextBounds(str, 0, str.length(), rect);
        // The 56dp date box is centered on pressX but clamped to stay inside the view. Example: a
        // 112px box with pressX 20 is centered at 56.
        float x = pressX;
        if (x < rectWidth / 2) {
            x = rectWidth / 2;
        }
        if (x + rectWidth / 2 > getWidth()) {
            x = getWidth() - rectWidth / 2;
        }

        Rect textBound = new Rect();
        textPaint.getTextBounds(str, 0, str.length(), textBound);
        // Raises the box by half the text height so that it covers text whose baseline is
        // lineEndY.
        float y = lineEndY - textBound.height() / 2;
        canvas.drawRect(x - rectWidth / 2, y - rectHeight / 2, x + rectWidth / 2, lineEndY - textBound.height() / 2 + rectHeight / 2, linePaint);

        // The text center is clamped separately, using the measured text width plus padding, so
        // near an edge it can differ from the box center.
        float textX = pressX;
        if (textX < (rect.width() + labelPadding * 2) / 2) {
            textX = (rect.width() + labelPadding * 2) / 2;
        }
        if (textX + (rect.width() + labelPadding * 2) / 2 > getWidth()) {
            textX = getWidth() - (rect.width() + labelPadding * 2) / 2;
        }
        canvas.drawText(str, textX, lineEndY, textPaint);
    }

    /**
     * Stores the drawing state, fills the four fields ("--" for nulls) and pins the panel: a press
     * in the right half moves it to the parent's left edge, otherwise to the right. Each branch
     * removes the opposite rule first with addRule(verb, 0), because the same LayoutParams keep
     * rules from earlier calls.
     */
    public void show(FundMarginTradingBean.FundMarginTradingItem item, float pressX, float pressY, String leftLabel, String rightLabel, float lineStartY, float lineEndY) {
        visible = true;
        this.item = item;
        this.pressX = pressX;
        this.pressY = pressY;
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
        this.lineStartY = lineStartY;
        this.lineEndY = lineEndY;

        contentView.setVisibility(VISIBLE);

        balanceText.setText(item.margin_trading_amt_balance == null ? "--" : TextFormatter.formatLargeNumber(item.margin_trading_amt_balance));
        dateText.setText(item.td_date == null ? "--" : DateUtil.formatDate(new Date(item.td_date.longValue()), "yyyy-MM-dd"));
        buyAmountText.setText(item.margin_trading_buy_amt == null ? "--" : TextFormatter.formatLargeNumber(item.margin_trading_buy_amt));
        String netBuy = "--";
        if (item.margin_trading_net_buy_amt != null) {
            netBuy = TextFormatter.formatSignedAmount(item.margin_trading_net_buy_amt.doubleValue());
        }
        netBuyText.setText(netBuy);

        LayoutParams layoutParams = (LayoutParams) contentView.getLayoutParams();

        float halfWidth = getWidth() / 2;
        if (pressX > halfWidth) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        layoutParams.setMargins(0, (int) lineStartY, 0, 0);
        contentView.setLayoutParams(layoutParams);
        invalidate();
    }

    /**
     * Hides the panel and stops onDraw from drawing; the stored item and positions are kept.
     */
    public void hide() {
        contentView.setVisibility(GONE);
        visible = false;
        invalidate();
    }

    /**
     * Text is center-aligned, so the x passed to drawText is the middle of the text.
     */
    public Paint getTextPaint() {
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(ChartUtils.dpToPx(getContext(), 10));
        textPaint.setColor(textColor);
        TypefaceUtil.applyToPaint(textPaint);
        return textPaint;
    }
}
