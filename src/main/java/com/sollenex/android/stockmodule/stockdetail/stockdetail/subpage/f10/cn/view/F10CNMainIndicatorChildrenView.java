/*
 * Shows a main-indicator block: a heading with the report date, and a table whose cell text and
 * colors come from a template grid. bindUnit parses the unit JSON and pushes its header, widths,
 * alignment and text options into the SNBTableView. bindData then resolves each template cell,
 * optionally computes colors for each cell, and passes the finished grid to the table before
 * refreshing it. Colors follow the template cells rather than the resolved values, so the same
 * cell keys drive both the text and the color.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.common.format.JsonHelper;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.DINTextView;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.F10MainIndicatorBean;
import com.sollenex.android.stockmodule.model.F10Unit;
import com.sollenex.android.stockmodule.stockdetail.view.SNBTableView;
import com.sollenex.util.PrivilegeConfig;

/**
 * A titled table of main indicators. Cell templates come from the unit JSON passed to bindUnit,
 * and bindData fills them from a data object. bindUnit must run first, since bindData
 * dereferences f10Unit. Without rowdata both paths skip the table; a rowdata given must be
 * non-empty, since both paths read its first row.
 */
public class F10CNMainIndicatorChildrenView extends LinearLayout {
    private TextView titleText;
    private DINTextView dateText;
    private SNBTableView tableView;
    private Context context;

    private F10Unit f10Unit;
    /**
     * Singleton whose resolveCode turns the year-over-year figures of F10MainIndicatorBean into
     * the colors of column 4.
     */
    private PrivilegeConfig colorHelper = PrivilegeConfig.getInstance();
    private View emptyView;

    public F10CNMainIndicatorChildrenView(Context context) {
        this(context, null);
    }

