/*
 * Flips through one inflated child view per list item every three seconds, each new view sliding
 * up from below as the old one leaves above. The chainable setters only store the data, layout and
 * holder; build() turns them into views and must run before start(). A click reports the item's
 * position in the list given to setData.
 */
package com.sollenex.fund.commonlib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows its items one at a time, each scrolling up into place after the other. Set up with
 * {@code setData(items, layout).setItemHolder(holder).build()}, then {@link #start()}.
 */
public class VerticalMarqueeLayout<T> extends ViewFlipper {
    /**
     * Milliseconds between flips; the slide itself takes DURATION (500 ms) of that time.
     */
    static final int INTERVAL = 3000;
    static final int DURATION = 500;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /** Fills the view of one item. */
    public abstract class ItemHolder {
        public abstract void bindView(View view, T data);
    }

    private final List<T> items = new ArrayList<>();
    private int itemLayout;
    private ItemHolder itemHolder;
    private OnItemClickListener itemClickListener;

    public VerticalMarqueeLayout(Context context) {
        this(context, null);
    }

    public VerticalMarqueeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(INTERVAL);
        // The incoming view moves from one of its own heights below (y 1.0) into place, while the
        // outgoing one moves from place to one height above (-1.0), so both scroll up together.
        TranslateAnimation in = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        in.setDuration(DURATION);
        TranslateAnimation out = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1);
        out.setDuration(DURATION);
        setInAnimation(in);
        setOutAnimation(out);
    }

    public VerticalMarqueeLayout<T> setData(List<T> items, int itemLayout) {
        // The items are copied into this view's own list, so later changes to the caller's list do
        // not reach it, and a null list gives no items. Nothing is redrawn until build().
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        this.itemLayout = itemLayout;
        return this;
    }

    public VerticalMarqueeLayout<T> setItemHolder(ItemHolder holder) {
        this.itemHolder = holder;
        return this;
    }

    /** Makes one view per item from the layout and has the holder fill it. */
    public void build() {
        // Stops and clears first, so a rebuild after new data does not keep flipping through the
        // old views.
        stopFlipping();
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < items.size(); i++) {
            View view = inflater.inflate(itemLayout, this, false);
            if (itemHolder != null) {
                itemHolder.bindView(view, items.get(i));
            }
            // The index of this pass is captured for the click. The listener field is read at
            // click time, so setOnItemClickListener works before or after build().
            final int position = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
            addView(view);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /** Starts scrolling when there is more than one item to show. */
    public void start() {
        // With zero or one child there is nothing to flip to, so flipping is not started.
        if (getChildCount() > 1) {
            startFlipping();
        }
    }
}
