/*
 * Decides which header icons may be shown and turns an icon type plus a stock quote into a
 * drawable resource id from the current theme. filterIcons drops entries whose type is not in
 * supportedTypes. getIconResId maps each supported type to a theme attribute, choosing by market
 * for type 4 and by the user's trade level for type 10, then resolves that attribute through the
 * context's theme.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.headericon;

import android.content.Context;

import com.rensara.framework.AppContext;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.util.StockDataUtils;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;
import com.sollenex.privilege.model.UserPrivilegeManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StockHeaderIconHelper {

    /**
     * Types kept by filterIcons. Type 3 and any value above 10 are absent, so such icons are
     * removed, and getIconResId returns 0 for them through its default branch.
     */
    private static List<Integer> supportedTypes = Arrays.asList(1, 2, 4, 5, 6, 7, 8, 9, 10);

    public static ArrayList<StockHeaderIcon> filterIcons(ArrayList<StockHeaderIcon> icons) {
        ArrayList<StockHeaderIcon> ret = icons;
        // Walks from the end so that remove(index) only shifts entries already checked. For types
        // [1, 3, 2] it keeps 2, removes 3 at index 1, then keeps 1. The caller's list is changed
        // in place and returned.
        for (int index = ret.size() - 1; index >= 0; index--) {
            StockHeaderIcon icon = ret.get(index);
            if (supportedTypes.contains(icon.type) == false) {
                ret.remove(index);
            }
        }
        return ret;
    }


    /**
     * Returns 0 when no attribute is chosen. Only types 4 and 10 read the quote, so for those
     * types quote must not be null.
     */
    public static int getIconResId(Context context, int iconType, StockQuote quote) {
        int res = 0;
        switch (iconType) {
            case 1:
                res = R.attr.attr_stockheadericon_1;
                break;
            case 2:
                res = R.attr.attr_stockheadericon_2;
                break;
            case 4:
                // The pre-listing check runs before the market checks, so a pre-listing KCB quote
                // gets the small KCB icon. A quote matching no branch leaves res at 0.
                if (StockUtils.isPreType(quote.type)) {
                    if ("KCB".equals(quote.subType)) {
                        res = R.attr.attr_stockheadericon_kcb_small;
                    } else {
                        res = R.attr.attr_stockheadericon_4_pre;
                    }
                } else if (StockUtils.isKcbType(quote.type)) {
                    res = R.attr.attr_stockheadericon_kcb_small;
                } else if (StockUtils.isCnMarket(quote.type)
                        || StockUtils.isCnStock(quote.type)) {
                    res = R.attr.attr_stockheadericon_4_cn;
                } else if (StockUtils.isHkStock(quote.type)) {
                    res = R.attr.attr_stockheadericon_4_hk;
                } else if (StockUtils.isFutures(quote.type)) {
                    res = R.attr.attr_stockheadericon_futures;
                } else if (StockUtils.isUsMarket(quote.type) || StockUtils.isUsStock(quote.type)) {
                    res = R.attr.attr_stockheadericon_4_us;
                }
                break;
            case 5:
                res = R.attr.attr_stockheadericon_5;
                break;
            case 6:
                res = R.attr.attr_stockheadericon_6;
                break;
            case 7:
                res = R.attr.attr_stockheadericon_7;
                break;
            case 8:
                res = R.attr.attr_stockheadericon_8;
                break;
            case 9:
                res = R.attr.attr_stockheadericon_9;
                break;
            case 10:
                boolean isL2Supported = StockDataUtils.isL2Supported(quote, AppContext.AppContextHolder);
                // Levels 0, 1 and 2 have icons; any other level leaves res at 0.
                int levelType = UserPrivilegeManager.getInstance().resolveTradeLevel(quote.type, quote.exchange, isL2Supported);
                if (levelType == 0) {
                    res = R.attr.attr_stockheadericon_10_l0;
                } else if (levelType == 1) {
                    res = R.attr.attr_stockheadericon_10_l1;
                } else if (levelType == 2) {
                    res = R.attr.attr_stockheadericon_10_l2;
                }
                break;
            default:
                res = 0;
        }

        if (res == 0) {
            return 0;
        }
        // res is an attribute id, so it is resolved through the theme to the concrete resource id.
        // The zero check above skips that lookup.
        return ResourceUtil.getThemeResourceId(res, context.getTheme());


    }
}
