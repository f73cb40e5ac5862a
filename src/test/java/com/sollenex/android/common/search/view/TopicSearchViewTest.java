/*
 * Builds a TopicSearchView under the app theme and binds two TopicModel objects parsed with Gson.
 * After each bind it reads the row's title, read count, discussion count and hot mark. The second
 * bind reuses the same view, so the view itself must hide the hot mark again when the model lacks
 * the flag.
 */
package com.sollenex.android.common.search.view;

import static org.junit.Assert.assertEquals;

import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sollenex.android.R;
import com.sollenex.android.cube.model.TopicModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TopicSearchViewTest {

    @Test
    public void aTopicRowShowsItsTagReadsAndDiscussionsAndTheHotMarkOnlyWhenHot() {
        // The view is built on the application wrapped in SNB_Theme rather than on an activity.
        TopicSearchView view = new TopicSearchView(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.SNB_Theme));
        view.bindModel(new Gson().fromJson("{\"tag\":\"新能源\",\"hot\":true,\"read_count\":\"1.2万阅读\",\"status_count\":12}",
                TopicModel.class));
        assertEquals("新能源", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        // read_count is shown exactly as given. status_count 12 is shown as 12讨论, with the suffix
        // added by the view.
        assertEquals("1.2万阅读", ((TextView) view.findViewById(R.id.tv_read)).getText().toString());
        assertEquals("12讨论", ((TextView) view.findViewById(R.id.tv_discuss)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.tv_hot_icon).getVisibility());

        // This model has no hot field, and the mark must then be GONE, not merely INVISIBLE.
        view.bindModel(new Gson().fromJson("{\"tag\":\"光伏\",\"status_count\":0}", TopicModel.class));
        assertEquals(View.GONE, view.findViewById(R.id.tv_hot_icon).getVisibility());
    }
}
