package com.sollenex.chart.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sollenex.chart.data.BarData;
import com.sollenex.chart.data.BarEntry;
import com.sollenex.chart.data.BarSeries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The bar chart of the rise/fall distribution and the industry flows: with reverse drawing entry 0
 * stands at the right, and a tap reports the data index of the bar under it (-1 off the bars),
 * which the screens mirror to their tab order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SimpleBarChartTest {

    private int tapped = -2;

    private void tap(SimpleBarChart chart, float x) {
        long t = SystemClock.uptimeMillis();
        chart.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        chart.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void reversedChartReportsTheDataIndexOfTheTappedBar() {
        SimpleBarChart chart = new SimpleBarChart(RuntimeEnvironment.getApplication());
        List<BarEntry> entries = new ArrayList<>(Arrays.asList(
                new BarEntry("a", 3), new BarEntry("b", 0), new BarEntry("c", -2)));
        List<BarSeries> series = new ArrayList<>();
        series.add(new BarSeries("", entries));
        chart.setData(new BarData(series));
        chart.initChart();
        chart.setPadding(10);
        chart.setBarWidth(20);
        chart.setBarSpace(30);
        chart.setReverseDrawing(true);
        chart.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 200, 100);
        chart.setOnBarClickListener((c, position) -> tapped = position);

        // slots from the left start at 10, 60 and 110: entry 2, entry 1, entry 0
        tap(chart, 15);
        assertEquals(2, tapped);
        tap(chart, 120);
        assertEquals(0, tapped);
        tap(chart, 190);
        assertEquals(-1, tapped);
    }
}
