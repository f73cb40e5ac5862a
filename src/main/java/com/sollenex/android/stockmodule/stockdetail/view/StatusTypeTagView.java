/*
 * A frame that inflates a tag layout holding a status tag image and an arrow image. It also keeps
 * a shown flag and a status type label.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollenex.android.stockmodule.R;

/**
 * 展示status type tag的组件
 */
public class StatusTypeTagView extends FrameLayout {
    private boolean shown;
    /**
     * Starts as a fixed label, which getStatusType returns.
     */
    private String statusType = "热帖";

    ImageView statusTagView;
    ImageView tagArrowView;


    public StatusTypeTagView(@NonNull Context context) {
        this(context, null);
    }

    public StatusTypeTagView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusTypeTagView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        // Inflated without a parent, so the root's own layout params are dropped and it fills this
        // frame through lp.
        View view = LayoutInflater.from(context).inflate(R.layout.stock_detail_status_type_tag_view, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(view, lp);
        statusTagView = view.findViewById(R.id.status_type_tag);
        tagArrowView = view.findViewById(R.id.tag_arrow);
    }

    public void setShow(boolean show) {
        // Only records the flag; the view's visibility is left unchanged.
        shown = show;

    }

    public String getStatusType() {
        return statusType;
    }
}
