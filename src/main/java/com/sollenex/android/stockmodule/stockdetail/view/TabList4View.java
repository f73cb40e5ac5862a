/*
 * Shows four text columns inflated from a layout in the constructor; setTexts writes straight to
 * the four TextViews, which must exist in that layout.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.android.stockmodule.R;

public class TabList4View extends LinearLayout {

    TextView textView1;
    TextView textView2;
    TextView textView3;
    TextView textView4;

    public TabList4View(Context context) {
        this(context, null);
    }

    public TabList4View(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabList4View(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Each constructor chains to the three-argument one, which calls this, so all four TextViews
     * are looked up before setTexts can run.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_f10_tab_4, this);
        textView1 = findViewById(R.id.tv_1_of_4);
        textView2 = findViewById(R.id.tv_2_of_4);
        textView3 = findViewById(R.id.tv_3_of_4);
        textView4 = findViewById(R.id.tv_4_of_4);
    }

    /**
     * A null argument skips that column and keeps its text, so only the non-null columns change.
     */
    public void setTexts(CharSequence text1,
                         CharSequence text2,
                         CharSequence text3,
                         CharSequence text4) {

        if (text1 != null) {
            textView1.setText(text1);
        }
        if (text2 != null) {
            textView2.setText(text2);
        }
        if (text3 != null) {
            textView3.setText(text3);
        }
        if (text4 != null) {
            textView4.setText(text4);
        }
    }

}
