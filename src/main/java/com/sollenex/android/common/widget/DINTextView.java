/*
 * Sets a text view's DIN font weight from the first DINTextView styleable attribute when the view
 * is inflated, and lets code change the weight later through setTypeface(int). In both paths 0
 * maps to regular, 1 to medium and 2 to bold. Bold is the default when the attribute is absent.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.sollenex.android.R;
import com.sollenex.android.commonui.text.TextSizeUtil;
public class DINTextView extends AppCompatTextView {

    private int fontStyle = 2;

    public DINTextView(Context context) {
        this(context, null);
    }

    public DINTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DINTextView, 0, 0);
        // Index 0 is the first attribute in the DINTextView styleable; if it is not set, the
        // field's default of 2 (bold) is kept.
        this.fontStyle = typedArray.getInt(0, fontStyle);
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
        typedArray.recycle();
    }

    /**
     * An overload taking an int, separate from TextView's setTypeface(Typeface). Values outside 0
     * to 2 do nothing, and the fontStyle field is not updated here.
     */
    public void setTypeface(int fontStyle) {
        switch (fontStyle) {
            case 0:
                TextSizeUtil.applyRegular(getContext(), this);
                break;
            case 1:
                TextSizeUtil.applyMedium(getContext(), this);
                break;
            case 2:
                TextSizeUtil.applyBold(getContext(), this);
                break;
        }
    }
}
