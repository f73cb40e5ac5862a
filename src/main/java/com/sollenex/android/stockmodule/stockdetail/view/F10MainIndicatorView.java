/*
 * Renders a main-indicators table in two steps. bindUnit parses a JSON layout description into an
 * F10Unit and configures the table's headers, widths, alignment, fonts and default column colors.
 * bindData then fills a template of cells from a data object and renders it: template cells
 * starting with "*" name fields to look up in the data, and other cells are shown as written.
 * bindUnit must run before bindData, which reads the stored unit. When the caller asks for it,
 * column 4 cells bound to two year-over-year fields are colored from values in a separate bean.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.common.format.JsonHelper;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.F10MainIndicatorBean;
import com.sollenex.android.stockmodule.model.F10Unit;
import com.sollenex.util.PrivilegeConfig;

public class F10MainIndicatorView extends LinearLayout {

    private Context context;

    private TextView mainTitle;//标题
    private TextView reportTime;
    /**
     * Set by bindUnit and read later by bindData and getColumnBodyTextColor.
     */
    private F10Unit unit;//数据
    private SNBTableView tableView;
    private View emptyView;
    private PrivilegeConfig colorHelper = PrivilegeConfig.getInstance();

    public F10MainIndicatorView(Context context) {
        this(context, null);
    }

    public F10MainIndicatorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public F10MainIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews(){
        final View view = LayoutInflater.from(context).inflate(R.layout.stock_detail_f10_hs_main_indicator_view, this);

        mainTitle = view.findViewById(R.id.main_title);
        reportTime = view.findViewById(R.id.title_time);
        tableView = view.findViewById(R.id.table_view);
        emptyView = view.findViewById(R.id.empty_view_for_all);
        tableView.setColumnPadding(0);
    }

    public void bindUnit(String json) {
        Gson gson = GsonHolder.GsonProvider.getGson();
        // A null parse result stops configuration here, leaving the table settings as they were.
        unit = gson.fromJson(json, F10Unit.class);
        if (unit == null) {
            return;
        }

        if (unit.getHeader() != null) {
            tableView.setHeadNames(unit.getHeader());
        }

        if (unit.getWidth() != null) {
            tableView.setColumnsWidth(unit.getWidth());
        }

        if (unit.getAlign() != null) {
            tableView.setColumnsAlign(unit.getAlign());
        }

        // Text size is applied unconditionally, unlike the optional settings around it.
        tableView.setFontSize(unit.getTextsize());

        if (unit.getTextstyle() != null){
            tableView.setTextStyle(unit.getTextstyle());
        }

        if (unit.getSingleLine() != null) {
            tableView.setSingleLineConfig(unit.getSingleLine());
        }

        // This reads rowdata[0], so it runs only when the unit JSON contains row data.
        if (unit.getRowdata() != null) {
            tableView.setColumnsBodyTextColor(getColumnBodyTextColor());
        }
    }

    public void bindData(JsonObject data, F10MainIndicatorBean f10MainIndicatorBean, boolean needFluctuateColor) {
        // Requires a prior bindUnit; a unit without row data leaves the title, the empty view and
        // the table untouched.
        String[][] rowdata = unit.getRowdata();
        if (rowdata == null) {
            return;
        }
        setTitleText(data);
        // The outer size comes from the template, and each row is then replaced by an array as
        // long as its own template row, so rows of different lengths are kept as they are.
        String[][] values = new String[rowdata.length][rowdata[0].length];

        for (int row = 0; row < rowdata.length; row++) {
            String[] strings = rowdata[row];
            String[] temp = new String[strings.length];
            for (int i = 0; i < strings.length; i++) {
                String value = strings[i];
                // A template cell "*operating_income_yoy" becomes the string value of
                // operating_income_yoy in data, or "--" when that field is missing; cells without
                // the star are copied unchanged.
                if (value.startsWith("*")) {
                    //以*开头的是数据中的字段名
                    String name = value.substring(1, value.length());
                    temp[i] = JsonHelper.getString(data, name, "--");
                } else {
                    temp[i] = rowdata[row][i];
                }
            }
            values[row] = temp;
        }

        // Per-cell colors are set before setData and render, so this render uses them.
        if (needFluctuateColor) {
            tableView.setEachItemTextColor(buildEachItemTextColor(data, rowdata, f10MainIndicatorBean));
        }

        tableView.setData(values);
        tableView.render();
    }

    private int[][] buildEachItemTextColor(JsonObject data, String[][] rowdata, F10MainIndicatorBean f10MainIndicatorBean) {
        // The color grid mirrors the template's shape and is decided by each cell's template text,
        // not by the resolved value.
        int[][] colors = new int[rowdata.length][rowdata[0].length];
        for (int row = 0; row < rowdata.length; row++) {
            String[] strings = rowdata[row];
            int[] temp = new int[strings.length];
            for (int i = 0; i < strings.length; i++) {
                // Column 4 uses resolveCode on the bean's year-over-year figure only when the
                // template cell names one of the two fields; other column 4 cells and all column 1
                // cells get the level-1 text color, and every other column gets level-3.
                if (i == 4) {
                    String value = strings[i];
                    String YOY_REVENUE = "*operating_income_yoy";
                    String YOY_PROFIT = "*net_profit_atsopc_yoy";
                    if (!TextUtils.isEmpty(value) && !TextUtils.equals(value, "--")
                            && (TextUtils.equals(value, YOY_REVENUE) || TextUtils.equals(value, YOY_PROFIT))) {
                        if (TextUtils.equals(value, YOY_REVENUE)) {
                            temp[i] = colorHelper.resolveCode(f10MainIndicatorBean.operatingIncomeYoy);
                        } else if (TextUtils.equals(value, YOY_PROFIT)) {
                            temp[i] = colorHelper.resolveCode(f10MainIndicatorBean.netProfitAtsopcYoy);
                        }
                    } else {
                        temp[i] = ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, getContext().getTheme());
                    }
                } else if (i == 1){
                    temp[i] = ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, getContext().getTheme());
                } else {
                    temp[i] = ResourceUtil.getThemeColor(R.attr.attr_text_level3_color, getContext().getTheme());
                }
            }
            colors[row] = temp;
        }
        return colors;
    }

    private void setTitleText(JsonObject data) {
        // Hides the empty placeholder once data arrives; the report date falls back to an empty
        // string when missing.
        emptyView.setVisibility(GONE);
        reportTime.setText(JsonHelper.getString(data, "report_date", ""));
        mainTitle.setText("主要指标");
    }

    /**
     * Same column rule as the per-cell colors but without the year-over-year coloring: columns 1
     * and 4 use level-1, the rest level-3. The column count comes from the first template row, so
     * the unit needs at least one row.
     */
    public int[] getColumnBodyTextColor() {
        int columnCount = unit.getRowdata()[0].length;
        int[] textColors = new int[columnCount];
        for (int i = 0; i < columnCount; i++) {
            if (i == 1 || i == 4) {
                textColors[i] = ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, getContext().getTheme());
            } else {
                textColors[i] = ResourceUtil.getThemeColor(R.attr.attr_text_level3_color, getContext().getTheme());
            }
        }
        return textColors;
    }
}
