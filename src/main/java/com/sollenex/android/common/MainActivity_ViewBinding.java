/*
 * Binds the activity's tab host and message notice text from the root view. unbind nulls both
 * fields and throws on a second call.
 */
package com.sollenex.android.common;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.MainTabHost;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    @UiThread
    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        // The tab host is looked up by the framework id android.R.id.tabhost, so the layout must
        // give it that id and not an app id.
        target.mainTabHost = Utils.findRequiredViewAsType(source, android.R.id.tabhost, "field 'mainTabHost'", MainTabHost.class);
        target.messageNotice = Utils.findRequiredViewAsType(source, R.id.message_notice, "field 'messageNotice'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MainActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mainTabHost = null;
        target.messageNotice = null;
    }
}
