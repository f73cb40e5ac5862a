/*
 * Binds the fragment's next button and subject grid from the root view by id, throwing if either
 * is missing or of another type. unbind nulls both fields and throws if the bindings were already
 * cleared.
 */
package com.sollenex.android.common;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class InterestedSubjectFragment_ViewBinding implements Unbinder {
    private InterestedSubjectFragment target;

    @UiThread
    public InterestedSubjectFragment_ViewBinding(InterestedSubjectFragment target, View source) {
        this.target = target;

        target.tvNext = Utils.findRequiredViewAsType(source, R.id.tv_next, "field 'tvNext'", TextView.class);
        target.subjectGridView = Utils.findRequiredViewAsType(source, R.id.gird_subject, "field 'subjectGridView'", GridView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        InterestedSubjectFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first is what makes a repeated unbind hit the check above.
        this.target = null;

        target.tvNext = null;
        target.subjectGridView = null;
    }
}
