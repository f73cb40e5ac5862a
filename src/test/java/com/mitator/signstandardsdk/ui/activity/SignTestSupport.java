/*
 * Helpers shared by the signing-screen tests: order parses JSON into an OrderInfo with fastjson,
 * and texts lays out a view tree and walks it depth first, collecting the text of each visible,
 * non-empty TextView in brackets.
 */
package com.mitator.signstandardsdk.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mitator.signstandardsdk.http.bean.OrderInfo;

/** Shared bits of the signing screens' tests. */
final class SignTestSupport {
    private SignTestSupport() {
    }

    static OrderInfo order(String json) {
        return JSON.parseObject(json, OrderInfo.class);
    }

    /** The texts shown under root, laid out at 480x800. */
    static String texts(View root) {
        // A layout pass at a fixed 480x800 makes lists create their rows, so text inside rows is
        // collected too.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // An invisible or gone view is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Brackets keep adjacent texts apart, so a check such as contains("[签署]") matches a whole
        // label rather than part of a longer one.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append('[').append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
