/*
 * Wraps a ProLine as its first child, wrap_content wide and match_parent tall, and holds that
 * line's settings until measuring. The chained setters only store values. On each onMeasure, after
 * the layout has measured itself and its children, it hands its own measured height and every
 * stored setting to the line, then reapplies the custom icon if one was set. Settings therefore
 * take effect on the next measure pass, and any children added later come after the line.
 */
package com.sollenex.fund.commonlib.ui.widget.stepline;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sollenex.fund.commonlib.ResourceUtil;

public class ProcessLinearLayout extends LinearLayout {


    private Bitmap icon;
    private ProLine line;
    /**
     * A wrap_content width reaches ProLine as an AT_MOST spec when this layout is bounded, which
     * makes the line report the icon width.
     */
    LinearLayout.LayoutParams params;
    private boolean singleSegment = false;
    private boolean partial = false;
    private boolean ing = false;
    private String style = "solid";
    private boolean done = false;
    private int topOffset = 12;
    private int strokeWidth = 0;
    /**
     * Defaults to 0 and is always passed to the line's setLineColor in onMeasure, replacing the
     * line's own default resource id.
     */
    private int lineColor;
    private int iconSize = 18;
    public ProcessLinearLayout(Context context) {
        super(context);
        init();
    }

    public ProcessLinearLayout(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    private void init() {
        line = new ProLine(getContext());
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        addView(line, params);
    }

    public ProcessLinearLayout setIcon(int resId){
        // Decoded once here. ProLine rescales the bitmap to iconSize on every measure pass.
        icon = ResourceUtil.getBitmap(resId);
        return this;
    }

    public ProcessLinearLayout setSingleSegment(boolean singleSegment){
        this.singleSegment = singleSegment;
        return this;
    }

    public ProcessLinearLayout setPartial(boolean partial){
        this.partial = partial;
        return this;
    }

    public ProcessLinearLayout setIng(boolean ing) {
        this.ing = ing;
        return this;
    }

    public ProcessLinearLayout setDone(boolean done) {
        this.done = done;
        return this;
    }

    public ProcessLinearLayout setTopOffset(int topOffset){
        this.topOffset = topOffset;
        return this;
    }

    public ProcessLinearLayout setStrokeWidth(int width){
        this.strokeWidth = width;
        return this;
    }

    public ProcessLinearLayout setLineColor(int color){
        this.lineColor = color;
        return this;
    }

    public ProcessLinearLayout setIconSize(int size) {
        iconSize = size;
        return this;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super.onMeasure so getMeasuredHeight is final. ProLine then takes that value
        // as its own measured height.
        line.setParentHeight(getMeasuredHeight());
        // setIconSize runs in this chain before setIcon below, so the custom bitmap is scaled to
        // the new size.
        line.setStyle(style)
                .setSingleSegment(singleSegment)
                .setPartial(partial)
                .setIng(ing)
                .setDone(done)
                .setTopOffset(topOffset)
                .setStrokeWidth(strokeWidth)
                .setLineColor(lineColor)
                .setIconSize(iconSize);
        // Without a custom icon, the line falls back to its default state icons through loadIcon.
        if (icon != null){
            line.setIcon(icon);
        }
    }



}
