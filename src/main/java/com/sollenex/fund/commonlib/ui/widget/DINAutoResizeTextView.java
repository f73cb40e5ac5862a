/*
 * Reads a din_resize_typeface attribute, which defaults to BOLD, and applies the matching DIN font
 * through FontUtils to this auto-fitting text view. BOLD gives the bold font, NORMAL the medium
 * one and ITALIC the regular one.
 */
package com.sollenex.fund.commonlib.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.djbasiclib.utils.FontUtils;

import me.grantland.widget.AutofitTextView;

/**
 * @className: DINAutoResizeTextView
 * @classDescription: 设置 DIN 字体的自适应textView
 */
public class DINAutoResizeTextView extends AutofitTextView {

    /**
     * Holds the attribute value only after the two-argument constructor has run; the other
     * constructors leave it at BOLD and apply no font.
     */
    int typefaceStyle = Typeface.BOLD;


    public DINAutoResizeTextView(Context context) {
        super(context);
    }

    public DINAutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DINAutoResizeTextView, 0, 0);

        typefaceStyle = a.getInt(R.styleable.DINAutoResizeTextView_din_resize_typeface, Typeface.BOLD);
        // The TypedArray is recycled as soon as the value is read, because the font calls below
        // don't need it.
        a.recycle();


        // Any other value, such as Typeface.BOLD_ITALIC, matches no case and leaves the default
        // font.
        switch (typefaceStyle) {
            case Typeface.BOLD:
                FontUtils.applyBoldFont(context, this);
                break;
            case Typeface.NORMAL:
                FontUtils.applyMediumFont(context, this);
                break;
            case Typeface.ITALIC:
                FontUtils.applyRegularFont(context, this);
                break;
        }

    }

    public DINAutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
