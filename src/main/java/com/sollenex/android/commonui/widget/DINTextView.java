/*
 * A text view that applies a bold, medium or regular font chosen by the din_typeface XML attribute
 * at construction, and lets setTypeface(int) switch the font later with the same codes.
 */
package com.sollenex.android.commonui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.sollenex.android.commonui.R;
import com.sollenex.android.commonui.theme2.FontManager;

/**
 * DIN字体风格的文本框
 *
 * */
public class DINTextView extends AppCompatTextView {
    private static final int FONT_BOLD = 0;
    private static final int FONT_MEDIUM = 1;
    private static final int FONT_REGULAR = 2;

    /**
     * Codes match the din_typeface attribute: 0 bold, 1 medium, 2 regular, the default when unset.
     */
    private int typefaceStyle = FONT_REGULAR;

    public DINTextView(Context context) {
        this(context, null);
    }

    public DINTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributeArray = context.obtainStyledAttributes(attrs,
                R.styleable.DINTextView, 0, 0);

        typefaceStyle = attributeArray.getInt(R.styleable.DINTextView_din_typeface, typefaceStyle);

        // Any code other than 0, 1 or 2 leaves the font set by the superclass.
        switch (typefaceStyle) {
            case FONT_BOLD:
                FontManager.applyBoldFont(context, this);
                break;
            case FONT_MEDIUM:
                FontManager.applyMediumFont(context, this);
                break;
            case FONT_REGULAR:
                FontManager.applyRegularFont(context, this);
            default:
                break;
        }

        attributeArray.recycle();
    }

    /**
     * An int overload separate from TextView's Typeface setters; it does not update typefaceStyle,
     * so that field still holds the XML value.
     */
    public void setTypeface(int typefaceStyle){
        switch (typefaceStyle) {
            case FONT_BOLD:
                FontManager.applyBoldFont(getContext(), this);
                break;
            case FONT_MEDIUM:
                FontManager.applyMediumFont(getContext(), this);
                break;
            case FONT_REGULAR:
                FontManager.applyRegularFont(getContext(), this);
            default:
                break;
        }
    }
}
