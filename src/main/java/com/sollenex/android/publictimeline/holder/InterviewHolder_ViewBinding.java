/*
 * Assigns InterviewHolder's four bound views from the inflated layout and sets them back to null
 * on unbind. Each lookup needs a view with the given id and type, and otherwise throws with the
 * quoted field name in the message. unbind throws if the bindings were already cleared.
 */
package com.sollenex.android.publictimeline.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class InterviewHolder_ViewBinding implements Unbinder {
    private InterviewHolder holder;

    @UiThread
    public InterviewHolder_ViewBinding(InterviewHolder holder, View source) {
        this.holder = holder;

        holder.container = Utils.findRequiredViewAsType(source, R.id.interview_container, "field 'container'", LinearLayout.class);
        holder.topicTitle = Utils.findRequiredViewAsType(source, R.id.interview_topic_title, "field 'topicTitle'", TextView.class);
        holder.description = Utils.findRequiredViewAsType(source, R.id.interview_description, "field 'description'", TextView.class);
        holder.authorContainer = Utils.findRequiredViewAsType(source, R.id.interviewer_list, "field 'authorContainer'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        InterviewHolder holder = this.holder;
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the holder reference before the fields makes a second unbind call reach the
        // exception above instead of silently passing.
        this.holder = null;

        holder.container = null;
        holder.topicTitle = null;
        holder.description = null;
        holder.authorContainer = null;
    }
}
