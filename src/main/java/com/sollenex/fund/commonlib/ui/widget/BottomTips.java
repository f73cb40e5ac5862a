/*
 * Vertical LinearLayout that inflates the tips layout into itself; each constructor runs the same
 * setup, so it works from code or XML.
 */
package com.sollenex.fund.commonlib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ViewInflater;

public class BottomTips extends LinearLayout {
    public BottomTips(Context context) {
        super(context);
        initView();
    }

    public BottomTips(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BottomTips(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Orientation is set before inflating so the inflated children stack vertically.
     */
    void initView(){
        setOrientation(LinearLayout.VERTICAL);
        ViewInflater.inflate(R.layout.tips, this);
    }
}
