/*
 * Picks the refresh header to build: if the app's assets hold at least one entry under the lottie
 * refresh_header folder it returns a LottieRefreshHeader, otherwise a SnowBallHeader. The asset
 * lookup runs once per process, and its result is kept in two static fields that every call
 * shares.
 */
package com.sollenex.android.commonui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.rensara.framework.AppContext;
import com.rensara.framework.log.debug.LogManager;

import java.io.File;
import java.io.IOException;

final class RefreshHeaderFactory {

    /**
     * Set after the first lookup whether it succeeded or threw, so later calls only read the
     * cached count and never list the assets again.
     */
    private static boolean lottieChecked = false;
    private static int lottieAssetCount = 0;

    static RefreshHeaderView create(Context context, @Nullable AttributeSet attrs) {
        if (hasLottieAssets()) {
            return new LottieRefreshHeader(context, attrs);
        } else {
            return new SnowBallHeader(context, attrs);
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
            lottieAssetCount = assets == null ? 0 : assets.length;
            return lottieAssetCount >= 1;
        } catch (IOException e) {
            // On IOException the count stays 0, so this call and every later call report no Lottie
            // assets.
            lottieChecked = true;
            LogManager.INSTANCE.error(e);
        }
        return false;
    }

}
