/*
 * Connects a title header to its title text and close icon by id, failing with the quoted field
 * name when either is missing or has the wrong type. `unbind()` nulls both fields.
 */
package com.sollenex.android.status.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class StatusCardTitle_ViewBinding implements Unbinder {
    private StatusCardTitle target;

    @UiThread
    public StatusCardTitle_ViewBinding(StatusCardTitle target, View source) {
        this.target = target;

        target.recommendTitle = Utils.findRequiredViewAsType(source, R.id.recommend_title, "field 'recommendTitle'", TextView.class);
        target.recommendClose = Utils.findRequiredViewAsType(source, R.id.recommend_close, "field 'recommendClose'", ImageView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        StatusCardTitle target = this.target;
        // Only the first `unbind()` succeeds, because it nulls `target` before clearing the
        // fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recommendTitle = null;
        target.recommendClose = null;
    }
}
