/*
 * A custom View that draws a text table: an optional header row, then body rows from a String[][]
 * grid, with column widths given as fractions of the view width. onMeasure lays out every body
 * cell with StaticLayout and caches each row height in bodyRowHeights. drawBody reads that cache,
 * so new data needs a measure pass before a draw, and refresh requests both. Cells flagged
 * single-line shrink their text until it fits on one line. Per-cell colors, per-column alignment
 * and per-column styles come from setters. With no rows, the view draws a 100dp placeholder block.
 */
package com.sollenex.android.stockmodule.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockchart.util.TypefaceUtil;
import com.sollenex.android.stockmodule.R;

public class SNBTableViewSpecial extends View {

    /**
     * Kept for dp-to-px conversions in the draw helpers.
     */
    private Context context;
    /**
     * 行的高度，dp
     */
    private float rowHeight = 20;
    /**
     * 表头的高度，dp
     */
    private float headHeight = 0;
    /**
     * 表头的列名
     */
    private String[] headNames = null;
    /**
     * 数据 rows->columns
     */
    private String[][] data = null;
    /**
     * 表头背景颜色
     */
    private int headBgColor = 0;
    /**
     * 表头文字颜色
     */
    private int headTextColor = 0;
    /**
     * 主体文字颜色
     */
    private int bodyTextColor = 0;
    /**
     * 空状态主体文字颜色
     */
    private int emptyTextColor = 0;


    /**
     * 列数
     */
    private int columnCount = 2;
    /**
     * 列之间的内边距
     */
    private int columnPadding = 12;// dp
    /**
     * 列宽的比例
     */
    private float[] columnsWidthRatios = new float[0];

    /**
     * One px height per data row. getTableBodyHeight reallocates and fills it on every measure;
     * drawBody skips the body if it has fewer entries than there are rows.
     */
    private float[] bodyRowHeights = null;// px

    /**
     * 每列对齐方式
     */
    private String[] columnsAlign = new String[0];

    /**
     * 视图宽度
     */
    private float viewWidth = getWidth();

    /**
     * canvas
     */
    private Canvas canvas = new Canvas();

    /**
     * 单元格的文字颜色
     */
    private int[][] columnsBodyTextColors;

    /**
     * 一级色值
     */
    private int level1TextColor;
    /**
     * 二级色值
     */
    private int level2TextColor;
    /**
     * 分割线颜色
     */
    private int lineColor;

    /**
     * 文字大小
     */
    private int fontSize;

    /**
     * 上下内边距
     */
    private int paddingTopBottom = 10;

    /**
     * 文字风格，粗体、正常
     */
    private String[] textStyles = new String[0];

    /**
     * 对于分行文本，是否需要缩小字体，适应单行
     */
    private Boolean[] singleLineConfig = new Boolean[0];

    /**
     * Minimum body row height in dp; measureTextHeight converts it to px and never returns less
     * than that.
     */
    public void setRowHeight(float rowHeight) {
        this.rowHeight = rowHeight;
    }

    public void setHeadHeight(float headHeight) {
        this.headHeight = headHeight;
    }

    /**
     * A non-null array also forces the header height to 40dp, overriding setHeadHeight. Null is
     * ignored, so this cannot remove a header. drawHeadRow reads columnCount names, so the array
     * needs at least that many.
     */
    public void setHeadNames(String[] headNames) {
        if (headNames != null) {
            this.headHeight = 40;
            this.headNames = headNames;
        }
    }

    public void setData(String[][] data) {
        this.data = data;
    }

    public void setHeadBgColor(int headBgColor) {
        this.headBgColor = headBgColor;
    }

    public void setBodyTextColor(int bodyTextColor) {
        this.bodyTextColor = bodyTextColor;
    }

    public void setHeadTextColor(int headTextColor) {
        this.headTextColor = headTextColor;
    }

