/*
 * Shows a bottom purchase bar with a buy button, a description line and an optional scrolling tips
 * strip. After construction a caller attaches the click handler with setOnBuyButtomClickListener
 * and pushes state through updateBuyState, which can be called repeatedly as the buyable state
 * changes.
 */
package com.sollenex.fund.quoation.detail.widget;

import com.sollenex.fund.quoation.R;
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
        // The layout editor preview uses the platform inflater; at runtime the app's ViewInflater
        // inflates the same layout into this view.
        if (isInEditMode()) {
            LayoutInflater.from(getContext()).inflate(R.layout.view_fixincome_bottom, this, true);
        } else {
            ViewInflater.inflate(R.layout.view_fixincome_bottom, this, true);
        }
        bindViews(this);
    }


    /**
     * The listener goes on the inner button, not on this frame, so it follows the button's enabled
     * state set by updateBuyState.
     */
    public void setOnBuyButtomClickListener(OnClickListener listener) {
        buyButton.setOnClickListener(listener);
    }


    /**
     * buyDesc is shown as given; buyEnabled switches the button between clickable with the blue
     * background and disabled with the line color, and a disabled button does not dispatch clicks
     * even with a listener set.
     */
    public void updateBuyState(boolean buyEnabled, String buyDesc, String buyMessage) {
        buyDescView.setText(buyDesc);
        if (buyEnabled) {
            buyButton.setClickable(true);
            buyButton.setEnabled(true);
            buyButton.setBackgroundColor(ResourceUtil.getColor(R.color.button_blue));
        } else {
            buyButton.setClickable(false);
            buyButton.setEnabled(false);
            buyButton.setBackgroundColor(ResourceUtil.getColor(R.color.line));
        }
        // TextUtils.isEmpty treats null and "" alike, so either hides the whole tips strip;
        // otherwise the strip is shown with the message.
        if (TextUtils.isEmpty(buyMessage)) {
            buyTipsContainer.setVisibility(View.GONE);
        } else {
            buyTipsContainer.setVisibility(View.VISIBLE);
            buyTipsView.setText(buyMessage);
        }
    }

    private void bindViews(View view) {
        buyTipsView = (CustomMarqueeTextView) view.findViewById(R.id.tv_buy_tips);
        buyTipsContainer = (RelativeLayout) view.findViewById(R.id.vg_buy_tips);
        buyDescView = (TextView) view.findViewById(R.id.tv_buy_desc);
        buyButton = (LinearLayout) view.findViewById(R.id.btn_buy);
    }
}
