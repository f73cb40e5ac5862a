/*
 * Drives PatternView with synthetic touches on a 300-pixel square grid and checks PatternCodec's
 * byte form and hash of a pattern. setUp lays the view out and records every pattern it reports in
 * the shared detected list. draw fills that list by sending one down event, then moves, then an up
 * event. The tests read the list's size to see whether a gesture was recognised, and its contents
 * to see which cells were joined.
 */
package com.sollenex.android.trade.patternlock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The trade lock pattern: a finger drawn over the 3x3 grid gives the cells in drawing order (a dot
 * passed over in a straight line is joined too), and only the pattern's SHA-1 is kept, so the same
 * cells in another order do not match.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PatternLockTest {
    /**
     * The view is laid out square at this size, so each cell is 100 pixels wide and tall.
     */
    private static final int SIZE = 300;
    private PatternView view;
    /**
     * Each pattern the view reports is appended here in order. A gesture that is ignored leaves
     * the size unchanged.
     */
    private final List<List<PatternView.PatternCell>> detected = new ArrayList<>();

    @Before
    public void setUp() {
        // Measuring and laying out at an exact 300 by 300 gives the view the bounds that the
        // coordinates from center assume.
        view = new PatternView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, SIZE, SIZE);
        // Only detection is recorded; the start and cleared callbacks are left empty.
        view.setOnPatternListener(new PatternView.PatternListener() {
            @Override
            public void onPatternStart() {
            }

            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternDetected(List<PatternView.PatternCell> pattern) {
                detected.add(pattern);
            }
        });
    }

    /**
     * Returns the pixel centre of a row or column: 300 / 3 * index + 50. Index 0 gives 50, 1 gives
     * 150 and 2 gives 250.
     */
    private static float center(int index) {
        return SIZE / 3f * index + SIZE / 6f;
    }

    /**
     * Each cell is {row, column}. The first cell gets ACTION_DOWN and each later one ACTION_MOVE,
     * then ACTION_UP lifts at the last cell. All events share one timestamp. Moves jump straight
     * from centre to centre, so a cell in between is joined only if the view fills it in.
     */
    private void draw(int[]... cells) {
        long t = SystemClock.uptimeMillis();
        int action = MotionEvent.ACTION_DOWN;
        for (int[] cell : cells) {
            // The x coordinate comes from the column (cell[1]) and y from the row (cell[0]).
            MotionEvent e = MotionEvent.obtain(t, t, action, center(cell[1]), center(cell[0]), 0);
            view.onTouchEvent(e);
            e.recycle();
            action = MotionEvent.ACTION_MOVE;
        }
        int[] last = cells[cells.length - 1];
        MotionEvent up = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, center(last[1]), center(last[0]), 0);
        view.onTouchEvent(up);
        up.recycle();
    }

    @Test
    public void drawnCellsComeInOrderWithSkippedDotsJoined() {
        // The move from (0,0) to (0,2) passes over (0,1), and the move from (0,2) to (2,2) passes
        // over (1,2). That gives the five cells expected below.
        draw(new int[]{0, 0}, new int[]{0, 2}, new int[]{2, 2});
        assertEquals(1, detected.size());
        assertEquals(Arrays.asList(PatternView.PatternCell.of(0, 0), PatternView.PatternCell.of(0, 1),
                PatternView.PatternCell.of(0, 2), PatternView.PatternCell.of(1, 2), PatternView.PatternCell.of(2, 2)),
                detected.get(0));
    }

    @Test
    public void aDotIsUsedOnceAndDisabledInputIgnoresTouches() {
        // Coming back to (1,1) does not add it a second time, so only two cells are reported.
        draw(new int[]{1, 1}, new int[]{1, 2}, new int[]{1, 1});
        assertEquals(2, detected.get(0).size());

        // While input is disabled the gesture yields no callback, so the count stays at 1. After
        // enableInput the same gesture is reported.
        view.disableInput();
        draw(new int[]{0, 0}, new int[]{0, 1});
        assertEquals(1, detected.size());
        view.enableInput();
        draw(new int[]{0, 0}, new int[]{0, 1});
        assertEquals(2, detected.size());
    }

    @Test
    public void onlyTheSameCellsInTheSameOrderHashAlike() {
        List<PatternView.PatternCell> l = Arrays.asList(PatternView.PatternCell.of(0, 0),
                PatternView.PatternCell.of(1, 0), PatternView.PatternCell.of(2, 0), PatternView.PatternCell.of(2, 1));
        List<PatternView.PatternCell> reversed = new ArrayList<>(l);
        java.util.Collections.reverse(reversed);

        // Each cell becomes row * 3 + column: (0,0) is 0, (1,0) is 3, (2,0) is 6 and (2,1) is 7.
        assertArrayEquals(new byte[]{0, 3, 6, 7}, PatternCodec.toBytes(l));
        assertEquals(l, PatternCodec.fromBytes(PatternCodec.toBytes(l)));
        // A different list instance with equal cells hashes the same, while the reversed order
        // gives another hash.
        assertEquals(PatternCodec.hashPatternToString(l), PatternCodec.hashPatternToString(new ArrayList<>(l)));
        assertNotEquals(PatternCodec.hashPatternToString(l), PatternCodec.hashPatternToString(reversed));
        // 28 characters is the length of a 20-byte SHA-1 digest in padded Base64: 7 groups of 3
        // bytes at 4 characters each.
        assertEquals(28, PatternCodec.hashPatternToString(l).length());
    }
}
