/*
 * Holds app-wide constants: a storage folder under external storage, request codes for gallery,
 * camera and crop results, file extension and format strings, a query string and a scale ratio.
 */
package com.sollenex.android.base;

import android.os.Environment;

public class AppConstants {
    public static final String snowballDir = Environment.getExternalStorageDirectory() + "/snowball/";

    /**
     * Apart from snowballDir these fields are not final, so any code can reassign them at runtime.
     */
    public static int requestCodeGallery = 1001;

    public static String apkExtension = "apk";

    public static String pdfExtension = "pdf";

    public static int requestCodeCamera = 101;

    public static int requestCodeCrop = 102;

    public static String tokenQuery = "need_token=true";

    public static float scaleRatio = 1.97f;
    public static String signSalt = "SIGN_SALT_PLACEHOLDER";

    public static String gifFormat = "GIF";
    public static String longImageLabel = "长图";
}
