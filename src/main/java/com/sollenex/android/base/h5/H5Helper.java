/*
 * Static helpers for the web page layer. They turn a comma-separated list of feature names into
 * Android permission strings, read a camera setting from a JSON object, create a uniquely named
 * image file in shared Pictures storage, and handle a file link. For a link, handleFileUrl either
 * opens a PDF in the in-app web view or asks the user to confirm and then passes the URL to
 * startDownload. startDownload uses the system DownloadManager when its downloads screen resolves,
 * and otherwise hands the URL to any app that can view it.
 */
package com.sollenex.android.base.h5;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.WebViewActivity;
import com.sollenex.gear.util.TextFormatter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.sollenex.xueying.trade.camera.CameraSetting;

public final class H5Helper {

    public static File createImageFile() throws IOException {
        // The name is "JPEG_", a local-time stamp in yyyyMMdd_HHmmss form and an underscore.
        // createTempFile adds a random part and ".jpg" and creates the empty file, so two calls in
        // the same second still get different files. It throws IOException when the public
        // Pictures directory cannot be written.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    public static String[] toPermissions(String permissions) {
        // Parts are not trimmed and matching is case-sensitive, so "CAMERA, PHONE" maps only the
        // first name. The result keeps one slot per part and leaves null where a name is unknown,
        // so "CAMERA,SMS" gives the camera permission followed by null.
        String[] names = permissions.split(",");
        String[] result = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            String permissionString = toPermissionName(name);
            if (!TextFormatter.isEmpty(permissionString)) {
                result[i] = permissionString;
            }
        }
        return result;
    }

    /**
     * Returns the empty string for any name other than the four handled here.
     */
    private static String toPermissionName(String name) {
        String permissionName = "";
        switch (name) {
            case "LOCATION":
                permissionName = Manifest.permission.ACCESS_FINE_LOCATION;
                break;
            case "PHONE":
                permissionName = Manifest.permission.READ_PHONE_STATE;
                break;
            case "MICROPHONE":
                permissionName = Manifest.permission.RECORD_AUDIO;
                break;
            case "CAMERA":
                permissionName = Manifest.permission.CAMERA;
                break;
        }
        return permissionName;
    }

    static boolean isDownloadManagerAvailable(Context context) {
        try {
            // Looks for the system downloads list activity by its explicit component; an empty
            // match, or any exception during the query, counts as unavailable.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClassName("com.android.providers.downloads.ui", "com.android.providers.downloads.ui.DownloadList");
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            return list.size() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static CameraSetting parseCameraSetting(JsonObject json) {
        // Returns null when the JSON has no cameraType key; otherwise returns a setting whose type
        // and tips are filled only when present and non-empty.
        CameraSetting cameraSetting = null;
        if (json.has("cameraType")) {
            String cameraType = json.get("cameraType").getAsString();
            cameraSetting = new CameraSetting();
            if (!TextFormatter.isEmpty(cameraType)) {
                cameraSetting.setCameraType(cameraType);
            }
            if (json.has("tips")) {
                String tips = json.get("tips").getAsString();
                if (!TextFormatter.isEmpty(tips)) {
                    cameraSetting.setTips(tips);
                }
            }
        }
        return cameraSetting;
    }

    public static void handleFileUrl(final Activity activity, final String url) {
        if (activity == null || url == null) {
            return;
        }
        // Only an all-lowercase or all-uppercase .pdf suffix opens in the in-app web view.
        if (!TextFormatter.isEmpty(url) && (url.endsWith(".pdf") || url.endsWith(".PDF"))) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("extra_url_path", url);
            activity.startActivity(intent);
        } else {
            // Takes everything after the last slash, query string included, so
            // .../docs/report.xlsx becomes acme-report.xlsx; with no slash the whole URL is used.
            final String fileName = "acme-" + url.substring(url.lastIndexOf("/") + 1, url.length());
            new MaterialDialog.Builder(activity)
                    .content(activity.getString(R.string.download_message, fileName))
                    .positiveText(R.string.confirm)
                    .negativeText(R.string.cancel)
                    .onPositive((dialog, which) -> startDownload(activity, url, fileName, dialog, which))
                    .show();
        }
    }

    private static void startDownload(Activity activity, String url, String fileName, MaterialDialog dialog, DialogAction which) {
        try {
            if (isDownloadManagerAvailable(activity)) {
                // The dialog is cancelled only after the request is enqueued or the viewer is
                // started; on any exception it stays open and the exception message is shown as a
                // toast instead.
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setDescription("www.acme.example");
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                manager.enqueue(request);
                ToastUtils.show("文件保存至" + Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName);
                dialog.cancel();
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
                dialog.cancel();
            }
        } catch (Exception e) {
            ToastUtils.show(e.getMessage());
        }
    }
}
