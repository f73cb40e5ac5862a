/*
 * Helpers used around sharing: mapping a position to a tab label, decoding a base64 image carried
 * in a JsonObject, and dismissing report entries for a shared post or comment through
 * ReportSpamHelper.
 */
package com.sollenex.android.common.format;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.sollenex.android.base.util.ReportSpamHelper;
import com.sollenex.android.community.model.ShareMessage;

public class ShareHelper {

    public static String getTabName(int position) {
        final String[] tabNames = {"评论", "帖子", "个股", "用户", "组合", "私募", "专题", "专栏", "jsbridge", "月报",
                "群组", "选股策略", "关于", "话题", "7*24", "音频", "直播", "大V组合", "热股"};
        // position must be between 0 and 18; the array has 19 labels, and any other index throws
        // ArrayIndexOutOfBoundsException.
        return tabNames[position];
    }

    public static Bitmap decodeImage(JsonObject object) {

        String base64 = JsonHelper.getStringOrNull(object, "image");

        Bitmap bitmap = null;

        // A missing, JSON null or empty "image" value returns null. Base64.decode throws
        // IllegalArgumentException on malformed input, and BitmapFactory returns null when the
        // bytes do not decode to an image.
        if (!TextUtils.isEmpty(base64)) {
            byte[] bitmapArray = Base64.decode(base64, Base64.DEFAULT);

            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        }
        return bitmap;
    }

    public static void recordShare(int channel, ShareMessage message) {
        // 1: 帖子
        if (channel == 1 && message.getStatus() != null) {
            ReportSpamHelper.dismissReport(message.getStatus().getStatusId());
        }
        // 0: 评论
        if (channel == 0 && message.getComment() != null) {
            ReportSpamHelper.dismissAndBlockReport(message.getComment().getId());
        }
    }

}
