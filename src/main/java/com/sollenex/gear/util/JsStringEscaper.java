/*
 * Turns each character that would end or break a quoted JavaScript literal into an escape, one
 * character at a time, so the result fits between single or double quotes.
 */
package com.sollenex.gear.util;

/**
 * Escapes a text for use inside a quoted JavaScript string literal ("..." or '...').
 */
public final class JsStringEscaper {

    private JsStringEscaper() {
    }

    /**
     * Null is sent as an empty string.
     */
    public static String escape(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                // U+2028 and U+2029 end a line in older JavaScript engines and would split the
                // literal.
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                // Writing '<' as hex keeps a "</script>" in the text from closing an HTML script
                // block around the string.
                case '<': sb.append("\\x3C"); break;
                default:
                    // Other control characters become a four-hex-digit Unicode escape: char 1
                    // gives backslash, u, 0001.
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04X", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
