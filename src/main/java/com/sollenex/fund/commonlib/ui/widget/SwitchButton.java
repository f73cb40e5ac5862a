package com.sollenex.fund.commonlib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

/**
 * An on/off switch that tells {@link #switchChangeListener} each time it changes, with itself as
 * the view.
 */
public class SwitchButton extends SwitchCompat {

    public interface OnSwitchChangeListener {
        void onSwitch(boolean isChecked, android.view.View v);
    }

    public OnSwitchChangeListener switchChangeListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A plain switch: no on/off words on the thumb (the fund themes give SwitchCompat none).
        setShowText(false);
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (switchChangeListener != null) {
                    switchChangeListener.onSwitch(isChecked, SwitchButton.this);
                }
            }
        });
    }

    /** Sets the state at once, without the thumb's slide (the listener still hears it). */
    public void setCheckedWithoutAni(boolean checked) {
        setChecked(checked);
        jumpDrawablesToCurrentState();
    }
}
