package com.sollenex.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;

import com.sollenex.gear.common.event.LogService;

/**
 * The application Robolectric creates for the tests (it finds it by this name): SnowBallApplication,
 * with one Robolectric-only gap closed. The debug log tree that the start registers binds
 * LogService; Robolectric would hand its connection a null name and binder, which no device does.
 * Here it gets the service's name and a binder that takes the log messages and drops them.
 */
public class TestSnowBallApplication extends SnowBallApplication {

    @Override
    public void onCreate() {
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(new Intent(this, LogService.class),
                new ComponentName(this, LogService.class), new Binder());
        super.onCreate();
    }
}
