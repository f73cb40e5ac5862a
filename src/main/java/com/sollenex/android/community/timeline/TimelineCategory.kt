/*
 * Holds the recommend category codes that TimelineAdapter.mapCategoryToType turns into view types.
 * For example, typeSixCode 17 maps to view type 6 and typeThirteenCode 19 maps to 13. The codes
 * have private setters, so they can only be changed inside this object.
 */
package com.sollenex.android.community.timeline

object TimelineCategory {
    private const val ITEM_TYPE_1 = 1
    private const val ITEM_TYPE_2 = 2
    private const val ITEM_TYPE_3 = 3
    private const val ITEM_TYPE_4 = 4
    private const val ITEM_TYPE_5 = 5
    private const val ITEM_TYPE_6 = 6
    private const val ITEM_TYPE_7 = 7
    private const val ITEM_TYPE_8 = 8
    private const val ITEM_TYPE_10 = 10
    private const val ITEM_TYPE_11 = 11
    private const val ITEM_TYPE_12 = 12
    private const val ITEM_TYPE_99 = 99
    private const val ITEM_TYPE_15 = 15
    private const val ITEM_TYPE_16 = 16
    private const val ITEM_TYPE_9996 = 9996
    private const val ITEM_TYPE_9997 = 9997
    private const val ITEM_TYPE_9998 = 9998
    private const val ITEM_TYPE_9999 = 9999

    var typeTwoCode = 9
        private set
    var typeOneCode = 14
        private set
    var typeSixCode = 17
        private set
    var typeSevenCode = 18
        private set
    var typeNineCode = 20
        private set
    var typeThirteenCode = 19
        private set

}
