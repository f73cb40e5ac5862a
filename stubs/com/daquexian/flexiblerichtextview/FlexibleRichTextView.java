// Stand-in for daquexian's FlexibleRichTextView (com.daquexian.flexiblerichtextview, served by no
// registry): a view that shows text with embedded LaTeX formulas ($$...$$). This stand-in shows the
// text as plain text, formulas as their source.
package com.daquexian.flexiblerichtextview;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FlexibleRichTextView extends LinearLayout {
    private final TextView textView;

    public FlexibleRichTextView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        textView = new TextView(context);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
