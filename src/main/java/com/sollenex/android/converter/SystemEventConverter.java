/*
 * Hands both directions to SystemEvent's own fromJson and toJson, so the JSON format is whatever
 * SystemEvent defines.
 */
package com.sollenex.android.converter;

import com.zalrino.messageplatform.data.SystemEvent;

public class SystemEventConverter {
    public SystemEvent fromJson(String json) {
        return SystemEvent.fromJson(json);
    }
    public String toJson(SystemEvent event) {
        return event.toJson();
    }
}
