/*
 * Opens the join-request list against a local answer server that returns two requests: alice, with
 * group and message, and bob, with a name only. open() waits until bob is shown, so both rows are
 * bound before any test acts. The tests cover clearing the whole list, deleting one request by
 * long press, and repeating a next page after a failed load. The server records every path it is
 * asked for; pages() filters those to list requests in the order they were made.
 */
package com.sollenex.android.message;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.message.model.Apply;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ApplyListActivityTest {

    /**
     * The destroy path answers deletes and clears with success. The list path returns the two
     * requests.
     */
    @Rule
    public ApiServerRule server = new ApiServerRule()
            .answer("/im/groups/applies/destroy.json", "{\"success\":true}")
            .answer("/im/groups/applies.json", "{\"applies\":[{\"id\":3,\"screen_name\":\"alice\","
                    + "\"group_name\":\"traders\",\"message\":\"let me in\"},{\"id\":4,\"screen_name\":\"bob\"}]}");

    private View open() throws Exception {
        ApplyListActivity activity = Robolectric.buildActivity(ApplyListActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // bob is the second and last row, so once he shows the whole first page is on screen.
        ApiServerRule.await(() -> ApiServerRule.shows(root, "bob"));
        return root;
    }

    @Test
    public void listsTheJoinRequestsAndClearingEmptiesTheList() throws Exception {
        View root = open();
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "alice"));
        assertTrue(ApiServerRule.shows(root, "traders"));
        assertTrue(ApiServerRule.shows(root, "let me in"));
        // The first list request asks for page 1.
        assertTrue(server.paths.stream().anyMatch(p -> p.startsWith("/im/groups/applies.json") && p.contains("page=1")));

        ((ApplyListActivity) root.findViewById(R.id.sw_list).getContext()).clearClickListener.onClick(null);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // After the clear dialog's positive button is pressed, the test waits until alice is gone.
        // Both rows must then be absent.
        ApiServerRule.await(() -> !ApiServerRule.shows(root, "alice"));
        assertFalse(ApiServerRule.shows(root, "alice"));
        assertFalse(ApiServerRule.shows(root, "bob"));
    }

    @Test
    public void aLongPressDeletesThatRequestOnly() throws Exception {
        View root = open();
        ListView list = ((SNBPullToRefreshListView) root.findViewById(R.id.sw_list)).getRefreshableView();
        // ListView positions count header views, so the header count plus 1 is the second data
        // row, bob's.
        list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount() + 1, 0);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog's RecyclerView only has child views after it is measured and laid out.
        // Without this, getChildAt(0) would have nothing to click.
        dialog.getRecyclerView().measure(0, 0);
        dialog.getRecyclerView().layout(0, 0, 480, 200);
        // The first dialog item deletes the pressed request. bob disappears, alice stays, and the
        // destroy path appears among the requested paths.
        dialog.getRecyclerView().getChildAt(0).performClick();
        ApiServerRule.await(() -> !ApiServerRule.shows(root, "bob"));
        assertFalse(ApiServerRule.shows(root, "bob"));
        assertTrue(ApiServerRule.shows(root, "alice"));
        assertTrue(server.paths.contains("/im/groups/applies/destroy.json"));
    }

    @Test
    public void aNextPageThatFailedIsAskedForAgain() throws Exception {
        ApplyListActivity activity = (ApplyListActivity) open().findViewById(R.id.sw_list).getContext();
        // The listener discards results, so only the requested paths matter in this test.
        ResponseListener<ArrayList<Apply>> ignored = new ResponseListener<ArrayList<Apply>>() {
            @Override
            public void onResponse(ArrayList<Apply> applies) {
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
            }
        };

        // page 2 fails as a next page (the list controller's load-more flag is true), then comes again
        activity.requestNextPage(ignored);
        // The next-page request at the server succeeded, but the activity is told it failed with
        // no data.
        activity.onDataLoaded(null, new SNBFClientException("offline"), true);
        // Because the failed page was not counted as loaded, the next request asks for page 2
        // again. The three list requests are therefore page 1, page 2 and page 2.
        activity.requestNextPage(ignored);
        ApiServerRule.await(() -> pages().size() == 3);

        List<String> pages = pages();
        assertTrue(pages.toString(), pages.size() == 3 && pages.get(1).contains("page=2") && pages.get(2).contains("page=2"));
    }

    private List<String> pages() {
        return server.paths.stream().filter(p -> p.startsWith("/im/groups/applies.json")).collect(Collectors.toList());
    }
}
