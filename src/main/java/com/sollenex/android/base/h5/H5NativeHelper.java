/*
 * Native helpers called from the web bridge: audio recording, screenshot capture and composition,
 * saving an image to the album, an installed-package check, a local pay broadcast, a value lookup
 * through H5Storage, and an activity liveness check. composeScreenshot is the shared core. It
 * crops the web view to a rect given in density-independent units and can stack a decoded base64
 * image above or below the crop. captureScreenshotBase64 and H5DialogHelper.shareWithScreenshot
 * both build on it. Results go back through the JsBridgeHost callbacks named in the arguments.
 */
package com.sollenex.android.base.h5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.PicUtil;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.gear.common.js.H5Storage;
import com.sollenex.gear.common.js.JsBridgeHost;
import com.sollenex.gear.util.JsonFieldReader;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

/**
 * 原生系统相关
 */

public class H5NativeHelper {
    /**
     * 开始录音
     *
     * @param activity      上下文
     * @param duration      时长（秒）
     */
    public static void startRecording(Activity activity, final String bid, String logo, String duration) {
        // Request code 9998 is reused for the timed stop below so that it targets the same
        // recording.
        ToastUtils.requestRecordingPermission(activity, 9997);
        ToastUtils.startRecording(activity, null, bid, logo, 9998, true, false);

        // duration is whole seconds as text, so "15" gives 15000 ms. Text such as "1.5" throws
        // NumberFormatException, and values above 2147483 seconds overflow int.
        int millis = Integer.parseInt(duration) * 1000;
        ToastUtils.stopRecordingAfter(activity, 9998, millis);
    }

