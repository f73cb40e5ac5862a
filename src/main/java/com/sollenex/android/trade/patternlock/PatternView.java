/*
 * Draws a 3x3 grid of dots and turns touch gestures into an ordered list of PatternCell.
 * onTouchEvent maps each touch point to a dot with cellAt and records it with addCell, which also
 * fills in a dot jumped over in a straight line. pattern, the list in drawing order, and selected,
 * the same dots by position, always change together; onDraw paints the lines from pattern and the
 * dots from selected. The listener hears onPatternStart at the first dot hit, onPatternDetected
 * with a copy of the list on finger lift, and onPatternCleared on cancel. The owner drives
 * displayMode and inputEnabled to show wrong patterns and to lock the grid.
 */
package com.sollenex.android.trade.patternlock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The 3x3 grid a lock pattern is drawn on. A finger joins the dots it passes; lifting it ends the
 * pattern, which the listener receives as cells in drawing order. Each dot is used once.
 */
public class PatternView extends View {

    public enum DisplayMode {
        /** The pattern drawn is being shown as it is. */
        Correct,
        /** The pattern was wrong and is shown in the error colour. */
        Wrong
    }

    public interface PatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternDetected(List<PatternCell> pattern);
    }

    /** A dot of the grid, by row and column (0 to 2). */
    public static final class PatternCell {
        /**
         * One shared instance per dot. Cells can therefore be compared by identity, and two lists
         * of cells are equal exactly when they hold the same dots in the same order.
         */
        private static final PatternCell[][] CELLS = new PatternCell[3][3];

        static {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    CELLS[row][column] = new PatternCell(row, column);
                }
            }
        }

        private final int row;
        private final int column;

        private PatternCell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static PatternCell of(int row, int column) {
            // Anything outside 0..2 throws rather than returning null. addCell only asks for
            // midpoints between valid cells, so it never hits this.
            if (row < 0 || row > 2 || column < 0 || column > 2) {
                throw new IllegalArgumentException("row and column must be 0..2");
            }
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(" + row + "," + column + ")";
        }
    }

    /**
     * Holds the dots in drawing order. It only grows during a gesture and is emptied only by
     * clearPattern.
     */
    private final List<PatternCell> pattern = new ArrayList<>();
    /**
     * Tracks which dots are in pattern, so a repeat visit is a quick array lookup instead of a
     * list search.
     */
    private final boolean[][] selected = new boolean[3][3];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    /**
     * True while the finger is down and has reached a dot; onDraw draws the trailing line to the
     * finger only in this state.
     */
    private boolean inProgress = false;
    /**
     * The last touch point. onDraw uses it as the loose end of the trailing line.
     */
    private float touchX;
    private float touchY;

    public PatternView(Context context) {
        this(context, null);
    }

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : selected) {
            java.util.Arrays.fill(row, false);
        }
        // Also resets the error colour, so a fresh gesture always starts in the normal colour.
        displayMode = DisplayMode.Correct;
        inProgress = false;
        invalidate();
    }

    public void disableInput() {
        inputEnabled = false;
    }

    public void enableInput() {
        inputEnabled = true;
    }

    public List<PatternCell> getPattern() {
        // Returns a snapshot. Clearing or redrawing the grid afterwards does not change a list a
        // listener has already kept.
        return Collections.unmodifiableList(new ArrayList<>(pattern));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Keeps the view square. For example, 1080 by 900 gives 900 by 900; an unspecified height
        // (as in a scroll parent) takes the width.
        int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width : Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    private float cellSize() {
        // Each dot owns a square a third of the shorter side. For a 900px view that is 300px, and
        // the dot centres sit at 150, 450 and 750.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerOf(int index) {
        return cellSize() * index + cellSize() / 2;
    }

    /** The dot under the point, when the point is within the dot's inner half. */
    private PatternCell cellAt(float x, float y) {
        // A view not yet laid out has size 0; the check avoids dividing by it.
        float size = cellSize();
        if (size <= 0) {
            return null;
        }
        // Negative coordinates truncate toward 0 and land in row or column 0. The distance test
        // below then rejects them because they are too far from the centre.
        int column = (int) (x / size);
        int row = (int) (y / size);
        if (row < 0 || row > 2 || column < 0 || column > 2) {
            return null;
        }
        float dx = x - centerOf(column);
        float dy = y - centerOf(row);
        // The hit radius is size/3. With size 300 and centre 450, a touch at x=540 (dx 90, 8100 ≤
        // 10000) hits, while x=560 (dx 110, 12100) misses, so a finger can cross the gaps between
        // dots without selecting them.
        return dx * dx + dy * dy <= (size / 3) * (size / 3) ? PatternCell.of(row, column) : null;
    }

    private void addCell(PatternCell cell) {
        // Every dot enters a pattern at most once; passing over it again is ignored.
        if (selected[cell.getRow()][cell.getColumn()]) {
            return;
        }
        // A dot skipped over in a straight line between two dots is joined too.
        if (!pattern.isEmpty()) {
            PatternCell last = pattern.get(pattern.size() - 1);
            int dRow = cell.getRow() - last.getRow();
            int dColumn = cell.getColumn() - last.getColumn();
            // Both steps even means a straight jump over one dot. For example, (0,0) to (0,2)
            // inserts (0,1), and (2,0) to (0,2) inserts (1,1). Jumps of 1 or knight moves insert
            // nothing.
            if (dRow % 2 == 0 && dColumn % 2 == 0) {
                PatternCell middle = PatternCell.of(last.getRow() + dRow / 2, last.getColumn() + dColumn / 2);
                if (!selected[middle.getRow()][middle.getColumn()]) {
                    selected[middle.getRow()][middle.getColumn()] = true;
                    pattern.add(middle);
                }
            }
        }
        selected[cell.getRow()][cell.getColumn()] = true;
        pattern.add(cell);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false while locked, so the gesture is not consumed and the grid does not change.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch wipes the previous pattern and its error colour, even if a delayed
                // wipe has not run yet.
                clearPattern();
                PatternCell cell = cellAt(touchX, touchY);
                // Touching down between dots starts nothing; the pattern begins at the first dot
                // reached in ACTION_MOVE.
                if (cell != null) {
                    inProgress = true;
                    addCell(cell);
                    if (listener != null) {
                        listener.onPatternStart();
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                PatternCell hit = cellAt(touchX, touchY);
                if (hit != null) {
                    if (!inProgress) {
                        inProgress = true;
                        if (listener != null) {
                            listener.onPatternStart();
                        }
                    }
                    addCell(hit);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // The pattern stays on screen after the lift, without the trailing line, until the
                // owner clears it or a new touch begins.
                inProgress = false;
                // A gesture that never hit a dot reports nothing.
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(getPattern());
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is discarded and never reported as detected.
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = displayMode == DisplayMode.Wrong ? Color.rgb(0xE9, 0x4C, 0x4C) : Color.rgb(0x3A, 0x7B, 0xD5);
        float size = cellSize();
        linePaint.setColor(color);
        // Line width scales with the grid: a 300px cell gives 15px lines.
        linePaint.setStrokeWidth(size / 20);
        for (int i = 1; i < pattern.size(); i++) {
            PatternCell a = pattern.get(i - 1);
            PatternCell b = pattern.get(i);
            canvas.drawLine(centerOf(a.getColumn()), centerOf(a.getRow()), centerOf(b.getColumn()), centerOf(b.getRow()), linePaint);
        }
        if (inProgress && !pattern.isEmpty()) {
            PatternCell last = pattern.get(pattern.size() - 1);
            // Joins the last dot to the finger while drawing is in progress.
            canvas.drawLine(centerOf(last.getColumn()), centerOf(last.getRow()), touchX, touchY, linePaint);
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                dotPaint.setColor(selected[row][column] ? color : Color.GRAY);
                // Selected dots have radius size/6 (50px for a 300px cell) in the mode colour;
                // others have size/10 (30px) in grey.
                canvas.drawCircle(centerOf(column), centerOf(row), selected[row][column] ? size / 6 : size / 10, dotPaint);
            }
        }
    }
}
