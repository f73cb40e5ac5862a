/*
 * A tip bubble is built with Builder, which writes its settings straight into one DJTipsView. show
 * adds the bubble to the parent at the offsets and records a true flag under the tips key in a
 * private preferences file, so a later show with the same key does nothing. A tap calls dismiss,
 * which only removes the bubble.
 */
package com.sollenex.fund.commonlib.ui.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A one-time hint bubble over a page: shown in the given parent at the given offset, and only
 * once per tips key (a tap hides it).
 */
public class DJTipsView extends TextView {
    /**
     * Name of the preferences file that holds one boolean per tips key.
     */
    private static final String PREFS = "dj_tips";

    public enum Gravity {
        LEFT, RIGHT
    }

    public enum Style {
        TEXT_ON_LEFT
    }

    private ViewGroup parent;
    private String tipsKey;
    private Gravity gravity = Gravity.LEFT;
    private int offsetX;
    private int offsetY;

    public DJTipsView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xCC333333);
        // This is 8dp in pixels, e.g. 16 at density 2.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** Adds the bubble to its parent, unless its key was shown before. */
    public void show() {
        if (parent == null) {
            return;
        }
        SharedPreferences prefs = getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // With no key the bubble shows every time. The flag is written before the bubble is added,
        // so the key counts as seen even if the bubble is dismissed at once.
        if (tipsKey != null) {
            if (prefs.getBoolean(tipsKey, false)) {
                return;
            }
            prefs.edit().putBoolean(tipsKey, true).apply();
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = offsetY;
        if (gravity == Gravity.RIGHT) {
            // The x offset is where the bubble's right edge stands.
            lp.gravity = android.view.Gravity.TOP | android.view.Gravity.LEFT;
            // Measures the bubble with no limits to learn its width before it is laid out.
            measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            // With offsetX 500 and width 200 the left margin is 300; a bubble wider than offsetX
            // starts at 0.
            lp.leftMargin = Math.max(0, offsetX - getMeasuredWidth());
        } else {
            lp.gravity = android.view.Gravity.TOP | android.view.Gravity.LEFT;
            lp.leftMargin = offsetX;
        }
        parent.addView(this, lp);
    }

    public void dismiss() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public static class Builder {
        /**
         * Each setter writes into this one view, so build returns the same instance every time.
         */
        private final DJTipsView view;

        public Builder(Context context) {
            view = new DJTipsView(context);
        }

        public Builder setOffsetX(int x) {
            view.offsetX = x;
            return this;
        }

        public Builder setOffsetY(int y) {
            view.offsetY = y;
            return this;
        }

        public Builder setParent(ViewGroup parent) {
            view.parent = parent;
            return this;
        }

        public Builder setGravity(Gravity gravity) {
            view.gravity = gravity;
            return this;
        }

        public Builder setStyle(Style style) {
            return this;
        }

        public Builder setText(String text) {
            view.setText(text);
            return this;
        }

        public Builder setTipsKey(String key) {
            view.tipsKey = key;
            return this;
        }

        public DJTipsView build() {
            return view;
        }
    }
}
