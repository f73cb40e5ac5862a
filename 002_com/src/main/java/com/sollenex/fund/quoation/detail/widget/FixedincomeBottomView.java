package com.sollenex.fund.quoation.detail.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ui.widget.CustomMarqueeTextView;
import com.sollenex.fund.quoation.AppResources;

/**
 * Bottom buy bar with a buy button, a description and an optional tip row.
 */
public class FixedincomeBottomView extends FrameLayout {

    protected CustomMarqueeTextView buyTipsView;
    protected RelativeLayout buyTipsContainer;
    protected TextView buyDescView;
    protected LinearLayout buyButton;

    public FixedincomeBottomView(Context context) {
        super(context);
        init();
    }

    public FixedincomeBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FixedincomeBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The layout editor uses the plain LayoutInflater instead of ViewInflater.
        if (isInEditMode()) {
            LayoutInflater.from(getContext()).inflate(AppResources.Layout2.view_fixincome_bottom, this, true);
        } else {
            ViewInflater.inflateLayout(AppResources.Layout2.view_fixincome_bottom, this, true);
        }
        bindViews(this);
    }


    /**
     * Replaces any earlier listener. While updateBuyState has the button disabled, it receives no
     * clicks.
     */
    public void setOnBuyButtomClickListener(OnClickListener listener) {
        buyButton.setOnClickListener(listener);
    }


    /**
     * buyDesc is always applied. Disabled state blocks clicks and greys the button with the line
     * color. A null or empty buyMessage hides the whole tip row; otherwise the row shows that
     * text.
     */
    public void updateBuyState(boolean buyEnabled, String buyDesc, String buyMessage) {
        buyDescView.setText(buyDesc);
        if (buyEnabled) {
            buyButton.setClickable(true);
            buyButton.setEnabled(true);
            buyButton.setBackgroundColor(ResourceUtil.getColor(AppResources.Color2.button_blue));
        } else {
            buyButton.setClickable(false);
            buyButton.setEnabled(false);
            buyButton.setBackgroundColor(ResourceUtil.getColor(AppResources.Color2.line));
        }
        if (TextUtils.isEmpty(buyMessage)) {
            buyTipsContainer.setVisibility(View.GONE);
        } else {
            buyTipsContainer.setVisibility(View.VISIBLE);
            buyTipsView.setText(buyMessage);
        }
    }

    private void bindViews(View view) {
        buyTipsView = (CustomMarqueeTextView) view.findViewById(AppResources.Id.tv_buy_tips);
        buyTipsContainer = (RelativeLayout) view.findViewById(AppResources.Id.vg_buy_tips);
        buyDescView = (TextView) view.findViewById(AppResources.Id.tv_buy_desc);
        buyButton = (LinearLayout) view.findViewById(AppResources.Id.btn_buy);
    }
}
