package com.sollenex.chart.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.sollenex.chart.data.BarData;
import com.sollenex.chart.data.BarDataSet;
import com.sollenex.chart.data.BarEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A tap on a bar reports the index of its entry; with reverse drawing the first entry is the
 * rightmost bar (the rise/fall distribution mirrors the index back); a tap past the bars gives -1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SimpleBarChartTest {

    private final List<Integer> taps = new ArrayList<>();

    private SimpleBarChart chart(boolean reverse) {
        SimpleBarChart chart = new SimpleBarChart(RuntimeEnvironment.getApplication());
        List<BarEntry> entries = Arrays.asList(new BarEntry("a", 1f), new BarEntry("b", -2f), new BarEntry("c", 0f));
        List<BarDataSet> sets = new ArrayList<>();
        sets.add(new BarDataSet("", entries));
        chart.setData(new BarData(sets));
        chart.notifyDataChanged();
        chart.setPadding(10);
        chart.setBarWidth(20f);
        chart.setBarSpace(10f);
        chart.setReverseDrawing(reverse);
        chart.setOnBarClickListener((c, position) -> taps.add(position));
        return chart;
    }

    private void tap(SimpleBarChart chart, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5f, 0);
        chart.onTouchEvent(up);
        up.recycle();
    }

    @Test
    public void tapReportsTheEntryUnderIt() {
        // bars at x 10-30, 40-60, 70-90
        SimpleBarChart plain = chart(false);
        tap(plain, 15f);
        tap(plain, 85f);
        tap(plain, 300f);
        SimpleBarChart reversed = chart(true);
        tap(reversed, 15f);
        tap(reversed, 50f);
        assertEquals(Arrays.asList(0, 2, -1, 2, 1), taps);
    }
}