    /**
     * Any exception while composing, compressing or encoding is logged, and the cancel value is
     * passed to showToast.
     */
    public static void captureScreenshotBase64(final JsBridgeHost jsBridgeHost, JsonObject rawObj) {
        try {
            Bitmap bitmap = composeScreenshot(jsBridgeHost, rawObj);

            int compressRate;
            // compressRate is a 0 to 1 fraction mapped to JPEG quality: 0.8 gives 80, and absent
            // or exactly 1.0 gives 100. The cast truncates, so 0.555 gives 55.
            if (!JsonFieldReader.isAbsent(rawObj, "compressRate") && rawObj.get("compressRate").getAsFloat() != 1.0f) {
                compressRate = (int) (rawObj.get("compressRate").getAsFloat() * 100);
            } else {
                compressRate = 100;
            }

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, compressRate, outputStream);
            // The bitmap is recycled right after compression because only the encoded bytes are
            // needed from here on.
            bitmap.recycle();

            byte[] bytes = outputStream.toByteArray();

            String callbackKey;
            if (rawObj.has("success")) {
                callbackKey = rawObj.get("success").getAsString();
            } else {
                callbackKey = "";
            }

            // Base64.DEFAULT wraps the output with line breaks. The string is placed under
            // imageBase64 in a JSON object, and that object's serialized text is the callback
            // argument.
            String imageBase64 = Base64.encodeToString(bytes, Base64.DEFAULT);
            JsonObject rawResult = new JsonObject();
            rawResult.addProperty("imageBase64", imageBase64);
            jsBridgeHost.callJs(callbackKey, rawResult.toString());
            outputStream.close();
        } catch (Exception ex) {
            LogManager.instance.error(ex);
            String failCallback;
            if (rawObj.has("cancel")) {
                failCallback = rawObj.get("cancel").getAsString();
            } else {
                failCallback = "";
            }
            jsBridgeHost.showToast(failCallback);
        }
    }

    /**
     * Returns null when rect is absent and no non-empty insertImageBase64 is given. rect values
     * are density-independent and are converted with DensityUtils.toPixels before the web view is
     * cropped.
     */
    public static Bitmap composeScreenshot(final JsBridgeHost jsBridgeHost, JsonObject rawObj) {
        Bitmap bitmap = null;

        // Compose native and web content.
        if (rawObj.has("rect")) {
            JsonObject rectObject = rawObj.getAsJsonObject("rect");
            int x = rectObject.get("x").getAsInt();
            int y = rectObject.get("y").getAsInt();
            int width = rectObject.get("w").getAsInt();
            int height = rectObject.get("h").getAsInt();

            bitmap = PicUtil.captureView(
                    jsBridgeHost.getWebView(),
                    (int) DensityUtils.toPixels(x),
                    (int) DensityUtils.toPixels(y),
                    (int) DensityUtils.toPixels(width),
                    (int) DensityUtils.toPixels(height));
        }

        if (!JsonFieldReader.isAbsent(rawObj, "insertImageBase64")) {
            // An insert image is joined to the captured bitmap, whose width is read, so a
            // non-empty insertImageBase64 needs rect alongside it.
            if (rawObj.get("insertImageBase64").getAsString().length() > 0) {
                String insertImageBase64 = rawObj.get("insertImageBase64").getAsString();
                byte[] decodedBytes = Base64.decode(insertImageBase64, Base64.DEFAULT);
                Bitmap insertImageBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                // The insert is scaled to the capture's width with its aspect ratio kept. A
                // 540x200 insert under a 1080-wide capture gets ratio 2.0 and becomes 1080x400.
                if (insertImageBitmap.getWidth() != bitmap.getWidth()) {
                    float ratio = Float.valueOf(bitmap.getWidth()) / Float.valueOf(insertImageBitmap.getWidth());
                    Bitmap resizeBitmap = Bitmap.createScaledBitmap(
                            insertImageBitmap,
                            (int) (insertImageBitmap.getWidth() * ratio),
                            (int) (insertImageBitmap.getHeight() * ratio),
                            true
                    );
                    insertImageBitmap.recycle();
                    insertImageBitmap = resizeBitmap;
                }

                // The output is as wide as the capture and as tall as both images together.
                // insertPosition "top" puts the insert above; any other value, or none, puts it
                // below.
                Bitmap result = Bitmap.createBitmap(
                        bitmap.getWidth(),
                        bitmap.getHeight() + insertImageBitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new android.graphics.Canvas(result);
                if (!JsonFieldReader.isAbsent(rawObj, "insertPosition") && "top".equals(rawObj.get("insertPosition").getAsString())) {
                    canvas.drawBitmap(insertImageBitmap, 0, 0, null);
                    canvas.drawBitmap(bitmap, 0, insertImageBitmap.getHeight(), null);
                } else {
                    canvas.drawBitmap(bitmap, 0, 0, null);
                    canvas.drawBitmap(insertImageBitmap, 0, bitmap.getHeight(), null);
                }
                // Both sources are recycled once drawn, so the caller receives only the combined
                // bitmap.
                bitmap.recycle();
                insertImageBitmap.recycle();

                bitmap = result;
            }
        }
        return bitmap;
    }

    public static void saveImageToAlbum(final JsBridgeHost jsBridgeHost, String base64, String successCallback, String failCallback) {
        try {
            byte[]  bitmapArray =  Base64.decode(base64, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
            // 存储到 DCIM/Camera 目录
            final String path = String.format(Locale.CHINA, "%s/%s/Camera/image_%d.jpg",
                    Environment.getExternalStorageDirectory(),
                    Environment.DIRECTORY_DCIM,
                    System.currentTimeMillis());

            PicUtil.saveBitmap(path, bitmap, 0, false);

            jsBridgeHost.callJs(successCallback, path);
        } catch (Exception ex) {
            // A thrown failure, such as malformed base64 or a save that throws, runs failCallback
            // with an empty argument.
            jsBridgeHost.runScript(failCallback, "");
        }
    }

    public static void checkPackageInstalled(final JsBridgeHost jsBridgeHost, final String packageName, String callbackKey) {
        Context context = AppEngine.getInstance().getContext();
        final PackageManager packageManager = context.getPackageManager();
        boolean hasInstalled = false;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so reaching
            // the next line means it is installed. The callback receives the text true or false.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            hasInstalled = true;
        } catch (PackageManager.NameNotFoundException ex) {
            hasInstalled = false;
        }
        jsBridgeHost.callJs(callbackKey, String.valueOf(hasInstalled));
    }

    public static void sendPaySuccessBroadcast(Activity activity, boolean payState) {
        final Intent intent = new Intent("com.sollenex.android.action.paySuccess");
        intent.putExtra("extra_pay_state", payState);
        // Because it is sent through LocalBroadcastManager, only receivers registered in this
        // app's process for this action get it.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    public static void sendDecodedValue(final JsBridgeHost jsBridgeHost, String encodedValue, String callbackKey) {
        jsBridgeHost.callJs(callbackKey, H5Storage.checkName(encodedValue));
    }

    /**
     * Checks whether the activity is still alive.
     * @param activity an Activity object
     * @return false if activity is null, finishing or destroyed, otherwise true
     */
    public static boolean isActivityAlive(Activity activity) {
        if (activity == null) {
            return false;
        }

        return !activity.isFinishing() && !activity.isDestroyed();
    }


}
