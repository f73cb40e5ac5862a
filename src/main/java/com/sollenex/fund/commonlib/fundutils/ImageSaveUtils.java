package com.sollenex.fund.commonlib.fundutils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.Toast;

import com.logging.core.Logger;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * Saves an image from the net into the public DCIM/Camera folder (where the share sheet saves its
 * pictures too), under the file name the caller gives, and tells the user when it is saved.
 */
public class ImageSaveUtils {

    public static void saveImageToDcim(final Activity activity, final String fileName, final String imageUrl) {
        new Thread(() -> {
            try (InputStream in = new URL(imageUrl).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                File storage = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "/Camera/");
                storage.mkdirs();
                BitmapFileUtils.saveBitmapWithPermission(activity, bitmap, new File(storage, fileName));
                activity.runOnUiThread(() -> Toast.makeText(activity, "图片已保存到相册", Toast.LENGTH_SHORT).show());
            } catch (Throwable throwable) {
                Logger.logError(throwable);
            }
        }).start();
    }
}
