/*
 * Draws a crosshair overlay with a detail card for a short-selling chart. showData stores the
 * touched point, the edge labels and the record, fills the card's text views, moves the card to
 * the side away from the touch, and invalidates. onDraw then paints the two crosshair lines, boxed
 * labels at both ends of the horizontal line, and a boxed date tag kept inside the view's width.
 * hide clears the flag so onDraw paints nothing of its own.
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
import com.sollenex.android.stockchart.util.TypefaceUtil;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.ShortSellingBean;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;

public class FundShortSellingInfoTwoView extends RelativeLayout {

    /**
     * Record shown by the card; its timestamp also feeds the date tag drawn in onDraw.
     */
    private ShortSellingBean.ShortSelling shortSelling;
    /**
     * Crosshair position in this view's pixel coordinates, supplied by the caller of showData.
     */
    float lineX;
    float lineY;
    /**
     * Texts drawn at the left and right edges on the horizontal line; each is skipped when null or
     * empty.
     */
    String leftLabel;
    String rightLabel;

    /**
     * Horizontal space, 2dp in pixels, added on each side of a label's text inside its filled box.
     */
    private float padding;
    int textColor;
    int lineColor;
    View contentLayout;
    TextView dateView;
    TextView ratioView;
    TextView avgPositionView;
    TextView volPositionView;
    TextView amtPositionView;
    int fillColor;

    /**
     * Gates onDraw: only showData sets it true, and hide sets it false.
     */
    private boolean visible;

    public FundShortSellingInfoTwoView(Context context) {
        this(context, null);
    }

    public FundShortSellingInfoTwoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public void initViews() {
        // A ViewGroup skips onDraw by default, so without this the crosshair and labels would
        // never be painted.
        setWillNotDraw(false);
        inflate(getContext(), R.layout.view_hk_short_selling_info_two, this);
        contentLayout = findViewById(R.id.rl_content);
        dateView = (TextView) findViewById(R.id.tv_date);
        ratioView = (TextView) findViewById(R.id.tv_value_ratio);
        avgPositionView = (TextView) findViewById(R.id.tv_value_position_avg);
        volPositionView = (TextView) findViewById(R.id.tv_value_position_vol);
        amtPositionView = (TextView) findViewById(R.id.tv_value_position_amt);
        // Colours are resolved once here: textColor for the crosshair lines, fillColor for the
        // label boxes, and lineColor for label text via getTextPaint.
        this.textColor = ResourceUtil.getThemeColor(R.attr.attr_text_level2_color, getContext().getTheme());
        this.fillColor = ResourceUtil.getThemeColor(R.attr.attr_blk_level6, getContext().getTheme());
        lineColor = getContext().getResources().getColor(R.color.blu_level3);
        padding = DensityUtils.dipToPixels(getContext(), 2.0F);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!visible)
            return;
        // This paint draws the lines and the boxes and also measures the text, while the glyphs
        // are drawn with the separate paint from getTextPaint at the same 10dp size.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(textColor);//线的颜色
        paint.setTextSize(ChartUtils.dpToPx(getContext(), 10.0F));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawLine(lineX, 1, lineX, getHeight(), paint);
        canvas.drawLine(0, lineY, getWidth(), lineY, paint);

        // Set after both lines are drawn, so it does not change their width.
        paint.setStrokeWidth(2);//矩形框的宽度
        Paint mLinePaint = getTextPaint();

        if (!TextUtils.isEmpty(leftLabel)) {//绘制左边label
            paint.setColor(fillColor);//背景灰色
            paint.setStyle(Paint.Style.FILL);//填充框的属性
            // Label box is 12dp tall and centred vertically on lineY.
            float height = ChartUtils.dpToPx(getContext(), 12.0F);
            Rect r = new Rect();
            paint.getTextBounds(leftLabel, 0, leftLabel.length(), r);
            float width = r.width() + padding * 2;
            canvas.drawRect(0, lineY - height / 2, width, lineY + height / 2, paint);//线y值进行绘制
            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            //关键代码：开始y = 线Y值 - ((fontMetrics.top+fontMetrics.bottom)/2)
            float startY = lineY - (fontMetrics.bottom + fontMetrics.top) / 2;
            float startX = width / 2;

            if (lineX < width / 2) {//label折回来,让线显示在label 中间
                startX = width / 2 - r.width() / 2 + r.width() / 2;
            }

            canvas.drawText(leftLabel, startX, startY, mLinePaint);
        }


        if (!TextUtils.isEmpty(rightLabel)) {//绘制右边label
            paint.setColor(fillColor);//背景灰色
            paint.setStyle(Paint.Style.FILL);//填充框的属性
            float height = ChartUtils.dpToPx(getContext(), 12.0F);
            Rect r = new Rect();
            paint.getTextBounds(rightLabel, 0, rightLabel.length(), r);
            float width = r.width() + padding * 2;//右边label左侧.
            // Right box is flush with the right edge, and its text is centred in the box by
            // default.
            float left = getWidth() - width;
            canvas.drawRect(left, lineY - height / 2, getWidth(), lineY + height / 2, paint);//线y值进行绘制
            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            //关键代码：开始y = 线Y值 - ((fontMetrics.top+fontMetrics.bottom)/2)
            float startY = lineY - (fontMetrics.bottom + fontMetrics.top) / 2;
            float startX = getWidth() - width / 2;
            if (lineX < width / 2) {//label折回来,让线显示在label 中间
                startX = getWidth() - r.width() / 2;
            }

            canvas.drawText(rightLabel, startX, startY, mLinePaint);
        }


        //绘制date label
        paint.setColor(fillColor);//背景灰色
        paint.setStyle(Paint.Style.FILL);//填充框的属性
        // Date tag is 36dp wide and 12dp tall, with its top fixed 155dp below the top of this
        // view.
        float height = ChartUtils.dpToPx(getContext(), 12.0F);
        float width1 = ChartUtils.dpToPx(getContext(), 36.0F);
        float top = ChartUtils.dpToPx(getContext(), 155.0F);
        float centerX = lineX;
        // Keeps the box inside the view: at 3x density the box is 108px wide, so lineX 20 moves
        // the centre to 54 and the box spans 0 to 108.
        if (centerX <= width1 / 2) {
            centerX = width1 / 2;
        }
        if (centerX + width1 / 2 > getWidth()) {
            centerX = getWidth() - width1 / 2;
        }
        canvas.drawRect(centerX - width1 / 2, top, centerX + width1 / 2, top + height, paint);//线y值进行绘制
        Paint.FontMetricsInt dateMetricsInt = paint.getFontMetricsInt();
        //关键代码：开始y = 线Y值 - ((fontMetrics.top+fontMetrics.bottom)/2)
        float startY = top + height / 2 - (dateMetricsInt.bottom + dateMetricsInt.top) / 2;
        String tranDateStr = shortSelling.getTimestamp() == null ? "--"
                : DateUtil.format(shortSelling.getTimestamp().longValue(), "MM-dd");
        Rect r = new Rect();
        paint.getTextBounds(tranDateStr, 0, tranDateStr.length(), r);
        float halfTextWidth = r.width() / 2.0F;
        // halfTextWidth + margin equals width1 / 2, so the text clamps below use the same limits
        // as the box and stay centred in it.
        float margin = width1 / 2 - halfTextWidth;
        float startX = lineX;
        if (lineX <= halfTextWidth + margin) {
            startX = halfTextWidth + margin;
        }

        // Right-side clamp, equal to getWidth() - width1 / 2, matching the box clamp above.
        if (startX + halfTextWidth + margin > getWidth()) {
            startX = getWidth() - halfTextWidth - margin;
        }

        canvas.drawText(tranDateStr, startX, startY, mLinePaint);

    }

    /**
     * quote may be null; detail's getters are read without a null check on detail itself.
     */
    public void showData(StockQuote quote, ShortSellingBean.ShortSelling detail, float lineX, float lineY, String leftLabel, String rightLabel) {

        visible = true;
        this.shortSelling = detail;
        this.lineX = lineX;
        this.lineY = lineY;
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;

        contentLayout.setVisibility(VISIBLE);
        // Each field shows "--" when its value is null.
        dateView.setText(detail.getTimestamp() == null ? "--" : DateUtil.format(detail.getTimestamp().longValue(), "yyyy-MM-dd EEE"));
        ratioView.setText(detail.getShortPositionRatio() == null ? "--" : TextFormatter.formatRatio(detail.getShortPositionRatio().doubleValue(), 2));
        // The quote's tickSize is passed to formatPrice, with 2 used when no quote is given.
        double digits = quote == null ? 2 : quote.tickSize;
        avgPositionView.setText(detail.getShortPositionAvg() == null ? "--" : StockUtils.formatPrice(digits, detail.getShortPositionAvg()));
        volPositionView.setText(detail.getShortPositionVol() == null ? "--" : TextFormatter.formatVolume(detail.getShortPositionVol().doubleValue(), false));
        amtPositionView.setText(detail.getShortPositionAmt() == null ? "--" : TextFormatter.formatAmount(detail.getShortPositionAmt()));


        LayoutParams params = (LayoutParams) contentLayout.getLayoutParams();
        // The card goes to the half opposite the crosshair, so a touch in the right half aligns it
        // left. The opposing rule is removed first because the params persist between calls, and
        // with both rules set the card would stretch across the parent.
        if (lineX > getWidth() / 2) {
            params.addRule(ALIGN_PARENT_RIGHT, 0);
            params.addRule(ALIGN_PARENT_LEFT);
        } else {
            params.addRule(ALIGN_PARENT_LEFT, 0);
            params.addRule(ALIGN_PARENT_RIGHT);
        }

        contentLayout.setLayoutParams(params);
        // Repaints so onDraw uses the new coordinates and labels.
        invalidate();
    }


    public void hide() {
        contentLayout.setVisibility(GONE);
        visible = false;
        invalidate();
    }

    /**
     * Returns a new paint on each call: centred, anti-aliased, 10dp text in lineColor, with the
     * typeface applied by TypefaceUtil.
     */
    public Paint getTextPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(ChartUtils.dpToPx(getContext(), 10.0F));
        paint.setColor(lineColor);
        TypefaceUtil.applyToPaint(paint);
        return paint;
    }


}
