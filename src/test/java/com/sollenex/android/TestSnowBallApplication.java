package com.sollenex.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;

import java.io.File;

import com.sollenex.gear.common.event.LogService;

/**
 * The application Robolectric creates for the tests (it finds it by this name): SnowBallApplication,
 * with three Robolectric-only gaps closed. The debug log tree that the start registers binds
 * LogService; Robolectric would hand its connection a null name and binder, which no device does.
 * Here it gets the service's name and a binder that takes the log messages and drops them. Fresco's
 * SoLoader reads the app's native library folder, which Robolectric leaves unset. The start also
 * installs the crash reporter's handler, which ends the process on a crash in any thread, as on a
 * device; under the tests that would end every later test, so the host's own handler (which prints
 * the crash) is put back.
 */
public class TestSnowBallApplication extends SnowBallApplication {

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = new File(getApplicationInfo().dataDir, "lib").getPath();
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(new Intent(this, LogService.class),
                new ComponentName(this, LogService.class), new Binder());
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(host);
    }
}
