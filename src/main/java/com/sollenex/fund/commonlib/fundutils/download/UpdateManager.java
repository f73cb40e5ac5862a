/*
 * Drives the app update flow. checkUpdate asks the server for update info, and showUpdateIfNeeded
 * stores the reported version code and shows UpdateDialog when it exceeds 155. downloadApk, called
 * from that dialog, enqueues the APK with the system DownloadManager and saves the returned id
 * through AppPreferences. One shared instance holds only the application context.
 * AppConfig.updateDisabled turns off the check and the dialog but not downloadApk.
 */
package com.sollenex.fund.commonlib.fundutils.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.logging.core.Logger;
import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.commonlib.fundutils.BitmapFileUtils;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.appconf.Update;
import com.sollenex.fund.commonlib.prefs.AppPreferences;

import java.io.File;

public class UpdateManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile UpdateManager instance;

    private Context context;

    private UpdateManager(Context context) {
        // Keeping the application context rather than the caller's avoids holding an Activity; the
        // first getInstance call's context is used, and later ones are ignored.
        this.context = context.getApplicationContext();
    }

    public static UpdateManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    instance = new UpdateManager(context);
                }
            }
        }
        return instance;
    }

    public void downloadApk(Context context, String downloadUrl) {
        // The caller's context is used for this check because it may show a dialog, while the
        // system service below comes from the stored application context.
        if (!DownloadManagerHelper.ensureDownloadEnabled(context)) {
            return;
        }

        Logger.log("downlaod url");
        Uri uri = Uri.parse(downloadUrl.trim());

        DownloadManager.Request request = new DownloadManager.Request(uri);
        // 设置下载文件的类型为 apk
        request.setMimeType("application/vnd.android.package-archive");
        // 设置通知内容
        request.setTitle("云杉APP");
        request.setDescription("云杉应用更新");
        // 在通知栏显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

        // The target is always the same fund.apk path, so an older copy is deleted first to free
        // that name before the new download writes there.
        File toFile = new File(BitmapFileUtils.getFileInDir(context, "appupdate"), "fund.apk");
        if (toFile.exists()) {
            toFile.delete();
        }
        request.setDestinationUri(Uri.fromFile(toFile));
        DownloadManager dm = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
        long ref = dm.enqueue(request);

        // The saved id lets a later completion broadcast be matched to this download.
        AppPreferences.getInstance().setDownloadApkRefId(ref);
    }

    public int getStoredVersionCode() {
        return AppPreferences.getInstance().getLatestVersionCode();
    }

    public void setStoredVersionCode(int value) {
        AppPreferences.getInstance().setLatestVersionCode(value);
    }

    public int getVersionCode() {
        return AppPreferences.getInstance().readLatestVersionCode();
    }

    public boolean hasNewerVersion() {
        // Compares the value from readLatestVersionCode against the same 155 threshold that
        // showUpdateIfNeeded uses.
        return getVersionCode() > 155;
    }

    public void checkUpdate(final Activity activity) {
        if (AppConfig.updateDisabled) return;
        HttpSubscriber<Update> subscriber = new HttpSubscriber<Update>() {
            @Override
            public void onNext(Update result) {
                handleUpdate(result);
            }

            public void handleUpdate(Update result) {
                showUpdateIfNeeded(activity, result);
            }
        };
        FundHttpManager.getInstance().getTradeApi().getUpdate(subscriber);
    }

    public void showUpdateIfNeeded(final Activity activity, Update result) {
        if (AppConfig.updateDisabled) return;

        // The version code is stored whenever it is present, even when no download URL came with
        // it.
        if (result.versionCode.isPresent()) {
            setStoredVersionCode(result.versionCode.or(0));
        }

        // Both fields must be present or nothing is shown; for example versionCode 160 with a URL
        // opens the dialog, while 155 shows the already-latest toast.
        if (result.versionCode.isPresent() && result.downloadUrl.isPresent()) {
            if (result.versionCode.get() > 155) {
                UpdateDialog dialog = new UpdateDialog(activity);
                dialog.showUpdate(result);
                dialog.show();
            } else {
                Toast.makeText(activity, "已经是最新版本", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
