/*
 * Opens CubeListActivity for a user against an ApiServerRule that answers /cubes/list.json with
 * two cubes, and checks that both cube names appear without any pull.
 */
package com.sollenex.android.cube;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.community.model.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A user's cube list asks for the cubes as it opens (no pull needed) and shows them. */
@RunWith(RobolectricTestRunner.class)
public class CubeListActivityTest {

    /**
     * The answer lists 稳健组合 first and 红利组合 second; the test waits for the second.
     */
    @Rule
    public final ApiServerRule server = new ApiServerRule().answer("/cubes/list.json", "{\"list\":["
            + "{\"id\":1,\"symbol\":\"ZH1\",\"name\":\"稳健组合\",\"market\":\"cn\"},"
            + "{\"id\":2,\"symbol\":\"ZH2\",\"name\":\"红利组合\",\"market\":\"cn\"}]}");

    @Test
    public void theListShowsTwoCubesAsItOpens() throws Exception {
        User user = new User();
        // The user is passed in through the extra_user extra with id 11.
        user.setUserId(11);
        View root = Robolectric.buildActivity(CubeListActivity.class, new Intent().putExtra("extra_user", user))
                .setup().get().getWindow().getDecorView();

        // Waits until the second name appears and then checks both; on failure, the message lists
        // every text shown.
        ApiServerRule.await(() -> ApiServerRule.shows(root, "红利组合"));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "稳健组合") && ApiServerRule.shows(root, "红利组合"));
    }
}
