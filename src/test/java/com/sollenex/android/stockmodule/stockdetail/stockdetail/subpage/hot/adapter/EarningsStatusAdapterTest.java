/*
 * Binds one RecommendStatus through EarningsStatusAdapter inside a RecyclerView and checks the
 * row's count line. The list sits in a real activity and is measured and laid out by hand at 600
 * by 2000, so that its first child exists to be read.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model.RecommendStatus;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The earnings hot list shows each recommended status with its reads and likes.
 */
@RunWith(RobolectricTestRunner.class)
public class EarningsStatusAdapterTest {

    @Test
    public void aStatusRowShowsItsReadsAndLikes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        EarningsStatusAdapter adapter = new EarningsStatusAdapter(activity);
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Of the constructor's values, the assertion ties 12345 to the read count and 3 to the
        // like count.
        adapter.setNewData(Collections.singletonList(
                new RecommendStatus(1L, "年报点评", 0, 0, 0, 12345, 3, 5L, "雪球用户", "", "")));

        // Without this measure and layout pass the RecyclerView has no child views, so
        // getChildAt(0) would return nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 2000);

        TextView count = list.getChildAt(0).findViewById(R.id.status_count);
        // 12345 reads is 1.2345 in 万 units, shown with one decimal as "1.2万", then " · " and the
        // likes with "赞".
        assertEquals("1.2万阅读 · 3赞", count.getText().toString());
    }
}
