/*
 * Binds three views of TopicExcellentActivity, namely the shimmer loading view, the refresh layout
 * and the list, by looking them up by id under the given root, and clears them again in unbind.
 */
package com.sollenex.android.community;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.R;
import com.sollenex.android.commonui.view.SNBShimmerLoadingView;

public class TopicExcellentActivity_ViewBinding implements Unbinder {
    private TopicExcellentActivity target;

    @UiThread
    public TopicExcellentActivity_ViewBinding(TopicExcellentActivity topicExcellentActivity, View view) {
        this.target = topicExcellentActivity;
        // findRequiredViewAsType throws when the id is absent or the view has another type, and
        // the quoted field name goes into that error message.
        topicExcellentActivity.shimmerLoadingView = (SNBShimmerLoadingView) Utils.findRequiredViewAsType(view, R.id.shimmer_loading_view, "field 'shimmerLoadingView'", SNBShimmerLoadingView.class);
        topicExcellentActivity.refreshLayout = (SmartRefreshLayout) Utils.findRequiredViewAsType(view, R.id.refresh_layout, "field 'refreshLayout'", SmartRefreshLayout.class);
        topicExcellentActivity.recyclerView = (RecyclerView) Utils.findRequiredViewAsType(view, R.id.list_view, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TopicExcellentActivity topicExcellentActivity = this.target;
        // target is nulled first, so a second unbind finds null and throws instead of clearing the
        // fields again.
        if (topicExcellentActivity != null) {
            this.target = null;
            topicExcellentActivity.shimmerLoadingView = null;
            topicExcellentActivity.refreshLayout = null;
            topicExcellentActivity.recyclerView = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
