/*
 * Reacts to a download-finished broadcast. It matches the broadcast's download id against the id
 * saved in the fund_settings preferences, reads the finished file's local path from
 * DownloadManager and opens the package installer on it. Broadcasts for other downloads are
 * ignored, and install failures are logged and shown as a toast.
 */
package com.sollenex.fund.commonlib.fundutils.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.logging.core.Logger;

import java.io.File;

public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("on download complete rec");
        // A missing extra yields 0 while a missing stored id yields -1, so these two defaults
        // never match each other.
        long ref = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        long lastRef = getLastRefId(context);
        Logger.log("ref = " + ref + " lastRef=" + lastRef);
        // lastRef is a boxed Long compared with a primitive long, so it is unboxed and compared by
        // value.
        if (lastRef  == ref) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(ref);
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor c = dm.query(query);
            if (c.moveToFirst()) {
                // local_filename is the DownloadManager column holding the file's path on disk;
                // installApk returns early when that path is null or empty.
                String file = c.getString(c.getColumnIndex("local_filename"));
                installApk(context, file);
            }
            c.close();
        }
    }

    private void installApk(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        Logger.log("download file=" + filePath);
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // setFlags replaces all flags, so it must run before the addFlags call below or the
            // read grant would be lost; NEW_TASK is needed because a receiver's context is not an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                uri = dm.getUriForDownloadedFile(getLastRefId(context));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(new File(filePath));
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.logError(e);
            Toast.makeText(context, "安装失败", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Reads the id from the fund_settings preferences, or -1 when none is saved.
     */
    Long getLastRefId(Context context) {
        return context.getSharedPreferences("fund_settings", 0).getLong(
                "key_download_apk_ref_id", -1);
    }
}
