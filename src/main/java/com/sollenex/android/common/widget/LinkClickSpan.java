/*
 * Makes a run of text clickable and hands each click to an optional listener. It draws the run in
 * a fixed resource colour with no underline.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.commonui.util.ResourceUtil;

public class LinkClickSpan extends ClickableSpan {
    private Context context;
    private OnLinkClickListener listener;
    private boolean visited = false;

    public LinkClickSpan(Context context, final OnLinkClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // This runs on each redraw and replaces the colour and underline that ClickableSpan would
        // otherwise set.
        ds.setColor(ResourceUtil.getColor(R.color.blu_level1));
        ds.setUnderlineText(false);
    }

    public interface OnLinkClickListener {
        void onClick(View widget);
    }
}
