package com.sollenex.android.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.rensara.framework.AppContext;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.gear.account.AccountPreferences;

/**
 * Process-wide state of the app: its context, whether it is in the foreground, the day/night
 * theme and whether this is the first launch. init() runs while the app starts (AppInitTask).
 */
public class AppEngine {

    private static final String KEY_LAUNCHED = "app_engine_launched";
    private static final String KEY_LAUNCHER_SESSION_TIME = "launcher_session_time_enabled";

    private static final String APP_INIT_SERVICE = "com.sollenex.android.base.AppInitService";

    private static AppEngine instance;
    private boolean servicesStarted;

    private final Application application;
    /**
     * True while the app is in the foreground; AppLifecycleObserver sets it.
     */
    public volatile boolean active = true;
    private final boolean firstLaunch;

    private AppEngine(Application application) {
        this.application = application;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(application);
        firstLaunch = !prefs.getBoolean(KEY_LAUNCHED, false);
        if (firstLaunch) {
            prefs.edit().putBoolean(KEY_LAUNCHED, true).apply();
        }
    }

    /**
     * Calling it again with the same Application keeps the engine as it is.
     */
    public static synchronized void init(Application application) {
        if (instance == null || instance.application != application) {
            instance = new AppEngine(application);
        }
    }

    /**
     * Falls back to the Application that AppContext holds when init() has not run yet.
     */
    public static AppEngine getInstance() {
        if (instance == null) {
            init(AppContext.application);
        }
        return instance;
    }

    public Context getContext() {
        return application;
    }

    public Context getAppContext() {
        return application;
    }

    public Context getApplicationContext() {
        return application;
    }

    public Resources getResources() {
        return application.getResources();
    }

    public int getScreenWidth() {
        return application.getResources().getDisplayMetrics().widthPixels;
    }

    public boolean isNightMode() {
        return ThemeManager.getInstance().isNightMode();
    }

    public boolean isNightTheme() {
        return isNightMode();
    }

    public boolean isNightModeOn() {
        return isNightMode();
    }

    public boolean isDarkTheme() {
        return isNightMode();
    }

    /**
     * Switches the theme only when it differs from the current one.
     */
    public void setNightMode(boolean nightMode) {
        if (nightMode != isNightMode()) {
            ThemeManager.toggleNightMode(application);
        }
    }

    public boolean isActive() {
        return active;
    }

    public boolean isForeground() {
        return active;
    }

    public boolean isInForeground() {
        return active;
    }

    /**
     * The user counts as online while the app is in front.
     */
    public boolean isUserOnline() {
        return active;
    }

    /**
     * The logged-in user's id as text ("0" for nobody).
     */
    public String getUserId() {
        return String.valueOf(AccountPreferences.getUserId());
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public boolean isLauncherSessionTimeEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(application).getBoolean(KEY_LAUNCHER_SESSION_TIME, true);
    }

    /**
     * Loads the stored day/night theme before the first screen asks for it.
     */
    public void warmUp() {
        ThemeManager.getInstance();
    }

    /**
     * Starts the service that finishes the app's initialisation off the main thread, unless the
     * start (AppInitTask, through StartupHelper) has already run it on the main thread.
     */
    public void startServices() {
        if (servicesStarted || AppInitializer.initialized) {
            return;
        }
        servicesStarted = true;
        try {
            application.startService(new Intent().setClassName(application, APP_INIT_SERVICE));
        } catch (IllegalStateException e) {
            // a background app may not start services (API 26+)
            servicesStarted = false;
        }
    }
}
