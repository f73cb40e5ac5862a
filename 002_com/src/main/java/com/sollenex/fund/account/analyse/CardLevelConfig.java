package com.sollenex.fund.account.analyse;

import com.sollenex.fund.account.AccountResources;

/**
 * Parallel lookup tables indexed by card level 0 to 5. All three arrays must keep the same length
 * and order, so that one index picks the matching name, local drawable and remote icon.
 */
public class CardLevelConfig {
    public static String[] cardNames = {
            "普卡客户",
            "银卡客户",
            "金卡客户",
            "白金卡客户",
            "钻石卡客户",
            "黑金卡客户"
    };

    public static int[] cardLevels = new int[]{
            AccountResources.Drawable.level_0,
            AccountResources.Drawable.level_1,
            AccountResources.Drawable.level_2,
            AccountResources.Drawable.level_3,
            AccountResources.Drawable.level_4,
            AccountResources.Drawable.level_5,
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
