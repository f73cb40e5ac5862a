/*
 * Gives chart values and labels the same level-3 text color from resources, whatever value or
 * label text is passed in, so no value or label gets its own color.
 */
package com.sollenex.fund.account.holding.adapter;

import com.sollenex.fund.account.R;
import android.content.Context;

import com.sollenex.fund.commonlib.ui.widget.chart.evaChart.EvaChartAdapter;

public class HoldingEvaChartAdapter extends EvaChartAdapter
{
    public HoldingEvaChartAdapter(final Context context) {
        super(context);
    }

    @Override
    public int getValueColor(final double n) {
        return this.context.getResources().getColor(R.color.dj_text_level3_color);
    }

    @Override
    public int getLabelColor(final String s) {
        return this.context.getResources().getColor(R.color.dj_text_level3_color);
    }
}