    /**
     * Only drawHeadRow uses this; body rows iterate over their own length. setColumnsWidth
     * overwrites it.
     */
    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    /**
     * 设置每列的宽度
     */
    public void setColumnsWidth(int[] widthList) {
        // Widths become fractions of their sum. For example {2,1,1} sums to 4 and gives 0.5, 0.25
        // and 0.25, so a 400px view gets columns of 200, 100 and 100px.
        this.columnCount = widthList.length;
        columnsWidthRatios = new float[this.columnCount];
        int sum = 0;
        for (int i = 0; i < this.columnCount; i++) {
            sum += widthList[i];
        }

        for (int i = 0; i < this.columnCount; i++) {
            columnsWidthRatios[i] = (float) widthList[i] / (float) sum;
        }
    }

    /**
     * 设置每列的对齐方式
     */
    public void setColumnsAlign(String[] columnsAlign) {
        // Read by getColumnAlignment: "left", "right", anything else means center, and a missing
        // entry means left.
        this.columnsAlign = columnsAlign;
    }

    public SNBTableViewSpecial(Context context) {
        this(context, null);
    }

    public SNBTableViewSpecial(Context context, AttributeSet attrs) {
        super(context, attrs);


        this.context = context;
        // The context is cast to Activity here, so this view must be created with an Activity
        // context.
        this.headBgColor = ResourceUtil.getThemeColor(R.attr.attr_bg_color, (Activity) this.context);

        this.headTextColor = ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, (Activity) this.context);
        this.bodyTextColor = this.headTextColor;

        this.emptyTextColor = getResources().getColor(R.color.table_empty_text_color);

