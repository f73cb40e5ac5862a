/*
 * Wraps a trade history list screen. It inflates a layout holding a list, a title area, an empty
 * view and an update bar, and lets callers swap the list, set the empty text and add a column
 * title. listView and shownListView start as the same LoadingFooterListView. setListView replaces
 * the shown list in place, and getListView returns the last LoadingFooterListView given, which is
 * not the shown list after a plain ListView has been set.
 */
package com.sollenex.xueying.trade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.xueying.trade.R;

public class TradeHistoryView extends FrameLayout {


    private Context context;

    private final RelativeLayout container;
    private LoadingFooterListView listView;
    /**
     * The list currently in the container; setListView uses its index to place the replacement.
     */
    private ListView shownListView;
    private FrameLayout titleContainer;
    private RelativeLayout emptyView;
    private TextView updateBar;

    private TextView titleColumnOne;
    private TextView titleColumnTwo;
    private TextView titleColumnThree;
    private TextView titleColumnFour;


    public TradeHistoryView(Context context) {
        this(context, null);
    }

    public TradeHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(
                R.layout.xy_trade_trade_history_view, this, true);
        container = (RelativeLayout) findViewById(R.id.trade_history_container);
        listView = (LoadingFooterListView) findViewById(R.id.trade_history_list);
        shownListView = listView;
        titleContainer = (FrameLayout) findViewById(R.id.trade_history_title_container);
        emptyView = (RelativeLayout) findViewById(R.id.trade_history_empty);
        updateBar = (TextView) findViewById(R.id.trade_history_update_bar);
        titleColumnOne = (TextView)findViewById(R.id.title_column_one);
        titleColumnTwo = (TextView)findViewById(R.id.title_column_two);
        titleColumnThree = (TextView)findViewById(R.id.title_column_three);
        titleColumnFour = (TextView)findViewById(R.id.title_column_four);
    }


    public LoadingFooterListView getListView() {
        return listView;
    }

    public void setListView(ListView listView) {
        // The new list is added at the old one's index before the old one is removed, so it takes
        // the same position among the container's children.
        container.addView(listView, container.indexOfChild(shownListView), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        container.removeView(shownListView);
        shownListView = listView;
        // A plain ListView becomes the shown list but does not replace listView.
        if (listView instanceof LoadingFooterListView) {
            this.listView = (LoadingFooterListView) listView;
        }
    }

    public void setEmptyText(String emptyText) {
        TextView textView = (TextView) emptyView.findViewById(R.id.empty_text);
        textView.setText(emptyText);
    }

    /**
     * Each call adds another title view to titleContainer, and earlier ones stay. Type 5 adds the
     * position title layout, type 4 adds the performance title and sets its header texts, and any
     * other value adds nothing.
     */
    public void setTitle(int titleType) {
        switch (titleType) {
            case 5:
                titleContainer.addView(LayoutInflater.from(context).inflate(
                        R.layout.xy_trade_position_list_title, TradeHistoryView.this, false));
                break;
            case 4:
                titleContainer
                        .addView(LayoutInflater
                                .from(context)
                                .inflate(R.layout.xy_trade_performance_position_list_title, TradeHistoryView.this, false));
                // The column views are looked up again after the title is added, then given the
                // transaction header strings.
                titleColumnOne = (TextView) findViewById(R.id.title_column_one);
                titleColumnTwo = (TextView) findViewById(R.id.title_column_two);
                titleColumnThree = (TextView) findViewById(R.id.title_column_three);
                titleColumnFour = (TextView) findViewById(R.id.title_column_four);
                titleColumnOne.setText(R.string.xy_trade_history_transaction_header_column_1);
                titleColumnTwo.setText(R.string.xy_trade_history_transaction_header_column_2);
                titleColumnThree.setText(R.string.xy_trade_history_transaction_header_column_3);
                titleColumnFour.setText(R.string.xy_trade_history_transaction_header_column_4);
                break;

        }
    }

}
