package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockchart.util.TypefaceUtil;
import com.sollenex.util.PrivilegeConfig;

/**
 * The plain charts drawn on a canvas (fund flow bars, share bars): the theme's chart colours, in
 * the order ChartView reads them (0 border, 1 split line, 2 axis text), and their paints.
 */
public class BaseView extends View {

    protected TypedArray styledAttributes;

    public BaseView(Context context) {
        this(context, null);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        styledAttributes = context.getTheme().obtainStyledAttributes(new int[]{
                R.attr.attr_chart_border_color, R.attr.attr_chart_split_color, R.attr.attr_chart_text_color});
    }

    /** a text paint of the size in dp, in the axis text colour */
    public Paint createTextPaint(float sizeDp, Paint.Align align) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(ChartUtils.dpToPx(getContext(), sizeDp));
        paint.setTextAlign(align);
        paint.setColor(styledAttributes.getColor(2, Color.GRAY));
        TypefaceUtil.applyToPaint(paint);
        return paint;
    }

    /** size of the axis texts in pixels */
    public float getFontSize() {
        return ChartUtils.dpToPx(getContext(), 10);
    }

    public Paint createAlignedTextPaint(Paint.Align align) {
        return createTextPaint(10, align);
    }

    public Paint getSplitLinePaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(styledAttributes.getColor(1, Color.LTGRAY));
        return paint;
    }

    /** the rise colour for a positive value, the fall colour for a negative one, else the flat one */
    public int getValueColor(Double value) {
        return PrivilegeConfig.getInstance().resolveCode(value);
    }
}
