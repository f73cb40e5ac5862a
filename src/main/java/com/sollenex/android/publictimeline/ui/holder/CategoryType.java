/*
 * Fixed set of fourteen category constants, declared in this order and ending with UNKNOWN.
 */
package com.sollenex.android.publictimeline.ui.holder;

public enum CategoryType {
    TODAY_TOPIC, INTERVIEW, STOCK_MARKET_LIVE, HOT_SPOT, HOT_TAG, REFRESH, RECOMMEND, AD, RECOMMEND_ARTICLE
    , RE_PASTE, RE_COMMENT, TODAY_HOTS, TOPIC_RECOMMEND, UNKNOWN;
}
