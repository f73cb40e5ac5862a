/*
 * Looks up the skip layout, close icon and skip button in the given root view, stores the first
 * two on the activity, and sends taps on the skip button to the activity's clickSkip. Each lookup
 * throws if the id is missing from the layout. unbind clears the activity's fields and detaches
 * the click listener, and it throws if called a second time.
 */
package com.sollenex.android.common;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class InterestedActivity_ViewBinding implements Unbinder {
    private InterestedActivity target;

    /**
     * Kept only so that unbind can remove the listener set on it.
     */
    private View skipView;

    @UiThread
    public InterestedActivity_ViewBinding(final InterestedActivity target, View source) {
        this.target = target;

        View view;
        target.skipLayout = Utils.findRequiredView(source, R.id.skip_layout, "field 'skipLayout'");
        target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.tv_skip, "method 'clickSkip'");
        skipView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickSkip(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        InterestedActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.skipLayout = null;
        target.ivClose = null;

        skipView.setOnClickListener(null);
        skipView = null;
    }
}
