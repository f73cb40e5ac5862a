package me.nereo.multi_image_selector.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Loads the picture to edit and saves the edited one (into the app's picture folder). */
public class PicUtil {

    /** Decodes path no larger than about maxWidth x maxHeight, turned upright; null if it cannot be read. */
    public static Bitmap loadScaledBitmap(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= maxWidth || opts.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        return bitmap == null ? null : com.sollenex.android.base.util.PicUtil.rotateByExif(path, bitmap);
    }

    /** Writes bitmap as JPEG under the image cache folder and returns the file's path. */
    public static String saveBitmap(Bitmap bitmap, String fileName) {
        String path = com.sollenex.android.base.util.PicUtil.IMAGE_CACHE_DIR + fileName;
        com.sollenex.android.base.util.PicUtil.saveBitmap(path, bitmap, 0, false);
        return path;
    }
}
