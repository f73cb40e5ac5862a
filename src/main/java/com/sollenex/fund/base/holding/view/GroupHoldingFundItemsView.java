/*
 * A LinearLayout for a group of held funds. On construction it inflates its layout into itself,
 * then keeps two child views found by id: a container for the header yield row and a RecyclerView
 * for the fund items.
 */
package com.sollenex.fund.base.holding.view;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ViewInflater;

public class GroupHoldingFundItemsView extends LinearLayout {

    LinearLayout headerYieldContainer;
    RecyclerView fundItemsRecycler;

    public GroupHoldingFundItemsView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // The root passed is this view, so the layout's children are attached to this
        // LinearLayout. That must happen before the findViewById calls below, or they return null.
        ViewInflater.inflate(R.layout.group_holding_fund_layout, this);

        headerYieldContainer = findViewById(R.id.ll_header_yield_container);
        fundItemsRecycler = findViewById(R.id.rv_hold_fund_items);
    }

}
