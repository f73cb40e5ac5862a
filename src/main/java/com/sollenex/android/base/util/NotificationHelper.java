/*
 * Checks and requests the system permission to show notifications. showNotificationDialogIfNeeded
 * decides whether to launch RequestNotificationDialogActivity, based on the permission state, a
 * show counter and last-shown time in SnowballPrefs, and a remote config object.
 * showNotificationDialog records each launch so later calls see the new count and time.
 * openNotificationSettings sends the user to system settings, and showEnableNotificationDialog
 * offers that choice in a dialog and reports it through NotificationCallback.
 */
package com.sollenex.android.base.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.NotificationManagerCompat;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.common.RequestNotificationDialogActivity;
import com.sollenex.android.commonui.util.OnViewClickListener;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.AlertDialogBuilder.DialogBuilder;

public class NotificationHelper {

    public interface  NotificationCallback {
        void onResult(boolean confirm);
    }
    /**
     * 判断系统是否打开通知权限
     */
    public static boolean isNotificationEnabled(){
        // Below KitKat, notifications are treated as enabled, so no prompt is shown there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return NotificationManagerCompat.from(AppEngine.getInstance().getContext()).areNotificationsEnabled();
        } else {
            return true;
        }
    }


    /**
     * 打开通知权限设置
     */
    public static void openNotificationSettings(Context context){
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            // Android O and above read the package from the android.provider.extra keys, while
            // older releases read app_package and app_uid.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
                intent.putExtra("android.provider.extra.CHANNEL_ID", context.getApplicationInfo().uid);
            } else {
                intent.putExtra("app_package", context.getPackageName());
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure to start the notification settings screen, such as no activity handling
            // the action, falls back to the app's details page.
            e.printStackTrace();
            //出现异常则跳转到应用设置界面
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
        }
    }


    public static void showNotificationDialogIfNeeded() {
        if (isNotificationEnabled()) {
            return;
        }
        int showTimes = SnowballPrefs.getEditor().getInt("notification_dialog_show_times", 0);
        // The prompt is launched at most three times, as the counter stored by
        // showNotificationDialog goes 1, 2, 3.
        if (showTimes >= 3) {  // 最多展示3次
            return;
        }
        JsonObject json = RemoteConfigSync.getInstance().getRequestNoticeShow();
        if (json == null) {
            return;
        }
        boolean isShow = false;
        int firstInterval = 0;
        int secondInterval = 0;
        String imageUrl = "";

        if (json.has("isShow")) {
            // Missing keys keep their defaults. No isShow means no prompt, and a missing interval
            // stays at 0 hours, so that step's prompt is not delayed.
            isShow = json.get("isShow").getAsInt() == 1;
        }
        if (!isShow) return;

        if (json.has("first_interval")) {
            firstInterval = json.get("first_interval").getAsInt();
        }
        if (json.has("second_interval")) {
            secondInterval = json.get("second_interval").getAsInt();
        }
        if (json.has("image_url")) {
            imageUrl = json.get("image_url").getAsString();
        }
        // 计算距离上次弹窗时间间隔（小时）
        long lastTime = SnowballPrefs.getEditor().getLong("notification_dialog_last_time", 0);
        long currentTime = System.currentTimeMillis();
        // Elapsed time is measured in whole hours, truncated. For a last show 30.5 hours ago this
        // gives 30, so with first_interval 24 the second prompt appears.
        long interval = (currentTime - lastTime) / (1000 * 3600);
        // 展示通知权限弹窗
        if (showTimes == 0) {
            // The first prompt ignores intervals; lastTime is still 0 then but is not used in this
            // branch.
            showNotificationDialog(imageUrl, 1);  // 立即弹窗
        } else if (showTimes == 1) {
            if (interval >= firstInterval) {
                showNotificationDialog(imageUrl, 2);
            }
        } else {
            // A count of 2 uses second_interval. The third prompt sets the stored count to 3,
            // after which the check above stops further prompts.
            if (interval >= secondInterval) {
                showNotificationDialog(imageUrl, 3);
            }
        }
    }

    private static void showNotificationDialog(String imageUrl, int times) {
        // Time and count are stored before the activity starts, so they are recorded regardless of
        // what the activity later does.
        SnowballPrefs.getEditor().putLong("notification_dialog_last_time", System.currentTimeMillis());
        SnowballPrefs.getEditor().putInt("notification_dialog_show_times", times);
        Intent intent = new Intent(AppEngine.getInstance().getContext(), RequestNotificationDialogActivity.class);
        intent.putExtra("extra_image_url", imageUrl);
        // NEW_TASK is added because the activity is started from the application context, not from
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppEngine.getInstance().getContext().startActivity(intent);
    }

    public static void showEnableNotificationDialog(final Context context, final NotificationCallback callback) {
        DialogBuilder.create(context)
                .setTitle(ResourceUtil.getString(R.string.open_system_notification))
                .setMessage(ResourceUtil.getString(R.string.tips_for_system_notification))
                .setNegativeButton(ResourceUtil.getString(R.string.cancel_system_notification), new OnViewClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onResult(false);
                    }
                })
                .setPositiveButton(ResourceUtil.getString(R.string.go_to_set_notification), new OnViewClickListener() {
                    @Override
                    public void onClick(View v) {
                        openNotificationSettings(context);
                        // The positive button opens settings before reporting true. callback must
                        // be non-null, since both buttons call it.
                        callback.onResult(true);
                    }
                });
    }
}
