/*
 * Puts plain text on the system clipboard and reads the first item's text back; a missing
 * clipboard service means nothing is written and null is read. copy and copyText both go through
 * setClipboardText.
 */
package com.sollenex.gear.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Reads and writes the text of the system clipboard.
 */
public final class ClipboardUtils {

    private ClipboardUtils() {
    }

    public static void copy(Context context, CharSequence text) {
        setClipboardText(context, text);
    }

    public static void copyText(Context context, CharSequence text) {
        setClipboardText(context, text);
    }

    public static void setClipboardText(Context context, CharSequence text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            // The clip has no label and replaces whatever the clipboard held.
            manager.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    /**
     * The text of the clipboard's first item, or null when the clipboard holds no text.
     */
    public static String getClipboardText(Context context) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager == null || !manager.hasPrimaryClip() || manager.getPrimaryClip().getItemCount() == 0) {
            return null;
        }
        // coerceToText also turns an item without text, such as a URI, into text, so a string can
        // come back even when nothing was copied as text.
        CharSequence text = manager.getPrimaryClip().getItemAt(0).coerceToText(context);
        return text == null ? null : text.toString();
    }
}
