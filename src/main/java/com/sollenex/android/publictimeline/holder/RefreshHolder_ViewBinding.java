/*
 * Assigns RefreshHolder's single TextView from the layout, throwing with the field name if it is
 * missing or not a TextView. It sets the view back to null on unbind, which throws if the bindings
 * were already cleared.
 */
package com.sollenex.android.publictimeline.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class RefreshHolder_ViewBinding implements Unbinder {
    private RefreshHolder holder;

    @UiThread
    public RefreshHolder_ViewBinding(RefreshHolder holder, View source) {
        this.holder = holder;

        holder.refresh = Utils.findRequiredViewAsType(source, R.id.refresh_id, "field 'refresh'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RefreshHolder holder = this.holder;
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.holder = null;

        holder.refresh = null;
    }
}