        this.level2TextColor = ResourceUtil.getThemeColor(R.attr.attr_text_level2_color, (Activity) this.context);
        this.level1TextColor = ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, (Activity) this.context);
        this.lineColor = ResourceUtil.getThemeColor(R.attr.attr_line, (Activity) this.context);
    }

    public void setColumnPadding(int columnPadding) {
        this.columnPadding = columnPadding;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The width is re-read on every draw, because onMeasure may have run with a different spec
        // size.
        viewWidth = getWidth();

        // Null data becomes an empty grid, so drawBody shows the placeholder instead of failing.
        if (data == null) {
            data = new String[0][];
        }

        if (columnsWidthRatios == null) {
            return;
        }

        // The helpers draw on this field rather than on a parameter, so it must be set before
        // drawContent.
        this.canvas = canvas;

        drawContent();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With null data the super measurement stands and no row heights are cached.
        if (data == null) {
            return;
        }

        int width = MeasureSpec.getSize(widthMeasureSpec);
        viewWidth = width;

        // The header counts only when headNames is set, even if setHeadHeight gave it a height.
        float headViewHeight = headNames == null ? 0 : ChartUtils.dp2px(getContext(), headHeight);
        float bodyHeight = getTableBodyHeight();

        // Total height is the header px plus the sum of the cached row heights, or 100dp when
        // there are no rows.
        setMeasuredDimension(width, (int) (headViewHeight + bodyHeight));
    }

    private void drawContent() {

        if (headNames != null) {
            drawHead();
        }

        drawBody();
    }

    private float getTableBodyHeight() {
        int rowCount = data.length;

        bodyRowHeights = new float[rowCount];

        if (rowCount == 0) {
            // This 100dp matches the block that drawEmptyView draws.
            return ChartUtils.dp2px(getContext(), 100);
        }

        float totalHeight = 0;

        for (int i = 0; i < rowCount; i++) {
            String[] values = data[i];
            float height = measureRowHeight(values);
            bodyRowHeights[i] = height;
            totalHeight += height;
        }

        return totalHeight;
    }

    /**
     * 测量一行的高度
     */
    private float measureRowHeight(String[] values) {

        // The start value is in dp, but every cell returns at least the px row height, so a
        // non-empty row ends at its tallest cell in px. Each row needs no more cells than
        // columnsWidthRatios has entries.
        float rowHeight_ = this.rowHeight;

        for (int index = 0; index < values.length; index++) {
            String value = values[index];

            float columnWidth = viewWidth * columnsWidthRatios[index];
            // The padding is subtracted to match the layout width that drawText uses.
            float columnWidth_ = columnWidth - ChartUtils.dp2px(context, columnPadding);

            float textHeight = measureTextHeight(columnWidth_, getColumnAlignment(index), value, isSingleLine(index));

            if (textHeight > rowHeight_) {
                rowHeight_ = textHeight;
            }
        }

        return rowHeight_;
    }

    /**
     * 测量文字高度
     */
    private float measureTextHeight(float columnWidth, Layout.Alignment alignment, String value, boolean singleLine) {
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(ChartUtils.dp2px(context, getFontSize()));

        StaticLayout sl = new StaticLayout(value, textPaint, (int) columnWidth, alignment, 1.2f, 0f, false);

        if (singleLine && sl.getLineCount() > 1) {
            float textSize = shrinkTextSizeToFit(columnWidth, alignment, value, textPaint);
            textPaint.setTextSize(textSize);
            sl = new StaticLayout(value, textPaint, (int) columnWidth, alignment, 1.2f, 0f, false);
        }

        float textHeight = sl.getHeight();

        float rowHeight_ = ChartUtils.dp2px(getContext(), rowHeight);

        // With the defaults at density 2, the row is 40px and the two paddings are 40px, so the
        // threshold is 0: 36px of text gives 76px. With a 60dp row, 36px text stays at 120px.
        if (textHeight > rowHeight_ - ChartUtils.dp2px(getContext(), paddingTopBottom * 2)) {
            return textHeight + ChartUtils.dp2px(getContext(), paddingTopBottom * 2);
        } else {
            return rowHeight_;
        }
    }

    // 计算合适的文字大小
    private float shrinkTextSizeToFit(float columnWidth, Layout.Alignment alignment, String value, TextPaint textPaint) {
        // The size drops 1px per step until the text fits on one line or the size passes below 8.
        // Starting at 26px it tries 25, 24 and so on, and the smallest possible result is 7px.
        // This changes the size on the paint it is given.
        int maxLines = 1;

        float textSize = textPaint.getTextSize();

        int cw = (int) columnWidth;

        StaticLayout sl = new StaticLayout(value, textPaint, cw, alignment, 1.2f, 0f, false);
        if (sl.getLineCount() > maxLines) {
            do {
                textPaint.setTextSize(--textSize);
                sl = new StaticLayout(value, textPaint, cw, alignment, 1.2f, 0f, false);
            } while (sl.getLineCount() > maxLines && textSize >= 8);
        }

        return textSize;
    }

    /**
     * 绘制文本
     */
    private void drawBody() {
        int bodyRowCount = data.length;
        // The body starts below headHeight converted to px; with no header set that is 0.
        float rowTop = ChartUtils.dp2px(context, headHeight);

        if (bodyRowCount == 0) {
            drawEmptyView(rowTop);

        } else {

            if (bodyRowHeights.length < bodyRowCount) {
                return;
            }

            for (int i = 0; i < bodyRowCount; i++) {
                String[] values = data[i];
                float rowHeight_ = bodyRowHeights[i];
                drawRow(i, values, rowTop, rowHeight_);
                // Rows stack by adding up the cached heights.
                rowTop += rowHeight_;
            }
        }
    }

    /**
     * 绘制空视图
     */
    private void drawEmptyView(float rowTop) {
        Paint paint = getPaint();
        paint.setColor(this.headBgColor);
        // The placeholder background reuses the header background color and is 100dp tall.
        canvas.drawRect(0, rowTop, viewWidth, rowTop + ChartUtils.dp2px(context, 100), paint);

        String placeHolder = "暂无数据";
        // The placeholder is centered both ways and may shrink to one line.
        drawText(placeHolder, Layout.Alignment.ALIGN_CENTER, 0, emptyTextColor, 0, rowTop, viewWidth, ChartUtils.dp2px(context, 100), true, false, true);
    }

    /**
     * 绘制一行
     */
    private void drawRow(int rowIndex, String[] values, float rowTop, float rowHeight) {

        // The loop follows this row's own length, not columnCount.
        int columnCount = values.length;
        float columnLeft = 0;

        for (int index = 0; index < columnCount; index++) {
            String value = values[index];

            float columnWidth = viewWidth * columnsWidthRatios[index];

            boolean singleLine = isSingleLine(index);

            drawText(value, getColumnAlignment(index), getTextStyle(index), getBodyTextColor(rowIndex, index), columnLeft, rowTop, columnWidth, rowHeight, singleLine, false, false);

            columnLeft += columnWidth;
        }
    }

    /**
     * 绘制表头
     */
    private void drawHead() {
        drawHeadBackground();

        drawHeadRow();
    }

    /**
     * 绘制表头背景
     */
    private void drawHeadBackground() {
        Paint paint = getPaint();
        paint.setColor(headBgColor);

        int headHeight_ = (int) ChartUtils.dp2px(context, headHeight);

        canvas.drawRect(0, 0, viewWidth, headHeight_, paint);

        paint.setColor(lineColor);
        paint.setStrokeWidth(1);
        canvas.drawLine(0, headHeight_, viewWidth, headHeight_, paint);
    }

    /**
     * 绘制表头列
     */
    private void drawHeadRow() {

        float columnLeft = 0;

        for (int i = 0; i < columnCount; i++) {

            String value = headNames[i];

            float columnWidth = viewWidth * columnsWidthRatios[i];

            boolean singleLine = isSingleLine(i);

            drawText(value, getColumnAlignment(i), getTextStyle(i), headTextColor, columnLeft, 0, columnWidth, ChartUtils.dp2px(context, headHeight), singleLine, true, false);

            columnLeft += columnWidth;
        }
    }

    /**
     * 绘制单行文本
     *
     * @param singleLine 行数配置
     * @param isHeader   是否为表头
     * @param centerV    垂直居中
     */
    private void drawText(String value, Layout.Alignment align, int textStyle, int textColor, float columnLeft, float rowTop, float columnWidth, float rowHeight, boolean singleLine, boolean isHeader, boolean centerV) {

        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(ChartUtils.dp2px(context, getFontSize()));

        // Style 0 (normal) and 1 (bold) set a typeface. Style 100, returned for any other style
        // string, keeps the default typeface.
        if (textStyle == 0 || textStyle == 1) {
            textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, textStyle));
        }

        // 按文字风格使用一级或二级色值
        if (!(textStyle == 1 || textStyle == 100)) {
            textPaint.setColor(level2TextColor);
        } else {
            textPaint.setColor(level1TextColor);
        }

        // 如果单元格的颜色被单独指定过
        if (columnsBodyTextColors != null && columnsBodyTextColors.length > 0) {
            // Once any cell colors are set, the passed textColor wins for every call, including
            // the header and placeholder. Cells with no entry fall back to bodyTextColor through
            // getBodyTextColor.
            textPaint.setColor(textColor);
        }

        TypefaceUtil.applyToPaint(textPaint);

        float columnWidth_ = columnWidth - ChartUtils.dp2px(context, columnPadding);

        // 表头
        if (isHeader) {
            // Headers always use 13dp, a plain typeface and the level-1 color, and drop to 10dp
            // when the text is wider than the padded column.
            Typeface tf = Typeface.create(textPaint.getTypeface(), 0);
            textPaint.setTextSize(ChartUtils.dp2px(context, 13));
            textPaint.setTypeface(tf);

            textPaint.setColor(level1TextColor);

            if (textPaint.measureText(value) > columnWidth_) {
                textPaint.setTextSize(ChartUtils.dp2px(context, 10)); // 调小
            }
        }

        // Normal layouts add 0.4px of line spacing; the forced single-line layout below and
        // measureTextHeight add none.
        StaticLayout sl = new StaticLayout(value, textPaint, (int) columnWidth_, align, 1.2f, 0.4f, false);

        boolean neeForceSingleLine = false;
        if (singleLine && sl.getLineCount() > 1) {
            neeForceSingleLine = true;
        }

        // 重新计算文字大小和位置
        if (neeForceSingleLine) {
            float textSize_ = shrinkTextSizeToFit(columnWidth_, align, value, textPaint);
            textPaint.setTextSize(textSize_);
            sl = new StaticLayout(value, textPaint, (int) columnWidth_, align, 1.2f, 0f, false);
        }

        // save and restore undo the translate for the next cell.
        canvas.save();

        float top;
        // Headers, shrunk cells and the placeholder are centered vertically; other cells sit
        // paddingTopBottom below the row top.
        if (isHeader || neeForceSingleLine || centerV) {
            float dh = rowHeight - sl.getHeight();
            top = rowTop + dh / 2;
        } else {
            top = rowTop + ChartUtils.dp2px(getContext(), paddingTopBottom);
        }

        float left = columnLeft;

        // 左对齐的列向右偏移columnPadding
        if (align == Layout.Alignment.ALIGN_NORMAL) {
            left += ChartUtils.dp2px(context, columnPadding);
        }

        canvas.translate(left, top);

        sl.draw(canvas);

        canvas.restore();
    }

    /**
     * 获取画笔
     */
    private Paint getPaint() {
        // A new Paint is created for each call, so color changes never carry over.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * 对外刷新
     */
    public void refresh() {
        //每次重新绘制View之前需要测量
        requestLayout();
        // requestLayout makes onMeasure rebuild the row heights before the redraw; postInvalidate
        // can be called off the UI thread.
        postInvalidate();
    }

    /**
     * 获取某一列的文本对齐方式
     */
    public Layout.Alignment getColumnAlignment(int index) {

        if (columnsAlign == null || index >= columnsAlign.length) {
            return Layout.Alignment.ALIGN_NORMAL;
        }

        String align = columnsAlign[index];

        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        if (align.equals("left")) {
            alignment = Layout.Alignment.ALIGN_NORMAL;
        } else if (align.equals("right")) {
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
        }

        return alignment;
    }

    /**
     * 获取某个cell的颜色 如果columnsBodyTextColors 中有为cell指定位置的颜色，使用该颜色，如果没有使用主题颜色
     */
    private int getBodyTextColor(int rowIndex, int columnIndex) {
        // Entries are looked up by row and column, and any position outside the arrays falls back
        // to bodyTextColor.
        if (columnsBodyTextColors != null
                && rowIndex < columnsBodyTextColors.length
                && columnIndex < columnsBodyTextColors[rowIndex].length && columnIndex >= 0) {
            return columnsBodyTextColors[rowIndex][columnIndex];
        } else {
            return bodyTextColor;
        }
    }


    /**
     * 设置颜色
     */
    public void setColumnsBodyTextColor(int[][] colors) {
        this.columnsBodyTextColors = colors;
    }

    /**
     * 设置字体大小
     */
    public void setFontSize(int size) {
        this.fontSize = size;
    }

    /**
     * 设置粗细
     */
    public void setTextStyle(String[] styles) {
        this.textStyles = styles;
    }

    /**
     * Returns Typeface.NORMAL (0), Typeface.BOLD (1), or 100 for any other string; drawText reads
     * 100 as level-1 color with no typeface change.
     */
    public int getTextStyle(int columnIndex) {

        if (textStyles == null || columnIndex >= textStyles.length) {
            return Typeface.NORMAL;
        }

        String style = this.textStyles[columnIndex];

        if (style.equals("normal")) {
            return Typeface.NORMAL;
        } else if (style.equals("bold")) {
            return Typeface.BOLD;
        }

        return 100;
    }

    /**
     * 获取字体大小
     */
    public int getFontSize() {
        // A size of 0 means unset and falls back to 13dp.
        if (this.fontSize == 0) {
            return 13;
        }
        return this.fontSize;
    }

    /**
     * 是否单行
     */
    private boolean isSingleLine(int columnIndex) {
        if (singleLineConfig == null || columnIndex >= singleLineConfig.length) {
            return false;
        }

        return singleLineConfig[columnIndex];
    }

    public void setSingleLineConfig(Boolean[] singleLineConfig) {
        this.singleLineConfig = singleLineConfig;
    }

    /**
     * 设置上下内边距
     */
    public void setPaddingTopBottom(int paddingTopBottom) {
        // Applied in dp to both the top and the bottom, so the default of 10 adds 20dp.
        this.paddingTopBottom = paddingTopBottom;
    }
}
