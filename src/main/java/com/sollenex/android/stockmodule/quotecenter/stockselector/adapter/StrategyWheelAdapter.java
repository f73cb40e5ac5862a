package com.sollenex.android.stockmodule.quotecenter.stockselector.adapter;

import com.sollenex.android.stockmodule.model.StrategyRequestData;
import com.sollenex.android.stockmodule.view.wheel.adapter.WheelAdapter;

import java.util.List;

/**
 * The choices of a screener option on a wheel: each row shows the choice's text.
 */
public class StrategyWheelAdapter implements WheelAdapter<String> {

    private final List<StrategyRequestData> items;

    public StrategyWheelAdapter(List<StrategyRequestData> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position).getChildItem();
    }
}
