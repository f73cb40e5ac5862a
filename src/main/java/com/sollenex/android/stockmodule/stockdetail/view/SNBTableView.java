/*
 * Lays out a table as one horizontal LinearLayout of TextViews per row, stacked vertically. The
 * setters only keep the given arrays; nothing on screen changes until render() or refresh() throws
 * away all rows and builds them again. Every per-column setting is read by column index with a
 * bounds check, so a settings array shorter than a row leaves the remaining columns on their
 * defaults.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockmodule.R;

/**
 * F10 表格：可选的表头行加数据行，每列按 columnsWidth 的比例分宽，按 columnsAlign 对齐
 * ("left"/"center"/"right")。设置完成后调用 render()（或数据变化后 refresh()）重建各行。
 */
public class SNBTableView extends LinearLayout {
    private String[] headNames;
    private String[][] data;
    private int[] columnsWidth;
    private String[] columnsAlign;
    private String[] textStyle;
    /**
     * Null entries, like a missing entry, leave the column free to wrap over several lines.
     */
    private Boolean[] singleLineConfig;
    /**
     * Indexed by column; a 0 entry counts as unset.
     */
    private int[] columnsBodyTextColor;
    /**
     * Indexed [data row][column], with data row 0 being the first body row, not the head row; a 0
     * entry counts as unset.
     */
    private int[][] eachItemTextColor;
    /** In sp. */
    private int fontSize = 14;
    /** In dp. */
    private int columnPadding = 4;
    /** In dp. */
    private int paddingTopBottom = 6;

    public SNBTableView(Context context) {
        this(context, null);
    }

    public SNBTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Each setter keeps the array reference as given, so later changes to that array show up on
     * the next render.
     */
    public void setHeadNames(String[] headNames) {
        this.headNames = headNames;
    }

    public void setData(String[][] data) {
        this.data = data;
    }

    public void setColumnsWidth(int[] columnsWidth) {
        this.columnsWidth = columnsWidth;
    }

    public void setColumnsAlign(String[] columnsAlign) {
        this.columnsAlign = columnsAlign;
    }

    public void setTextStyle(String[] textStyle) {
        this.textStyle = textStyle;
    }

    public void setSingleLineConfig(Boolean[] singleLineConfig) {
        this.singleLineConfig = singleLineConfig;
    }

    public void setColumnsBodyTextColor(int[] columnsBodyTextColor) {
        this.columnsBodyTextColor = columnsBodyTextColor;
    }

    public void setEachItemTextColor(int[][] eachItemTextColor) {
        this.eachItemTextColor = eachItemTextColor;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setColumnPadding(int columnPadding) {
        this.columnPadding = columnPadding;
    }

    public void setPaddingTopBottom(int paddingTopBottom) {
        this.paddingTopBottom = paddingTopBottom;
    }

    public void refresh() {
        render();
    }

    /**
     * Rebuilds every row from the current settings. The head row uses the level-3 text colour;
     * body cells take eachItemTextColor, else columnsBodyTextColor, else the level-1 colour.
     */
    public void render() {
        // Clearing first keeps repeated renders from stacking duplicate rows.
        removeAllViews();
        if (headNames != null && headNames.length > 0) {
            // Row -1 marks the head so colorOf gives it the head colour; an empty headNames array
            // adds no head row.
            addRow(headNames, -1);
        }
        if (data != null) {
            for (int row = 0; row < data.length; row++) {
                addRow(data[row], row);
            }
        }
    }

    private void addRow(String[] cells, int row) {
        LinearLayout line = new LinearLayout(getContext());
        line.setOrientation(HORIZONTAL);
        int vertical = dp(paddingTopBottom);
        line.setPadding(0, vertical, 0, vertical);
        // A null cells array still adds an empty row with its vertical padding.
        for (int column = 0; cells != null && column < cells.length; column++) {
            TextView cell = new TextView(getContext());
            // Null or empty text shows as "--".
            cell.setText(TextUtils.isEmpty(cells[column]) ? "--" : cells[column]);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            cell.setPadding(dp(columnPadding), 0, dp(columnPadding), 0);
            cell.setGravity(gravityOf(column) | Gravity.CENTER_VERTICAL);
            if (singleLineConfig != null && column < singleLineConfig.length && Boolean.TRUE.equals(singleLineConfig[column])) {
                cell.setSingleLine(true);
                cell.setEllipsize(TextUtils.TruncateAt.END);
            }
            if (textStyle != null && column < textStyle.length && "bold".equalsIgnoreCase(textStyle[column])) {
                cell.setTypeface(Typeface.DEFAULT_BOLD);
            }
            cell.setTextColor(colorOf(row, column));
            // With width 0, LinearLayout splits the row by weight: columnsWidth {2, 1, 1} gives
            // the first column half the width and each other column a quarter; a column past the
            // array's end weighs 1.
            float weight = columnsWidth != null && column < columnsWidth.length ? columnsWidth[column] : 1;
            line.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        }
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private int gravityOf(int column) {
        // Null, "left" or any other value falls back to START.
        String align = columnsAlign != null && column < columnsAlign.length ? columnsAlign[column] : null;
        if ("right".equalsIgnoreCase(align)) {
            return Gravity.END;
        } else if ("center".equalsIgnoreCase(align)) {
            return Gravity.CENTER_HORIZONTAL;
        }
        return Gravity.START;
    }

    private int colorOf(int row, int column) {
        if (row < 0) {
            return ResourceUtil.getThemeColor(R.attr.attr_text_level3_color, getContext().getTheme());
        }
        // A per-cell colour wins over the column colour; each is used only when its row and column
        // fall inside its arrays.
        if (eachItemTextColor != null && row < eachItemTextColor.length && eachItemTextColor[row] != null
                && column < eachItemTextColor[row].length && eachItemTextColor[row][column] != 0) {
            return eachItemTextColor[row][column];
        }
        if (columnsBodyTextColor != null && column < columnsBodyTextColor.length && columnsBodyTextColor[column] != 0) {
            return columnsBodyTextColor[column];
        }
        return ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, getContext().getTheme());
    }

    private int dp(int value) {
        // Converts dp to pixels and truncates, e.g. 6 dp at density 2.75 gives 16.5, so 16 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
