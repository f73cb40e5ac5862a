/*
 * A self-resizing text view that reads the din_typeface attribute from XML once, at construction,
 * and has FontManager apply the matching bold, medium or regular font.
 */
package com.sollenex.android.commonui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.sollenex.android.commonui.R;
import com.sollenex.android.commonui.theme2.FontManager;

/**
 * DIN字体风格的自动缩放文本框
 *
 * */
public class DINAutoResizeTextView extends AutoResizeTextView {
    private static final int FONT_BOLD = 0;
    private static final int FONT_MEDIUM = 1;
    private static final int FONT_REGULAR = 2;

    /**
     * Codes match the din_typeface attribute: 0 bold, 1 medium, 2 regular, which is also the
     * default when the attribute is absent.
     */
    private int typefaceStyle = FONT_REGULAR;

    public DINAutoResizeTextView(Context context) {
        this(context, null);
    }

    public DINAutoResizeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributeArray = context.obtainStyledAttributes(attrs,
                R.styleable.DINTextView, 0, 0);
        typefaceStyle = attributeArray.getInt(R.styleable.DINTextView_din_typeface, typefaceStyle);

        // The code is copied out before recycling, so the array is not touched after it is
        // released.
        attributeArray.recycle();

        switch (typefaceStyle) {
            case FONT_BOLD:
                FontManager.applyBoldFont(context, this);
                break;
            case FONT_MEDIUM:
                FontManager.applyMediumFont(context, this);
                break;
            case FONT_REGULAR:
                FontManager.applyRegularFont(context, this);
            // An unknown code applies no font and leaves the inherited typeface.
            default:
                break;
        }
    }
}
