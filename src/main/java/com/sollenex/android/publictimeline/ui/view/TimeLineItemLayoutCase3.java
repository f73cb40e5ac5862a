/*
 * Variant of the case-1 item that inflates its own layout and passes false as the footer flag to
 * the footer's bind; all other binding logic is inherited.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollenex.android.R;

public class TimeLineItemLayoutCase3 extends TimeLineItemLayoutCase1 {
    public TimeLineItemLayoutCase3(@NonNull Context context) {
        super(context);
    }

    public TimeLineItemLayoutCase3(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeLineItemLayoutCase3(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflateView(Context context) {
        // The case-3 layout must contain every id the parent class binds, because binding runs
        // right after this method in the parent constructor.
        contentView = LayoutInflater.from(context).inflate(R.layout.ugc_timeline_today_hot_item_case3, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(contentView, layoutParams);
    }
    /**
     * TimeLineItemLayoutCase1.bindTimeline forwards this false to TimeLineItemFooter.bind for this
     * variant.
     */
    @Override
    protected boolean isFooterVisible() {
        return false;
    }

}
