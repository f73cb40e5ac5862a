/*
 * Overlay for the fund holding chart. While showing, onDraw paints a vertical line at touchX, a
 * horizontal line at lineY when either side label is set, boxed side labels at the left and right
 * edges, and a date box at a fixed 155dp from the top under the line. show() stores the position
 * and holding, fills the content panel with date, float ratio, holding, net deal, close and
 * percent ("--" for nulls, coloured by sign), moves the panel to the side away from the finger and
 * invalidates. hide() hides the panel and clears the flag. onDraw reads shareHolding, so show must
 * run before any draw with showing set.
 */
package com.sollenex.android.stockmodule.stockdetail.fund.view;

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
import com.sollenex.android.stockmodule.model.ShareHoldingBean.ShareHolding;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;
import com.sollenex.util.PrivilegeConfig;

public class FundShareInfoView extends RelativeLayout {

    View contentView;
    TextView dateText;
    TextView ratioText;
    TextView holdText;
    TextView buyText;
    TextView priceText;
    TextView percentText;

    boolean showing;
    float touchX;
    float lineY;
    String leftLabel;
    String rightLabel;

    ShareHolding shareHolding;

    int labelColor;
    int fillColor;
    /**
     * Colour of all text drawn directly on the canvas.
     */
    int blueColor;
    private PrivilegeConfig colorConfig;
    private float boxPadding;

    public FundShareInfoView(Context context) {
        this(context, null);
    }

