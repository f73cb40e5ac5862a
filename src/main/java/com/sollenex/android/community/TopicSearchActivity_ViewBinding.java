/*
 * Connects the five view fields of TopicSearchActivity (the category scroll view, the category
 * list, the topic list, the topic container and the search view) to views found by id under the
 * given root. unbind nulls the same fields so the views are no longer held through this object.
 * unbind can succeed only once for each binding.
 */
package com.sollenex.android.community;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.SNBSearchView;

public class TopicSearchActivity_ViewBinding implements Unbinder {
    private TopicSearchActivity target;

    @UiThread
    public TopicSearchActivity_ViewBinding(TopicSearchActivity topicSearchActivity, View view) {
        this.target = topicSearchActivity;
        // Each lookup throws when the id is missing or the view has another type, and the quoted
        // field name appears in that error message.
        topicSearchActivity.topicCategoryContainer = (ScrollView) Utils.findRequiredViewAsType(view, R.id.topic_category_container, "field 'topicCategoryContainer'", ScrollView.class);
        topicSearchActivity.topicCategoryList = (LinearLayout) Utils.findRequiredViewAsType(view, R.id.topic_category_list, "field 'topicCategoryList'", LinearLayout.class);
        topicSearchActivity.listView = (ListView) Utils.findRequiredViewAsType(view, R.id.topic_list, "field 'listView'", ListView.class);
        topicSearchActivity.topicContainer = (LinearLayout) Utils.findRequiredViewAsType(view, R.id.topic_container, "field 'topicContainer'", LinearLayout.class);
        topicSearchActivity.searchView = (SNBSearchView) Utils.findRequiredViewAsType(view, R.id.search_view, "field 'searchView'", SNBSearchView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TopicSearchActivity topicSearchActivity = this.target;
        // target is cleared before the fields, so a repeat call reaches the exception below rather
        // than clearing the fields twice.
        if (topicSearchActivity != null) {
            this.target = null;
            topicSearchActivity.topicCategoryContainer = null;
            topicSearchActivity.topicCategoryList = null;
            topicSearchActivity.listView = null;
            topicSearchActivity.topicContainer = null;
            topicSearchActivity.searchView = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
