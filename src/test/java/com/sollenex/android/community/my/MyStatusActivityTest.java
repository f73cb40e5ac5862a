/*
 * Opens MyStatusActivity on its first page against ApiServerRule's local server, which answers
 * /favorites.json with one favourite by user "ann". The test waits until that screen name appears.
 * It then checks that a favourites request with a query string was made and that the name is
 * shown.
 */
package com.sollenex.android.community.my;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.sollenex.android.community.ApiServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** "My statuses" opened on its first page (as the my tab opens it) lists the user's favourites from the server. */
@RunWith(RobolectricTestRunner.class)
public class MyStatusActivityTest {

    @Rule
    public final ApiServerRule server = new ApiServerRule().answer("/favorites.json",
            "{\"list\":[{\"id\":1,\"text\":\"光伏订单\",\"user\":{\"id\":2,\"screen_name\":\"ann\"}}]}");

    @Test
    public void listsTheFavourites() throws Exception {
        // page_current 0 picks the first page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyStatusActivity.class).putExtra("page_current", 0);
        MyStatusActivity activity = Robolectric.buildActivity(MyStatusActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        ApiServerRule.await(() -> ApiServerRule.shows(root, "ann"));

        // The "?" checks that the request carried query parameters.
        assertTrue(server.paths.toString(), server.paths.toString().contains("/favorites.json?"));
        assertTrue(server.paths + ApiServerRule.texts(root), ApiServerRule.shows(root, "ann"));
    }
}
