/*
 * Turns an existing file into a Uri that other apps can be given: on Android 7.0 (API 24) and
 * later it goes through FileProvider using the package-name-based authority, and earlier it is a
 * plain file Uri; a null or missing file gives null.
 */
package com.sollenex.xueying.trade.util;

import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.rensara.framework.AppContext;

import java.io.File;

public class FileUriUtil {

    public static String fileProviderAuthority = AppContext.context.getPackageName() + ".fileProvider";

    public static Uri getFileUri(File file)
    {
        if (file != null && file.exists())
        {
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                uri = FileProvider.getUriForFile(AppContext.context,
                        fileProviderAuthority, file);
            }
            else
            {
                uri = Uri.fromFile(file);
            }

            return uri;
        }

        return null;
    }
}
