/*
 * Decodes, scales, rotates, captures and JPEG-encodes bitmaps. decodeBitmap first reads only the
 * image bounds and uses computeScaledSize to cap the longest side. It then uses estimateBitmapSize
 * and getAvailableMemory to shrink that cap further when the result would take too much memory,
 * and calculateSampleSize, built on computeRawSampleSize, to pick the decoder's inSampleSize
 * before the real decode. The other public methods work on bitmaps already in memory and do not
 * depend on each other. rotateBitmap and compressToJpegBytes can recycle their input, so callers
 * must not draw it afterwards.
 */
package com.sollenex.xueying.trade.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Environment;
import android.view.View;

import com.rensara.framework.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class PicUtil {
    /**
     * Built once, when the class loads, from the external storage root.
     */
    public static final String draftDir = Environment.getExternalStorageDirectory() + "/snowball/draft/";

    public enum BitmapQuality {
        DEFAULT,
        ALPHA8,
        ALPHABITMAP,
        NOALPHABITMAP
    }


    /**
     * Rounds the raw factor up to the next power of two when it is 8 or less, and otherwise up to
     * a multiple of 8; for example 3 becomes 4, 5 becomes 8 and 10 becomes 16.
     */
    private static int calculateSampleSize(BitmapFactory.Options options,
                                           int minSideLength, int maxNumOfPixels) {
        int initialSize = computeRawSampleSize(options, minSideLength,
                maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * lowerBound is the smallest factor that keeps the pixel count within maxNumOfPixels, and
     * upperBound is the largest that keeps the shorter side at least minSideLength; -1 disables
     * either limit, and when the two conflict the pixel limit wins. As decodeBitmap calls it, a
     * 4000x3000 image with target 2000x1500 gives lowerBound ceil(sqrt(12e6/3e6)) = 2 and
     * upperBound floor(3000/1500) = 2, so the result is 2.
     */
    private static int computeRawSampleSize(BitmapFactory.Options options,
                                            int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;

        int lowerBound = (maxNumOfPixels == -1) ? 1 :
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 :
                (int) Math.floor(Math.min(w, h) / minSideLength);

        if (upperBound < lowerBound) {
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * 获取可用内存信息
     */
    public static long getAvailableMemory() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) AppContext.context.getSystemService(Context.ACTIVITY_SERVICE);
        // availMem is the memory available to the whole system as ActivityManager reports it, not
        // this process's heap limit.
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    /**
     * 根据最大可用内存，按比率对比特图进行压缩
     *
     * @param picPath           bitmap原始文件存放地址
     * @param maxBitmapLength   bitmap目标最长边长
     * @param maxMemRatio       最大内存使用比率
     * @return 文件不存在或解码失败时为null
     */
    public static Bitmap decodeBitmap(String picPath, int maxBitmapLength, float maxMemRatio) {
        try {
            // A missing file returns null before any decoding, and any exception thrown later is
            // logged and also gives null.
            if (!new File(picPath).exists()) {
                return null;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
            // allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(picPath, options);

            int targetBitmapLength = maxBitmapLength;   //目标边长
            int[] widthAndHeight = computeScaledSize(options, targetBitmapLength);
            long estimateBitmapSize = estimateBitmapSize(widthAndHeight[0], widthAndHeight[1]); //预估位图大小

            long availMemory = getAvailableMemory();
            float maxFitMemoryRate = maxMemRatio;           //最大可用内存比率
            // availMemory * maxFitMemoryRate is the memory budget. For example, a 2000x1500
            // estimate of 12,007,001 bytes against a budget of about 3,001,750 scales the side by
            // sqrt(0.25), so 2000 becomes about 1000 and the target becomes about 1000x750.
            if ((float) estimateBitmapSize > availMemory * maxFitMemoryRate) {
                //高损压缩, 边长按可用内存与预估大小之比的平方根缩小
                targetBitmapLength = (int) (maxBitmapLength * Math.sqrt(availMemory * maxFitMemoryRate / (float) estimateBitmapSize));
                widthAndHeight = computeScaledSize(options, targetBitmapLength);
            }
            // The target's shorter side and its pixel count are the two limits. Because the
            // decoder only divides by the whole factor that calculateSampleSize rounds, the
            // decoded bitmap is near the target but not exactly that size.
            options.inSampleSize = calculateSampleSize(options, Math.min(widthAndHeight[0], widthAndHeight[1]), widthAndHeight[0] * widthAndHeight[1]);
            // The second decode allocates pixels at the chosen sample size.
            options.inJustDecodeBounds = false;
            options.inInputShareable = true;
            options.inPurgeable = true;

            return BitmapFactory.decodeFile(picPath, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static int[] computeScaledSize(BitmapFactory.Options options, int maxBitmapLength) {
        /**
         * 计算缩放后的尺寸
         */
        int width = options.outWidth;
        int height = options.outHeight;
        int[] targetWidthAndHeight = new int[2];

        // A cap strictly larger than the longest side keeps the original size. An equal cap goes
        // through the scaling below and yields the same size.
        if (maxBitmapLength > Math.max(width, height)) {
            targetWidthAndHeight[0] = width;
            targetWidthAndHeight[1] = height;
            return targetWidthAndHeight;
        }

        //限定最长边长
        int targetWidth = width;
        int targetHeight = height;
        // Integer division truncates; 4000x3000 with a cap of 2000 gives 2000x1500, and 3000x4000
        // gives 1500x2000.
        if (width >= height) {
            targetWidth = maxBitmapLength;
            targetHeight = (height * maxBitmapLength / width);
        } else {
            targetHeight = maxBitmapLength;
            targetWidth = (width * maxBitmapLength / height);
        }

        targetWidthAndHeight[0] = targetWidth;
        targetWidthAndHeight[1] = targetHeight;
        return targetWidthAndHeight;
    }

    /**
     * 获取bitmap位图压缩后的字节流
     */
    public static byte[] compressToJpegBytes(Bitmap curBitmap, boolean releaseBitmapOriginData) {
        byte[] data = null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 is the JPEG maximum, and the whole encoded image is held in memory.
        curBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        // Recycling here comes after compress has already written every byte into baos, so data is
        // unaffected.
        if (releaseBitmapOriginData) {
            curBitmap.recycle();
        }

        data = baos.toByteArray();

        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * 获得指定区域的View截屏
     *
     * @return 可能为null
     */
    public static Bitmap captureView(View activityView, int x, int y, int width, int height) {
        Bitmap bitmap = null;

        // A non-positive width or height returns null without drawing.
        if (width > 0 && height > 0) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Shifting the canvas by (-x, -y) puts the view's point (x, y) at the bitmap's
            // top-left, so only that region is kept.
            canvas.translate(-x, -y);
            activityView.draw(canvas);
        }

        return bitmap;
    }

    /**
     * 根据角度和是否镜像对Bitmap进行重建, 原Bitmap就会被回收了
     * 返回的Bitmap可能和原bitmap是同一个
     */
    public static Bitmap rotateBitmap(Bitmap src, int degree, boolean flipHorizontal) {
        Matrix m = new Matrix();
        m.postRotate(degree);
        // The mirror is post-concatenated, so it flips the already rotated image horizontally.
        if (flipHorizontal) {
            m.postScale(-1, 1);
        }

        Bitmap bitmap = null;
        try {
            // Any Throwable, including OutOfMemoryError, leaves bitmap null, and src is then
            // returned unchanged.
            bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
        } catch (Throwable oom) {
            //ignore
        }

        if (bitmap == null) {
            bitmap = src;
        }

        // src is recycled only when a new bitmap was produced, so a returned src stays usable.
        if (src != bitmap) {
            src.recycle();
        }

        return bitmap;
    }

    /**
     * 评估Bitmap占用内存大小
     */
    public static long estimateBitmapSize(int width, int height) {
        // Adds 0.5 to each side and counts 4 bytes per pixel, the ARGB_8888 size; 2000x1500 gives
        // 2000.5 * 1500.5 * 4 = 12,007,001.
        return (long) ((width + 0.5) * (height + 0.5) * 4.0);
    }

}
