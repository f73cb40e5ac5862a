/*
 * Tests ChartAdapter's value range when it is empty, after two series are set, and after the zoom
 * factor changes.
 */
package com.sollenex.android.stockmodule.fund.index.adapter;

import static org.junit.Assert.assertEquals;

import com.sollenex.android.stockmodule.fund.FundChart.FundChartData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The valuation chart's range is that of all its series, widened by an eighteenth of it (times
 * the zoom) at each end; an empty chart spans 0.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChartAdapterTest {

    @Test
    public void rangeCoversAllSeriesWithPadding() {
        ChartAdapter adapter = new ChartAdapter(RuntimeEnvironment.getApplication());
        // With no series, both ends of the range are 0.
        assertEquals(0.0, adapter.getMaxValue(), 1e-9);
        assertEquals(0.0, adapter.getMinValue(), 1e-9);

        FundChartData first = new FundChartData();
        // The null entry is skipped when the range is computed and does not break it.
        first.values.addAll(Arrays.asList(2.0, 10.0, null));
        FundChartData second = new FundChartData();
        second.values.addAll(Arrays.asList(1.0, 4.0));
        adapter.setChartSeries(Arrays.asList(first, second));
        // Trace: the values are 2, 10, 1 and 4, so the max is 10, the min is 1 and the span is 9.
        // The padding is 9/18 = 0.5, which gives 10.5 and 0.5.
        assertEquals(10.5, adapter.getMaxValue(), 1e-9);
        assertEquals(0.5, adapter.getMinValue(), 1e-9);

        adapter.setZoomFactor(2);
        // Zoom 2 doubles the padding to 1, which gives 10 + 1 and 1 − 1.
        assertEquals(11.0, adapter.getMaxValue(), 1e-9);
        assertEquals(0.0, adapter.getMinValue(), 1e-9);
    }
}
