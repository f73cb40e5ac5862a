package com.sollenex.fund.quoation.index;

import android.content.Context;
import android.graphics.Typeface;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 *
 * magic indicator 里面的标题 view
 *
 */
public class IndicatorIndexTitleView extends ColorTransitionPagerTitleView {

    public IndicatorIndexTitleView(Context context) {
        super(context);
    }

    /**
     * After the base a() runs, the title text switches to bold.
     */
    @Override
    public void a(int index, int totalCount) {
        super.a(index, totalCount);
        setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * After the base b() runs, the title text goes back to normal weight.
     */
    @Override
    public void b(int index, int totalCount) {
        super.b(index, totalCount);
        setTypeface(Typeface.DEFAULT);
    }
}
