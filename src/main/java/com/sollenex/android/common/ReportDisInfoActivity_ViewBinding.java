/*
 * Links ReportDisInfoActivity's four view fields to the views with matching ids in the given
 * source view, and clears them again on unbind. findRequiredViewAsType fails when a view is
 * missing or of another type, naming the field in its message.
 */
package com.sollenex.android.common;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class ReportDisInfoActivity_ViewBinding implements Unbinder {
    private ReportDisInfoActivity target;

    @UiThread
    public ReportDisInfoActivity_ViewBinding(ReportDisInfoActivity target, View source) {
        this.target = target;

        target.etContent = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'etContent'", EditText.class);
        target.tvDone = Utils.findRequiredViewAsType(source, R.id.tv_done, "field 'tvDone'", TextView.class);
        target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvTips'", TextView.class);
        target.actionBack = Utils.findRequiredViewAsType(source, R.id.action_back, "field 'actionBack'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ReportDisInfoActivity target = this.target;
        // Unbinding works once; a second call throws because target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etContent = null;
        target.tvDone = null;
        target.tvTips = null;
        target.actionBack = null;
    }
}