    public FundShareInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public void initViews() {
        // A ViewGroup skips onDraw by default; without this line the lines and boxes would never
        // appear.
        setWillNotDraw(false);
        inflate(getContext(), R.layout.view_share_hold_info, this);
        contentView = findViewById(R.id.rl_content);
        dateText = (TextView) findViewById(R.id.tv_date);
        ratioText = (TextView) findViewById(R.id.tv_value_ratio);
        holdText = (TextView) findViewById(R.id.tv_value_hold);
        buyText = (TextView) findViewById(R.id.tv_value_buy);
        priceText = (TextView) findViewById(R.id.tv_value_price);
        percentText = (TextView) findViewById(R.id.tv_value_percent);


        labelColor = ResourceUtil.getThemeColor(R.attr.attr_text_level2_color, getContext().getTheme());
        fillColor = ResourceUtil.getThemeColor(R.attr.attr_blk_level6, getContext().getTheme());
        blueColor = getContext().getResources().getColor(R.color.blu_level3);
        colorConfig = PrivilegeConfig.getInstance();

        boxPadding = DensityUtils.dp2px(getContext(), 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!showing) {
            return;
        }

        // p draws the lines and, once restyled, the box fills; its 10dp text size is only used to
        // measure text, while the text itself is drawn with the separate text paint, also 10dp.
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(labelColor);
        p.setStyle(Paint.Style.STROKE);
        p.setTextSize(DisplayUtils.dpToPx(getContext(),10));
        p.setTextAlign(Paint.Align.CENTER);
        p.setStrokeWidth(2f);

        // The vertical line runs from y 1 to the full height.
        canvas.drawLine(touchX, 1, touchX, getHeight(), p);

        if(!TextUtils.isEmpty(leftLabel) || !TextUtils.isEmpty(rightLabel)) {
            canvas.drawLine(0, lineY, getWidth(), lineY, p);
        }

        Paint textPaint = getTextPaint();

        if(!TextUtils.isEmpty(leftLabel)){
            p.setColor(fillColor);
            p.setStyle(Paint.Style.FILL_AND_STROKE);

            float labelHeight = DisplayUtils.dpToPx(getContext(), 12);
            Rect bounds = new Rect();
            p.getTextBounds(leftLabel, 0, leftLabel.length(), bounds);
            // The box is the text width plus 2dp padding on each side, and 12dp tall, centred on
            // lineY.
            float labelWidth = bounds.width() + 2 * boxPadding;
            canvas.drawRect(0, lineY- labelHeight/2, labelWidth, lineY + labelHeight/2, p);

            Paint.FontMetricsInt fontMetricsInt = p.getFontMetricsInt();
            // Centres the text vertically on lineY; top is negative and the sum is halved in
            // integer arithmetic, so top -12 and bottom 4 give lineY + 4.
            float baseline = lineY - (fontMetricsInt.bottom + fontMetricsInt.top) / 2;

            float labelCenterX = labelWidth/2;
            if (touchX < labelCenterX) {
                labelCenterX -= bounds.width()/2;
                labelCenterX += bounds.width()/2;
            }
            canvas.drawText(leftLabel,labelCenterX, baseline, textPaint);
        }


        if(!TextUtils.isEmpty(rightLabel)){
            p.setColor(fillColor);
            p.setStyle(Paint.Style.FILL_AND_STROKE);

            float labelHeight = DisplayUtils.dpToPx(getContext(), 12);

            Rect bounds = new Rect();
            p.getTextBounds(rightLabel, 0, rightLabel.length(), bounds);
            float labelWidth = bounds.width() + 2 * boxPadding;
            canvas.drawRect(getWidth() - labelWidth, lineY- labelHeight/2, getWidth(), lineY + labelHeight/2, p);

            Paint.FontMetricsInt fontMetricsInt = p.getFontMetricsInt();
            float baseline = lineY - (fontMetricsInt.bottom + fontMetricsInt.top) / 2;

            // The right label is centred in a box flush against the right edge.
            float labelCenterX = getWidth() - labelWidth/2;
            if (touchX < labelWidth/2) {
                labelCenterX = getWidth();
                labelCenterX -= bounds.width()/2;
            }
            canvas.drawText(rightLabel,labelCenterX, baseline, textPaint);
        }

        //绘制底部横坐标
        p.setColor(fillColor);
        p.setStyle(Paint.Style.FILL_AND_STROKE);

        float labelHeight = DisplayUtils.dpToPx(getContext(), 12);
        float labelWidth = DisplayUtils.dpToPx(getContext(), 36);

        // The date box sits at a fixed 155dp from the top, 36dp wide and 12dp tall, whatever the
        // view's height.
        float baseH = DisplayUtils.dpToPx(getContext(), 155);
        float centerX = touchX;
        // Clamps the box inside the view; for example, with width 300 and a box width of 72,
        // touchX 10 becomes 36 and touchX 290 becomes 264.
        if (centerX <= labelWidth/2) {
            centerX = labelWidth/2;
        }
        if (centerX + labelWidth/2 > getWidth()) {
            centerX = getWidth() - labelWidth/2;
        }

        canvas.drawRect(centerX - labelWidth/2, baseH, centerX + labelWidth/2, baseH + labelHeight, p);

        //文本
        Paint.FontMetricsInt fontMetricsInt = p.getFontMetricsInt();
        // Same vertical centring as the side labels, applied inside the date box.
        float xBaseline = baseH + labelHeight/2 - (fontMetricsInt.bottom + fontMetricsInt.top) / 2;

        //画x轴日期
        String date = shareHolding.getTimestamp() == null ? "--" : DateUtil.format(shareHolding.getTimestamp().longValue(), "MM-dd");
        Rect dateRect = new Rect();
        p.getTextBounds(date,0 ,date.length(), dateRect);
        // Both clamp targets reduce to labelWidth/2 from an edge, the same centres the box clamp
        // uses.
        float dateX = touchX;
        if (dateX <= labelWidth/2 - dateRect.width()/2f + dateRect.width()/2f) {
            dateX = labelWidth/2 - dateRect.width()/2f + dateRect.width()/2f;
        }
        if (dateX + dateRect.width()/2 > getWidth()) {
            dateX = getWidth() - dateRect.width()/2f - (labelWidth/2 - dateRect.width()/2f);
        }
        canvas.drawText(date, dateX, xBaseline, textPaint);
    }

