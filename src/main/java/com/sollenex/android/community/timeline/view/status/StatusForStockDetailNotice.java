package com.sollenex.android.community.timeline.view.status;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.android.commonui.text.TextSizeUtil;
import com.sollenex.android.community.model.Status;

/**
 * The body of a notice card in a stock's timeline (a company notice posted as a status): its title
 * and its text, sized by the reader's font level.
 */
public class StatusForStockDetailNotice extends LinearLayout {

    private final TextView titleView;
    private final TextView textView;

    public StatusForStockDetailNotice(Context context) {
        this(context, null);
    }

    public StatusForStockDetailNotice(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        textView = new TextView(context);
        textView.setMaxLines(3);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleView);
        addView(textView);
    }

    /**
     * Shows the notice; a status without a title shows its text only. position is the card's place
     * in the list.
     */
    public void bind(Status status, int position, int fontSizeLevel) {
        String title = status.getTitle();
        titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        titleView.setText(TextUtils.isEmpty(title) ? "" : Html.fromHtml(title));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSizeUtil.getTitleTextSize(fontSizeLevel));
        String text = status.getDescription() != null ? status.getDescription() : status.getText();
        textView.setText(text == null ? "" : Html.fromHtml(text));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSizeUtil.getScaledTextSize(fontSizeLevel));
    }
}
