package com.sollenex.android;

import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * android-gif-drawable decodes in its native library, built for Android only (it links the device's
 * libjnigraphics, libandroid, libGLESv2 and liblog), so no JVM host can load it. Named in
 * robolectric.properties (which instruments pl.droidsonroids.gif), this shadow answers the gif
 * views' resource lookup with "not a gif", and the view shows the resource as a plain ImageView does.
 */
@Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
public class HostGifViews {

    @Implementation
    protected static boolean setResource(ImageView view, boolean isSrc, int resId) {
        return false;
    }
}
