package com.zalrino.messageplatform.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalrino.messageplatform.data.Menu;
import com.zalrino.messageplatform.data.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Server JSON to the platform's data classes: messages and service menus are read by Gson onto
 * the fields of Message and Menu (and MenuItem, SystemEvent), enum values by their names.
 */
public class MessageJsonUtil {

    private static final Gson GSON = new Gson();

    public static JsonArray parseArray(String json) {
        return GSON.fromJson(json, JsonArray.class);
    }

    public static Message toMessage(JsonObject json) {
        return GSON.fromJson(json, Message.class);
    }

    public static List<Message> toMessages(JsonArray array) {
        List<Message> messages = new ArrayList<Message>();
        if (array == null) {
            return messages;
        }
        for (JsonElement element : array) {
            messages.add(toMessage(element.getAsJsonObject()));
        }
        return messages;
    }

    public static Menu toMenu(JsonObject json) {
        return GSON.fromJson(json, Menu.class);
    }
}
