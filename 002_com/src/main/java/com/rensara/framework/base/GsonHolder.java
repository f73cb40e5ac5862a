package com.rensara.framework.base;

import com.google.gson.Gson;

/**
 * Holds the one Gson of the app. Callers reach it through several accessors (static methods, the
 * GsonProvider class, or the accessor objects below); all of them return the same instance.
 */
public final class GsonHolder {

    /** The shared Gson. Gson is thread-safe, so one instance serves every caller. */
    public static final Gson gson = new Gson();

    public static final Accessor Companion = new Accessor();
    public static final Accessor INSTANCE = Companion;
    public static final Accessor instance = Companion;
    public static final Accessor provider = Companion;
    public static final Accessor gsonProvider = Companion;

    private GsonHolder() {
    }

    public static Gson getGson() {
        return gson;
    }

    public static Gson get() {
        return gson;
    }

    public static Gson getInstance() {
        return gson;
    }

    public static Gson gson() {
        return gson;
    }

    public static Gson defaultGson() {
        return gson;
    }

    public static Gson provide() {
        return gson;
    }

    /** Instance access to the shared Gson. */
    public static final class Accessor {
        private Accessor() {
        }

        public Gson getGson() {
            return gson;
        }

        public Gson get() {
            return gson;
        }
    }

    /** Static access to the shared Gson, also imported on its own as GsonProvider. */
    public static final class GsonProvider {
        public static final Gson gson = GsonHolder.gson;
        public static final Accessor instance = Companion;

        private GsonProvider() {
        }

        public static Gson getGson() {
            return gson;
        }

        public static Gson get() {
            return gson;
        }

        public static Gson getInstance() {
            return gson;
        }
    }
}
