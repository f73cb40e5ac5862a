/*
 * Binds TalkSearchActivity's search view, result list and empty view from a root view, failing if
 * any required view is missing, and clears those fields again on unbind.
 */
package com.sollenex.android.message;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.SNBSearchView;

public class TalkSearchActivity_ViewBinding implements Unbinder {
    private TalkSearchActivity target;

    @UiThread
    public TalkSearchActivity_ViewBinding(TalkSearchActivity target, View source) {
        this.target = target;

        target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SNBSearchView.class);
        target.searchListView = Utils.findRequiredViewAsType(source, R.id.auto_search_list, "field 'searchListView'", StickyListHeadersListView.class);
        target.emptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    }

    @Override
    @CallSuper
    public void unbind() {
        TalkSearchActivity target = this.target;
        // A second unbind throws, because the target reference is cleared first; the three view
        // fields are then set to null so the activity no longer holds the views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.searchView = null;
        target.searchListView = null;
        target.emptyView = null;
    }
}
