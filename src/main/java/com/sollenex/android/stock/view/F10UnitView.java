/*
 * Renders one titled table whose columns and cell template come from a JSON config, then fills the
 * template from data JSON. setUnitJson must run first. It parses the config into an F10Unit, sets
 * up the title bar and table columns, and stores dataKey. setData then looks up the data under
 * dataKey, or uses the whole object when dataKey is empty. It replaces each cell that starts with
 * "*" by the data field named after the star. An object fills the config rows one to one, while an
 * array repeats the first config row once per element. The title click listener fires only when
 * the config has a link.
 */
package com.sollenex.android.stock.view;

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
import com.sollenex.android.R;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.base.util.JsonUtils;
import com.sollenex.android.common.widget.SNBTableView;
import com.sollenex.android.stock.model.F10Unit;

/**
 * f10 unit view
 * 包含title+表格，在标题栏支持显示 时间 副标题两个数据
 */
public class F10UnitView extends FrameLayout {
    private View titleWrapper;
    private TextView mainTitleView;
    private TextView timeView;
    private TextView subtitleView;
    private View arrowView;
    private SNBTableView tableView;

    /**
     * Parsed config. It is null until setUnitJson runs, and setData(JsonObject) does nothing while
     * it is null.
     */
    private F10Unit unit;
    /**
     * Key of the data sub-element; empty means the object passed to setData is used whole.
     */
    private String dataKey;

    private OnTitleClickListener titleClickListener;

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

