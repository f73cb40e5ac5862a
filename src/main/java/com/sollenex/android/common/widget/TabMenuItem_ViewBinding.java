/*
 * Fills the three public view fields of a TabMenuItem from a source view by id, and clears them on
 * unbind. The target is a plain holder rather than a view, so the views are looked up in the
 * separately passed source view.
 */
package com.sollenex.android.common.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class TabMenuItem_ViewBinding implements Unbinder {
    private TabMenuItem target;

    @UiThread
    public TabMenuItem_ViewBinding(TabMenuItem target, View source) {
        this.target = target;

        target.nameView = Utils.findRequiredViewAsType(source, R.id.tab_name, "field 'nameView'", TextView.class);
        target.iconView = Utils.findRequiredViewAsType(source, R.id.tab_icon, "field 'iconView'", ImageView.class);
        target.unreadImageView = Utils.findRequiredViewAsType(source, R.id.unread_count, "field 'unreadImageView'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TabMenuItem target = this.target;
        // A second unbind throws; after a successful unbind the holder's three fields are null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.nameView = null;
            target.iconView = null;
            target.unreadImageView = null;
        }
    }
}
