/*
 * Draws a long-press crosshair over a margin-trading chart and shows a floating panel with the
 * pressed item's values. bind stores the press position, the edge labels and the item, fills the
 * panel's text views for chart type 2, 3 or 4, moves the panel to the half opposite the touch, and
 * invalidates. onDraw draws only from that stored state, and only while hasData is true. hide
 * clears the flag and hides the panel. Label text is drawn with a paint from getTextPaint, while a
 * single line paint draws the lines and the filled label backgrounds.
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

import com.sollenex.android.commonui.theme2.FontManager;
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

public class MarginTradingPressInfoView extends RelativeLayout {

    private int lineColor;
    private int fillColor;
    private int textColor;

    private TextView dateView;
    private TextView marginValueView;
    private TextView balanceValueView;
    private TextView indexValueView;
    private TextView indexPercentView;
    private TextView nameView;
    private View contentLayout;

    private float padding;
    private float touchX;
    private float centerY;
    private float topY;
    private float bottomY;
    private String leftText;
    private String rightText;
    /**
     * Gates onDraw. bind sets it together with pressItem, so onDraw can read pressItem without a
     * null check once bind has run.
     */
    private boolean hasData;
    private FundMarginTradingBean.FundMarginTradingItem pressItem;

    /**
     * Supplies the rise and fall text colours for the percentage fields through resolveCode, or
     * getEqualCode when a value is null.
     */
    private PrivilegeConfig colorHelper;

    public MarginTradingPressInfoView(Context context) {
        this(context, null);
    }

    public MarginTradingPressInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        // A ViewGroup skips onDraw by default. Without this call the crosshair and labels would
        // never be painted, although the inflated panel would still show.
        setWillNotDraw(false);
        inflate(getContext(), R.layout.widget_margin_trading_amt_balance_press, this);

        contentLayout = findViewById(R.id.rl_content);
        dateView = (TextView) findViewById(R.id.tv_date);
        nameView = (TextView) findViewById(R.id.tv_name_margin);
        marginValueView = (TextView) findViewById(R.id.tv_value_margin);
        balanceValueView = (TextView) findViewById(R.id.tv_value_balance);
        indexValueView = (TextView) findViewById(R.id.tv_value_index);
        indexPercentView = (TextView) findViewById(R.id.tv_value_percent);

        lineColor = ResourceUtil.getThemeColor(R.attr.attr_company_title, getContext().getTheme());
        fillColor = ResourceUtil.getThemeColor(R.attr.attr_blk_level6, getContext().getTheme());
        textColor = getContext().getResources().getColor(R.color.blu_level3);
        colorHelper = PrivilegeConfig.getInstance();
        // Two dp converted to pixels. It is added on each side of a label's measured text width to
        // size that label's background box.
        padding = DensityUtils.dpToPx(getContext(), 2);
        // Stores the medium font in TypefaceUtil. Every later applyToPaint call depends on it, so
        // it has to run before the first draw.
        TypefaceUtil.setTypeface(FontManager.getMediumTypeface(getContext()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hasData) {
            // 绘制分割线
            Paint linePaint = new Paint();
            linePaint.setAntiAlias(true);
            linePaint.setColor(lineColor);
            linePaint.setStyle(Paint.Style.STROKE);
            // This text size is used only to measure label bounds and font metrics for the
            // background boxes. The visible text is drawn with textPaint at 10sp.
            linePaint.setTextSize(DisplayUtils.dpToPx(getContext(), 10));
            linePaint.setTextAlign(Paint.Align.CENTER);
            linePaint.setStrokeWidth(2);
            TypefaceUtil.applyToPaint(linePaint);
            canvas.drawLine(touchX, topY, touchX, bottomY, linePaint);

            // The horizontal line through the touch height is drawn only when at least one edge
            // label is present.
            if (!TextUtils.isEmpty(leftText) || !TextUtils.isEmpty(rightText)) {
                canvas.drawLine(0, centerY, getWidth(), centerY, linePaint);
            }

            Paint textPaint = getTextPaint();
            // 绘制value背景
            if (!TextUtils.isEmpty(leftText)) {
                linePaint.setColor(fillColor);
                linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                float rectHeight = DisplayUtils.dpToPx(getContext(), 12);
                Rect leftRect = new Rect();
                linePaint.getTextBounds(leftText, 0, leftText.length(), leftRect);
                // The box is the text width plus 2dp padding on each side. For example, 40px of
                // text with 4px padding gives a 48px box starting at x 0.
                float rectWidth = leftRect.width() + padding * 2;
                canvas.drawRect(0, centerY - rectHeight / 2,
                        rectWidth, centerY + rectHeight / 2, linePaint);

                // 绘制文本
                Paint.FontMetricsInt fmi = linePaint.getFontMetricsInt();
                // This sets the baseline so the glyphs sit vertically centred on centerY. For
                // example, with metrics top -10 and bottom 3 the baseline is centerY + 3.5.
                float top = centerY - (fmi.bottom + fmi.top) / 2;
                float textX = rectWidth / 2;
                // With the 48px box from the example, the text is normally centred at 24. When the
                // touch is left of 24 it is centred at 20 (half the text width) instead.
                if (touchX < rectWidth / 2) {
                    textX = leftRect.width() / 2;
                }
                canvas.drawText(leftText, textX, top, textPaint);
            }

            if (!TextUtils.isEmpty(rightText)) {
                linePaint.setColor(fillColor);
                linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                float rectHeight = DisplayUtils.dpToPx(getContext(), 12);
                Rect rightRect = new Rect();
                linePaint.getTextBounds(rightText, 0, rightText.length(), rightRect);
                float rectWidth = rightRect.width() + padding * 2;
                canvas.drawRect(getWidth() - rectWidth, centerY - rectHeight / 2,
                        getWidth(), centerY + rectHeight / 2, linePaint);

                Paint.FontMetricsInt fmi = linePaint.getFontMetricsInt();
                float top = centerY - (fmi.bottom + fmi.top) / 2;
                float textX = getWidth() - rectWidth / 2;

                // This mirrors the left label. The text centre moves from the middle of the right
                // box to half the text width from the right edge when the touch lies inside the
                // box's right half.
                if (touchX > getWidth() - rectWidth / 2) {
                    textX = getWidth() - rightRect.width() / 2;
                }

                canvas.drawText(rightText, textX, top, textPaint);
            }

            // 绘制日期背景
            linePaint.setColor(fillColor);
            linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            float rectHeight = DisplayUtils.dpToPx(getContext(), 12);
            float dateWidth = DisplayUtils.dpToPx(getContext(), 56);
            // Formats the pressed item's date, or "--" when it has none. The resulting string
            // sizes the text that is centred in the date box.
            String dateText = pressItem.td_date == null
                    ? "--" : DateUtil.formatTime(pressItem.td_date.longValue(), "yyyy-MM-dd");
            Rect dateRect = new Rect();
            linePaint.getTextBounds(dateText, 0, dateText.length(), dateRect);
            // The date box is a fixed 56dp wide and is clamped so it stays inside the view. For
            // example, with a 168px box and a touch at x 30, its centre becomes 84.
            float touchDateX = touchX;
            if (touchDateX < dateWidth / 2) {
                touchDateX = dateWidth / 2;
            }
            if (touchDateX + dateWidth / 2 > getWidth()) {
                touchDateX = getWidth() - dateWidth / 2;
            }
            Rect dateBound = new Rect();
            textPaint.getTextBounds(dateText, 0, dateText.length(), dateBound);
            // The box is centred vertically half a text height above bottomY, which is where the
            // text drawn with its baseline on bottomY appears.
            canvas.drawRect(touchDateX - dateWidth / 2, bottomY - dateBound.height() / 2 - rectHeight / 2,
                    touchDateX + dateWidth / 2, bottomY - dateBound.height() / 2 + rectHeight / 2, linePaint);

            // 绘制日期文本
            float textX = touchX;
            // The text centre is clamped separately from the box, using the text width plus
            // padding. It can therefore sit off the box centre near the edges.
            if (textX < (dateRect.width() + padding * 2) / 2) {
                textX = (dateRect.width() + padding * 2) / 2;
            }
            if (textX + (dateRect.width() + padding * 2) / 2 > getWidth()) {
                textX = getWidth() - (dateRect.width() + padding * 2) / 2;
            }
            canvas.drawText(dateText, textX, bottomY, textPaint);
        }
    }

    /**
     * x is the crosshair's vertical-line position and y is the horizontal-line height. The
     * parameter centerY becomes topY and the panel's top margin. lineChartType picks which fields
     * fill the panel, and a type other than 2, 3 or 4 leaves the name and first two values from
     * the previous bind.
     */
    public void bind(FundMarginTradingBean.FundMarginTradingItem item, float x, float y,
                     String leftText, String rightText, float centerY, float bottomY, int lineChartType) {
        hasData = true;
        pressItem = item;
        touchX = x;
        this.centerY = y;
        this.leftText = leftText;
        this.rightText = rightText;
        // This is the parameter centerY, not the field. So topY takes the value passed by the
        // caller, while the field was just set from y.
        topY = centerY;
        this.bottomY = bottomY;
        contentLayout.setVisibility(VISIBLE);
        dateView.setText(item.td_date == null ? "--" : DateUtil.formatDate(new Date(item.td_date), "yyyy-MM-dd"));
        switch (lineChartType) {
            case 2 : {
                nameView.setText("融资融券余额");
                marginValueView.setText(item.margin_trading_amt_balance == null ? "--" : TextFormatter.formatLargeNumber(item.margin_trading_amt_balance));
                balanceValueView.setText(item.margin_trading_amt_balance_percent == null
                        ? "--" : TextFormatter.formatSignedPercentNullable(item.margin_trading_amt_balance_percent, 2));
                // The percent value's colour comes from colorHelper based on that value. A null
                // value gets the equal colour to match the "--" text.
                balanceValueView.setTextColor(item.margin_trading_amt_balance_percent == null
                        ? colorHelper.getEqualCode() : colorHelper.resolveCode(item.margin_trading_amt_balance_percent));
                break;
            }
            case 3 : {
                nameView.setText("融资买入");
                marginValueView.setText(item.margin_trading_buy_amt == null ? "--" : TextFormatter.formatLargeNumber(item.margin_trading_buy_amt));
                balanceValueView.setText(item.margin_trading_buy_amt_percent == null
                        ? "--" : TextFormatter.formatSignedPercentNullable(item.margin_trading_buy_amt_percent, 2));
                balanceValueView.setTextColor(item.margin_trading_buy_amt_percent == null
                        ? colorHelper.getEqualCode() : colorHelper.resolveCode(item.margin_trading_buy_amt_percent));
                break;
            }
            case 4 : {
                nameView.setText("融资净买入");
                marginValueView.setText(item.margin_trading_net_buy_amt == null ? "--" : TextFormatter.formatLargeNumber(item.margin_trading_net_buy_amt));
                balanceValueView.setText(item.margin_trading_net_buy_amt_percent == null
                        ? "--" : TextFormatter.formatSignedPercentNullable(item.margin_trading_net_buy_amt_percent, 2));
                balanceValueView.setTextColor(item.margin_trading_net_buy_amt_percent == null
                        ? colorHelper.getEqualCode() : colorHelper.resolveCode(item.margin_trading_net_buy_amt_percent));
                break;
            }
        }

        indexValueView.setText(item.index_close == null ? "--" : TextFormatter.formatLargeNumber(item.index_close));
        // The index close is coloured by index_percent, so the close and its percentage always
        // share a colour.
        indexValueView.setTextColor(item.index_percent == null
                ? colorHelper.getEqualCode() : colorHelper.resolveCode(item.index_percent));
        indexPercentView.setText(item.index_percent == null ? "--" : TextFormatter.formatSignedPercentNullable(item.index_percent, 2));
        indexPercentView.setTextColor(item.index_percent == null
                ? colorHelper.getEqualCode() : colorHelper.resolveCode(item.index_percent));

        RelativeLayout.LayoutParams layoutParams = (LayoutParams) contentLayout.getLayoutParams();

        // A touch in the right half places the panel on the left, and the reverse. For example,
        // with a 1000px width, x 600 aligns the panel left. Clearing the opposite rule with 0 is
        // required because both rules would otherwise stay set on the reused params.
        if (x > (getWidth() / 2)) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        // The top margin uses the centerY parameter, not the touch height, so the panel's vertical
        // position does not follow the finger.
        layoutParams.setMargins(0, (int) centerY, 0, 0);
        contentLayout.setLayoutParams(layoutParams);

        // The crosshair is painted only in onDraw from the fields set above, so a redraw is needed
        // for it to follow the press.
        invalidate();
    }

    /**
     * Only the flag is cleared, while pressItem and the positions are kept. The next bind
     * overwrites all of them.
     */
    public void hide() {
        contentLayout.setVisibility(GONE);
        hasData = false;
        invalidate();
    }

    /**
     * Builds a new paint on each call, which happens once per draw. The centre alignment makes
     * every drawText x in onDraw the horizontal centre of the text.
     */
    public Paint getTextPaint() {
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(ChartUtils.spToPx(getContext(), 10));
        textPaint.setColor(textColor);
        TypefaceUtil.applyToPaint(textPaint);
        return textPaint;
    }
}
