/*
 * Checks whether the system download provider package is enabled and, when it is not, shows a
 * dialog whose only way out is a button that opens that package's settings screen.
 * ensureDownloadEnabled is the single public entry; it returns the check result at once, and the
 * dialog, if shown, acts later on its own. The Context given must be able to host a dialog and
 * start activities, since it is used for both.
 */
package com.sollenex.fund.commonlib.fundutils.download;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

public final class DownloadManagerHelper {

    private static final String DOWNLOAD_PACKAGE_NAME = "com.android.providers.downloads";
    private static final String MESSAGE = "您系统的下载管理器已被禁用,请手动开启";

    /**
     * 查看系统下载管理器的状态 , 如果没开启 提示开启 开启下载管理
     */
    public static boolean ensureDownloadEnabled(Context context) {
        // Returns false without waiting for the user, so a caller such as downloadApk just stops
        // and the user has to try again after enabling the provider.
        boolean enabled = isDownloadEnabled(context);
        if (!enabled) {
            createEnableDialog(context).show();
        }
        return enabled;
    }

    private static boolean isDownloadEnabled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // The checks below exclude only the disabled states, so DEFAULT and ENABLED both count as
        // enabled.
        int enable = packageManager.getApplicationEnabledSetting(DOWNLOAD_PACKAGE_NAME);
        // DISABLED_UNTIL_USED is treated as disabled only on SDK levels above JELLY_BEAN_MR2.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2){
            return enable != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && enable != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    && enable != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
        }
        return enable != PackageManager.COMPONENT_ENABLED_STATE_DISABLED && enable != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
    }

    private static AlertDialog createEnableDialog(final Context context) {
        AppCompatTextView contentTV = new AppCompatTextView(context);
        contentTV.setTextSize(16);
        contentTV.setText(MESSAGE);
        // The setView spacing values are pixels (left, top, right, bottom), and
        // setCancelable(false) leaves the ok button as the only way to close the dialog.
        return new AlertDialog.Builder(context).setView(contentTV, 50, 30, 50, 30)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openDownloadSettings(context);
                    }
                })
                .setCancelable(false).create();
    }

    private static void openDownloadSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + DOWNLOAD_PACKAGE_NAME));
            // The package: URI selects the download provider's own app-details screen, where the
            // user can turn it back on.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // 某些手机上找不到该activity 则启动应用管理
            context.startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
        }
    }
}
