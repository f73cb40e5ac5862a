/*
 * Links StatusCardHashTag's two annotated TextView fields to views found by id under the given
 * source view, and clears them again on unbind. Each lookup fails if its id is absent or the view
 * found is not a TextView.
 */
package com.sollenex.android.status.ui.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class StatusCardHashTag_ViewBinding implements Unbinder {
    private StatusCardHashTag target;

    @UiThread
    public StatusCardHashTag_ViewBinding(StatusCardHashTag target, View source) {
        this.target = target;

        target.hashTagTitle = Utils.findRequiredViewAsType(source, R.id.hash_tag_title, "field 'hashTagTitle'", TextView.class);
        target.hashTagContent = Utils.findRequiredViewAsType(source, R.id.hash_tag_detail, "field 'hashTagContent'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        StatusCardHashTag target = this.target;
        // The target is nulled right after, so a second unbind call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.hashTagTitle = null;
        target.hashTagContent = null;
    }
}
