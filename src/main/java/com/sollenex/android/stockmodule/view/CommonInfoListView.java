/*
 * Shows a table of text rows under an optional title row, laid out with 2, 3, 4 or 5 weighted
 * columns. The constructor reads the XML attributes and theme colors, parses the column weights,
 * inflates the container layout and, when titles should show on empty, binds the title row at
 * once. setData and setDataWithTitle then rebuild the title row and replace all data rows. Each
 * row is inflated from the layout that matches the column count, and bindRow sets its column
 * weights, icon, text, color and size. setEmptyState swaps the empty view for the content root,
 * and the style setters only affect rows bound after they are called.
 */
package com.sollenex.android.stockmodule.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.util.AppRouter;

/**
 * 通用信息 列表布局
 */
public class CommonInfoListView extends LinearLayout{
    /**
     * Column count from the column attribute, default 3; 2, 4 and 5 choose their own row layouts,
     * and any other value falls back to the three-column layout in both getLayoutResource and
     * bindRow.
     */
    private int columnCount;

    /**
     * Titles from column_titles; null when the attribute is absent, yet setData passes it to
     * bindRow, which reads one entry per column, so the attribute must be set when setData or
     * showTitleWhenEmpty is used.
     */
    private CharSequence[] columnTitles;
    /**
     * Raw weight string such as "1/2/1", split on slashes by parseColumnWeights.
     */
    private String columnWeights;
    /**
     * Set only by parseColumnWeights. If no weight string is set, or its count doesn't match
     * columnCount, this and the other weights stay at defaultColumnWeight.
     */
    private int columnOneWeight;//第一列的权重
    private int columnTwoWeight;//第二列的权重
    private int columnThreeWeight;//第三列的权重
    private int columnFourWeight;//第四列的权重
    private int columnFiveWeight;//第五列的权重

    /**
     * When true the title row is bound in the constructor and setEmptyState never hides the title
     * container.
     */
    private boolean showTitleWhenEmpty;//当没有数据的时候 显示标题
    private boolean showIcon;//是否显示ICON(颜色方块)

    private final int defaultColumnCount = 3;//默认的列数
    private final int defaultColumnWeight = 1;//默认的列权重

    private Context context;

    private LinearLayout contentContainer;
    private LinearLayout titleContainer;
    private LinearLayout emptyView;
    private FrameLayout contentRoot;

    private boolean removeItemPadding;//是否去除item默认的上下左右的padding
    /**
     * Stored in pixels: the attribute is read as a dp integer (default 40) and converted in the
     * constructor.
     */
    private int itemMinHeight;//每一行数据的最小高度

    /**
     * Both sizes are applied in dip units by setColumnText, not sp, so they do not follow the
     * system font scale.
     */
    private float titleTextSize = 13f;//标题文字大小
    private float contentTextSize = 12f;//数据文字大小

    private int titleTextColor;//标题颜色
    private int contentTextColor;//数据的颜色

    /**
     * Indexed by data-row position, so only the first four data rows get a legend icon; see
     * bindIcon.
     */
    private int[] columnIcons = new int[]{//每一行数据icon数组
            R.drawable.icon_finance_legend_square_dark_blue,
            R.drawable.icon_finance_legend_square_red,
            R.drawable.icon_finance_legend_square_yellow,
            R.drawable.icon_grey
    };

    /**
     * Read in addDataRow, so changing it through setSeparateLine only affects rows added later.
     */
    private boolean separateLine = false;//是否显示分隔线

    public CommonInfoListView(Context context) {
        this(context, null);
    }

