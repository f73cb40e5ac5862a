/*
 * Inflates a fixed four-row table into this LinearLayout and fills it from parallel lists: header
 * texts go into the first row, and each later row gets an icon plus a run of spanned values.
 * initViews runs once from the constructor chain and caches the row containers and their icons,
 * which setTableData then writes into. In every row, child 1 must be a LinearLayout whose children
 * are TextViews, because setTableData reaches the cells by position. The fourth row is hidden or
 * shown on each call, depending on how many icons are passed.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.android.stockmodule.R;

import java.util.List;

public class FinanceTableView extends LinearLayout {

    /**
     * Cached by initViews; the first row holds only headers, so it has no icon field.
     */
    private LinearLayout rowOne, rowTwo, rowThree, rowFour;
    private ImageView rowTwoIcon, rowThreeIcon, rowFourIcon;

    public FinanceTableView(Context context) {
        this(context, null);
    }

    public FinanceTableView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FinanceTableView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    private void initViews(Context context) {
        // With attachToRoot true, the returned view is this layout itself, so the lookups below
        // search the inflated children.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_finance_common_table, this, true);

        rowOne = view.findViewById(R.id.row_one);
        rowTwo = view.findViewById(R.id.row_two);
        rowThree = view.findViewById(R.id.row_three);
        rowFour = view.findViewById(R.id.row_four);

        // Each data row reuses the same column_icon id, so the lookup is scoped to its row to get
        // that row's own icon.
        rowTwoIcon = rowTwo.findViewById(R.id.column_icon);
        rowThreeIcon = rowThree.findViewById(R.id.column_icon);
        rowFourIcon = rowFour.findViewById(R.id.column_icon);
    }

    /**
     * iconIds needs at least two entries and data at least two inner lists, or three of each when
     * iconIds has more than two. No inner list or header list may be longer than the TextView
     * count in its row, since getChildAt then returns null and setText throws. For example, three
     * icons with three value lists fill and show row four.
     */
    public void setTableData(List<Integer> iconIds, List<List<SpannableString>> data, List<String> header) {
        for (int i = 0; i < header.size(); i++) {
            LinearLayout headerParentLayout = (LinearLayout) rowOne.getChildAt(1);
            TextView headerTextView = (TextView) headerParentLayout.getChildAt(i);
            headerTextView.setText(header.get(i));
        }

        rowTwoIcon.setImageResource(iconIds.get(0));
        rowThreeIcon.setImageResource(iconIds.get(1));

        for (int i = 0; i < data.get(0).size(); i++) {
            LinearLayout valueParentLayout = (LinearLayout) rowTwo.getChildAt(1);
            TextView valueTextView = (TextView) valueParentLayout.getChildAt(i);
            valueTextView.setText(data.get(0).get(i));
        }

        for (int i = 0; i < data.get(1).size(); i++) {
            LinearLayout valueParentLayout = (LinearLayout) rowThree.getChildAt(1);
            TextView valueTextView = (TextView) valueParentLayout.getChildAt(i);
            valueTextView.setText(data.get(1).get(i));
        }

        // Exactly two icons hides row four; any other size shows it and reads the third icon and
        // third value list.
        if (iconIds.size() == 2) {
            rowFour.setVisibility(GONE);
        } else {
            rowFour.setVisibility(VISIBLE);

            rowFourIcon.setImageResource(iconIds.get(2));
            for (int i = 0; i < data.get(2).size(); i++) {
                LinearLayout valueParentLayout = (LinearLayout) rowFour.getChildAt(1);
                TextView valueTextView = (TextView) valueParentLayout.getChildAt(i);
                valueTextView.setText(data.get(2).get(i));
            }
        }

        invalidate();
    }
}
