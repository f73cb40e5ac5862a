/*
 * Sets FeedCardContent's title and body views from the views under a source view and nulls them in
 * unbind, which throws IllegalStateException if called again.
 */
package com.sollenex.android.feed.ui.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.SnowBallTextView;

public class FeedCardContent_ViewBinding implements Unbinder {
    private FeedCardContent target;

    @UiThread
    public FeedCardContent_ViewBinding(FeedCardContent target, View source) {
        this.target = target;

        target.statusTitle = Utils.findRequiredViewAsType(source, R.id.statusTitle, "field 'statusTitle'", TextView.class);
        // The body view must be a SnowBallTextView; a missing id or any other class fails the
        // lookup with an error naming the field.
        target.statusText = Utils.findRequiredViewAsType(source, R.id.statusText, "field 'statusText'", SnowBallTextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FeedCardContent target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.statusTitle = null;
        target.statusText = null;
    }
}
