/*
 * Holds three static arrays of card-level data: display names, drawable resource ids and remote
 * icon URLs. Each array has six entries in the same order, so one index from 0 to 5 can be used
 * across all three.
 */
package com.sollenex.fund.account.analyse;

import com.sollenex.fund.account.R;

public class CardLevelConfig {
    public static String[] cardNames = {
            "普卡客户",
            "银卡客户",
            "金卡客户",
            "白金卡客户",
            "钻石卡客户",
            "黑金卡客户"
    };

    /**
     * Drawables level_0 to level_5, in the same order as cardNames. Any index outside 0 to 5
     * throws ArrayIndexOutOfBoundsException.
     */
    public static int[] cardLevels = new int[]{
            R.drawable.level_0,
            R.drawable.level_1,
            R.drawable.level_2,
            R.drawable.level_3,
            R.drawable.level_4,
            R.drawable.level_5,
    };

    public static String[] cardIconUrls = new String[]{
            "https://images.example/o2017011483438221596.png",
            "https://images.example/o2017011483438314247.png",
            "https://images.example/o2017011483438340120.png",
            "https://images.example/o2017011483438364524.png",
            "https://images.example/o2017011483438393242.png",
            "https://images.example/o2017011483438408094.png",
    };
}
