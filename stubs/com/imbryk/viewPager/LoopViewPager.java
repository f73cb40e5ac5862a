// Stand-in for imbryk's LoopViewPager (com.imbryk.viewPager, served by no registry): a ViewPager
// that wraps around at its ends. This stand-in pages like a plain ViewPager, without wrapping.
package com.imbryk.viewPager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class LoopViewPager extends ViewPager {

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
