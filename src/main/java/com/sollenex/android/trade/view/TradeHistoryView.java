/*
 * Wraps a load-more list together with a title row, an empty-state text and a "current section"
 * bar. It inflates one of two layouts depending on fullHeight, and both must provide the ids
 * looked up in the constructor. The column views found at construction are replaced when setTitle
 * builds the five-column row. setListView swaps another ListView into the list's slot in its
 * container.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.LoadingMoreListView;

public class TradeHistoryView extends FrameLayout {

    private FrameLayout listContainer;
    private LoadingMoreListView listView;

    private Context context;
    private FrameLayout titleContainer;
    private TextView emptyView;

    private TextView columnOneView;
    private TextView columnTwoView;
    private TextView columnThreeView;
    private TextView columnFourView;

    private View currentSection;

    public TradeHistoryView(Context context, boolean fullHeight) {
        this(context, null, fullHeight);
    }

    public TradeHistoryView(Context context, AttributeSet attrs, boolean fullHeight) {
        super(context, attrs);
        this.context = context;
        // Only the layout differs between the two modes; every lookup that follows expects the
        // same ids in either one.
        if (fullHeight) {
            LayoutInflater.from(context).inflate(R.layout.trade_history_view_with_full_height, this, true);
        } else {
            LayoutInflater.from(context).inflate(R.layout.trade_history_view, this, true);
        }

        listContainer = (FrameLayout) findViewById(R.id.list_view_container);
        listView = (LoadingMoreListView) findViewById(R.id.trade_history_list);
        titleContainer = (FrameLayout) findViewById(R.id.trade_history_title_container);
        emptyView = (TextView) findViewById(R.id.trade_history_empty);

        columnOneView = (TextView) findViewById(R.id.title_column_one);
        columnTwoView = (TextView) findViewById(R.id.title_column_two);
        columnThreeView = (TextView) findViewById(R.id.title_column_three);
        columnFourView = (TextView) findViewById(R.id.title_column_four);

        currentSection = findViewById(R.id.current_section);

        // Minimum height is the screen height less 150dp converted to pixels.
        setMinimumHeight((int) (DensityUtils.getScreenHeight(context) - DensityUtils.dp2px(150f)));
    }

    public TradeHistoryView(Context context) {
        this(context, null);
    }

    public TradeHistoryView(Context context, AttributeSet attrs) {
        this(context, attrs, false);
    }

    public void setCurrentSectionTitle(String title) {
        // Visibility changes on a later pass of the message loop, while the text below is updated
        // at once. Several calls made before that pass each post a runnable, which all set the
        // same value.
        if (currentSection.getVisibility() != VISIBLE) {
            post(new Runnable() {
                @Override
                public void run() {
                    currentSection.setVisibility(VISIBLE);
                }
            });
        }
        TextView sectionTitle = (TextView) currentSection.findViewById(R.id.section_title);
        // title must be non-null. setText is skipped when the text is unchanged, so repeated
        // scroll updates cause no extra work.
        if (!title.equals(sectionTitle.getText().toString())) {
            sectionTitle.setText(title);
        }
    }

    public LoadingMoreListView getListView() {
        return listView;
    }

    public void setEmptyText(String text) {
        emptyView.setText(text);
    }

    public void hideTitle() {
        titleContainer.setVisibility(GONE);
    }

    public void showTitle() {
        titleContainer.setVisibility(VISIBLE);
    }

    /**
     * While attached as the list's empty view, the ListView itself toggles emptyView by whether
     * its adapter is empty. Detaching it keeps the list from showing it again.
     */
    public void setEmptyVisible(boolean visible) {
        if (visible) {
            listView.setEmptyView(emptyView);
            emptyView.setVisibility(VISIBLE);
        } else {
            listView.setEmptyView(null);
            emptyView.setVisibility(GONE);
        }
    }

    /**
     * Only codes 6 and 3 add a header; every call adds another row to titleContainer.
     */
    public void setTitle(int actionType) {
        switch (actionType) {
            case 6: {
                RelativeLayout headerLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.trade_simulate_position_list_header, this, false);

                ((TextView) headerLayout.findViewById(R.id.title_market_value)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                ((TextView) headerLayout.findViewById(R.id.title_current)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                ((TextView) headerLayout.findViewById(R.id.title_profit_loss)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                // A 1px divider in the theme's line colour. No layout rules are set, so it sits at
                // the RelativeLayout's top-left and spans its width.
                View lineView = new View(getContext());
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
                lineView.setBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_line, getContext().getTheme()));
                lineView.setLayoutParams(lp);
                headerLayout.addView(lineView);
                titleContainer.addView(headerLayout);
            }
            break;
            case 3:
                View titleLayout = LayoutInflater.from(context).inflate(R.layout.trade_performance_position_list_title_five_item, this, false);
                titleContainer.addView(titleLayout);

                // The column fields are reassigned by searching from this view, which returns the
                // first view carrying each id.
                columnOneView = (TextView) findViewById(R.id.title_column_one);
                columnTwoView = (TextView) findViewById(R.id.title_column_two);
                columnThreeView = (TextView) findViewById(R.id.title_column_three);
                columnFourView = (TextView) findViewById(R.id.title_column_four);
                TextView column5 = (TextView) findViewById(R.id.title_column_five);

                columnOneView.setText(R.string.trade_history_trust_deed_header_column_1);
                columnTwoView.setText(R.string.trade_history_trust_deed_header_column_2);
                columnThreeView.setText(R.string.trade_history_trust_deed_header_column_3);
                columnFourView.setText(R.string.trade_history_trust_deed_header_column_4);
                column5.setText(R.string.trade_history_trust_deed_header_column_5);
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the first ListView child of listContainer at the same position, with MATCH_PARENT
     * width and WRAP_CONTENT height. Adding before removing keeps that index valid. With no
     * ListView child, nothing changes. The listView field is not updated, so getListView still
     * returns the original list.
     */
    public void setListView(ListView listView) {
        for (int i = 0; i < listContainer.getChildCount(); i++) {
            View childAt = listContainer.getChildAt(i);
            if (childAt instanceof ListView) {
                listContainer.addView(listView, listContainer.indexOfChild(childAt), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                listContainer.removeView(childAt);
                break;
            }
        }
    }
}