    public F10CNMainIndicatorChildrenView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public F10CNMainIndicatorChildrenView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflating with this view as root attaches the layout to this LinearLayout, so the views
        // found below are its children.
        View view = LayoutInflater.from(context).inflate(
                R.layout.stock_detail_f10_cn_hs_main_indicator_view, this);
        titleText = (TextView) view.findViewById(R.id.main_title);
        dateText = (DINTextView) view.findViewById(R.id.title_time);
        tableView = (SNBTableView) view.findViewById(R.id.table_view);
        emptyView = view.findViewById(R.id.empty_view_for_all);
        tableView.setColumnPadding(0);
    }

    public void bindUnit(String unitData) {
        // Gson returns null for a null or empty string; the method then returns early and leaves
        // the table's configuration unchanged.
        f10Unit = GsonHolder.GsonProvider.get().fromJson(unitData, F10Unit.class);
        if (f10Unit == null) {
            return;
        }
        if (f10Unit.getHeader() != null) tableView.setHeadNames(f10Unit.getHeader());
        if (f10Unit.getWidth() != null) tableView.setColumnsWidth(f10Unit.getWidth());
        if (f10Unit.getAlign() != null) tableView.setColumnsAlign(f10Unit.getAlign());
        tableView.setFontSize(f10Unit.getTextsize());
        if (f10Unit.getTextstyle() != null) tableView.setTextStyle(f10Unit.getTextstyle());
        if (f10Unit.getSingleLine() != null) tableView.setSingleLineConfig(f10Unit.getSingleLine());

        // The length of the first template row sets the column count, so this runs only when the
        // unit JSON contains row data.
        if (f10Unit.getRowdata() != null) {
            int[] textColors = getColumnBodyTextColor();
            tableView.setColumnsBodyTextColor(textColors);
        }
    }

    public void bindData(JsonObject defaultData, F10MainIndicatorBean f10Data, boolean isMask) {
        String[][] rowdata = f10Unit.getRowdata();
        if (rowdata == null) {
            return;
        }
        setTitleText(defaultData);
        // Each inner array allocated here is replaced by its tmpRow, so rows of different lengths
        // keep their own lengths; rowdata[0] only sizes this first allocation.
        String[][] tmpStrRowData = new String[rowdata.length][rowdata[0].length];
        for (int i = 0; i < rowdata.length; i++) {
            String[] row = rowdata[i];
            String[] tmpRow = new String[row.length];
            for (int j = 0; j < row.length; j++) {
                String body = row[j];
                // A cell starting with "*" names a key in defaultData: "*operating_income_yoy"
                // looks up operating_income_yoy, with "--" passed as the default. Every template
                // cell must be non-null because startsWith is called on it.
                if (body.startsWith("*")) {
                    String dataCode = body.substring(1, body.length());
                    tmpRow[j] = JsonHelper.getString(defaultData, dataCode, "--");
                } else {
                    tmpRow[j] = rowdata[i][j];
                }
            }
            tmpStrRowData[i] = tmpRow;
        }
        // Colors for each cell are set before setData and refresh; when isMask is false, this call
        // leaves them untouched.
        if (isMask) {
            // 是否显示颜色， true显示，false不显示
            tableView.setEachItemTextColor(computeTextColors(defaultData, rowdata, f10Data));
        }
        tableView.setData(tmpStrRowData);
        tableView.refresh();
    }

    /**
     * Column 4 cells that are exactly "*operating_income_yoy" or "*net_profit_atsopc_yoy" get a
     * color from resolveCode on the matching f10Data field, so f10Data must be non-null when such
     * a cell exists. Other column 4 cells and column 1 use the level-1 text color, and the rest
     * use level 3, as in getColumnBodyTextColor.
     */
    private int[][] computeTextColors(JsonObject defaultData, String[][] rowdata, F10MainIndicatorBean f10Data) {
        int[][] colors = new int[rowdata.length][rowdata[0].length];
        for (int i = 0; i < rowdata.length; i++) {
            String[] row = rowdata[i];
            int[] rowColor = new int[row.length];
            for (int j = 0; j < row.length; j++) {
                if (j == 4) {
                    String body = row[j];

                    if (TextUtils.isEmpty(body) || TextUtils.equals(body, "--")) {
                        rowColor[j] = ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, getContext().getTheme());
                    } else if (TextUtils.equals(body, "*operating_income_yoy")) {
                        rowColor[j] = colorHelper.resolveCode(f10Data.operatingIncomeYoy);
                    } else if (TextUtils.equals(body, "*net_profit_atsopc_yoy")) {
                        rowColor[j] = colorHelper.resolveCode(f10Data.netProfitAtsopcYoy);
                    } else {
                        rowColor[j] = ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, getContext().getTheme());
                    }
                } else {
                    if (j == 1) {
                        rowColor[j] = ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, getContext().getTheme());
                    } else {
                        rowColor[j] = ResourceUtil.getThemeColor(R.attr.attr_text_level3_color, getContext().getTheme());
                    }
                }
            }
            colors[i] = rowColor;
        }
        return colors;
    }

    /**
     * Hides the empty placeholder, shows report_date (an empty string when it is missing) and sets
     * the fixed heading.
     */
    private void setTitleText(JsonObject obj) {
        String date = com.sollenex.android.common.format.JsonHelper.getString(obj, "report_date", "");
        emptyView.setVisibility(GONE);
        dateText.setText(date);
        titleText.setText("主要指标");
    }

    /**
     * The column count comes from the first template row, so rowdata must be non-null and
     * non-empty; bindUnit calls this only after the null check.
     */
    public int[] getColumnBodyTextColor() {
        String[][] rowdata = f10Unit.getRowdata();
        int columnsSize = rowdata[0].length;
        int[] colors = new int[columnsSize];
        for (int i = 0; i < columnsSize; i++) {
            // 第1列和第4列使用一级文字颜色
            if (i == 1 || i == 4) {
                colors[i] = ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, getContext().getTheme());
            } else {
                colors[i] = ResourceUtil.getThemeColor(R.attr.attr_text_level3_color, getContext().getTheme());
            }
        }
        return colors;
    }

}
