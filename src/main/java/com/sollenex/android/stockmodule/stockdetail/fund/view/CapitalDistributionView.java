/*
 * Renders a vertical list of rows, each with a coloured label square, an amount and a percentage.
 * setItems stores the items and the side, builds the rows only on the first non-empty call, and
 * then writes item values into them. Three parallel lists of TextViews hold each row's widgets, so
 * row i always shows items.get(i).
 */
package com.sollenex.android.stockmodule.stockdetail.fund.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.util.StockDataUtils;
import com.sollenex.gear.util.TextFormatter;

import java.util.ArrayList;
import java.util.List;

public class CapitalDistributionView extends LinearLayout {
    private Context context;
    /**
     * Most recent list passed to setItems; bindItems reads it by row index.
     */
    private List<DistributionItem> items;
    private LayoutInflater inflater;
    /**
     * These three lists are filled together, one entry per row, so they all have the same size as
     * the first non-empty item list.
     */
    private List<TextView> squareIcons;
    private List<TextView> numbers;
    private List<TextView> percentViews;

    /**
     * The label and color fill the square, and the color also tints the amount; percent is a
     * fraction, so 0.25 is shown as 25%.
     */
    public static class DistributionItem {
        public String label;
        public int color;
        public Double percent;
        public Double base;
        public Double amount;
    }

    /**
     * Chooses the row layout, but it only matters for the rows built on the first non-empty
     * setItems call.
     */
    private boolean rightSide;

    public CapitalDistributionView(Context context) {
        this(context, null);
    }

    public CapitalDistributionView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CapitalDistributionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER);

        squareIcons = new ArrayList<>();
        numbers = new ArrayList<>();
        percentViews = new ArrayList<>();
    }

    private void addItemViews() {
        for (int i=0; i< items.size(); i++) {
            // Inflated without a parent and attached by the addView call below.
            View view = inflater.inflate(
                    rightSide? R.layout.widget_capital_analysis_item_right : R.layout.widget_capital_analysis_item_left,
                    null);

            TextView squareIcon = view.findViewById(R.id.square_icon);
            TextView percent = view.findViewById(R.id.percent);
            TextView number = view.findViewById(R.id.number);

            addView(view);
            squareIcons.add(squareIcon);
            numbers.add(number);
            percentViews.add(percent);
        }
    }

    public void setItems(@Nullable List<DistributionItem> items, boolean rightSide) {
        this.items = items;
        this.rightSide = rightSide;

        // A null or empty list is stored but returns early, so the rows keep their previous
        // values.
        if (this.items == null || this.items.size() <= 0) {
            return;
        }

        // Rows are built once and reused. Later lists need at least as many items as there are
        // rows, because bindItems calls items.get(i) for every row; extra items are ignored.
        if (this.getChildCount() == 0) {
            addItemViews();
        }

        bindItems();
    }

    private void bindItems() {
        if (this.squareIcons != null && this.squareIcons.size() > 0) {
            for (int i =0; i < this.squareIcons.size(); i++) {
                TextView squareIcon = this.squareIcons.get(i);
                DistributionItem item = this.items.get(i);
                squareIcon.setText(item.label);
                squareIcon.setBackgroundColor(item.color);
            }
        }

        if (this.numbers != null && this.numbers.size() > 0) {
            for (int i =0; i < this.numbers.size(); i++) {
                TextView numberView = this.numbers.get(i);
                DistributionItem item = this.items.get(i);
                // A null amount shows "--"; otherwise the amount is formatted against the item's
                // base.
                numberView.setText(item.amount == null ? "--" : StockDataUtils.formatAmount(item.amount, item.base));
                numberView.setTextColor(item.color);
            }
        }

        if (this.percentViews != null && this.percentViews.size() > 0) {
            for (int i =0; i < this.percentViews.size(); i++) {
                TextView percentView = this.percentViews.get(i);
                DistributionItem item = this.items.get(i);
                // Null and zero both give "0%". Otherwise the fraction is scaled by 100 and
                // formatted with 0 decimals, so 0.123 becomes 12.3 before formatting.
                String percent = (item.percent == null || item.percent.doubleValue() == 0) ? "0%" : TextFormatter.formatPercentOrDash(item.percent * 100, 0);
                percentView.setText(percent);
            }
        }
    }
}