    public void show(StockQuote quote, ShareHolding shareHolding, float touchX, float lineY, String leftLabel, String rightLabel) {
        showing = true;

        this.shareHolding = shareHolding;
        this.touchX = touchX;
        this.lineY = lineY;
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;

        // Showing the panel and redrawing are both needed, because the panel is a child view while
        // the lines are drawn in onDraw.
        contentView.setVisibility(View.VISIBLE);

        //date
        String dateS = "";
        if (shareHolding.getTimestamp() == null) {
            dateS = "--";
        }else {
            // The long form includes the weekday; the canvas date box uses only month and day.
            dateS = DateUtil.format(shareHolding.getTimestamp().longValue(), "yyyy-MM-dd EEE");
        }
        dateText.setText(dateS);

        //比例
        String ratioS = "";
        if (shareHolding.getFloatSharesRatio() == null) {
            ratioS = "--";
        }else {
            ratioS = TextFormatter.formatPercentZero(shareHolding.getFloatSharesRatio().doubleValue(), 2);
        }
        ratioText.setText(ratioS);

        //持股
        String holdS = "";
        if (shareHolding.getShareHolding() == null) {
            holdS = "--";
        }else {
            // The holding is passed as a whole-number long, so any fraction is dropped before
            // formatting.
            holdS = TextFormatter.formatSignedValue((double) shareHolding.getShareHolding().longValue(), false);
        }
        holdText.setText(holdS);

        //买卖
        String buyS = "";
        if (shareHolding.getNetDealShares() == null) {
            buyS= "--";
        }else {
            buyS = TextFormatter.formatSignedValue((double) shareHolding.getNetDealShares().longValue(), true);
        }
        buyText.setText(buyS);
        // A null net deal is shown in the neutral colour; otherwise the colour follows the sign of
        // the value.
        buyText.setTextColor(shareHolding.getNetDealShares() == null?colorConfig.getEqualCode(): colorConfig.resolveCode(shareHolding.getNetDealShares()));

        //股价
        double symbol = 2;
        if (quote != null) {
            // The quote's tickSize is passed to formatPrice, or 2 when there is no quote.
            symbol = quote.tickSize;
        }

        String priceS = "";
        if (shareHolding.getClose() == null) {
            priceS = "--";
        }else {
            priceS = StockUtils.formatPrice(symbol, shareHolding.getClose());
        }
        priceText.setText(priceS);
        // The price colour follows the percent change, not the price itself.
        priceText.setTextColor(shareHolding.getPercent() == null?colorConfig.getEqualCode(): colorConfig.resolveCode(shareHolding.getPercent()));

        //涨幅
        String percentS = "";
        if (shareHolding.getPercent() == null) {
            percentS = "--";
        }else {
            percentS = TextFormatter.formatSignedPercentNullable(shareHolding.getPercent(), 2);
        }
        percentText.setText(percentS);
        percentText.setTextColor(shareHolding.getPercent() == null?colorConfig.getEqualCode(): colorConfig.resolveCode(shareHolding.getPercent()));

        //通过修改布局 使contentView 充分显示在图内
        LayoutParams layoutParams = (LayoutParams) contentView.getLayoutParams();
        // A touch in the right half aligns the panel left and vice versa; addRule with 0 removes
        // the opposite rule so only one alignment applies.
        if (touchX > getWidth() / 2) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        contentView.setLayoutParams(layoutParams);

        // Redraws the lines and boxes for the new position.
        invalidate();
    }

    public void hide() {
        contentView.setVisibility(View.GONE);
        showing = false;
        // The flag is cleared first, so the redraw paints nothing and does not read shareHolding.
        invalidate();
    }

    /**
     * A new paint is built on each call, so every draw allocates one.
     */
    public Paint getTextPaint() {

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(ChartUtils.dpToPx(getContext(), 10));
        textPaint.setColor(blueColor);

        TypefaceUtil.applyToPaint(textPaint);

        return textPaint;
    }
}
