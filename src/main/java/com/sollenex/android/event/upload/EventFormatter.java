/*
 * Turns a TrackEvent into one pipe-separated log line made of timestamp, page id, widget id,
 * widget position, a JSON attach map and an extra tag. Pipes inside the JSON and the tag become
 * underscores so the line keeps six fields. fillIds can run first to replace an event's page and
 * widget ids with those mapped to its event key.
 */
package com.sollenex.android.event.upload;

import android.text.TextUtils;

import com.rensara.framework.base.GsonHolder.GsonProvider;
import com.sollenex.android.common.format.NetworkUtils;
import com.sollenex.android.event.ExtraProvider;
import com.sollenex.android.event.PageWidgetInfo;
import com.sollenex.android.event.TrackEvent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 日志格式化类，将埋点事件转换成对应的日志格式。
 */
public class EventFormatter {

    /**
     * 生成日志附加字段。
     */
    private static String buildAttach(Map<String, String> attach) {
        // A null map becomes a new empty one, but a non-null map is changed in place, so the
        // caller's map gains the platform key and possibly action.
        if (attach == null) {
            attach = new HashMap<>();
        }

        // Action defaults to click only when it is missing, whereas platform is overwritten every
        // time.
        if (!attach.containsKey("action")) {
            attach.put("action", "click");
        }

        attach.put("platform", NetworkUtils.getPlatform());

        return GsonProvider.get().toJson(attach);
    }

    /**
     * 按照指定格式来格式化事件对象。
     */
    public static String formatLine(TrackEvent trackEvent, ExtraProvider extraProvider) {
        // The replacement covers both keys and values in the JSON; for example, a value "a|b" is
        // written as "a_b".
        String attach = buildAttach(trackEvent.getAttach())
                .replaceAll("\\|", "_");
        // With a null provider the tag is empty, so the line ends with a pipe right after the
        // attach JSON.
        String tag = (extraProvider == null)
                ? ""
                : extraProvider.getTag().replaceAll("\\|", "_");

        // For example, page 3, widget 7 and position 0 with no provider give "T|3|7|0|{...}|",
        // where T is the current time in milliseconds.
        return String.format(Locale.CHINA, "%d|%d|%d|%d|%s|%s",
                System.currentTimeMillis(),
                trackEvent.getPageId(),
                trackEvent.getWidgetId(),
                trackEvent.getWidgetPosition(),
                attach,
                tag
        );
    }

    public static void fillIds(androidx.collection.ArrayMap<String, PageWidgetInfo> name2ids, TrackEvent trackEvent) {
        if (trackEvent == null) {
            return;
        }
        // Each early return leaves the event's ids unchanged: a null event, an empty mapping, an
        // empty key or an unknown key.
        if (name2ids == null || name2ids.isEmpty()) {
            return;
        }

        if (TextUtils.isEmpty(trackEvent.getEventKey())) {
            return;
        }
        PageWidgetInfo ids = name2ids.get(trackEvent.getEventKey());
        if (ids == null) {
            return;
        }
        trackEvent.setPageId(ids.getPage());
        trackEvent.setWidgetId(ids.getComponent());
    }
}
