/*
 * Shows three text columns inflated from a layout in the constructor; setTexts and setTextSize
 * write straight to the three TextViews, which must exist in that layout.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.android.stockmodule.R;

public class TabList3View extends LinearLayout {

    TextView textView1;
    TextView textView2;
    TextView textView3;

    public TabList3View(Context context) {
        this(context, null);
    }

    public TabList3View(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabList3View(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * All three constructors end here, so the TextViews are set before any setter can be called.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_f10_tab_3, this);
        textView1 = findViewById(R.id.tv_1_of_3);
        textView2 = findViewById(R.id.tv_2_of_3);
        textView3 = findViewById(R.id.tv_3_of_3);
    }

    /**
     * A null argument leaves that column's current text unchanged, so callers can update only some
     * columns.
     */
    public void setTexts(CharSequence text1,
                         CharSequence text2,
                         CharSequence text3) {

        if (text1 != null) {
            textView1.setText(text1);
        }
        if (text2 != null) {
            textView2.setText(text2);
        }
        if (text3 != null) {
            textView3.setText(text3);
        }
    }

    /**
     * TextView.setTextSize with one argument takes scaled pixels, applied alike to all three
     * columns.
     */
    public void setTextSize(int sp) {
        textView1.setTextSize(sp);
        textView2.setTextSize(sp);
        textView3.setTextSize(sp);
    }

}
