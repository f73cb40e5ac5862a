/*
 * Variant of the case-1 item that changes only which layout is inflated; the tag, text, image and
 * footer binding are inherited unchanged.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollenex.android.R;

public class TimeLineItemLayoutCase2 extends TimeLineItemLayoutCase1 {
    public TimeLineItemLayoutCase2(@NonNull Context context) {
        super(context);
    }

    public TimeLineItemLayoutCase2(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeLineItemLayoutCase2(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflateView(Context context) {
        // The case-2 layout must still provide every id the parent class binds, or construction
        // throws.
        contentView = LayoutInflater.from(context).inflate(R.layout.ugc_timeline_today_hot_item_case2, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(contentView, layoutParams);
    }

    /**
     * Returns the same value as the parent, so the footer receives the same flag as in case 1.
     */
    @Override
    protected boolean isFooterVisible() {
        return true;
    }

}
