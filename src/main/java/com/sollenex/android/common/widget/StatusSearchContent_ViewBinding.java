/*
 * Binds the three view fields of StatusSearchContent to the views with matching ids in a source
 * view, and clears them on unbind. Each required lookup fails when an id is missing or the view
 * has another type, so the layout must contain all three views with these types.
 */
package com.sollenex.android.common.widget;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;

public class StatusSearchContent_ViewBinding implements Unbinder {
    private StatusSearchContent target;

    @UiThread
    public StatusSearchContent_ViewBinding(StatusSearchContent target, View source) {
        this.target = target;

        target.statusTitle = Utils.findRequiredViewAsType(source, R.id.statusTitle, "field 'statusTitle'", TextView.class);
        target.statusText = Utils.findRequiredViewAsType(source, R.id.topic_text, "field 'statusText'", SnowBallTextView.class);
        target.imageView = Utils.findRequiredViewAsType(source, R.id.topic_right_image, "field 'imageView'", NetImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        StatusSearchContent target = this.target;
        // A second unbind throws, so each binding can be released only once.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.statusTitle = null;
            target.statusText = null;
            target.imageView = null;
        }
    }
}
