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
     * After the base onSelected() runs, the title text switches to bold.
     */
    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * After the base onDeselected() runs, the title text goes back to normal weight.
     */
    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        setTypeface(Typeface.DEFAULT);
    }
}
