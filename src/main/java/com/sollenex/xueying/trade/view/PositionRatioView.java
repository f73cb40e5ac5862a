/*
 * Row of four selectable buttons for the full, half, third and quarter share of a position. Each
 * reports its denominator (1, 2, 3 or 4) through OnPositionRatioSelectListener, and selection is
 * exclusive because every change first runs clearSelection. Taps go through onClick, while
 * setPositionRatio lets outside code select a share programmatically. The programmatic path only
 * works once setEnabled(true) has been called, since the enabled flag starts false.
 */
package com.sollenex.xueying.trade.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.sollenex.android.commonui.widget.XmlCustomTextView;
import com.sollenex.xueying.trade.R;

/**
 * <p>PositionRatioView、支持全部、一半、三分之一和四分之一的比例，可同外部的仓位进行关联</p>
 *
 */
public class PositionRatioView extends LinearLayout implements View.OnClickListener {

    public Context context;

    private XmlCustomTextView allButton;
    private XmlCustomTextView halfButton;
    private XmlCustomTextView thirdButton;
    private XmlCustomTextView quarterButton;

    /**
     * Starts false, so setPositionRatio is ignored until setEnabled(true); taps on the buttons
     * depend only on each button's own enabled state.
     */
    private boolean enabled;

    private OnPositionRatioSelectListener listener;

    public PositionRatioView(final Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;

        initViews();
    }

    private void initViews() {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.order_position_type_layout, this, false);
        allButton = v.findViewById(R.id.order_amount_position_all);
        halfButton = v.findViewById(R.id.order_amount_position_half);
        thirdButton = v.findViewById(R.id.order_amount_position_one_third);
        quarterButton = v.findViewById(R.id.order_amount_position_quarter);

        allButton.setOnClickListener(this);
        halfButton.setOnClickListener(this);
        thirdButton.setOnClickListener(this);
        quarterButton.setOnClickListener(this);

        allButton.setSelected(false);
        halfButton.setSelected(false);
        thirdButton.setSelected(false);
        quarterButton.setSelected(false);

        addView(v);
    }

    public void setOnPositionRatioSelectListener(OnPositionRatioSelectListener listener) {
        this.listener = listener;
    }


    /**
     * The first button takes the given drawable itself, and the others get mutated copies from its
     * constant state, so a state change on one button does not show on the others; a null or
     * stateless drawable is shared as is.
     */
    @Override
    public void setBackgroundDrawable(Drawable background) {
        allButton.setBackgroundDrawable(background);
        halfButton.setBackgroundDrawable(copyDrawable(background));
        thirdButton.setBackgroundDrawable(copyDrawable(background));
        quarterButton.setBackgroundDrawable(copyDrawable(background));
    }

    private Drawable copyDrawable(Drawable d) {
        Drawable.ConstantState state = d == null ? null : d.getConstantState();
        return state == null ? d : state.newDrawable(getResources()).mutate();
    }

    public void setTextColor(int color) {
        allButton.setDefaultTextColor(color);
        halfButton.setDefaultTextColor(color);
        thirdButton.setDefaultTextColor(color);
        quarterButton.setDefaultTextColor(color);
    }


    /**
     * Any change of the enabled state also clears the current selection.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        clearSelection();
        allButton.setEnabled(enabled);
        halfButton.setEnabled(enabled);
        thirdButton.setEnabled(enabled);
        quarterButton.setEnabled(enabled);
    }

    /**
     * The clicked button stays selected, and the others are cleared first; a view that is none of
     * the four would be reported as ratio 0.
     */
    @Override
    public void onClick(View v) {
        clearSelection();
        v.setSelected(true);
        int positionRatio = 0;
        if (v == allButton) {
            positionRatio = 1;
        } else if (v == halfButton) {
            positionRatio = 2;
        } else if (v == thirdButton) {
            positionRatio = 3;
        } else if (v == quarterButton) {
            positionRatio = 4;
        }

        if (listener != null) {
            listener.onRatioSelected(positionRatio);
        }
    }




    public interface OnPositionRatioSelectListener {
        void onRatioSelected(int ratio);
    }

    /**
     * Any code other than 1 to 4 clears the selection but is still passed to the listener
     * unchanged.
     */
    public void setPositionRatio(int positionRatio) {
        if (!isRatioEnabled()) {
            return;
        }

        clearSelection();

        View selectedView = null;
        if (positionRatio == 1) {
            selectedView = allButton;
        } else if (positionRatio == 2) {
            selectedView = halfButton;
        } else if (positionRatio == 3) {
            selectedView = thirdButton;
        } else if (positionRatio == 4) {
            selectedView = quarterButton;
        }

        if (selectedView != null) {
            selectedView.setSelected(true);
        }

        if (listener != null) {
            listener.onRatioSelected(positionRatio);
        }
    }


    private boolean isRatioEnabled() {
        return enabled;
    }



    /**
     * Unselects all four buttons without notifying the listener.
     */
    public void clearSelection() {
        allButton.setSelected(false);
        halfButton.setSelected(false);
        thirdButton.setSelected(false);
        quarterButton.setSelected(false);
    }
}
