package com.sollenex.android.common.widget;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The chat input: an EditText whose emotions are image spans, read back as text by getPlainText.
 */
public class SnowBallEditText extends EditText {

    public SnowBallEditText(Context context) {
        super(context);
    }

    public SnowBallEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnowBallEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The text with each image span that names its source written out as that source. */
    public CharSequence getPlainText() {
        Editable text = getText();
        SpannableStringBuilder plain = new SpannableStringBuilder(text);
        ImageSpan[] spans = plain.getSpans(0, plain.length(), ImageSpan.class);
        for (int i = spans.length - 1; i >= 0; i--) {
            String source = spans[i].getSource();
            if (source != null) {
                plain.replace(plain.getSpanStart(spans[i]), plain.getSpanEnd(spans[i]), source);
            }
        }
        return plain.toString();
    }
}
