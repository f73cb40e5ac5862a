/*
 * Applies a DIN font to the text view, chosen by the din_typeface attribute, which defaults to
 * BOLD. BOLD maps to the bold font, NORMAL to the medium font and ITALIC to the regular font.
 */
package com.sollenex.fund.commonlib.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.djbasiclib.utils.FontUtils;

public class DINTextView extends AppCompatTextView {

    /**
     * Read only in the two-argument constructor; the one- and three-argument constructors apply no
     * font at all.
     */
    private int typefaceStyle = Typeface.BOLD;

    public DINTextView(Context context) {
        super(context);
    }

    public DINTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DINTextView, 0, 0);

        typefaceStyle = a.getInt(R.styleable.DINTextView_din_typeface, Typeface.BOLD);
        a.recycle();


        // Values outside these three cases, such as Typeface.BOLD_ITALIC, keep the view's default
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

    public DINTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
