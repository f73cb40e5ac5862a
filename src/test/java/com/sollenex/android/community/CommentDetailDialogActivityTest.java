/*
 * Opens status 7's detail and waits for the reply "me too" inside comment 11's preview. It then
 * taps the more row and checks that the row starts CommentDetailDialogActivity for a result. The
 * started intent builds the detail activity. That activity's second reply, "same here", exists
 * only in the comment_id=11 response, so seeing it shows the detail fetched its own comment. The
 * final check needs the comment, the 全部回复 2 count, the 按赞 sort label and both replies on screen.
 */
package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.community.status.commentdetail.CommentDetailDialogActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A status's comment with replies opens its detail, which shows the comment, its replies and their count and sort.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentDetailDialogActivityTest {

    /**
     * Shared by both comment responses: the list preview holds only this reply, and the detail
     * response adds a second one.
     */
    private static final String REPLY = "{\"id\":13,\"text\":\"me too\",\"user\":{\"id\":8,\"screen_name\":\"dave\"}}";

    /**
     * The comment_id=11 key is registered before the bare comments key because the rule answers
     * with the first match. Otherwise the detail request would get the one-reply list.
     */
    @Rule
    public final ApiServerRule server = new ApiServerRule().answer("/statuses/show",
            "{\"id\":7,\"title\":\"On rates\",\"text\":\"body\",\"user\":{\"id\":5,\"screen_name\":\"bob\"}}")
            .answer("/statuses/v3/comments.json?comment_id=11", "{\"comments\":[{\"id\":11,\"text\":\"agreed\",\"comment_reply_count\":2,"
                    + "\"user\":{\"id\":6,\"screen_name\":\"carol\"},\"child_comments\":[" + REPLY
                    + ",{\"id\":14,\"text\":\"same here\",\"user\":{\"id\":9,\"screen_name\":\"erin\"}}]}],\"next_max_id\":-1}")
            .answer("/statuses/v3/comments", "{\"comments\":[{\"id\":11,\"text\":\"agreed\",\"comment_reply_count\":2,"
                    + "\"user\":{\"id\":6,\"screen_name\":\"carol\"},\"child_comments\":[" + REPLY + "]}],\"next_max_id\":-1}");

    @Test
    public void aCommentsRepliesOpenItsDetail() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class)
                .putExtra("extra_long_id", 7L);
        StatusDetailActivity status = Robolectric.buildActivity(StatusDetailActivity.class, intent).setup().get();
        View statusRoot = status.getWindow().getDecorView();
        ApiServerRule.await(() -> ApiServerRule.shows(statusRoot, "me too"));
        statusRoot.findViewById(R.id.more_layout).performClick();
        // The more row starts the detail for a result, so the intent is taken from the for-result
        // queue. It carries whatever extras the status screen sent.
        Intent detail = shadowOf(status).getNextStartedActivityForResult().intent;
        assertEquals(CommentDetailDialogActivity.class.getName(), detail.getComponent().getClassName());

        // Building from the captured intent gives the detail exactly what the status screen
        // passed.
        CommentDetailDialogActivity activity = Robolectric.buildActivity(CommentDetailDialogActivity.class, detail).setup().get();
        View root = activity.getWindow().getDecorView();
        // The wait targets "same here" because it appears only in the detail's own response.
        ApiServerRule.await(() -> ApiServerRule.shows(root, "same here"));

        // the comment, the count and sort of its replies, then the replies one under the other
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "agreed") && ApiServerRule.shows(root, "全部回复 2")
                && ApiServerRule.shows(root, "按赞") && ApiServerRule.shows(root, "me too") && ApiServerRule.shows(root, "same here"));
    }
}
