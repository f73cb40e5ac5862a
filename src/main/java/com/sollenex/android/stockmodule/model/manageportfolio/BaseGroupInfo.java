package com.sollenex.android.stockmodule.model.manageportfolio;

/**
 * A watch-list group as the group manager shows it: the group of the older screens plus its
 * stock count and its type (1 is a group the user made and may delete).
 */
public class BaseGroupInfo extends com.sollenex.android.model.BaseGroupInfo {
    public int symbolCount;
    public int type;
}
