/*
 * Applies selectable text and selection colours to a TextView once, when the builder's build()
 * runs; afterwards the decorator only keeps the view.
 */
package com.sollenex.android.common.widget.selectable;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.TextView;

/**
 * Lets the text of a TextView be selected by a long press: the selection is drawn in the selected
 * colour and, where the platform allows it (API 29+), the cursor handles in the handle colour.
 */
public class SelectableDecorator {
    private final TextView textView;

    private SelectableDecorator(Builder builder) {
        textView = builder.textView;
        // The highlight colour is the background painted behind selected text.
        textView.setTextIsSelectable(true);
        textView.setHighlightColor(builder.selectedColor);
        // The handle getters and setters exist from API 29 on, so older versions keep their
        // default handles.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            textView.setTextSelectHandle(tint(textView.getTextSelectHandle(), builder.cursorHandleColor));
            textView.setTextSelectHandleLeft(tint(textView.getTextSelectHandleLeft(), builder.cursorHandleColor));
            textView.setTextSelectHandleRight(tint(textView.getTextSelectHandleRight(), builder.cursorHandleColor));
        }
    }

    private static Drawable tint(Drawable handle, int color) {
        // mutate gives this view its own drawable state, so tinting does not change other views
        // that load the same handle resource.
        Drawable d = handle.mutate();
        d.setTint(color);
        return d;
    }

    public TextView getTextView() {
        return textView;
    }

    public static class Builder {
        private final TextView textView;
        /**
         * ARGB: the same RGB as the handle colour but with alpha 0x66 instead of 0xFF, so the text
         * shows through the highlight.
         */
        private int selectedColor = 0x661A6DE0;
        private int cursorHandleColor = 0xFF1A6DE0;

        public Builder(TextView textView) {
            this.textView = textView;
        }

        public Builder setSelectedColor(int selectedColor) {
            this.selectedColor = selectedColor;
            return this;
        }

        public Builder setCursorHandleColor(int cursorHandleColor) {
            this.cursorHandleColor = cursorHandleColor;
            return this;
        }

        public SelectableDecorator build() {
            return new SelectableDecorator(this);
        }
    }
}
