/*
 * Switches an activity's window between translucent and opaque through reflection on hidden
 * Activity methods. convertToTranslucent finds the hidden listener interface among Activity's
 * nested classes and lets a dynamic proxy stand in for it. It passes that proxy to the hidden
 * method, so the framework's completion call reaches TranslucentCallback. convertFromTranslucent
 * calls its hidden counterpart directly. Every failure is logged and swallowed, so where these
 * members are missing both calls do nothing but log.
 */
package com.rensara.framework.base.swipe;

import android.app.Activity;
import android.app.ActivityOptions;
import android.util.Log;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Turns an activity's window translucent while it is swiped away (so the page below shows) and
 * opaque again, through the framework's hidden Activity.convertToTranslucent/convertFromTranslucent.
 */
public final class DataRefresher {

    public interface TranslucentCallback {
        void onTranslucent();
    }

    private DataRefresher() {
    }

    public static void convertToTranslucent(Activity activity, final TranslucentCallback callback) {
        try {
            Class<?> listenerType = null;
            // Keeps the last nested class whose name matches; there is no break, so a later match
            // wins.
            for (Class<?> c : Activity.class.getDeclaredClasses()) {
                if (c.getSimpleName().contains("TranslucentConversionListener")) {
                    listenerType = c;
                }
            }
            // With no such type the callback is never called.
            if (listenerType == null) {
                return;
            }
            Object listener = Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[]{listenerType},
                    (proxy, method, args) -> {
                        if ("onTranslucentConversionComplete".equals(method.getName()) && callback != null) {
                            callback.onTranslucent();
                        }
                        // Every other listener method is answered with null.
                        return null;
                    });
            Method convert = Activity.class.getDeclaredMethod("convertToTranslucent", listenerType, ActivityOptions.class);
            convert.setAccessible(true);
            convert.invoke(activity, listener, null);
        } catch (Throwable t) {
            Log.w("DataRefresher", "convertToTranslucent", t);
        }
    }

    public static void convertFromTranslucent(Activity activity) {
        try {
            Method convert = Activity.class.getDeclaredMethod("convertFromTranslucent");
            convert.setAccessible(true);
            convert.invoke(activity);
        } catch (Throwable t) {
            Log.w("DataRefresher", "convertFromTranslucent", t);
        }
    }
}
