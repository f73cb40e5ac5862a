/*
 * A horizontal title row with a title, a subtitle and an optional arrow. A click anywhere on the
 * row goes to the callback given by bind; until bind supplies a non-null one, clicks do nothing.
 */
package com.sollenex.android.stockmodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollenex.android.stockmodule.R;

/**
 * 涨跌停模块顶部标题View
 */

public class LimitUpAndDownTitleView extends LinearLayout {
    private TextView titleText;
    private TextView subTitleText;
    private ImageView arrowImage;

    /**
     * Replaced on every bind and read at click time, so the listener set once in initViews always
     * reaches the latest callback.
     */
    private ClickCallback clickCallback;

    public LimitUpAndDownTitleView(Context context) {
        this(context, null);
    }


    public LimitUpAndDownTitleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LimitUpAndDownTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        initViews();
    }

    private void initViews() {

        // Inflated with this as parent, so the layout's views become children of this row.
        LayoutInflater.from(getContext()).inflate(R.layout.quotes_center_limit_up_and_down_title, this);
        titleText = (TextView) findViewById(R.id.tv_title);
        subTitleText = (TextView) findViewById(R.id.tv_sub_title);
        arrowImage = (ImageView) findViewById(R.id.iv_arrow);

        // The listener is registered on the whole row, not only on the arrow.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickCallback != null){
                    clickCallback.onClick(v);
                }
            }
        });
    }

    public void bind(@NonNull String title, @NonNull String subTitle, boolean hasArrow, @Nullable ClickCallback clickCallback){
        titleText.setText(title);
        subTitleText.setText(subTitle);
        // GONE removes the arrow from the layout instead of leaving an empty gap.
        arrowImage.setVisibility(hasArrow ? VISIBLE : GONE);
        this.clickCallback = clickCallback;
    }

    public interface ClickCallback {
        void onClick(View view);
    }
}
