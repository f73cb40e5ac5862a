/*
 * Draws a financial-summary table whose layout and cell contents come from a JSON table config.
 * Call setUnitJson first: it parses the config into unit and applies the header, widths,
 * alignment, font and line settings. setF10MainIndicatorData then resolves each cell against a
 * data object, either a literal or a "*field" lookup. It sets the title and report date, and
 * pushes the cell grid and a matching color grid to the table. getColumnBodyTextColor relies on
 * both the unit and the data object stored by that call.
 */
package com.sollenex.android.stockmodule.view;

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
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.F10Unit;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.util.PrivilegeConfig;

public class F10KCBFinanceInfoView extends LinearLayout {
    private Context context;

    private TextView titleView;
    private TextView timeView;
    /**
     * Parsed table config, replaced on each setUnitJson call. Its rowdata grid is dereferenced by
     * setF10MainIndicatorData and getColumnBodyTextColor, so setUnitJson must run first.
     */
    private F10Unit unit;
    private SNBTableViewSpecial tableView;
    private View emptyView;
    private PrivilegeConfig dataHelper;
    /**
     * Holds the last indicator data, so getColumnBodyTextColor can read the year-on-year fields
     * without a parameter.
     */
    private JsonObject mainData;

    public F10KCBFinanceInfoView(Context context) {
        this(context, null);
    }

    public F10KCBFinanceInfoView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public F10KCBFinanceInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        dataHelper = PrivilegeConfig.getInstance();

        View view = LayoutInflater.from(context).inflate(R.layout.stock_detail_f10_kcb_finance_info_view, this);
        titleView = view.findViewById(R.id.main_title);
        timeView = view.findViewById(R.id.title_time);
        tableView = view.findViewById(R.id.table_view_special);
        emptyView = view.findViewById(R.id.empty_view_for_all);
        tableView.setColumnPadding(0);
    }

    public void setUnitJson(String unitJson) {
        // Gson returns null for a null or empty string. unit then becomes null and no table
        // settings are applied.
        unit = GsonHolder.gson().fromJson(unitJson, F10Unit.class);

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
        // Applied without a null check, unlike the optional settings around it.
        tableView.setFontSize(unit.getTextsize());
        if (unit.getTextstyle() != null) {
            tableView.setTextStyle(unit.getTextstyle());
        }
        if (unit.getSingleLine() != null) {
            tableView.setSingleLineConfig(unit.getSingleLine());
        }
    }

    /**
     * 财务关键指标
     */
    public void setF10MainIndicatorData(JsonObject jsonObject) {
        mainData = jsonObject;
        // Throws if setUnitJson has not set unit. A config without rowdata leaves the title, time
        // and table untouched.
        String[][] data = unit.getRowdata();
        if (data == null) {
            return;
        }
        setTitleText(jsonObject);

        // The outer size comes from rowdata. Each row slot is then replaced by a fresh array of
        // that row's own length.
        String[][] temp = new String[data.length][data[0].length];
        for (int i = 0; i < data.length; i++) {
            String[] row = data[i];
            String[] dest = new String[row.length];
            // 以“*”开头的单元格取数据中对应字段的值
            for (int j = 0; j < row.length; j++) {
                String field = row[j];
                // For example, the cell "*report_date" becomes the value of report_date in
                // jsonObject, or "--" when that value is absent. Any other cell is copied as
                // written.
                if (field.startsWith("*")) {
                    field = field.substring(1);
                    dest[j] = JsonFieldReader.getString(jsonObject, field, "--");
                }else {
                    dest[j] = data[i][j];
                }
            }
            temp[i] = dest;
        }
        // The color grid is built from mainData, so it must be computed after mainData is assigned
        // above and before the table refreshes.
        tableView.setColumnsBodyTextColor(getColumnBodyTextColor());
        tableView.setData(temp);
        tableView.refresh();
    }
    /**
     * Hides the empty view whenever indicator data with rowdata arrives. report_date defaults to
     * an empty string, not "--".
     */
    private void setTitleText(JsonObject jsonObject) {
        emptyView.setVisibility(GONE);
        timeView.setText(JsonFieldReader.getString(jsonObject, "report_date", ""));
        titleView.setText("财务概况");
    }

    /**
     * Both dimensions come from rowdata row 0, so rows longer than the first get no colors of
     * their own.
     */
    public int[][] getColumnBodyTextColor() {
        int[][] color = new int[unit.getRowdata().length][unit.getRowdata()[0].length];
        int colLength = unit.getRowdata()[0].length;
        try {
            // Percent strings are cut at "%". For example, "12.5%" gives "12.5", which parses to
            // 12.5. A missing value stays "--".
            String[] m1 = JsonFieldReader.getString(mainData, "operating_income_yoy", "--").split("%");
            String[] m2 = JsonFieldReader.getString(mainData, "net_profit_atsopc_yoy", "--").split("%");
            for (int i = 0; i < unit.getRowdata().length; i++) {
                for (int j = 0; j < colLength; j++) {
                    // 第一行第五个、第二行第五个按同比涨跌取色
                    if (i == 0 && j == 4) {
                        if (TextUtils.equals(m1[0], "--")) {
                            color[i][j] = ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, getContext().getTheme());
                        }else {
                            color[i][j] = dataHelper.resolveCode(Double.parseDouble(m1[0]));
                        }
                    }else if (i == 1 && j == 4) {
                        if (TextUtils.equals(m2[0], "--")) {
                            color[i][j] = ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, getContext().getTheme());
                        }else {
                            color[i][j] = dataHelper.resolveCode(Double.parseDouble(m2[0]));
                        }
                    }else if ((i != 0 && i != 1) && ((j == 1) || (j == 4))) {
                        color[i][j] = ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, getContext().getTheme());
                    }else if ((i == 0 || i == 1) && (j == 1)) {
                        color[i][j] = ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, getContext().getTheme());
                    }else {
                        color[i][j] = ResourceUtil.getThemeColor(R.attr.attr_text_level3_color, getContext().getTheme());
                    }
                }
            }
        } catch (NumberFormatException e) {
            LogManager.INSTANCE.error(e);
        }
        return color;
    }
}
