package com.sollenex.fund.djbasiclib.net.parser;

import com.sollenex.fund.djbasiclib.json.GsonHolder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * Reads a reply into one value of the given type: the whole body, or, with a name, the member of
 * that name at the root ({"items": [...]} with name "items").
 */
public class ResponseParser<T> implements Parser<T> {
    
    private final String name;
    private final Type type;

    public ResponseParser(Type type) {
        this(null, type);
    }

    public ResponseParser(String name, Type type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public T parse(String body) {
        if (name == null || name.isEmpty()) {
            return GsonHolder.getGson().fromJson(body, type);
        }
        JsonObject root = GsonHolder.getGson().fromJson(body, JsonObject.class);
        JsonElement element = root == null ? null : root.get(name);
        return element == null || element.isJsonNull() ? null : GsonHolder.getGson().<T>fromJson(element, type);
    }
}
