package com.sollenex.android.message;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.community.ApiServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ApplyListActivityTest {

    @Rule
    public ApiServerRule server = new ApiServerRule()
            .answer("/im/groups/applies/destroy.json", "{\"success\":true}")
            .answer("/im/groups/applies.json", "{\"applies\":[{\"id\":3,\"screen_name\":\"alice\","
                    + "\"group_name\":\"traders\",\"message\":\"let me in\"}]}");

    @Test
    public void listsTheJoinRequestsAndClearingEmptiesTheList() throws Exception {
        ApplyListActivity activity = Robolectric.buildActivity(ApplyListActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        ApiServerRule.await(() -> ApiServerRule.shows(root, "let me in"));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "alice"));
        assertTrue(ApiServerRule.shows(root, "traders"));
        assertTrue(server.paths.stream().anyMatch(p -> p.startsWith("/im/groups/applies.json") && p.contains("page=1")));

        activity.clearClickListener.onClick(null);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ApiServerRule.await(() -> !ApiServerRule.shows(root, "alice"));
        assertFalse(ApiServerRule.shows(root, "alice"));
        assertTrue(server.paths.contains("/im/groups/applies/destroy.json"));
    }
}
