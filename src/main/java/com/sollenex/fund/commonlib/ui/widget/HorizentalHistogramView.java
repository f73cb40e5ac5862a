/*
 * Horizontal container that inflates the holding allocation layout into itself and records the
 * usable width. That width is the screen width less 16 dp on each side. All three constructors run
 * the same two steps.
 */
package com.sollenex.fund.commonlib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.djbasiclib.utils.FundViewUtils;

public class HorizentalHistogramView extends LinearLayout {

    /**
     * Kept from the constructor so the width calculation can read it.
     */
    Context context;
    //布局宽度
    double width;
    
    public HorizentalHistogramView(Context context) {
        super(context);
        this.context = context;
        // Width in pixels. For example, a 1080 px screen at density 3 gives 1080 − 2 × 48 = 984.
        width = FundViewUtils.getScreenWidthCompat(this.context) - ResourceUtil.dpToPx(16) * 2;
        inflateLayout();
    }

    public HorizentalHistogramView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        width = FundViewUtils.getScreenWidthCompat(this.context) - ResourceUtil.dpToPx(16) * 2;
        inflateLayout();
    }

    public HorizentalHistogramView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        width = FundViewUtils.getScreenWidthCompat(this.context) - ResourceUtil.dpToPx(16) * 2;
        inflateLayout();
    }

    private void inflateLayout() {

        ViewInflater.inflate(R.layout.allocation_holding_layout, this, true);

    }
}
