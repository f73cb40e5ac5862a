/*
 * Renders a LineChartView into a 300 by 200 bitmap with native graphics and checks its pixels. The
 * checks cover the grid lines, the axis, where the scale labels fall, and a touch line that
 * appears only while touching. The helpers find a line of a given color near a row, or any ink
 * inside a rectangle.
 */
package com.zalnolia.tools.ui.chart;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LineChartViewTest {

    /**
     * Measuring and laying out at exactly 300 by 200 gives the view the bitmap's size, so view
     * coordinates are pixel coordinates.
     */
    private static Bitmap draw(LineChartView chart) {
        chart.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 300, 200);
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static LineChartView chart() {
        LineChartView chart = new LineChartView(RuntimeEnvironment.getApplication());
        chart.setXScaleValues(Arrays.asList("09:30", "11:30", "15:00"));
        chart.setYScaleValues(Arrays.asList("10", 30, 20.4));
        chart.setYScaleMarginTop(20);
        // The y scale starts 20 pixels down and the x axis sits at 170, so the three grid lines
        // are 75 apart: at 20, 95 and 170.
        chart.setXScaleMarginTop(170);
        return chart;
    }

    /**
     * Whether a line of color crosses the pixel row y (or the row above, as an anti-aliased line on
     * a pixel edge covers both) at x.
     */
    private static boolean shows(Bitmap bitmap, int x, int y, int color) {
        for (int row = y - 1; row <= y; row++) {
            int pixel = bitmap.getPixel(x, row);
            // A pixel counts if it has any alpha and each channel is within 7 of the wanted color,
            // which allows for anti-aliased blending.
            if (Color.alpha(pixel) > 0 && Math.abs(Color.red(pixel) - Color.red(color)) < 8
                    && Math.abs(Color.green(pixel) - Color.green(color)) < 8
                    && Math.abs(Color.blue(pixel) - Color.blue(color)) < 8) {
                return true;
            }
        }
        return false;
    }

    private static boolean inked(Bitmap bitmap, int left, int top, int right, int bottom) {
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void drawsTheAxisTheGridAndTheScaleTexts() {
        Bitmap bitmap = draw(chart());

        // three grid lines from the top margin down to the axis: 20, 95, 170, the axis over the last
        assertTrue(shows(bitmap, 280, 20, Color.LTGRAY));
        assertTrue(shows(bitmap, 280, 95, Color.LTGRAY));
        // At row 170 the axis, drawn over the last grid line, must be darker than light gray, with
        // its red more than 16 below.
        assertTrue(Color.red(bitmap.getPixel(150, 170)) < Color.red(Color.LTGRAY) - 16);
        // No data values are set, so the band between the first two grid lines stays empty.
        assertFalse(inked(bitmap, 100, 30, 300, 85));
        // the y scale texts above the lines at the left, the x scale texts below the axis
        assertTrue(inked(bitmap, 0, 0, 40, 19));
        assertTrue(inked(bitmap, 0, 172, 40, 200));
        // The x labels sit at the left edge, around the middle at 150, and at the right edge.
        assertTrue(inked(bitmap, 130, 172, 170, 200));
        assertTrue(inked(bitmap, 260, 172, 300, 200));
    }

    @Test
    public void theTouchLineShowsOnlyWhileTouching() {
        LineChartView chart = chart();
        chart.setLine_X_coordinate_(150);

        assertFalse(inked(draw(chart), 145, 30, 155, 85));

        chart.setIsTouching(true);
        Bitmap bitmap = draw(chart);
        // The line drawn at x 150 may land in either column because of anti-aliasing.
        assertTrue(shows(bitmap, 150, 60, Color.BLUE) || shows(bitmap, 149, 60, Color.BLUE));
    }
}
