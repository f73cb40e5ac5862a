package com.sollenex.app.component;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads module components by class name and holds the services they register, each under the
 * simple name of its interface.
 */
public class ComponentRouter {
    private static final String TAG = "ComponentRouter";

    private static final ComponentRouter instance = new ComponentRouter();

    private final Map<String, AppLike> components = new HashMap<>();

    private final Map<String, Object> services = new HashMap<>();

    public static ComponentRouter getInstance() {
        return instance;
    }

    /**
     * Creates the component of this class name once and runs its onCreate. A component that is
     * not in the app is skipped.
     */
    public static synchronized void registerComponent(String className) {
        if (instance.components.containsKey(className)) return;
        try {
            AppLike appLike = (AppLike) Class.forName(className).newInstance();
            instance.components.put(className, appLike);
            appLike.onCreate();
        } catch (Exception e) {
            Log.w(TAG, "component not loaded: " + className, e);
        }
    }

    public synchronized void register(String name, Object service) {
        services.put(name, service);
    }

    public synchronized void unregister(String name) {
        services.remove(name);
    }

    /**
     * The service registered under this name, or null.
     */
    public synchronized Object getService(String name) {
        return services.get(name);
    }
}
