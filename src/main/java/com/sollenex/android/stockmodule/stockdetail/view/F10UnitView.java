/*
 * Renders one configurable block, a title bar over an SNBTableView, that is described by a JSON
 * unit and filled from quote JSON. setUnitData must run first. It stores the data key, parses the
 * unit and applies the header, widths, alignment, font, style and single-line settings. Both
 * setData overloads return early while unit is null. In the unit's row templates, a cell starting
 * with "*" names a JSON field and any other cell is literal text. An object node fills the
 * template cell by cell. An array node uses the first template row as column keys and yields one
 * table row per element. A title click reaches the listener only when the unit has a link.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.F10Unit;
import com.sollenex.gear.util.JsonFieldReader;

public class F10UnitView extends FrameLayout {
    /**
     * Parsed description of the block; null until setUnitData parses a non-null unit.
     */
    private F10Unit unit;
    private String dataKey;//数据索引key，若没有则为root根节点
    private TextView timeView;//表格所展示tab名称(季度报～年报)
    private TextView mainTitleView;//标题
    private TextView subtitleView;//亚标题
    private View arrowView;
    private View titleWrapper;//整片标题区域
    private F10UnitTitleClickListener titleClickListener;
    private SNBTableView tableView;

    public F10UnitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.stock_detail_f10_hs_tab_unit_view, this);
        titleWrapper = findViewById(R.id.title_wrapper);
        mainTitleView = (TextView) findViewById(R.id.main_title);
        timeView = (TextView) findViewById(R.id.title_time);
        subtitleView = (TextView) findViewById(R.id.title_sub);
        arrowView = findViewById(R.id.title_arrow);
        tableView = (SNBTableView) findViewById(R.id.table_view);
    }

    /**
     * 模块信息初始化
     *
     * @param dataKey  对应的报价数据源的key
     * @param unitJson 模块信息json字符串
     */
    public void setUnitData(String dataKey, String unitJson) {
        this.dataKey = dataKey;
        // Gson returns null for null or empty JSON, which makes the rest of this method and both
        // setData overloads a no-op.
        unit = GsonHolder.GsonProvider.getGson().fromJson(unitJson, F10Unit.class);
        if (unit == null) return;
        if (TextUtils.isEmpty(unit.getTitle())) {
            titleWrapper.setVisibility(GONE);
            // The divider under the title is hidden together with the title area.
            findViewById(R.id.title_wrapper_divider).setVisibility(GONE);
        } else {
            //填充标题数据
            mainTitleView.setText(unit.getTitle());
            // Only the visibility is set here. The time text comes later from the data node in
            // setData, or from setTimeTitle.
            if (!TextUtils.isEmpty(unit.getTime())) timeView.setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(unit.getLink())) {
                arrowView.setVisibility(VISIBLE);
                // The click handler reads the unit field at click time, so a later setUnitData
                // call changes the title it reports.
                titleWrapper.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (titleClickListener != null) {
                            titleClickListener.onTitleClick(unit.getTitle());
                        }
                    }
                });
            }
        }
        //表头设置
        if (unit.getHeader() != null) tableView.setHeadNames(unit.getHeader());
        //设置表格宽度配置
        if (unit.getWidth() != null) tableView.setColumnsWidth(unit.getWidth());
        //表格对齐方式全局
        if (unit.getAlign() != null) tableView.setColumnsAlign(unit.getAlign());
        //表格字体大小配置
        tableView.setFontSize(unit.getTextsize());
        //表格单元格文字样式配置
        if (unit.getTextstyle() != null) tableView.setTextStyle(unit.getTextstyle());
        //表格单行配置
        if (unit.getSingleLine() != null) tableView.setSingleLineConfig(unit.getSingleLine());

    }

    public void hideTable() {
        tableView.setVisibility(GONE);
    }

    /**
     * 将JsonObject数据填入table
     *
     * @param rootData 数据源
     */
    public void setData(JsonObject rootData) {
        // Nothing is filled or refreshed until both the data and a parsed unit are present.
        if (rootData != null && unit != null) {
            //获取当前节点数据
            JsonElement parseData = TextUtils.isEmpty(dataKey) ? rootData : rootData.get(dataKey);
            //获取外部数据源中的表格内容
            String[][] data = unit.getRowdata();
            // A dataKey that is absent from rootData makes get return null, so the table and title
            // keep their old contents and no refresh runs.
            if (parseData == null) {
                return;
            }
            if (parseData instanceof JsonObject) {
                //填充模块的time/sub相关数据
                JsonObject currentRoot = parseData.getAsJsonObject();
                // The time key is stored with a leading "*", which is cut off before the lookup,
                // for example "*date" becomes "date".
                if (!TextUtils.isEmpty(unit.getTime())) {
                    String key = unit.getTime();
                    //去掉key前面的*
                    key = key.substring(1, key.length());
                    String time = JsonFieldReader.getString(currentRoot, key, "");
                    // The later index is inserted first so the earlier index stays valid:
                    // "20180401" becomes "201804-01" and then "2018-04-01".
                    if (time.length() == 8) {//特殊处理：20180401格式的时间处理为2018-04-01(格式固定)
                        StringBuilder builder = new StringBuilder(time);
                        builder.insert(6, "-");
                        builder.insert(4, "-");
                        time = builder.toString();
                    }
                    timeView.setText(time);
                }
                if (!TextUtils.isEmpty(unit.getSubtitle())) {
                    // Unlike the time key, the subtitle key is used without stripping a "*". A
                    // value of "Q1" is shown as "(Q1)", and an empty value leaves the subtitle as
                    // it was.
                    String suburl = JsonFieldReader.getString(currentRoot, unit.getSubtitle(), "");
                    if (!TextUtils.isEmpty(suburl)) {
                        suburl = String.format("(%s)", suburl);
                        subtitleView.setText(suburl);
                        subtitleView.setVisibility(VISIBLE);
                    }
                }
                //填充到表格数据源
                if (data == null) return;
                // fillWildcardCells writes into a copy of the unit's row data, so the "*" keys stay
                // for later calls.
                String[][] filled = new String[data.length][];
                // Each row is cloned as well, because copying only the outer array would still
                // share the inner arrays that fillRow overwrites.
                for (int i = 0; i < data.length; i++) {
                    filled[i] = data[i].clone();
                }
                fillWildcardCells(filled, currentRoot);
                tableView.setData(filled);
            } else if (parseData instanceof JsonArray) {
                //获取整个table数据包含header
                if (data == null) return;
                // Only the first template row is used here. Its width sets the column count and
                // the template must have at least one row. A non-object array element makes
                // getAsJsonObject throw.
                String[][] tabledata = new String[parseData.getAsJsonArray().size()][data[0].length];
                JsonArray array = parseData.getAsJsonArray();
                //获取headNames作为数据key
                String[] headNames = data[0];
                //填充数据到tabledata中
                for (int i = 0; i < array.size(); i++) {
                    String[] rowdata = new String[headNames.length];
                    //获取对应列数据
                    JsonObject rowObj = array.get(i).getAsJsonObject();
                    for (int j = 0; j < headNames.length; j++) {
                        String key = headNames[j];
                        if (key.startsWith("*")) {//去掉key前面的*
                            key = key.substring(1, key.length());
                            // A missing field shows "--". Literal cells below are repeated
                            // unchanged in every row.
                            rowdata[j] = JsonFieldReader.getString(rowObj, key, "--");
                        } else {//非*列数据直接填入数据源中
                            rowdata[j] = headNames[j];
                        }
                    }
                    tabledata[i] = rowdata;
                }
                tableView.setData(tabledata);

            }

            // Runs after either branch. For a node that is neither an object nor an array, it
            // refreshes without new data.
            tableView.refresh();
        }
    }

    /**
     * 设置子table数据
     */
    public void setData(JsonArray array) {
        if (unit == null) return;
        //获取外部数据源中的表格内容
        String[][] data = unit.getRowdata();
        if (data == null) return;
        String[][] tabledata = new String[array.size()][data[0].length];
        //获取headNames作为数据key
        String[] headNames = data[0];
        //填充数据到tabledata中
        for (int i = 0; i < array.size(); i++) {
            String[] rowdata = new String[headNames.length];
            //获取对应列数据
            JsonObject rowObj = array.get(i).getAsJsonObject();
            for (int j = 0; j < headNames.length; j++) {
                String key = headNames[j];
                if (key.startsWith("*")) {//去掉key前面的*
                    key = key.substring(1, key.length());
                    rowdata[j] = JsonFieldReader.getString(rowObj, key, "--");
                } else {//非*列数据直接填入数据源中
                    rowdata[j] = headNames[j];
                }
            }
            tabledata[i] = rowdata;
        }
        tableView.setData(tabledata);
        tableView.refresh();
    }

    /**
     * Overrides the time text; a later setData with a time key writes over it again.
     */
    public void setTimeTitle(String timeTitle) {
        timeView.setText(timeTitle);
        timeView.setVisibility(VISIBLE);
    }


    private void fillWildcardCells(String[][] tablesData, JsonObject jsonObj) {
        for (int i = 0; i < tablesData.length; i++) {
            fillRow(i, tablesData, jsonObj);
        }
    }

    /**
     * @param index       RowData填充数据the index of data in tableData
     * @param destData    tableView对应的RowData数据进行填充
     * @param sourceJsonObject 数据源
     */
    private void fillRow(int index, String[][] destData, JsonObject sourceJsonObject) {
        // Only "*" cells are replaced, and an empty or missing field becomes "--". For example
        // ["Revenue","*rev"] with {"rev":"12"} becomes ["Revenue","12"].
        for (int j = 0; j < destData[index].length; j++) {
            String key = destData[index][j];
            if (key.startsWith("*")) {//填充Json中的对应字段key（去处*后）
                key = key.substring(1, key.length());
                String json = JsonFieldReader.getString(sourceJsonObject, key);//从数据源中按照key匹配获取对应数据
                if (TextUtils.isEmpty(json)) json = "--";//如果获取的数据为空则填充'--'
                destData[index][j] = json;//填充RowData数据
            }
        }
    }

    public void setOnF10UnitTitleClickListener(F10UnitTitleClickListener listener) {
        this.titleClickListener = listener;
    }

    /**
     * Implemented by the host to handle taps on a linked title; it receives the unit's title.
     */
    public interface F10UnitTitleClickListener {
        void onTitleClick(String title);
    }

}
