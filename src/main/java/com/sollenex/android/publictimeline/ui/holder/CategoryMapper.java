package com.sollenex.android.publictimeline.ui.holder;

/**
 * The kind of row a public timeline category is shown as. Statuses and topics (0 to 4, 12) are
 * today's topics; 5 an interview, 6 the market live news, 9 recommended users or stocks, 14 an
 * ad, 15 a repost, 16 a comment, 17 today's hots, 18 recommended topics, 99 the card put under a
 * status just read; the app's own rows: 9996 the hot tags, 9997 and 9998 the refresh and end
 * tips, 9999 the hot spots. Anything else is UNKNOWN.
 */
public final class CategoryMapper {

    private CategoryMapper() {
    }

    public static CategoryType toCategoryType(int category) {
        switch (category) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 12:
                return CategoryType.TODAY_TOPIC;
            case 5:
                return CategoryType.INTERVIEW;
            case 6:
                return CategoryType.STOCK_MARKET_LIVE;
            case 9:
                return CategoryType.RECOMMEND;
            case 14:
                return CategoryType.AD;
            case 15:
                return CategoryType.RE_PASTE;
            case 16:
                return CategoryType.RE_COMMENT;
            case 17:
                return CategoryType.TODAY_HOTS;
            case 18:
                return CategoryType.TOPIC_RECOMMEND;
            case 99:
                return CategoryType.RECOMMEND_ARTICLE;
            case 9996:
                return CategoryType.HOT_TAG;
            case 9997:
            case 9998:
                return CategoryType.REFRESH;
            case 9999:
                return CategoryType.HOT_SPOT;
            default:
                return CategoryType.UNKNOWN;
        }
    }

    public static CategoryType fromCategory(int category) {
        return toCategoryType(category);
    }
}
