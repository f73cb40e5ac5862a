/*
 * Stores the keys of the enabled bottom indicators and hands out copies per stock type, with
 * inapplicable keys removed.
 */
package com.sollenex.android.stockchart.model;

import com.sollenex.util.StockUtils;

import java.util.ArrayList;
import java.util.List;

public class KlineTimeSharingSetting {

    private List<String> bottomIndicatorList;

    /**
     * Works on a copy, so removals never touch the stored list; setBottomIndicatorList must run
     * first, since copying a null list throws. Type 11 with amount available keeps every key,
     * while any other type loses the two type-11-only keys. Amount-unavailable types also lose the
     * amount-based ones.
     */
    public List<String> getBottomIndicatorList(int stockType) {
        List<String> indicatorList = new ArrayList<>(bottomIndicatorList);
        // 只有类型 11 保留'资金博弈','成交对比'
        if (stockType != 11) {
            indicatorList.remove("资金博弈");
            indicatorList.remove("成交对比");
        }

        if (StockUtils.isAmountUnavailable(stockType)) {
            indicatorList.remove("资金博弈");
            indicatorList.remove("成交额");
            indicatorList.remove("量比");
        }
        return indicatorList;
    }

    /**
     * Replaces the stored list with the keys of the enabled items, keeping input order; a null
     * argument throws.
     */
    public void setBottomIndicatorList(List<IndicatorSettingItem> bottomIndicatorList) {
        this.bottomIndicatorList = new ArrayList<>();
        for (IndicatorSettingItem itemParent : bottomIndicatorList) {
            if (itemParent.isEnable()) {
                this.bottomIndicatorList.add(itemParent.getKey());
            }
        }
    }

}
