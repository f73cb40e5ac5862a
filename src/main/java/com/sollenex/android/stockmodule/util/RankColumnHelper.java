package com.sollenex.android.stockmodule.util;

import android.content.Context;

/**
 * Column titles of a rank list by its order type. The AH premium rank (97/98) shows the name, the
 * H-share and A-share prices and the A/H price ratio, as HgtAhStockRankListAdapter binds them.
 */
public class RankColumnHelper {

    public static class ColumnTitles {
        public String titleOne = "";
        public String titleTwo = "";
        public String titleThree = "";
        public String titleFour = "";
    }

    public static ColumnTitles getColumns(int orderType, String market, Context context) {
        ColumnTitles titles = new ColumnTitles();
        if (orderType == 97 || orderType == 98) {
            titles.titleOne = "名称";
            titles.titleTwo = "H股价";
            titles.titleThree = "A股价";
            titles.titleFour = "比价(A/H)";
        }
        return titles;
    }
}
