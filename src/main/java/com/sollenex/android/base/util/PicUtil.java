/*
 * Loads, resizes, rotates, saves, blurs and captures Android bitmaps, and reads the face and gift
 * icon arrays. The file loaders first decode only the image bounds and pick a target size. They
 * turn that size into an inSampleSize through computeSampleSize and calculateInSampleSize, then
 * decode for real. loadRotatedBitmap chains loadArgbBitmap, which goes through loadBitmapReference
 * and decodeBitmapReference, with rotateByExif. loadScaledBitmap also shrinks its target to fit a
 * share of the system's available memory. Decode failures are logged, and the loaders return null
 * instead of throwing.
 */
package com.sollenex.android.base.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.commonui.util.ResourceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PicUtil {

    /**
     * Built once at class load from the external storage root, and ends with "/" so a file name
     * can be appended directly.
     */
    public static final String DRAFT_DIR = Environment.getExternalStorageDirectory()
            .toString() + "/snowball/draft/";

    /** Where pictures shared in from other apps are copied before posting; ends with "/" as DRAFT_DIR. */
    public static final String IMAGE_CACHE_DIR = Environment.getExternalStorageDirectory()
            .toString() + "/snowball/image/";

    /**
     * Writes the bitmap as JPEG to filePath, creating parent folders and replacing any existing
     * file, then asks the media scanner to index it. byteSize is a target in KB and is used only
     * when isCompress is true. A trial encode at quality 100 measures the size, and quality is
     * scaled down in proportion: 800 KB with a 200 KB target gives 200 / 800 * 100 = 25. Errors
     * are logged, not thrown, and a null bitmap writes nothing.
     */
    public static void saveBitmap(String filePath, Bitmap bitmap, int byteSize,
            boolean isCompress) {
        if (bitmap == null) {
            return;
        }
        try {
            // Everything up to and including the last "/" is the folder, and the rest is the file
            // name.
            int pos = filePath.lastIndexOf("/") + 1;
            final String directoryStr = filePath.substring(0, pos);
            final String filename = filePath.substring(pos);

            File directory = new File(directoryStr);
            if (!directory.isDirectory()) {
                directory.mkdirs();
            }

            File file = new File(directoryStr, filename);
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream fileOut = new FileOutputStream(file);

            int quality = 100;
            // 默认不压缩
            if (isCompress && byteSize > 0) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);          // 质量压缩方法，把压缩后的数据存放到baos中 (100表示不压缩,0表示压缩到最小)
                int bitmapSize = baos.toByteArray().length / 1024;
                if (bitmapSize > byteSize) {        //质量需压缩
                    quality = (int) ((double) byteSize / bitmapSize * 100);
                }
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOut);
            fileOut.flush();
            fileOut.close();

            // 通知媒体库扫描新文件
            MediaScannerConnection.scanFile(AppEngine.getInstance().getContext(), new String[]{file.getAbsolutePath()}, null, null);

        } catch (Exception e) {
            LogManager.instance.error(e);
        }
    }


    /**
     * Decodes with maxWidth as the side limit, no height limit, sampling on and the given config.
     * Returns null when maxWidth is not positive or quality is null. The bitmap inside the
     * reference can be collected once nothing holds it strongly, so callers must copy it or check
     * get() right away.
     */
    public static WeakReference<Bitmap> loadBitmapReference(String filePath,
            BitmapQuality quality, int maxWidth) {

        return decodeBitmapReference(filePath, quality, maxWidth, -1, true, true);
    }

    /**
     * Reads the bounds, picks a target size, sets inSampleSize when isSampling and
     * inPreferredConfig when isConfiguration, then decodes. Returns null on rejected input, a
     * missing file or an exception.
     */
    private static WeakReference<Bitmap> decodeBitmapReference(String filePath, BitmapQuality quality, int maxWidth, int maxHeight, boolean isSampling, boolean isConfiguration) {

        if (isSampling && maxWidth <= 0) {
            return null;
        }
        if (isConfiguration && quality == null) {
            return null;
        }

        WeakReference<Bitmap> bmp = null;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                BitmapFactory.Options option = new BitmapFactory.Options();
                option.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, option);
                int srcWidth = option.outWidth;
                int srcHeight = option.outHeight;
                int dstWidth;
                int dstHeight;

                // 缩放宽高
                if (maxWidth > 0 && maxHeight == -1) {
                    // For a portrait source, dstWidth is maxWidth and dstHeight keeps the aspect
                    // ratio; otherwise the two are swapped so that dstHeight is maxWidth. With
                    // maxWidth 2048 and a 4000x3000 source, 2048 * 3000 / 4000 = 1536, and the
                    // source is landscape, so dstWidth is 1536 and dstHeight is 2048.
                    dstHeight = maxWidth * srcHeight / srcWidth;
                    if (srcWidth < srcHeight) {
                        dstWidth = maxWidth;
                    } else {
                        dstWidth = dstHeight;
                        dstHeight = maxWidth;
                    }
                } else if (maxWidth > 0 && maxHeight > 0) {
                    // When both limits are given, the larger one serves as the single side limit
                    // and is sized as in the branch above.
                    maxWidth = Math.max(maxWidth, maxHeight);
                    dstHeight = maxWidth * srcHeight / srcWidth;
                    if (srcWidth < srcHeight) {
                        dstWidth = maxWidth;
                    } else {
                        dstWidth = dstHeight;
                        dstHeight = maxWidth;
                    }
                } else {
                    // With no limit, the source size is kept and maxWidth becomes -1, which
                    // computeSampleSize reads as no width limit.
                    dstWidth = srcWidth;
                    dstHeight = srcHeight;
                    maxWidth = -1;
                }

                // 量化
                if (isSampling) {
                    // In the 4000x3000 example, the pixel budget is 1536 * 2048 = 3145728.
                    option.inSampleSize = calculateInSampleSize(option, maxWidth, dstWidth * dstHeight);
                }

                // 解析
                option.inJustDecodeBounds = false;

                option.inInputShareable = true;
                option.inPurgeable = true;

                // Each BitmapQuality maps to one pixel config. ARGB_8888 takes 4 bytes a pixel,
                // RGB_565 and ARGB_4444 take 2, and ALPHA_8 takes 1.
                if (isConfiguration) {
                    switch (quality) {
                        case DEFAULT:
                            option.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            break;
                        case ALPHA8:
                            option.inPreferredConfig = Bitmap.Config.ALPHA_8;
                            break;
                        case NOALPHABITMAP:
                            option.inPreferredConfig = Bitmap.Config.RGB_565;
                            break;
                        case ALPHABITMAP:
                            option.inPreferredConfig = Bitmap.Config.ARGB_4444;
                            break;
                    }
                }

                // decodeFile returns null for an image it cannot decode, and then the reference
                // holds null.
                bmp = new WeakReference<>(BitmapFactory
                        .decodeFile(filePath, option));
            }
        } catch (Exception e) {
            LogManager.instance.error(e);
        }

        return bmp;
    }

    /**
     * 计算采样率：不超过8时取不小于它的2的幂，否则向上取8的倍数
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int maxPixels, int totalPixels) {
        // Rounding turns 3 into 4 and 5 into 8, while 9 and 12 become 16 and 17 becomes 24.
        int initialSize = computeSampleSize(options, maxPixels, totalPixels);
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
     * 计算直接的处理能力
     */
    private static int computeSampleSize(BitmapFactory.Options options, int maxPixels, int totalPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // lowerBound is the smallest factor that brings width times height within totalPixels, and
        // upperBound is how many times maxPixels fits in the width. A value of -1 means no limit
        // and gives 1 and 128. Take a 4000x3000 source with a budget of 3145728: sqrt(12000000 /
        // 3145728) ≈ 1.95 gives lowerBound 2, and maxPixels 2048 gives floor(4000 / 2048) = 1. The
        // bounds cross, so 2 is returned and the image decodes at 2000x1500.
        int lowerBound = (totalPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / totalPixels));
        int upperBound = (maxPixels == -1) ? 128 : (int) Math.floor(w / maxPixels);

        if (upperBound < lowerBound) {
            return lowerBound;
        }

        if ((totalPixels == -1) && (maxPixels == -1)) {
            return 1;
        }
        return (maxPixels == -1) ? lowerBound : upperBound;
    }

    /**
     * Returns the decoded file turned upright from its EXIF orientation, or null when path is null
     * or decoding fails.
     */
    public static Bitmap loadRotatedBitmap(Context context, String path) {
        if (path != null) {
            Bitmap bmp = loadArgbBitmap(context, path);
            if (bmp != null) {
                return rotateByExif(path, bmp);
            }
        }
        return null;
    }

    public static Bitmap loadArgbBitmap(Context context, String filePath) {
        WeakReference<Bitmap> ref = null;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                BitmapFactory.Options option = new BitmapFactory.Options();
                option.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, option);
                int srcWidth = option.outWidth;
                int srcHeight = option.outHeight;
                // The side limit is 2048, tripled to 6144 for images at least three times taller
                // than wide. The ratio uses integer division, so 1000x3000 qualifies and 1000x2999
                // does not.
                int sampleCount = 2048;
                if (srcHeight / srcWidth >= 3) {
                    sampleCount *= 3;
                }
                ref = loadBitmapReference(filePath, BitmapQuality.DEFAULT,
                        sampleCount);
            }
        } catch (Exception e) {
            LogManager.instance.error(e);
        }
        if (ref != null && ref.get() != null) {
            // The copy is a mutable ARGB_8888 bitmap that the caller holds strongly, so it no
            // longer depends on the weak reference.
            return ref.get().copy(Bitmap.Config.ARGB_8888, true);
        }
        return null;
    }

    public static long getAvailableMemory() {

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) AppEngine.getInstance().getAppContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        return mi.availMem;
    }

    /**
     * Decodes the file so that its longest side is at most maxWidth and its estimated size fits
     * within memUsageRate times the available memory. Returns null when the file is missing or
     * decoding fails.
     */
    public static Bitmap loadScaledBitmap(String filePath, int maxWidth, float memUsageRate) {
        try {
            File file = new File(filePath);
            if (file.exists()) {
                BitmapFactory.Options option = new BitmapFactory.Options();
                option.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, option);

                int[] dwh = computeTargetSize(option, maxWidth);
                // 计算是否需要再次缩放
                long estimateSize = estimateBitmapSize(dwh[0], dwh[1]);
                long availableMem = getAvailableMemory();
                // Scaling both sides by the square root of the memory ratio scales the byte
                // estimate by that ratio. A 4000x3000 target estimates about 48 MB. With 200 MB
                // available and a rate of 0.1, the factor is sqrt(20 / 48) ≈ 0.645, so a maxWidth
                // of 4000 becomes 2581 and the target becomes 2581x1935.
                if (estimateSize > availableMem * memUsageRate) {
                    double ration = Math.sqrt(availableMem * memUsageRate / estimateSize);
                    dwh = computeTargetSize(option, (int) (maxWidth * ration));
                }

                // The shorter target side serves as the width limit. For a 4000x3000 source and a
                // 2581x1935 target, lowerBound is ceil(sqrt(12000000 / 4994235)) = 2 and
                // upperBound is floor(4000 / 1935) = 2, so inSampleSize is 2.
                option.inSampleSize = calculateInSampleSize(option, Math.min(dwh[0], dwh[1]), dwh[0] * dwh[1]);
                option.inJustDecodeBounds = false;
                option.inInputShareable = true;
                option.inPurgeable = true;

                return BitmapFactory
                        .decodeFile(filePath, option);
            }
        } catch (Exception e) {
            LogManager.instance.error(e);
        }
        return null;
    }

    /***
     * 计算图片尺寸，最大边长为max
     */
    private static int[] computeTargetSize(BitmapFactory.Options option, int max) {
        int w = option.outWidth;
        int h = option.outHeight;
        int dw, dh;

        int[] dwh = new int[2];

        // A limit above the longest side keeps the original size, while a limit equal to it yields
        // the same numbers through the scaling below.
        if (max > Math.max(w, h)) {
            dwh[0] = w;
            dwh[1] = h;
            return dwh;
        }

        // The longest side becomes max and the other side keeps the ratio, using integer division:
        // 3000x4000 with max 2048 gives 3000 * 2048 / 4000 = 1536, so the result is 1536x2048.
        if (w >= h) {
            dw = max;
            dh = h * max / w;
        } else {
            dw = w * max / h;
            dh = max;
        }
        dwh[0] = dw;
        dwh[1] = dh;
        return dwh;
    }

    /**
     * Returns a new bitmap turned by the file's EXIF rotation, or bmp itself when the EXIF data
     * can't be read or shows no 90, 180 or 270 degree turn. Mirrored orientations are left as they
     * are, and the input bitmap is not recycled.
     */
    public static Bitmap rotateByExif(String path, Bitmap bmp) {

        ExifInterface exif;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            LogManager.instance.error(e);
            return bmp;
        }

        int orientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);

        int degree = 0;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
        }
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                    bmp.getHeight(), matrix, true);
        }
        return bmp;
    }

    /**
     * 载入 Face大小
     *
     * @return 默认为50px
     */
    public static int getDefaultSize(Context context) {
        int size = 50;
        return size;
    }

    /**
     * 评估图片宽高 所占存储
     */
    public static long estimateBitmapSize(int w, int h) {
        // Counts four bytes a pixel, as for ARGB_8888, with each side padded by 0.5: 100x100 gives
        // 100.5 * 100.5 * 4 = 40401.
        return (long) ((w + 0.5) * (h + 0.5) * 4);
    }

    public static List<Drawable> getFaceIconDrawables(Context context) {
        List<Drawable> drawables = new ArrayList<>();
        Resources r = context.getResources();
        TypedArray array = r.obtainTypedArray(R.array.face_icons);
        // Reads a fixed 63 entries. getResourceId falls back to 0 for an entry that is not a
        // resource reference.
        for (int i = 0; i < 63; ++i) {
            drawables.add(ResourceUtil.getDrawable(array.getResourceId(i, 0)));
        }
        array.recycle();
        return drawables;
    }

    public static Drawable getFaceIcon(Context context, int faceId) {
        if (faceId < 0) {
            faceId = 19;  // default face
        }
        Resources r = context.getResources();
        TypedArray array = r.obtainTypedArray(R.array.face_icons);
        Drawable face = ResourceUtil.getDrawable(array.getResourceId(faceId, 0));
        array.recycle();
        return face;
    }

    public static List<Drawable> getGiftIconDrawables(Context context) {
        List<Drawable> drawables = new ArrayList<>();
        Resources r = context.getResources();
        TypedArray array = r.obtainTypedArray(R.array.gift_icons);
        // Unlike the face list, the gift list takes every entry the array holds.
        for (int i = 0; i < array.length(); i++) {
            drawables.add(ResourceUtil.getDrawable(array.getResourceId(i, 0)));
        }
        array.recycle();
        return drawables;
    }

    /**
     * 图片解码格式
     */
    public enum BitmapQuality {
        /**
         * The switch in decodeBitmapReference reads these constants to set inPreferredConfig.
         */
        DEFAULT,
        ALPHA8,
        ALPHABITMAP,
        NOALPHABITMAP
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of width by height, shifted so that the view's
     * point (x, y) lands on the bitmap's top left corner. Returns null when either size is zero or
     * negative.
     */
    public static Bitmap captureView(View view, int x, int y, int width, int height) {
        Bitmap newBitmap = null;
        if (width > 0 && height > 0) {
            newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            canvas.translate(-x, -y);
            view.draw(canvas);
        }
        return newBitmap;
    }

    /**
     * Returns a blurred ARGB_8888 copy and recycles srcBmp, so callers must not use the source
     * afterwards. The blur step runs only on API 17 and later, and ScriptIntrinsicBlur takes radii
     * above 0 up to 25.
     */
    @SuppressLint("NewApi")
    public static Bitmap blurBitmap(Bitmap srcBmp, float radius) {
        Bitmap bitmap = Bitmap.createBitmap(srcBmp.getWidth(), srcBmp.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript rs = RenderScript.create(AppEngine.getInstance().getAppContext());
        Allocation input = Allocation.createFromBitmap(rs, srcBmp);
        Allocation output = Allocation.createFromBitmap(rs, bitmap);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setRadius(radius);
            script.setInput(input);
            script.forEach(output);
        }
        output.copyTo(bitmap);
        srcBmp.recycle();

        // Each call creates its own RenderScript context and destroys it here.
        rs.destroy();
        return bitmap;
    }

    public static void enableStrictMode() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= 18) {
            builder.detectFileUriExposure();
        }
    }
}
