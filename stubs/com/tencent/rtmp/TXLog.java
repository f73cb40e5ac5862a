// Stand-in for the LiteAVSDK's log (com.tencent.rtmp.TXLog, not served): writes to android.util.Log.
package com.tencent.rtmp;

import android.util.Log;

public class TXLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
