package com.sollenex.fund.commonlib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.android.stockmodule.view.ExpandableTextView;

/**
 * A long text (a fund company's or a manager's introduction) folded to its first lines; a tap
 * opens it in full and the next folds it again.
 */
public class ExpandTextView extends ExpandableTextView {

    public ExpandTextView(Context context) {
        super(context);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setString(String text) {
        setText(text);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }
}
