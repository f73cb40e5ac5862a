package com.sollenex.xueying.trade.util;

import android.app.Activity;

import com.rensara.framework.image.ImageLoader;

/**
 * Helpers of the trade module's screens.
 */
public class TradeUtils {

    /** On low memory in a trade page (activity): the images held in memory are let go. */
    public static void releaseMemory(Activity activity) {
        ImageLoader.INSTANCE.clearMemory();
    }
}
