package com.sollenex.android.community

import android.app.Activity
import com.sollenex.android.base.util.ImageLoader

/**
 * Runs an action that reads the device's pictures once the storage permission is held; when it is
 * missing the permission is asked for (ImageLoader.checkPermission) and the action does not run.
 */
class StoragePermissionHelper {

    fun request(activity: Activity, action: () -> Unit) {
        ImageLoader.checkPermission(activity, object : ImageLoader.Callback {
            override fun onGranted() {
                action()
            }

            override fun onDenied() {
            }
        })
    }
}
