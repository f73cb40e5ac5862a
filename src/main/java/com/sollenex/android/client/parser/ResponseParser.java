package com.sollenex.android.client.parser;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.foundation.http.ErrorListener;

import java.lang.reflect.Type;

/**
 * Reads a JSON response into type: the whole body, or, when a name is given, the member of that
 * name in the top-level object. Subclasses read other envelopes by overriding parse.
 */
public class ResponseParser<T> implements ErrorListener<T> {

    private final String name;
    private final Type type;

    public ResponseParser(Type type) {
        this(null, type);
    }

    public ResponseParser(String name, Type type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    @Override
    public T parse(String response) {
        Gson gson = GsonHolder.getGson();
        if (TextUtils.isEmpty(name)) {
            return gson.fromJson(response, type);
        }
        JsonObject root = gson.fromJson(response, JsonObject.class);
        JsonElement member = root == null ? null : root.get(name);
        return member == null || member.isJsonNull() ? null : gson.<T>fromJson(member, type);
    }
}
