package com.sollenex.android.publictimeline.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollenex.android.status.ui.view.StatusCardStockTag;

/**
 * The stock tags of a public timeline item: the status card's stock tag row, bound from the
 * item's card.
 */
public class TimeLineStockTag extends StatusCardStockTag {

    public TimeLineStockTag(@NonNull Context context) {
        super(context);
    }

    public TimeLineStockTag(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeLineStockTag(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
