/*
 * Shows two tappable text labels inflated from a layout and reports which one was tapped to a
 * single listener. The constructors all chain to the three-argument one, which inflates the layout
 * into this view and then binds both labels, so setLabels works right after construction.
 */
package com.sollenex.android.common.widget.pk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.R;

/**
 * 两个按钮的 PK 选择控件
 */

public class PKView extends RelativeLayout implements View.OnClickListener {

    private TextView vLeft;
    private TextView vRight;

    private PKViewClickListener clickListener;

    public PKView(Context context) {
        this(context, null);
    }

    public PKView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PKView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.pk_view, this);
        bindViews();
    }

    private void bindViews() {
        vLeft = (TextView) findViewById(R.id.left);
        vLeft.setOnClickListener(this);

        vRight = (TextView) findViewById(R.id.right);
        vRight.setOnClickListener(this);
    }

    public void setLabels(String leftLabel, String rightLabel) {
        vLeft.setText(leftLabel);
        vRight.setText(rightLabel);
    }

    /**
     * Both labels share this handler and are told apart by view id; taps are dropped while no
     * listener is set.
     */
    @Override
    public void onClick(View v) {
        if (clickListener == null)
            return;

        int vId = v.getId();
        if (vId == R.id.left) {
            clickListener.onLeftClicked();
        } else if (vId == R.id.right) {
            clickListener.onRightClicked();
        }
    }

    /**
     * Replaces any earlier listener; passing null stops click reporting.
     */
    public void setOnPKViewClick(PKViewClickListener pkViewClickListener) {
        this.clickListener = pkViewClickListener;
    }

    public interface PKViewClickListener {
        void onLeftClicked();
        void onRightClicked();
    }
}
