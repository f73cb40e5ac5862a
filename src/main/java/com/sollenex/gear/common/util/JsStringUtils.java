/*
 * Escapes text for a JavaScript string literal, prefixing backslashes, both quote kinds, newline,
 * return, tab and the two Unicode line separators; all other characters pass unchanged.
 */
package com.sollenex.gear.common.util;

/**
 * Makes text safe to put between double quotes in a JavaScript call.
 */
public final class JsStringUtils {

    private JsStringUtils() {
    }

    public static String escape(String text) {
        // Sixteen spare characters cover a few escapes before the builder must grow.
        StringBuilder builder = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': builder.append("\\\\"); break;
                case '"': builder.append("\\\""); break;
                case '\'': builder.append("\\'"); break;
                case '\n': builder.append("\\n"); break;
                case '\r': builder.append("\\r"); break;
                case '\t': builder.append("\\t"); break;
                // JavaScript engines before ES2019 end a string literal at these separators.
                case '\u2028': builder.append("\\u2028"); break;
                case '\u2029': builder.append("\\u2029"); break;
                default: builder.append(c);
            }
        }
        return builder.toString();
    }
}
