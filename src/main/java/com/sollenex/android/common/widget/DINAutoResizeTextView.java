/*
 * Applies a DIN font weight to an auto-resizing text view, chosen by the first DINTextView
 * styleable attribute. Value 0 gives regular, 1 medium and 2 bold, which is also the default when
 * the attribute is absent.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.sollenex.android.R;
import com.sollenex.android.commonui.text.TextSizeUtil;
import com.sollenex.android.commonui.widget.AutoResizeTextView;

public class DINAutoResizeTextView extends AutoResizeTextView {

    private int fontStyle = 2;

    public DINAutoResizeTextView(Context context) {
        this(context, null);
    }

    public DINAutoResizeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DINTextView, 0, 0);
        // The int is copied out before recycle, so the switch below can run after the TypedArray
        // is released.
        this.fontStyle = typedArray.getInt(0, fontStyle);
        typedArray.recycle();
        // Any value other than 0, 1 or 2 matches no case and leaves the default typeface.
        switch (this.fontStyle) {
            case 0:
                TextSizeUtil.applyRegular(context, this);
                break;
            case 1:
                TextSizeUtil.applyMedium(context, this);
                break;
            case 2:
                TextSizeUtil.applyBold(context, this);
                break;
        }
    }
}
