/*
 * Builds a bare activity holding a RecyclerView with the adapter and layout manager the stock
 * page's fragment uses. It feeds the adapter one change parsed from JSON, carrying one stock, and
 * checks that both the change's title and the stock's name appear on screen.
 */
package com.sollenex.android.stockmodule.stockdetail.adapter;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.stockchart.model.DyNamicData;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The stock page's changes list, set up as its fragment does, shows each change with its stocks. */
@RunWith(RobolectricTestRunner.class)
public class StockDetailChangesAdapterTest {

    @Test
    public void listsTheChanges() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new OffsetLinearLayoutManager(activity));
        StockDetailChangesAdapter adapter = new StockDetailChangesAdapter(activity);
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Parsing with Gson and a TypeToken for List<DyNamicData> builds the items through the
        // model's field mapping, so the test also depends on the JSON field names matching that
        // model.
        List<DyNamicData> changes = new Gson().fromJson("[{\"timestamp\":1700000000000,\"title\":\"白酒板块拉升\",\"color\":1,"
                + "\"stocks\":[{\"name\":\"贵州茅台\",\"symbol\":\"SH600519\",\"percent\":2.5}]}]",
                new TypeToken<List<DyNamicData>>() { }.getType());
        adapter.setNewData(changes);
        // Setting data only schedules the list's update; idling the main looper runs the pending
        // work so the rows are bound before the view tree is searched.
        ShadowLooper.idleMainLooper();

        View root = activity.getWindow().getDecorView();
        // The texts of the whole tree serve as the failure message, so a failing run shows what
        // was actually on screen.
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "白酒板块拉升") && ApiServerRule.shows(root, "贵州茅台"));
    }
}
