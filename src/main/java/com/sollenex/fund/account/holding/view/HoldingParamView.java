/*
 * Builds a grid of labelled values: a Builder collects rows of ParamItem, and build() creates the
 * view, whose constructor lays out every row at once. Each row becomes a horizontal LinearLayout
 * in which each non-null item is an inflated name/value cell of equal width. A cell shows its
 * number when value is not NaN, formatted according to the colored and compact flags. Otherwise it
 * shows its text, or "--" when there is none. With no rows the view hides itself, and Builder
 * changes made after build() are not rendered.
 */
package com.sollenex.fund.account.holding.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.fund.account.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundutils.RateFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 参数列表view
 */

public class HoldingParamView extends LinearLayout {
    /**
     * Holds the Builder's own list, not a copy; populate reads it once, from the constructor.
     */
    private List<List<ParamItem>> rows;
    LinearLayout rootContainer;

    /**
     * Private, so instances come only from Builder.build(), which passes its context separately.
     */
    private HoldingParamView(Context context, Builder builder) {
        super(context);

        rows = builder.rows;

        populate();
    }

    private void populate() {

        this.removeAllViews();

        // With attachToRoot true the container layout becomes a child of this view, which is why
        // ll_root_container can be found here; rows are added to that container, not to this view
        // directly.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_param_container, this, true);
        rootContainer = (LinearLayout)findViewById(R.id.ll_root_container);

        // A null or empty row list hides the whole view after the container is inflated, so it
        // takes no space.
        if (rows == null || rows.size() == 0){
            this.setVisibility(GONE);
            return;
        }

        for (List<ParamItem> paramItemList : rows) {

            LinearLayout row = new LinearLayout(getContext());

            // Null items are skipped, but a row whose items are all null is still added, with no
            // cells.
            for (ParamItem paramItem : paramItemList) {
                //每个项目是一个单元
                if (paramItem != null) {

                    row.setOrientation(HORIZONTAL);

                    LinearLayout item = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.layout_holding_param_item, null);

                    TextView name = (TextView)item.findViewById(R.id.tv_param_name);
                    TextView value = (TextView)item.findViewById(R.id.tv_param_value);

                    name.setText(paramItem.name);

                    // NaN marks "no number"; the ParamItem(String, String) constructor leaves
                    // value at NaN, so its text is shown instead.
                    if (!Double.isNaN(paramItem.value)){

                        // Colored values get their text color from getRateColor on the value;
                        // compact picks the signed percent form, otherwise the signed number form.
                        // Example: new ParamItem("x", 1.5, true, true) goes through
                        // getRateColor(1.5) and setSignedPercentText.
                        if (paramItem.colored){//着色
                            value.setTextColor(RateFormatUtils.getRateColor(paramItem.value));
                            if (paramItem.compact) {
                                FundViewUtils.setSignedPercentText(getContext(), value, paramItem.value);
                            }else{
                                FundViewUtils.setSignedText(getContext(), value, paramItem.value);
                            }
                        }else {
                            // Uncolored values use the level-1 text color, and decimals matters
                            // only on the non-compact branch: decimals 3 passes 3 to
                            // formatNumberWithDigits.
                            value.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
                            if (paramItem.compact){
                                value.setText(RateFormatUtils.formatRate(paramItem.value));
                            }else{
                                value.setText(FundStringUtil.formatNumberWithDigits(paramItem.value, true, paramItem.decimals));
                            }
                        }

                    }else if (!FundStringUtil.isEmpty(paramItem.textValue)){
                        value.setText(paramItem.textValue);
                    }else{
                        //既无数值也无文字时显示--
                        value.setText("--");
                    }
                    // Width 0 with weight 1 splits the row equally among its cells, so three items
                    // get a third of the width each.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
                    lp.weight = 1;
                    row.addView(item, lp);
                }
            }
            // Each row spans the full width of the container and is as tall as its tallest cell.
            rootContainer.addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

    }


    /**
     * One cell's data; its package-private fields are read by populate, with NaN and an empty
     * textValue as the defaults meaning "absent".
     */
    public static class ParamItem {
        String name;
        double value = Double.NaN;
        String textValue = "";
        int decimals = 2;
        boolean colored;
        boolean compact;

        /**
         * 默认显示2位小数
         */
        public ParamItem(String name, double value) {
            this.name = name;
            this.value = value;
            this.colored = false;
            this.compact = false;
        }

        public ParamItem(String name, double value, int decimals) {
            this.name = name;
            this.value = value;
            this.colored = false;
            this.compact = false;
            this.decimals = decimals;
        }

        /**
         * @param colored 是否着色
         */
        public ParamItem(String name, double value, boolean colored, boolean compact) {
            // decimals keeps its default of 2, which is used only when both colored and compact
            // are false.
            this.compact = compact;
            this.name = name;
            this.value = value;
            this.colored = colored;
        }

        public ParamItem(String name, String value) {
            // value stays NaN, so populate shows this text, or "--" when the text is empty.
            this.name = name;
            this.textValue = value;
            this.colored = false;
            this.compact = false;
        }
    }

    /**
     * 构建者模式
     */
    public static class Builder {
        private List<List<ParamItem>> rows = new ArrayList<>();
        private Context context;

        public Builder withContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder clear(){
            // Drops all rows collected so far while keeping the same list object.
            if (rows != null)
                rows.clear();
            return this;
        }

        /**
         * 一次加一行
         */
        public Builder addRow(ParamItem... paramItem) {
            // Each call appends one row, in call order; null items are kept and skipped at render
            // time, and a call with no arguments adds an empty row.
            List<ParamItem> row = new ArrayList<>();
            for(ParamItem item : paramItem){
                row.add(item);
            }
            rows.add(row);
            return this;
        }


        /**
         * Views built from the same Builder share its row list.
         */
        public HoldingParamView build() {
            return new HoldingParamView(context, this);
        }
    }
}
