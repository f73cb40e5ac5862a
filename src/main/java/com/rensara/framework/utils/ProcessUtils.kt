/*
 * Reads the current process name by matching this process's pid in the activity manager's
 * running-process list, and compares it to the package name to detect the main process.
 */
package com.rensara.framework.utils

import android.app.ActivityManager
import android.content.Context
import com.rensara.framework.log.debug.LogManager

class ProcessUtils {

    companion object {

        @JvmStatic
        fun getProcessName(context: Context): String? {
            try {
                val pid = android.os.Process.myPid();
                val mActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                for (appProcess in mActivityManager.runningAppProcesses) {
                    if (appProcess.pid == pid) {
                        return appProcess.processName
                    }
                }
            } catch (ex: Exception) {
                LogManager.instance.error("get process name error: ", ex)
            }
            return null
        }

        @JvmStatic
        fun isMainProcess(context: Context): Boolean {
            val name = getProcessName(context)
            // A null name, from an error or no matching pid, counts as main; otherwise the name
            // must equal the package name exactly.
            return name == null || name == context.packageName
        }
    }

}
