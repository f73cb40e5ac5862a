/*
 * Chooses the header that XueYingRefreshHeader wraps: XueYingLottieRefreshHeader when the assets
 * list at least one entry under the lottie refresh_header folder, otherwise XueYingHeader. The
 * result is cached in its own static fields, apart from RefreshHeaderFactory's, so each factory
 * lists that folder once.
 */
package com.sollenex.android.commonui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.rensara.framework.AppContext;
import com.rensara.framework.log.debug.LogManager;

import java.io.File;
import java.io.IOException;

final class XueYingRefreshHeaderFactory {

    private static boolean lottieChecked = false;
    private static int lottieAssetCount = 0;

    static RefreshHeaderView create(Context context, @Nullable AttributeSet attrs) {
        if (hasLottieAssets()) {
            return new XueYingLottieRefreshHeader(context, attrs);
        } else {
            return new XueYingHeader(context, attrs);
        }
    }

    /**
     * 检查 assets 中是否有 lottie 刷新动画文件，结果只检查一次并缓存
     */
    private static boolean hasLottieAssets() {
        if (lottieChecked) {
            return lottieAssetCount >= 1;
        }
        try {
            final String[] assets = AppContext.AppContextHolder.getAssets().list("lottie" + File.separator + "refresh_header");
            lottieChecked = true;
            // A null listing counts as zero, and one or more entries selects the Lottie header.
            lottieAssetCount = assets == null ? 0 : assets.length;
            return lottieAssetCount >= 1;
        } catch (IOException e) {
            // Marked as checked even on failure, so a failed listing is not retried and every
            // later call returns false.
            lottieChecked = true;
            LogManager.INSTANCE.error(e);
        }
        return false;
    }

}
