/*
 * Fills the image, name and price fields of a FeedCardTagView from views found by id in the source
 * view, and nulls them on unbind. A missing id or a view of the wrong type fails with an error
 * that names the field.
 */
package com.sollenex.android.feed.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class FeedCardTagView_ViewBinding implements Unbinder {
    private FeedCardTagView target;

    @UiThread
    public FeedCardTagView_ViewBinding(FeedCardTagView target, View source) {
        this.target = target;

        target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FeedCardTagView target = this.target;
        // The target is cleared before the fields are, so a repeated unbind throws instead of
        // running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.image = null;
        target.name = null;
        target.price = null;
    }
}
