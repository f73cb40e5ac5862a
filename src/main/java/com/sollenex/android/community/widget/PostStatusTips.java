/*
 * Inflates a status layout into a frame, binds its character-count text view and starts hidden,
 * leaving it to callers to show it and fill the text.
 */
package com.sollenex.android.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;

public class PostStatusTips extends FrameLayout {

    @BindView(R.id.input_char_count)
    TextView inputCharCount;

    private Context context;
    private View statusView;

    public PostStatusTips(Context context) {
        this(context, null);
    }

    public PostStatusTips(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostStatusTips(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // inflateContent runs before bind and can be overridden. Any layout it adds must contain
        // R.id.input_char_count, or binding throws.
        inflateContent(context);
        ButterKnife.bind(this);
        // The view starts GONE whatever its XML says, so nothing appears until a caller makes it
        // visible.
        setVisibility(GONE);
    }

    protected void inflateContent(Context context) {
        statusView = LayoutInflater.from(context).inflate(R.layout.post_status_origin_content, null);
        addView(statusView);
    }

}
