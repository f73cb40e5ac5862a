package com.rensara.router;

import android.content.Context;
import android.content.Intent;

import java.util.regex.Pattern;

/**
 * One route: a path of a module that opens an activity, or a pattern whose handler takes any url
 * that contains a match.
 */
public class Route {

    /** Handles a url that matched a pattern route; the url is in the extra KEY_FULL_URL. */
    public interface Handler {
        void handle(Context context, Intent intent);
    }

    public static final String KEY_FULL_URL = "key_full_url";

    private final String module;
    private final String path;
    private final Class<?> target;
    private final Pattern pattern;
    private final Handler handler;

    public Route(String module, String path, Class<?> target) {
        this.module = module;
        this.path = path;
        this.target = target;
        this.pattern = null;
        this.handler = null;
    }

    public Route(String path, Class<?> target) {
        this("", path, target);
    }

    public Route(String regex, Handler handler) {
        this.module = "";
        this.path = null;
        this.target = null;
        this.pattern = Pattern.compile(regex);
        this.handler = handler;
    }

    public String getModule() {
        return module;
    }

    public String getPath() {
        return path;
    }

    public Class<?> getTarget() {
        return target;
    }

    public Handler getHandler() {
        return handler;
    }

    public boolean isPattern() {
        return pattern != null;
    }

    /** Whether this route takes path (a path route) or url (a pattern route). */
    public boolean matches(String url, String urlPath, String moduleSuffix) {
        if (pattern != null) {
            return url != null && pattern.matcher(url).find();
        }
        if (path == null || !path.equals(urlPath)) {
            return false;
        }
        return moduleSuffix == null || moduleSuffix.isEmpty() || module.isEmpty() || module.equals(moduleSuffix);
    }
}
