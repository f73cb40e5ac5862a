/*
 * Helpers for live pages: dp-to-pixel conversion, a WiFi check and round avatar cropping.
 */
package com.sollenex.android.live.biz.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 直播页用到的尺寸换算与网络判断。
 */
public class DensityUtil {

    /** dp 换算成像素，四舍五入。 */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds a positive result to the nearest pixel. For
        // example, 10 dp at density 2.75 gives 27.5 + 0.5, which casts to 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * dip2px and dpToPx only delegate to dp2px.
     */
    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    /** 当前连着的网络是否 WiFi；没有网络时为 false。 */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is read as no WiFi.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 把图片中间的正方形裁成圆形（头像用）；borderWidth 是圆外留空的像素宽。
     */
    public static Bitmap toCircleBitmap(Bitmap source, int borderWidth) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // Shifts the shader by half the extra length on each axis so the centred square is
        // sampled. A 300x200 source gives size 200, with a shift of -50 on x and 0 on y.
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        float radius = size / 2f;
        // The new ARGB_8888 bitmap starts out transparent, so the band of borderWidth pixels
        // outside the circle stays clear.
        canvas.drawCircle(radius, radius, radius - borderWidth, paint);
        return output;
    }
}
