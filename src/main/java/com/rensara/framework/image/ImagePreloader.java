package com.rensara.framework.image;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListAdapter;

/**
 * Loads the images of the rows just below the screen ahead of time: once a list has stopped
 * scrolling for a moment, the adapter builds the next rows once (off screen), which starts their
 * image requests and leaves the bitmaps in the loader's memory cache for when the rows scroll in.
 * It listens through the view tree, so the list's own scroll listener stays in place.
 */
public class ImagePreloader {

    /** Rows past the last visible one that are built ahead. */
    private static final int AHEAD = 10;
    /** How long the list must rest before the rows ahead are built. */
    private static final long SETTLE_MS = 200;

    public static void preload(final AbsListView list) {
        final Runnable buildAhead = new Runnable() {
            @Override
            public void run() {
                ListAdapter adapter = list.getAdapter();
                if (adapter == null) {
                    return;
                }
                int from = list.getLastVisiblePosition() + 1;
                int to = Math.min(adapter.getCount(), from + AHEAD);
                for (int i = from; i < to; i++) {
                    adapter.getView(i, null, list);
                }
            }
        };
        final ViewTreeObserver.OnScrollChangedListener onScroll = () -> {
            list.removeCallbacks(buildAhead);
            list.postDelayed(buildAhead, SETTLE_MS);
        };
        list.getViewTreeObserver().addOnScrollChangedListener(onScroll);
        list.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                list.getViewTreeObserver().removeOnScrollChangedListener(onScroll);
                list.getViewTreeObserver().addOnScrollChangedListener(onScroll);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                list.getViewTreeObserver().removeOnScrollChangedListener(onScroll);
                list.removeCallbacks(buildAhead);
            }
        });
    }
}