    public CommonInfoListView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonInfoListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CommonInfoListView);
        columnCount = ta.getInteger(R.styleable.CommonInfoListView_column, defaultColumnCount);//列数
        columnTitles = ta.getTextArray(R.styleable.CommonInfoListView_column_titles);//列数组
        columnWeights = ta.getString(R.styleable.CommonInfoListView_column_weight);//列权重配置
        showTitleWhenEmpty = ta.getBoolean(R.styleable.CommonInfoListView_column_title_show_when_empty, false);//数据为空的时候是否显示标题
        showIcon = ta.getBoolean(R.styleable.CommonInfoListView_column_icon_show, false);//是否显示ICON
        removeItemPadding = ta.getBoolean(R.styleable.CommonInfoListView_column_item_padding_remove, false);//是否去除每行的padding
        itemMinHeight = DisplayUtils.dipToPxInt(ta.getInteger(R.styleable.CommonInfoListView_column_item_min_height, 40));//每行的最小高度
        ta.recycle();

        // These theme colors are defaults; setTitleTextColor and setContentTextColor override them
        // for later bindings.
        titleTextColor = ResourceUtil.getThemeColor(R.attr.attr_company_title, context.getTheme());//标题文字颜色
        contentTextColor = ResourceUtil.getThemeColor(R.attr.attr_company_value, context.getTheme());//数据文字颜色

        // Must run before initTitle, which can bind the title row and so reads the weights.
        parseColumnWeights();

        // Stored before initViews and initTitle, which both inflate with it.
        this.context = context;
        setOrientation(VERTICAL);
        initViews();
        initTitle();
    }

    private void initTitle() {
        if(showTitleWhenEmpty){//当没有数据也要显示标题
            addTitleRow(columnTitles);
        }
    }

    private void initViews() {
        View rootView = inflate(context, R.layout.widget_common_info_listview, this);
        contentRoot = rootView.findViewById(R.id.content_root_container);
        titleContainer = rootView.findViewById(R.id.content_title_container);
        contentContainer = rootView.findViewById(R.id.content_container);
        emptyView = rootView.findViewById(R.id.empty_view_for_all);
    }


    /**
     * Public so callers can force the empty view; addDataRows also calls it with false before
     * binding rows.
     */
    public void setEmptyState(boolean isEmpty) {
        emptyView.setVisibility(isEmpty ? VISIBLE : GONE);
        contentRoot.setVisibility(isEmpty ? GONE : VISIBLE);
        //如果是当没有数据的情况下显示标题，那么标题容器一直显示，否则就是没有数据隐藏，有数据显示
        if(!showTitleWhenEmpty) {
            titleContainer.setVisibility(isEmpty ? GONE : VISIBLE);
        }
    }

    /**
     * 设置数据信息
     */
    public void setData(CharSequence[][] data) {
        // A null or zero-length array shows the empty view and leaves any earlier rows in place,
        // hidden under the GONE content root.
        if (data == null || data.length <= 0) {
            setEmptyState(true);
            return;
        }
        // The title row is rebuilt on every call from columnTitles, so the row bound in the
        // constructor is replaced with the current colors and sizes.
        addTitleRow(columnTitles);
        addDataRows(data);
    }

    /**
     * 设置数据信息 自带title信息
     */
    public void setDataWithTitle(CharSequence[] title, CharSequence[][] data) {
        // Unlike setData, a null or empty title array also counts as empty.
        if (data == null || title == null || title.length <= 0 ||
                data.length <= 0) {
            setEmptyState(true);
            return;
        }
        addTitleRow(title);
        addDataRows(data);
    }

    private void addTitleRow(CharSequence[] titles) {
        // Clears the old title first so repeated calls never stack title rows.
        titleContainer.removeAllViews();
        int layoutId = getLayoutResource();
        View titleView = inflate(context, layoutId, null);
        // Index -1 marks the title row, so bindIcon sets no drawable for it.
        bindRow(titleView, titles, true, -1);
        titleContainer.addView(titleView);
    }

    /**
     * 根据布局列数 获取不同的布局
     */
    private int getLayoutResource() {
        int layoutResource;
        // Example: columnCount 4 gives item_common_info_list_four, while 1 or 6 gives the
        // three-column layout.
        switch (columnCount) {
            case 2:
                layoutResource = R.layout.item_common_info_list_two;
                break;
            case 4:
                layoutResource = R.layout.item_common_info_list_four;
                break;
            case 5:
                layoutResource = R.layout.item_common_info_list_five;
                break;
            default:
                layoutResource = R.layout.item_common_info_list_three;
                break;
        }
        return layoutResource;
    }

    private void addDataRows(CharSequence[][] datas) {
        setEmptyState(false);
        // Rows are fully replaced, not appended, on each call.
        contentContainer.removeAllViews();
        int count = datas.length;
        // Each row array must hold at least as many entries as the bound layout has columns (three
        // for out-of-range counts), because the bind methods index rowData directly.
        for (int i = 0; i < count; i++) {
            addDataRow(datas[i], i);
        }
    }

    private void addDataRow(CharSequence[] data, int index) {
        int layoutId = getLayoutResource();
        View row = inflate(context, layoutId, null);
        bindRow(row, data, false, index);
        setItemHeight(row);

        // The line is added before its row, so with separateLine on a line also sits above the
        // first row.
        if(separateLine){
            ImageView lineImg = new ImageView(context);
            // The night drawable is used when AppRouter.isAppReady returns true, the day drawable
            // otherwise.
            if(AppRouter.isAppReady()) {
                lineImg.setImageResource(R.drawable.separate_line_night);
            }else{
                lineImg.setImageResource(R.drawable.separate_line_day);
            }
            contentContainer.addView(lineImg);//添加分隔线
        }

        contentContainer.addView(row);//添加数据
    }

    private void bindRow(View row, CharSequence[] rowData, boolean isTitleRow, int index) {


        // Icon handling is independent of the column count; a row layout without an R.id.icon view
        // is left untouched.
        bindIcon(row, isTitleRow, index);

        // Each branch looks up the columns of the layout inflated by getLayoutResource, so this
        // switch must keep the same cases as that method.
        switch (columnCount) {
            case 2:
                TextView column_one = row.findViewById(R.id.column_one);
                TextView column_two = row.findViewById(R.id.column_two);
                setColumnWeight(column_one, columnOneWeight);
                setColumnWeight(column_two, columnTwoWeight);
                bindTwoColumns(isTitleRow, rowData, column_one, column_two);
                break;
            case 4:
                TextView column_one_four = row.findViewById(R.id.column_one);
                TextView column_two_four = row.findViewById(R.id.column_two);
                TextView column_three_four = row.findViewById(R.id.column_three);
                TextView column_four_four = row.findViewById(R.id.column_four);
                setColumnWeight(column_one_four, columnOneWeight);
                setColumnWeight(column_two_four, columnTwoWeight);
                setColumnWeight(column_three_four, columnThreeWeight);
                setColumnWeight(column_four_four, columnFourWeight);
                bindFourColumns(isTitleRow, rowData, column_one_four, column_two_four, column_three_four, column_four_four);
                break;
            case 5:
                TextView column_one_five = row.findViewById(R.id.column_one);
                TextView column_two_five = row.findViewById(R.id.column_two);
                TextView column_three_five = row.findViewById(R.id.column_three);
                TextView column_four_five = row.findViewById(R.id.column_four);
                TextView column_five_five = row.findViewById(R.id.column_five);
                setColumnWeight(column_one_five, columnOneWeight);
                setColumnWeight(column_two_five, columnTwoWeight);
                setColumnWeight(column_three_five, columnThreeWeight);
                setColumnWeight(column_four_five, columnFourWeight);
                setColumnWeight(column_five_five, columnFiveWeight);
                bindFiveColumns(isTitleRow, rowData, column_one_five, column_two_five, column_three_five, column_four_five, column_five_five);
                break;
            default:
                TextView column_one_three = row.findViewById(R.id.column_one);
                TextView column_two_three = row.findViewById(R.id.column_two);
                TextView column_three_three = row.findViewById(R.id.column_three);
                setColumnWeight(column_one_three, columnOneWeight);
                setColumnWeight(column_two_three, columnTwoWeight);
                setColumnWeight(column_three_three, columnThreeWeight);
                bindThreeColumns(isTitleRow, rowData, column_one_three, column_two_three, column_three_three);
                break;
        }
    }

    private void bindTwoColumns(boolean isTitleRow, CharSequence[] rowData, TextView column_one, TextView column_two) {
        // Null or empty cells show "--"; TextUtils.isEmpty already treats null as empty.
        CharSequence colum1Data = "--";
        if(rowData[0] != null && !TextUtils.isEmpty(rowData[0]))
            colum1Data = rowData[0];
        CharSequence colum2Data = "--";
        if(rowData[1] != null && !TextUtils.isEmpty(rowData[1]))
            colum2Data = rowData[1];

        setColumnText(column_two, colum2Data, isTitleRow);
        setColumnText(column_one, colum1Data, isTitleRow);
    }

    private void bindThreeColumns(boolean isTitleRow, CharSequence[] rowData, TextView column_one, TextView column_two, TextView column_three) {
        // The three-, four- and five-column binders each delegate to the next smaller one and then
        // fill their extra column.
        bindTwoColumns(isTitleRow, rowData, column_one, column_two);
        CharSequence colum3Data = "--";
        if(rowData[2] != null && !TextUtils.isEmpty(rowData[2]))
            colum3Data = rowData[2];
        setColumnText(column_three, colum3Data, isTitleRow);
    }

    private void bindFourColumns(boolean isTitleRow, CharSequence[] rowData, TextView column_one, TextView column_two, TextView column_three, TextView column_four) {
        bindThreeColumns(isTitleRow, rowData, column_one, column_two, column_three);
        CharSequence colum4Data = "--";
        if(rowData[3] != null && !TextUtils.isEmpty(rowData[3]))
            colum4Data = rowData[3];
        setColumnText(column_four, colum4Data, isTitleRow);
    }

    private void bindFiveColumns(boolean isTitleRow, CharSequence[] rowData, TextView column_one, TextView column_two, TextView column_three, TextView column_four, TextView column_five) {
        bindFourColumns(isTitleRow, rowData, column_one, column_two, column_three, column_four);
        CharSequence colum5Data = "--";
        if(rowData[4] != null && !TextUtils.isEmpty(rowData[4]))
            colum5Data = rowData[4];
        setColumnText(column_five, colum5Data, isTitleRow);
    }

    private void setColumnText(TextView column, CharSequence text, boolean isTitleRow) {
        // Title and data rows differ only in color and size, both read from the fields at bind
        // time.
        column.setText(text);
        column.setTextColor(isTitleRow ? titleTextColor : contentTextColor);
        column.setTextSize(TypedValue.COMPLEX_UNIT_DIP, isTitleRow ? titleTextSize : contentTextSize);
    }

    private void setColumnWeight(TextView column, int weight) {
        // Returns without change when the row layout lacks that column view.
        if (column == null) {
            return;
        }
        // Zero width plus a weight makes the row split its width by the weights; for example 1/2/1
        // sums to 4, so the middle column gets 2/4, half the width.
        LayoutParams weightParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight);
        column.setLayoutParams(weightParams);
    }

    /**
     * 设置的每行的高度或者取消每行的padding
     */
    private void setItemHeight(View row){
        //设置每行最小高度
        row.setMinimumHeight(itemMinHeight);

        // Without this flag the padding from the row layout is kept.
        if(removeItemPadding){
            row.setPadding(0, 0, 0, 0);//去除每行的上下左右padding
        }
    }

    /**
     * 解析列权重信息，格式如 "1/2/1"
     */
    private void parseColumnWeights() {
        // All five weights are reset first, so a missing or mismatched string leaves every column
        // at weight 1.
        columnOneWeight = columnTwoWeight = columnThreeWeight = columnFourWeight = columnFiveWeight = defaultColumnWeight;
        if (TextUtils.isEmpty(columnWeights)) {
            return;
        }

        String[] weightsArray = columnWeights.split("/");

        //如果解析为null或者长度为0，则说明参数设置错误
        if (weightsArray == null || weightsArray.length <= 0) {
            return;
        }

        //权重个数与列数一致时才生效
        if (weightsArray.length == columnCount) {
            // Example: "1/2/1" with columnCount 3 gives weights 1, 2 and 1, while the same string
            // with columnCount 4 is ignored. Each part goes through Integer.valueOf, so a
            // non-numeric part such as "a" throws NumberFormatException out of the constructor.
            for (int i = 0; i < weightsArray.length; i++) {
                if (i == 0) {
                    columnOneWeight = weightsArray[i] == null ? defaultColumnWeight : Integer.valueOf(weightsArray[i]);
                } else if (i == 1) {
                    columnTwoWeight = weightsArray[i] == null ? defaultColumnWeight : Integer.valueOf(weightsArray[i]);
                } else if (i == 2) {
                    columnThreeWeight = weightsArray[i] == null ? defaultColumnWeight : Integer.valueOf(weightsArray[i]);
                } else if (i == 3) {
                    columnFourWeight = weightsArray[i] == null ? defaultColumnWeight : Integer.valueOf(weightsArray[i]);
                } else if(i == 4){
                    columnFiveWeight = weightsArray[i] == null ? defaultColumnWeight : Integer.valueOf(weightsArray[i]);
                }
            }
        }
    }

    private void bindIcon(View row, boolean isTitleRow, int index){
        ImageView iconView = row.findViewById(R.id.icon);
        if(iconView != null && showIcon){
            // The title row keeps its icon slot INVISIBLE rather than GONE, so it still takes
            // space and its columns line up with data rows that show an icon.
            iconView.setVisibility(isTitleRow ? INVISIBLE : VISIBLE);
            // Rows past the fourth stay visible with whatever drawable the row layout sets; the
            // title row's -1 also skips this.
            if(index >= 0 && index < columnIcons.length)
                iconView.setImageDrawable(context.getResources().getDrawable(columnIcons[index]));
        }else if(iconView != null){
            // With showIcon off the slot is GONE, so it takes no space.
            iconView.setVisibility(GONE);
        }
    }

    /**
     * 设置标题文字颜色
     */
    public void setTitleTextColor(int color){
        // Applies only to rows bound after this call; the title row bound in the constructor keeps
        // its color until setData or setDataWithTitle rebuilds it.
        titleTextColor = color;

    }

    public void setSeparateLine(boolean separateLine) {
        this.separateLine = separateLine;
    }

    public void setTitleTextSize(int titleTextSize) {
        // The int is stored as a float and applied in dip at the next bind.
        this.titleTextSize = titleTextSize;
    }

    /**
     * 设置内容文字颜色
     */
    public void setContentTextColor(int color){

        contentTextColor = color;
    }

    /**
     * 设置内容文字大小
     */
    public void setContentTextSize(int contentTextSize) {
        // Like the other style setters, this takes effect on the next setData or setDataWithTitle
        // call.
        this.contentTextSize = contentTextSize;
    }
}
