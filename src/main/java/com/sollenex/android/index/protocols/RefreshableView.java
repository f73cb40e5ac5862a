/*
 * Abstract vertical LinearLayout whose subclasses take titles from a list of T, accept named
 * updates carrying an arbitrary value, and redraw on refresh.
 */
package com.sollenex.android.index.protocols;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.List;

public abstract class RefreshableView<T> extends LinearLayout {

    public abstract void update(String aspectName, Object v);

    public abstract void refresh();

    public abstract void setTitles(List<T> data);

    public RefreshableView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);

    }
}
