// Stand-in for StickyListHeadersListView of emilsjolander's StickyListHeaders 1.x (package
// com.emilsjolander.components.stickylistheaders, served by no registry), with the index scroll of
// the app's copy. The calls are those of the served 2.x list, which it hands on to; the index
// scroll is the list's fast scroll over the adapter's sections.
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.util.AttributeSet;

public class StickyListHeadersListView extends se.emilsjolander.stickylistheaders.StickyListHeadersListView {

    public StickyListHeadersListView(Context context) {
        super(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIndexScrollEnabled(boolean enabled) {
        setFastScrollEnabled(enabled);
    }
}
