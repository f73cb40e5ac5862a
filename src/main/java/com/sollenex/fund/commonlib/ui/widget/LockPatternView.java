/*
 * Keeps the picked cells in order in pattern and as flags in selected; addCell sets both and
 * clearPattern resets both. A press clears the grid, each unpicked dot the finger lands in is
 * added, and the release reports the result. onDraw paints lines between consecutive cells, then
 * every dot. setPattern fills the same state without touch, to show a stored pattern.
 */
package com.sollenex.fund.commonlib.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The 3x3 gesture lock grid: a finger drawn over the dots picks cells in order (each once) and
 * the listener hears the start, each added cell and the finished pattern. The display mode colours
 * the drawn pattern as right or wrong; setPattern shows a given pattern (the small preview).
 */
public class LockPatternView extends View {

    public enum DisplayMode { Correct, Wrong }

    /** A dot of the grid. */
    public static class Cell {
        public final int row;
        public final int column;

        /**
         * Rows and columns run from 0 to 2; other values overflow the selected array when the cell
         * is added.
         */
        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    public interface PatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    private final List<Cell> pattern = new ArrayList<>();
    /**
     * selected[row][column] is true for each cell in pattern, so a dot can be picked only once.
     */
    private final boolean[][] selected = new boolean[3][3];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    private Bitmap bitmapBtnDefault;
    private Bitmap bitmapCircleRight;
    private Bitmap bitmapBtnTouched;
    private int lineColor = 0xFFFF8800;
    private int bitmapWidth;
    private int bitmapHeight;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke width in pixels for the lines between cells.
        paint.setStrokeWidth(6);
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public void enableInput() {
        inputEnabled = true;
    }

    public void disableInput() {
        inputEnabled = false;
    }

    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : selected) {
            java.util.Arrays.fill(row, false);
        }
        // Every new pattern starts in Correct mode.
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void setPattern(DisplayMode mode, List<Cell> cells) {
        // Clearing resets the mode, so the requested mode is applied last.
        clearPattern();
        for (Cell cell : cells) {
            addCell(cell);
        }
        setDisplayMode(mode);
    }

    public void setBitmapBtnDefault(Bitmap bitmap) {
        bitmapBtnDefault = bitmap;
    }

    public void setBitmapCircleRight(Bitmap bitmap) {
        bitmapCircleRight = bitmap;
    }

    public void setmBitmapBtnTouched(Bitmap bitmap) {
        bitmapBtnTouched = bitmap;
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    public void setBitmapWidth(int width) {
        bitmapWidth = width;
    }

    public void setBitmapHeight(int height) {
        bitmapHeight = height;
    }

    private void addCell(Cell cell) {
        selected[cell.row][cell.column] = true;
        pattern.add(cell);
    }

    private float cellWidth() {
        return getWidth() / 3f;
    }

    private float cellHeight() {
        return getHeight() / 3f;
    }

    /** The cell whose dot (the inner 70% of its square) holds the point, or null. */
    private Cell hitCell(float x, float y) {
        int column = (int) (x / cellWidth());
        int row = (int) (y / cellHeight());
        // A point outside the grid, or on a dot already picked, hits nothing.
        if (row < 0 || row > 2 || column < 0 || column > 2 || selected[row][column]) {
            return null;
        }
        float dx = Math.abs(x - (column + 0.5f) * cellWidth());
        float dy = Math.abs(y - (row + 0.5f) * cellHeight());
        // With a 300px wide view the cells are 100px. x 130 lies in column 1, 20px from its centre
        // at 150 and inside the 35px limit; x 110 is 40px away and misses. Dots are added only
        // where a touch point lands; none are filled in between picked ones.
        return dx < cellWidth() * 0.35f && dy < cellHeight() * 0.35f ? new Cell(row, column) : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch to other views while input is off.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each press starts a new pattern, and the listener hears that the old one was
                // cleared before the new one starts.
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                    listener.onPatternStart();
                }
                // fall through: the touched dot is the first cell
            case MotionEvent.ACTION_MOVE:
                Cell cell = hitCell(event.getX(), event.getY());
                if (cell != null) {
                    addCell(cell);
                    if (listener != null) {
                        // The listener gets an unmodifiable copy, so later touches don't change
                        // the list it holds.
                        listener.onPatternCellAdded(Collections.unmodifiableList(new ArrayList<>(pattern)));
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!pattern.isEmpty() && listener != null) {
                    // A release with no cells reports nothing. The drawn pattern stays until the
                    // next press or clearPattern.
                    listener.onPatternDetected(new ArrayList<>(pattern));
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int color = displayMode == DisplayMode.Wrong ? Color.RED : lineColor;
        paint.setColor(color);
        // Lines are drawn before the dots, so the dots cover the line ends.
        for (int i = 1; i < pattern.size(); i++) {
            Cell a = pattern.get(i - 1);
            Cell b = pattern.get(i);
            canvas.drawLine((a.column + 0.5f) * cellWidth(), (a.row + 0.5f) * cellHeight(),
                    (b.column + 0.5f) * cellWidth(), (b.row + 0.5f) * cellHeight(), paint);
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float cx = (column + 0.5f) * cellWidth();
                float cy = (row + 0.5f) * cellHeight();
                Bitmap bitmap = selected[row][column]
                        ? (bitmapCircleRight != null ? bitmapCircleRight : bitmapBtnTouched) : bitmapBtnDefault;
                if (bitmap != null) {
                    // A size of 0 or less uses the bitmap's own size; the bitmap is scaled into a
                    // box of that size centred on the dot.
                    int w = bitmapWidth > 0 ? bitmapWidth : bitmap.getWidth();
                    int h = bitmapHeight > 0 ? bitmapHeight : bitmap.getHeight();
                    canvas.drawBitmap(bitmap, null, new Rect((int) (cx - w / 2f), (int) (cy - h / 2f),
                            (int) (cx + w / 2f), (int) (cy + h / 2f)), null);
                } else {
                    paint.setColor(selected[row][column] ? color : Color.LTGRAY);
                    // Without a bitmap, a dot is a filled circle whose radius is 15% of the
                    // smaller cell side, e.g. 15 for 100px cells.
                    canvas.drawCircle(cx, cy, Math.min(cellWidth(), cellHeight()) * 0.15f, paint);
                }
            }
        }
    }
}
