package com.rensara.framework.base;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;

/**
 * Holds the one Gson of the app. Callers reach it through several accessors (static methods, the
 * GsonProvider class, or the accessor objects below); all of them return the same instance.
 */
public final class GsonHolder {

    /**
     * The shared Gson. Gson is thread-safe, so one instance serves every caller. The servers key
     * their answers in snake_case: a field without @SerializedName is read under the snake_case
     * form of its name (lastClose from last_close). The server sends times (created_at,
     * edited_at) as epoch milliseconds, which the models hold as Dates.
     */
    public static final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .registerTypeAdapter(Date.class, new EpochDateAdapter()).create();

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

    /** Reads a Date from epoch milliseconds (or Gson's default date text) and writes it as milliseconds. */
    private static final class EpochDateAdapter extends TypeAdapter<Date> {
        private final TypeAdapter<Date> text = new Gson().getAdapter(Date.class);

        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value.getTime());
            }
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            if (token == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            if (token == JsonToken.NUMBER) {
                return new Date(in.nextLong());
            }
            return text.read(in);
        }
    }
}
