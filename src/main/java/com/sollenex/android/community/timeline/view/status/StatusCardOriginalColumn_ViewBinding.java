/*
 * Connects StatusCardOriginalColumn's three view fields to the matching ids under the source view,
 * and nulls them again on unbind.
 */
package com.sollenex.android.community.timeline.view.status;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;

public class StatusCardOriginalColumn_ViewBinding implements Unbinder {
    private StatusCardOriginalColumn target;

    @UiThread
    public StatusCardOriginalColumn_ViewBinding(StatusCardOriginalColumn target, View source) {
        this.target = target;

        // Throws if an id is absent or the found view is not of the named type, so the layout must
        // provide all three ids.
        target.originalColumnTitle = Utils.findRequiredViewAsType(source, R.id.original_column_title, "field 'originalColumnTitle'", TextView.class);
        target.originalColumnDescription = Utils.findRequiredViewAsType(source, R.id.original_column_description, "field 'originalColumnDescription'", TextView.class);
        target.profileImage = Utils.findRequiredViewAsType(source, R.id.original_author_profile, "field 'profileImage'", NetImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        StatusCardOriginalColumn target = this.target;
        // Unbinding twice throws; the target is dropped before its fields are cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.originalColumnTitle = null;
        target.originalColumnDescription = null;
        target.profileImage = null;
    }
}