    public void setUnitJson(String dataKey, String jsonString) {
        this.dataKey = dataKey;
        // Each call replaces the config. Visibility changes below only ever hide the title bar or
        // show the time, subtitle and arrow views; none of them are undone here.
        unit = GsonHolder.getGson().fromJson(jsonString, F10Unit.class);
        if (unit != null) {
            if (TextUtils.isEmpty(unit.getTitle())) {
                titleWrapper.setVisibility(GONE);
                findViewById(R.id.title_wrapper_divider).setVisibility(GONE);
            } else {
                mainTitleView.setText(unit.getTitle());
                // Only reveals the time view; its text is filled later by setData, from the field
                // named in the time config.
                if (!TextUtils.isEmpty(unit.getTime())) {
                    timeView.setVisibility(VISIBLE);
                }
                // A link turns on the arrow and makes the title bar report the title. The listener
                // is read at click time, so one set after this call still receives clicks.
                if (!TextUtils.isEmpty(unit.getLink())) {
                    arrowView.setVisibility(VISIBLE);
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

            if (unit.getHeader() != null) {
                tableView.setHeadNames(unit.getHeader());
            }
            if (unit.getWidth() != null) {
                tableView.setColumnsWidth(unit.getWidth());
            }
            if (unit.getAlign() != null) {
                tableView.setColumnsAlign(unit.getAlign());
            }
            // Font size is applied even when the config leaves it unset, unlike the optional
            // settings around it.
            tableView.setFontSize(unit.getTextsize());
            if (unit.getTextstyle() != null) {
                tableView.setTextStyle(unit.getTextstyle());
            }
            if (unit.getSingleLine() != null) {
                tableView.setSingleLineConfig(unit.getSingleLine());
            }
        }
    }

    public void hideTable() {
        tableView.setVisibility(GONE);
    }

    /**
     * 用于设置一般表格类数据
     */
    public void setData(JsonObject jsonObject) {
        if (jsonObject == null || unit == null) {
            return;
        }

        // An empty dataKey uses the passed object. Otherwise a missing key yields null, and
        // nothing is drawn or refreshed.
        JsonElement element = TextUtils.isEmpty(dataKey)? jsonObject : jsonObject.get(dataKey);
        String[][] rowData = unit.getRowdata();
        if (element != null) {
            if (element instanceof JsonObject) {
                JsonObject dataObject = element.getAsJsonObject();
                // title time
                if (!TextUtils.isEmpty(unit.getTime())) {
                    String timeKey = unit.getTime();
                    // Drops the first character of the configured time key before the lookup, the
                    // same way cell keys drop their leading "*".
                    timeKey = timeKey.substring(1, timeKey.length());
                    String time = JsonUtils.getString(dataObject, timeKey, "");
                    // An 8-character value gets dashes after its 4th and 6th characters. Inserting
                    // at 6 before 4 keeps the second index valid, so "abcdefgh" becomes
                    // "abcd-ef-gh".
                    if (time.length() == 8) {
                        StringBuilder sb = new StringBuilder(time);
                        sb.insert(6, "-");
                        sb.insert(4, "-");
                        time = sb.toString();
                    }
                    timeView.setText(time);
                }
                // title subtitle
                if (!TextUtils.isEmpty(unit.getSubtitle())) {
                    String subtitle = JsonUtils.getString(dataObject, unit.getSubtitle(), "");
                    // The subtitle is wrapped in parentheses and shown only when the looked-up
                    // value is non-empty.
                    if (!TextUtils.isEmpty(subtitle)) {
                        subtitle = String.format("(%s)", subtitle);
                        subtitleView.setText(subtitle);
                        subtitleView.setVisibility(VISIBLE);
                    }
                }

                // table data
                if (rowData == null) {
                    return;
                }
                // fillRows writes into a copy of the unit's rowData, so the "*" keys stay for
                // later calls.
                String[][] filled = new String[rowData.length][];
                for (int i = 0; i < rowData.length; i++) {
                    // A per-row clone is enough because fillRow only replaces array slots, never
                    // the strings themselves.
                    filled[i] = rowData[i].clone();
                }
                fillRows(filled, dataObject);
                tableView.setData(filled);
            } else if (element instanceof JsonArray) {
                if (rowData == null) {
                    return;
                }
                // The array form uses only the first template row. Each element becomes one row:
                // literal cells are copied, and "*key" cells are read from that element with "--"
                // as default. Two elements and a template ["Name", "*x"] give two rows, each
                // holding "Name" and that element's x.
                String[][] data = new String[element.getAsJsonArray().size()][rowData[0].length];
                String[] columns = rowData[0];
                for (int i = 0; i < element.getAsJsonArray().size(); i++) {
                    String[] rows = new String[columns.length];
                    JsonObject jsonObj = element.getAsJsonArray().get(i).getAsJsonObject();
                    for (int j = 0; j < columns.length; j++) {
                        String temp = columns[j];
                        if (temp.startsWith("*")) {
                            rows[j] = JsonUtils.getString(jsonObj, temp.substring(1, temp.length()), "--");
                        } else {
                            rows[j] = columns[j];
                        }
                    }
                    data[i] = rows;
                }
                tableView.setData(data);
            }
            // Refresh runs for any non-null element, including one that is neither an object nor
            // an array.
            tableView.refresh();
        }
    }

    /**
     * 用于array格式的数据
     */
    public void setData(JsonArray jsonArray) {
        // Requires setUnitJson to have set unit and a non-null array. Rows are built from the
        // first template row, as in the array branch of the object form.
        String[][] rowData = unit.getRowdata();
        if (rowData != null) {
            String[][] data = new String[jsonArray.size()][rowData[0].length];
            String[] columns = rowData[0];
            for (int i = 0; i < jsonArray.size(); i++) {
                String[] rows = new String[columns.length];
                JsonObject jsonObj = jsonArray.get(i).getAsJsonObject();
                for (int j = 0; j < columns.length; j++) {
                    String temp = columns[j];
                    if (temp.startsWith("*")) {
                        rows[j] = JsonUtils.getString(jsonObj, temp.substring(1, temp.length()), "--");
                    } else {
                        rows[j] = columns[j];
                    }
                }
                data[i] = rows;
            }
            tableView.setData(data);
            tableView.refresh();
        }
    }

    /**
     * Sets and shows the time directly, without the config's time key; a later setData whose
     * config has a time key overwrites it.
     */
    public void setTimeTitle(String time) {
        timeView.setText(time);
        timeView.setVisibility(VISIBLE);
    }

    /**
     * Writes resolved values into the passed arrays in place, so callers pass a copy of the
     * template.
     */
    private void fillRows(String[][] rowData, JsonObject dataObject) {
        for (int i = 0; i < rowData.length; i++) {
            fillRow(i, rowData, dataObject);
        }
    }

    private void fillRow(int rowPosition, String[][] rowData, JsonObject dataObject) {
        for (int k = 0; k < rowData[rowPosition].length; k++) {
            String temp = rowData[rowPosition][k];
            if (temp.startsWith("*")) {
                // Uses getStringValue and turns an empty result into "--", unlike the array paths,
                // which pass "--" as the default to getString.
                String row = JsonUtils.getStringValue(dataObject, temp.substring(1, temp.length()));
                if (TextUtils.isEmpty(row)) {
                    row = "--";
                }
                rowData[rowPosition][k] = row;
            }
        }
    }


    /**
     * Receives the unit title when a title bar that has a link is tapped.
     */
    public interface OnTitleClickListener {
        void onTitleClick(String title);
    }

    public void setOnF10UnitTitleClickListener(OnTitleClickListener listener) {
        titleClickListener = listener;
    }
}
