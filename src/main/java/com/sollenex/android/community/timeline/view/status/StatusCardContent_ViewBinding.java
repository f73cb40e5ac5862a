/*
 * Connects a StatusCardContent's title and text fields to the views with the matching ids under a
 * source view, and clears them again on unbind. Binding throws an exception naming the field if a
 * required view is missing or has another type. A second unbind throws because the first call
 * drops the target reference.
 */
package com.sollenex.android.community.timeline.view.status;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.SnowBallTextView;

public class StatusCardContent_ViewBinding implements Unbinder {
    private StatusCardContent target;

    @UiThread
    public StatusCardContent_ViewBinding(StatusCardContent target, View source) {
        this.target = target;

        target.statusTitle = Utils.findRequiredViewAsType(source, R.id.statusTitle, "field 'statusTitle'", TextView.class);
        target.statusText = Utils.findRequiredViewAsType(source, R.id.statusText, "field 'statusText'", SnowBallTextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        StatusCardContent target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.statusTitle = null;
        target.statusText = null;
    }
}
