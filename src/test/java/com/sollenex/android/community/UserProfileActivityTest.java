/*
 * Opens UserProfileActivity for user 5 against canned user, timeline and fund answers, then waits
 * for answered values to reach the views. It checks the requests that carry the id, the name and
 * counts, the statuses under the header, a fund shown when the card request fails, the title bar's
 * layout, and how many fund cards a list of four builds. showFundSummary is also called directly
 * with a built list, without going through the server.
 */
package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.community.model.MutualFundInfo;
import com.sollenex.android.community.widget.MutualFundCubeCardView;
import com.sollenex.android.community.model.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/**
 * A profile opened for a user fetches the user by id and shows the name, description and counts the server sends, and
 * the user's statuses below.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    /**
     * The user answer has stock and cube counts of 7 and 2; the timeline is page 1 of 1 with one
     * status.
     */
    @Rule
    public final ApiServerRule server = new ApiServerRule().answer("/user/show",
            "{\"id\":5,\"screen_name\":\"bob\",\"description\":\"value investor\",\"stocks_count\":7,\"cube_count\":2}")
            .answer("/v4/statuses/user_timeline", "{\"page\":1,\"max_page\":1,\"statuses\":[{\"id\":41,\"title\":\"On banks\","
                    + "\"description\":\"dividends hold up\",\"user\":{\"id\":5,\"screen_name\":\"bob\"}}]}");

    @Test
    public void showsTheUserTheServerSends() throws Exception {
        // Only the id is set; the name and counts must come from the server.
        User user = new User();
        user.setUserId(5);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class).putExtra("extra_user", user);
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.user_name);
        ApiServerRule.await(() -> "bob".contentEquals(name.getText()));

        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/user/show") && p.contains("id=5")));
        assertEquals("bob", name.getText().toString());
        // The counts are shown as plain numbers, exactly as answered.
        assertEquals("7", ((TextView) activity.findViewById(R.id.stock_count)).getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.cube_count)).getText().toString());
    }

    @Test
    public void showsTheUsersMutualFundWhenTheFundCardRequestFails() throws Exception {
        // the fund side's card request (/plan/xq/card) gets no answer here, so it fails
        server.answer("/user/mutual_funds", "{\"list\":[{\"plan_code\":\"CSI001\",\"plan_name\":\"steady plan\",\"nav\":\"1.05\"}]}");
        User user = new User();
        user.setUserId(5);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class).putExtra("extra_user", user);
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        // Only the mutual funds path is answered, so the fund's plan name showing up proves the
        // list is used without the card data.
        ApiServerRule.await(() -> ApiServerRule.shows(root, "steady plan"));

        assertTrue(server.paths + ApiServerRule.texts(root), ApiServerRule.shows(root, "steady plan"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as the start command draws it
    public void showsTheUsersStatusesUnderTheHeader() throws Exception {
        User user = new User();
        user.setUserId(5);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class).putExtra("extra_user", user);
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        ApiServerRule.await(() -> ApiServerRule.shows(root, "dividends hold up"));

        // the first tab's page asks for the user's statuses and the pager gives it room to list them
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/v4/statuses/user_timeline") && p.contains("user_id=5")));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "dividends hold up"));
    }

    @Test
    public void theTitleBarIsOneRowWithTheHeaderUnderIt() throws Exception {
        User user = new User();
        user.setUserId(5);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class).putExtra("extra_user", user);
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.user_name);
        ApiServerRule.await(() -> "bob".contentEquals(name.getText()));

        // back and more side by side in the bar, the avatar right under the bar
        View bar = activity.findViewById(R.id.user_profile_action_bar);
        int[] back = new int[2], more = new int[2], avatar = new int[2], barAt = new int[2];
        activity.findViewById(R.id.action_back).getLocationInWindow(back);
        activity.findViewById(R.id.action_more).getLocationInWindow(more);
        activity.findViewById(R.id.user_header_img).getLocationInWindow(avatar);
        bar.getLocationInWindow(barAt);
        // The same y for back and more means both sit in one row; the next check puts back to the
        // left.
        assertEquals(back[1], more[1]);
        assertTrue(back[0] + " " + more[0], back[0] < more[0]);
        // The gap from the bar's bottom to the avatar's top must be 0 or more and under 48 dp: at
        // density 2 that allows up to 95 pixels.
        int gap = avatar[1] - (barAt[1] + bar.getHeight());
        assertTrue("avatar " + gap + "px under the bar", gap >= 0 && gap < activity.getResources().getDisplayMetrics().density * 48);
    }

    @Test
    public void fourMutualFundsShowThreeCards() throws Exception {
        User user = new User();
        user.setUserId(5);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class).putExtra("extra_user", user);
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        ArrayList<MutualFundInfo> funds = new ArrayList<>();
        // Four funds, codes CSI000 to CSI003, one more than the cards expected.
        for (int i = 0; i < 4; i++) {
            MutualFundInfo fund = new MutualFundInfo();
            fund.setPlanCode("CSI00" + i);
            fund.setPlanName("plan " + i);
            fund.setNav("1.05");
            funds.add(fund);
        }

        // Only the fund list is passed; every other argument is null.
        activity.showFundSummary(null, funds, null, null, null);

        // three card slots, then the "查看更多" link
        ViewGroup container = activity.findViewById(R.id.private_fund_container);
        // Only MutualFundCubeCardView children are counted, so the link after the cards is left
        // out.
        int cards = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof MutualFundCubeCardView) {
                cards++;
            }
        }
        assertEquals(3, cards);
    }
}
