// Stand-in for the native loader shell's helper (com.cynovia.SdkManagerHelper, part of the packer, not
// in the tree and not served): the shell's native code and what it loads are not here, so it sets up nothing.
package com.cynovia;

import android.app.Application;

public final class SdkManagerHelper {

    private SdkManagerHelper() {
    }

    public static void init(Application application) {
    }
}
