package com.sollenex.app.component;

/**
 * A module's entry: ComponentRouter.registerComponent creates it by class name and runs onCreate,
 * which registers the module's services.
 */
public interface AppLike {
    void onCreate();
}
