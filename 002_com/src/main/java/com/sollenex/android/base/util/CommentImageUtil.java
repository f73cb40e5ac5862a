package com.sollenex.android.base.util;

import com.sollenex.android.community.model.Status;

/**
 * The name some screens use for the picture helpers of StatusUtil.
 */
public class CommentImageUtil extends StatusUtil {

    private CommentImageUtil() {
    }

    /**
     * The URL a size suffix is appended to: the original picture's.
     */
    public static String getThumbnailPrefix(String url) {
        return toBaseUrl(url);
    }

    /**
     * A picture shown with a tag over it (a long picture).
     */
    public static boolean hasSpecialTag(Status status, int index) {
        return isLongImage(status, index);
    }
}
