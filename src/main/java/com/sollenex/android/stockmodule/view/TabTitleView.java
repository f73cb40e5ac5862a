/*
 * A tab title row with a title, a subtitle, an optional arrow and an optional tip icon. The row
 * and the tip icon share one internal click listener, which forwards the clicked view to the
 * ClickListener given at bind time. Callers can tell the two apart by that view and read the tip
 * text from the icon's tag.
 */
package com.sollenex.android.stockmodule.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollenex.android.stockmodule.R;

public class TabTitleView extends LinearLayout {
    TextView titleText, subTitleText;
    ImageView arrowIcon, tipIcon;
    ClickListener listener;

    public TabTitleView(Context context) {
        this(context, null);
    }

    public TabTitleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.stock_detail_hs_tab_title, this);
        titleText = findViewById(R.id.tv_title);
        subTitleText = findViewById(R.id.tv_sub_title);
        arrowIcon = findViewById(R.id.iv_arrow);
        tipIcon = findViewById(R.id.iv_tip);
        setOnClickListener(clickListener);
        tipIcon.setOnClickListener(clickListener);

    }

    public void bind(@NonNull String title, @NonNull String subTitle, boolean showArrow, @Nullable ClickListener listener) {
        // An empty tip hides the tip icon.
        bindWithTip(title, subTitle, "", showArrow, listener);
    }

    public void bindWithTip(@NonNull String title, @NonNull String subTitle, String tip, boolean showArrow, @Nullable ClickListener listener) {
        titleText.setText(title);
        subTitleText.setText(subTitle);
       // A null or empty tip hides the icon and stops it taking clicks, so a tap there no longer
       // reaches the listener; otherwise the tip text is stored as the icon's tag.
       if (TextUtils.isEmpty(tip)) {
            tipIcon.setVisibility(GONE);
            tipIcon.setClickable(false);
        } else {
            tipIcon.setVisibility(VISIBLE);
            tipIcon.setClickable(true);
            tipIcon.setTag(tip);
        }

        arrowIcon.setVisibility(showArrow ? VISIBLE : GONE);
        // Replaces the previous listener; null makes clicks do nothing.
        this.listener = listener;
    }

    public void setSubTitleMarginRight(int marginRight){
        // The cast needs the subtitle's parent to be a LinearLayout. The margin is in pixels, and
        // setting the params again requests a new layout.
        LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) subTitleText.getLayoutParams();
        layoutParams.rightMargin= marginRight;
        subTitleText.setLayoutParams(layoutParams);
    }




    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onClick(v);
            }
        }
    };

    public interface ClickListener {
        void onClick(View v);
    }
}
