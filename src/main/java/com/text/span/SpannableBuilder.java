/*
 * Appends text and covers exactly the appended range with each given span. Every method returns
 * this, so calls can be chained.
 */
package com.text.span;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * SpannableStringBuilder that appends a piece of text with any number of spans over it.
 */
public class SpannableBuilder extends SpannableStringBuilder {

    public SpannableBuilder() {
        super();
    }

    public SpannableBuilder(CharSequence text) {
        super(text);
    }

    public SpannableBuilder append(CharSequence text, Object... spans) {
        // Example: with "ab" already present, append("cd", bold) gives start 2 and end 4, so bold
        // covers only "cd". SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge
        // outside the span.
        int start = length();
        super.append(text);
        int end = length();
        // A null array or a null element is skipped.
        if (spans != null) {
            for (Object span : spans) {
                if (span != null) {
                    setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return this;
    }

    public SpannableBuilder appendSpanned(CharSequence text, Object... spans) {
        return append(text, spans);
    }

    public SpannableBuilder appendWithSpan(CharSequence text, Object span) {
        // Wraps the span so a single argument reaches append as one element.
        return append(text, new Object[]{span});
    }

    public SpannableBuilder appendWithSpans(CharSequence text, Object... spans) {
        return append(text, spans);
    }
}
