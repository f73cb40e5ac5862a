/*
 * Overlays a chart with a crosshair for one selected data point and fills an info box with that
 * point's date and flow. show stores the bean, the point's coordinates and two optional edge
 * labels, updates the box's texts and side, and invalidates. onDraw then paints a vertical line, a
 * horizontal line with labels pinned to the left and right edges, and a date tag at the bottom.
 * hide clears the visible flag so the next draw paints none of this.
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
import com.sollenex.android.stockmodule.model.SouthNorthListBean;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.util.PrivilegeConfig;

public class SouthNorthDayWeekInfoView extends RelativeLayout {

    /**
     * Written by show and read by onDraw; onDraw formats bean.timestamp, so bean must be set
     * whenever visible is true.
     */
    SouthNorthListBean.SouthNorthBean bean;
    float pointX;
    float pointY;
    String topLabel;
    String bottomLabel;
    float bottomY;
    boolean visible;

    View contentView;
    TextView dateText;
    TextView nameText;
    TextView valueText;
    int lineColor;
    int labelBgColor;
    int textColor;
    /**
     * Padding of 2dp added on each side of an edge label's text when sizing its background box.
     */
    private float labelPadding;

    public SouthNorthDayWeekInfoView(Context context) {
        this(context, null);
    }

    public SouthNorthDayWeekInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SouthNorthDayWeekInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        // A RelativeLayout skips onDraw unless this flag is cleared, so without it no crosshair
        // would appear.
        setWillNotDraw(false);
        inflate(getContext(), R.layout.view_south_north_day_week_info, this);
        contentView = findViewById(R.id.rl_content);
        dateText = findViewById(R.id.tv_date);
        nameText = findViewById(R.id.tv_name);
        valueText = findViewById(R.id.tv_value);
        lineColor = ResourceUtil.getThemeColor(R.attr.attr_text_level2_color, getContext().getTheme());
        labelBgColor = ResourceUtil.getThemeColor(R.attr.attr_blk_level6, getContext().getTheme());
        textColor = getContext().getResources().getColor(R.color.blu_level3);
        labelPadding = DensityUtils.dpToPx(getContext(), 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Leaves a 20dp strip at the bottom, the same margin SouthNorthDayWeekView reserves for
        // its date row; the vertical line and the date tag both end at this y.
        bottomY = getHeight() - DisplayUtils.dpToPx(getContext(), 20);
        if(visible) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(lineColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setTextSize(DisplayUtils.dpToPx(getContext(), 10));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setStrokeWidth(2);
            canvas.drawLine(pointX, 1, pointX, bottomY, paint);
            if(!TextUtils.isEmpty(topLabel) || !TextUtils.isEmpty(bottomLabel)) {
                canvas.drawLine(0, pointY, getWidth(), pointY, paint);
            }

            Paint textPaint = getTextPaint();
            if(!TextUtils.isEmpty(topLabel)) {
                paint.setColor(labelBgColor);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);

                float height = DisplayUtils.dpToPx(getContext(), 12);
                Rect rect = new Rect();
                // The label is measured with the line paint, and the background width is the text
                // width plus labelPadding on both sides.
                paint.getTextBounds(topLabel,0, topLabel.length(), rect);
                float width = rect.width()+ labelPadding *2;
                canvas.drawRect(0, pointY -height/2, width, pointY +height/2, paint);
                // Font metrics top is negative and bottom positive, so subtracting half their sum
                // centres the text on pointY; top -12 and bottom 3 give offset -4, putting the
                // baseline at pointY + 4.
                float offset = (paint.getFontMetricsInt().bottom + paint.getFontMetricsInt().top)/2;
                float xLength = width / 2;
                // Either branch comes to xLength, so this label is centred in its box pinned to
                // the left edge.
                float textX = pointX < xLength ? xLength - rect.width() / 2 + rect.width() / 2 : xLength;
                canvas.drawText(topLabel, textX, pointY - offset, textPaint);
            }
            if(!TextUtils.isEmpty(bottomLabel)) {
                paint.setColor(labelBgColor);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                float height = DisplayUtils.dpToPx(getContext(), 12);
                Rect rect = new Rect();
                paint.getTextBounds(bottomLabel,0, bottomLabel.length(), rect);

                float width = rect.width()+ labelPadding *2;
                canvas.drawRect(getWidth() - width, pointY -height/2, getWidth(), pointY +height/2, paint);
                float offset = (paint.getFontMetricsInt().bottom + paint.getFontMetricsInt().top)/2;
                float xLength = width / 2;

                // The right label is normally centred in its box at getWidth() - width/2; when
                // pointX lies left of half the box width it sits at getWidth() - rect.width()/2,
                // about labelPadding further right.
                float textX = pointX < xLength ? getWidth() - rect.width() / 2 : getWidth() - xLength;
                canvas.drawText(bottomLabel, textX, pointY - offset, textPaint);
            }
            paint.setColor(labelBgColor);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            // The date tag is a 36dp by 12dp box whose centre follows pointX but is clamped to
            // keep the box inside the view; where 36dp is 108px, a pointX of 20 moves the centre
            // to 54.
            float height = DisplayUtils.dpToPx(getContext(), 12);
            float width = DisplayUtils.dpToPx(getContext(), 36);
            float bottom = bottomY;
            float midX = pointX;
            if(pointX <= width/2) {
                midX = width/2;
            }
            if(midX + width/2 > getWidth()) {
                midX = getWidth() - width/2;
            }
            canvas.drawRect(midX - width/2, bottom - height, midX + width /2, bottom, paint );
            float offset = (paint.getFontMetricsInt().bottom + paint.getFontMetricsInt().top)/2;

            String dateStr = DateUtil.format(bean.timestamp, "MM-dd");
            Rect rect = new Rect();
            paint.getTextBounds(dateStr,0, dateStr.length(), rect);
            float xLength = width/2 - rect.width()/2;
            // xLength + rect.width()/2 comes to half the tag width, so the text follows the same
            // clamping as the tag: a point nearer the left edge centres it at that half-width, and
            // the next step pulls text near the right edge back to getWidth() minus the same
            // amount.
            float textX = pointX <= xLength + rect.width()/2 ? xLength+rect.width()/2 : pointX;
            textX = textX + width/2 > getWidth() ? getWidth() - xLength - rect.width()/2 :textX;
            canvas.drawText(dateStr, textX, bottom - height/2 - offset, textPaint);
        }
    }

    public void show(SouthNorthListBean.SouthNorthBean bean, float pointX, float pointY, String topLabel, String bottomLabel) {
        visible = true;
        this.bean = bean;
        this.pointX = pointX;
        this.pointY = pointY;
        this.topLabel = topLabel;
        this.bottomLabel = bottomLabel;
        contentView.setVisibility(VISIBLE);
        // A missing timestamp shows as "--"; otherwise the full date with weekday is shown, unlike
        // the month-day tag drawn on the chart.
        dateText.setText(bean.timestamp==null? "--": DateUtil.format(bean.timestamp, "yyyy-MM-dd EEE" ));
        // The amount is shown unsigned; direction is carried by the name text, the inflow label
        // for zero or positive flow and the outflow label for negative.
        valueText.setText(bean.total_flow == null ? "--" : TextFormatter.formatYi(Math.abs(bean.total_flow)));
        if(bean.total_flow != null) {
            if(bean.total_flow >= 0) {
                nameText.setText("净流入金额");
            } else {
                nameText.setText("净流出金额");
            }
            // The colour is resolved from the signed flow, not the absolute value that is
            // displayed.
            valueText.setTextColor(PrivilegeConfig.getInstance().resolveCode(bean.total_flow));
        }
        // Keep the info box on the side opposite the touched point
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) contentView.getLayoutParams();
        if(pointX > getWidth()/2) {
            // Passing 0 as the subject removes a rule; the params persist across calls, and
            // leaving both parent-alignment rules set would stretch the box to both edges.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        contentView.setLayoutParams(layoutParams);
        invalidate();
    }

    public void hide() {
        // Hides the info box and stops onDraw painting the crosshair; the stored bean and labels
        // are kept.
        contentView.setVisibility(GONE);
        visible = false;
        invalidate();
    }

    /**
     * Builds a new centre-aligned paint in textColor on each call; the x positions computed in
     * onDraw assume that centre alignment.
     */
    public android.graphics.Paint getTextPaint() {
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(android.graphics.Paint.Align.CENTER);
        paint.setTextSize(ChartUtils.toPx(getContext(), 10.0f));
        paint.setColor(textColor);
        TypefaceUtil.applyToPaint(paint);
        return paint;
    }
}
