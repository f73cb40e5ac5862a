/*
 * A focusable popup that offers three statement types as list items: 0 for all, 1 for trade and 2
 * for transfer. The default type's item is coloured blu_level2, and a tapped type is reported to
 * the listener. Reporting is one-shot: after the first report the listener is cleared and the
 * popup dismissed, so later taps do nothing.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollenex.android.R;

public class StatementTypeSelectPopup extends PopupWindow
        implements View.OnClickListener {

    private TradeHistoryExpandableView.StatementTypeSelectListener listener;

    public StatementTypeSelectPopup(Context context, int defaultSelectType,
                                    TradeHistoryExpandableView.StatementTypeSelectListener listener) {
        // Inflated with no parent at wrap_content size and focusable true. setOutsideTouchable
        // lets a touch outside close it.
        super(LayoutInflater.from(context)
                .inflate(R.layout.popup_window_statement_type_select, null, false), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        setOutsideTouchable(true);

        this.listener = listener;

        getContentView().findViewById(R.id.list_item_all).setOnClickListener(this);
        getContentView().findViewById(R.id.list_item_trade).setOnClickListener(this);
        getContentView().findViewById(R.id.list_item_transfer).setOnClickListener(this);

        updateSelection(defaultSelectType);
    }

    /**
     * A type outside 0 to 2 matches no case, so tv stays null and nothing is recoloured. Only the
     * chosen item's colour changes.
     */
    private void updateSelection(int type) {
        TextView tv = null;
        switch (type) {
            case 0:
                tv = (TextView) getContentView().findViewById(R.id.list_item_all);
                break;
            case 1:
                tv = (TextView) getContentView().findViewById(R.id.list_item_trade);
                break;
            case 2:
                tv = (TextView) getContentView().findViewById(R.id.list_item_transfer);
                break;
        }
        if (tv != null) {
            tv.setTextColor(getContentView().getContext().getResources().getColor(R.color.blu_level2));
        }
    }

    /**
     * Nulling listener makes this one-shot: a second click that arrives before dismissal finds
     * null and neither reports nor dismisses.
     */
    private void selectType(int type) {
        if (listener != null) {
            listener.onStatementTypeSelected(type);
            listener = null;
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Each item id maps to the same number updateSelection uses, for example list_item_trade
        // gives 1.
        switch (v.getId()) {
            case R.id.list_item_all:
                selectType(0);
                break;
            case R.id.list_item_trade:
                selectType(1);
                break;
            case R.id.list_item_transfer:
                selectType(2);
                break;
        }
    }
}
