/*
 * Checks that the developer H5 modules screen lists the page files found under the H5 directory.
 * Each test creates empty index.html files under that directory, builds the activity, and then
 * inspects its RecyclerView.
 */
package com.sollenex.android.common.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sollenex.android.R;
import com.sollenex.gear.common.js.H5ModuleManager;
import com.sollenex.android.community.ApiServerRule;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import androidx.recyclerview.widget.RecyclerView;

/** The developer page of the H5 modules lists each installed page as a module/page url. */
@RunWith(RobolectricTestRunner.class)
public class H5ModulesTestActivityTest {

    @Test
    public void listsTheInstalledPages() throws Exception {
        File page = new File(H5ModuleManager.getH5DirPath(), "quote/detail/index.html");
        // mkdirs is needed because createNewFile throws an IOException when the parent directory
        // does not exist.
        page.getParentFile().mkdirs();
        page.createNewFile();
        H5ModulesTestActivity activity = Robolectric.buildActivity(H5ModulesTestActivity.class).setup().get();

        // JUnit prints the first argument as the failure message, so a failing run shows the texts
        // the list actually held.
        assertTrue(ApiServerRule.texts(activity.findViewById(R.id.recyclerView)),
                ApiServerRule.shows(activity.findViewById(R.id.recyclerView), "http://quote/detail/index"));
    }

    @Test
    public void aFullFirstPageShowsAllTwentyPages() throws Exception {
        // Each page gets its own directory, quote/page0 to quote/page19, so the run ends with 20
        // distinct index.html files.
        for (int i = 0; i < 20; i++) {
            File page = new File(H5ModuleManager.getH5DirPath(), "quote/page" + i + "/index.html");
            page.getParentFile().mkdirs();
            page.createNewFile();
        }
        H5ModulesTestActivity activity = Robolectric.buildActivity(H5ModulesTestActivity.class).setup().get();

        // Every created page is counted, so the adapter must hold exactly 20 items.
        assertEquals(20, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }
}
