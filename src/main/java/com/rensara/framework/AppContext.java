package com.rensara.framework;

import android.app.Application;

/**
 * The Application of the running program, for code that has no Context at hand. The Application
 * sets it with init() as it starts; the fields below are the names callers reach it by.
 */
public final class AppContext {

    public static Application AppContextHolder;
    public static Application INSTANCE;
    public static Application instance;
    public static Application context;
    public static Application application;
    public static Application appContext;
    public static Application app;

    private AppContext() {
    }

    public static void init(Application application) {
        AppContextHolder = application;
        INSTANCE = application;
        instance = application;
        context = application;
        AppContext.application = application;
        appContext = application;
        app = application;
    }

    public static Application get() {
        return application;
    }

    public static Object getSystemService(String name) {
        return application.getSystemService(name);
    }
}
