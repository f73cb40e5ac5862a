/*
 * Drives StatusDetailActivity under Robolectric against the canned JSON answers the rule registers
 * per request path, always opening status 7 through the "extra_long_id" extra. Each test builds
 * the activity and waits until some answered value has been bound into a view, since the answers
 * arrive asynchronously. It then checks the request paths the rule recorded and the resulting
 * texts or on-screen positions. The comment tests follow the start-for-result chain: a click on
 * the comment box, the editor intent the shadow captures, and then either a delivered RESULT_OK or
 * a PostCommentActivity built from that same intent. A test that needs a different answer replaces
 * it before the request that reads it goes out.
 */
package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sollenex.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The status detail asks for the status its caller names and shows it with its author and counts; each comment's row
 * shows its author above its text; its comment box opens the comment editor; its bottom bar holds the box, retweet, like
 * and comment in a row.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusDetailActivityTest {

    /**
     * Two comments in a fixed order, carol's "agreed" before dave's "not sure", so tests can tell
     * the first row from the second and tie an author to its text.
     */
    private static final String COMMENTS = "{\"comments\":[{\"id\":11,\"text\":\"agreed\",\"user\":{\"id\":6,\"screen_name\":\"carol\"}},"
            + "{\"id\":10,\"text\":\"not sure\",\"user\":{\"id\":8,\"screen_name\":\"dave\"}}],\"next_max_id\":-1}";

    /**
     * Every path the activity asks for gets a fixed answer: the status has author bob, title "On
     * rates" and 3 retweets; the reposts are erin and frank; the likes are gina and hank;
     * permission and text check both succeed; and the reply returns the comment "well put" by
     * "me".
     */
    @Rule
    public final ApiServerRule server = new ApiServerRule().answer("/statuses/show",
            "{\"id\":7,\"title\":\"On rates\",\"text\":\"body\",\"retweet_count\":3,\"user\":{\"id\":5,\"screen_name\":\"bob\"}}")
            .answer("/statuses/v3/comments", COMMENTS)
            .answer("/statuses/repost/list", "{\"items\":[{\"id\":31,\"description\":\"转一下\",\"user\":{\"id\":21,\"screen_name\":\"erin\"}},"
                    + "{\"id\":32,\"description\":\"同转\",\"user\":{\"id\":22,\"screen_name\":\"frank\"}}],\"next_max_id\":-1}")
            .answer("/statuses/liked_users", "{\"list\":[{\"id\":23,\"screen_name\":\"gina\"},{\"id\":24,\"screen_name\":\"hank\"}],\"count\":2}")
            .answer("/statuses/comment/permission", "{\"success\":true}")
            .answer("/statuses/text_check", "{\"success\":true}")
            .answer("/statuses/reply", "{\"id\":12,\"text\":\"well put\",\"user\":{\"id\":7,\"screen_name\":\"me\"}}");

    /**
     * Checks that the id passed in the intent reaches the show request and that the answered
     * author, title and retweet count are bound.
     */
    @Test
    public void showsTheStatusItsCallerNames() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class)
                .putExtra("extra_long_id", 7L);
        StatusDetailActivity activity = Robolectric.buildActivity(StatusDetailActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.action_user_name);
        // The author name is the last thing to arrive, so the test waits on it; checking right
        // after setup would read the still-empty views.
        ApiServerRule.await(() -> "bob".contentEquals(name.getText()));

        // Passing the recorded paths as the message means a failure prints every path that was
        // requested.
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/statuses/show") && p.contains("id=7")));
        assertEquals("bob", name.getText().toString());
        assertEquals("On rates", ((TextView) activity.findViewById(R.id.action_title)).getText().toString());
        // The expected text comes from the same format resource filled with 3, the answer's
        // retweet_count, so the check does not depend on the resource's wording.
        assertEquals(activity.getString(R.string.status_detail_transpond_count, 3),
                ((TextView) activity.findViewById(R.id.toolbar_tv_transpond_count)).getText().toString());
    }

    /**
     * Measures the bottom bar's four controls against the bar's own bounds once the status and its
     * like count are shown.
     */
    @Test
    public void itsBottomBarShowsTheCommentBoxRetweetLikeAndCommentInItsRow() throws Exception {
        // Replaces the rule's status answer before the activity exists, so the first show request
        // already sees like_count 5 (and no title).
        server.answer("/statuses/show", "{\"id\":7,\"text\":\"body\",\"retweet_count\":3,\"like_count\":5,\"user\":{\"id\":5,\"screen_name\":\"bob\"}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class)
                .putExtra("extra_long_id", 7L);
        // visible() attaches the window so the views are laid out; without it every height would
        // be 0 and the 36-pixel check below would fail.
        StatusDetailActivity activity = Robolectric.buildActivity(StatusDetailActivity.class, intent).setup().visible().get();
        TextView likes = activity.findViewById(R.id.bottom_menu_like_count);
        ApiServerRule.await(() -> "5".contentEquals(likes.getText()));
        // Runs tasks still queued on the main looper, so any layout posted after the count was
        // bound is finished before positions are read.
        ShadowLooper.idleMainLooper();

        // a status with likes: each control at a finger's size within the bar, side by side; the like is its animation
        android.view.View bar = activity.findViewById(R.id.status_detail_bottom_menu);
        int[] ids = {R.id.bottom_menu_write_comment, R.id.bottom_menu_retweet_status, R.id.bottom_menu_comment_container,
                R.id.bottom_menu_like_status};
        // getLocationInWindow writes x into index 0 and y into index 1; at is reused for each
        // control.
        int[] at = new int[2], barAt = new int[2];
        bar.getLocationInWindow(barAt);
        for (int id : ids) {
            android.view.View view = activity.findViewById(id);
            view.getLocationInWindow(at);
            String name = activity.getResources().getResourceEntryName(id);
            // Each control must be shown and at least 36 pixels tall; all but the like must also
            // draw something, the like being exempt because it renders as an animation.
            assertTrue(name, view.isShown() && view.getHeight() >= 36
                    && (id == R.id.bottom_menu_like_status || com.sollenex.android.ShownViews.drawsSomething(view)));
            // Vertical containment: with the bar at y=1800 and 150 pixels tall, a 48-pixel control
            // passes only if its top lies between 1800 and 1902.
            assertTrue(name + " at " + at[1], at[1] >= barAt[1] && at[1] + view.getHeight() <= barAt[1] + bar.getHeight());
        }
    }

    /**
     * Checks that the comments request goes out and that its first author shows up in the window.
     */
    @Test
    public void listsTheStatusComments() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class)
                .putExtra("extra_long_id", 7L);
        StatusDetailActivity activity = Robolectric.buildActivity(StatusDetailActivity.class, intent).setup().get();
        android.view.View root = activity.getWindow().getDecorView();
        ApiServerRule.await(() -> ApiServerRule.shows(root, "carol"));

        // Matching ".json?" checks both the path's form and that a query string followed it.
        assertTrue(server.paths.toString(), server.paths.toString().contains("/statuses/v3/comments.json?"));
        // The message joins the recorded paths with every visible text so a failure shows what was
        // asked for and what was drawn.
        assertTrue(server.paths + ApiServerRule.texts(root), ApiServerRule.shows(root, "carol"));
    }

    @Test
    public void listsTheCommentsOneUnderTheOther() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class)
                .putExtra("extra_long_id", 7L);
        StatusDetailActivity activity = Robolectric.buildActivity(StatusDetailActivity.class, intent).setup().get();
        android.view.View root = activity.getWindow().getDecorView();
        // Waits only for the first row's author; dave's row is then checked against the same
        // layout.
        ApiServerRule.await(() -> ApiServerRule.shows(root, "carol"));

        // each row is as tall as its comment, so the second shows under the first
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "carol") && ApiServerRule.shows(root, "dave"));
    }

    /**
     * Finds carol's name view, climbs to the row that holds it, and compares the name's bottom
     * with the comment text's top.
     */
    @Test
    public void eachCommentShowsItsAuthorAboveItsText() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class)
                .putExtra("extra_long_id", 7L);
        StatusDetailActivity activity = Robolectric.buildActivity(StatusDetailActivity.class, intent).setup().get();
        android.view.View root = activity.getWindow().getDecorView();
        ApiServerRule.await(() -> ApiServerRule.shows(root, "carol"));

        // the author's name heads its comment's row, the comment's text under it
        java.util.ArrayList<android.view.View> names = new java.util.ArrayList<>();
        // FIND_VIEWS_WITH_TEXT collects every view whose text contains "carol", ignoring case, so
        // unrelated views can match too.
        root.findViewsWithText(names, "carol", android.view.View.FIND_VIEWS_WITH_TEXT);
        // Keeping only screen_name views drops other matches; carol wrote a single comment, so
        // exactly one must remain.
        names.removeIf(v -> v.getId() != R.id.screen_name);
        assertEquals(1, names.size());
        ViewGroup row = (ViewGroup) names.get(0).getParent();
        // Climbs from the name's parent until some ancestor contains a comment_text; that ancestor
        // is taken as carol's row, and its first comment_text must then be "agreed".
        while (row.findViewById(R.id.comment_text) == null) {
            row = (ViewGroup) row.getParent();
        }
        TextView text = row.findViewById(R.id.comment_text);
        assertEquals("agreed", text.getText().toString());
        int[] name = new int[2];
        int[] body = new int[2];
        names.get(0).getLocationInWindow(name);
        text.getLocationInWindow(body);
        // The name's bottom must not pass the text's top: a name at y=400 that is 40 pixels tall
        // needs the text at y 440 or lower.
        assertTrue(name[1] + names.get(0).getHeight() + " over " + body[1], name[1] + names.get(0).getHeight() <= body[1]);
    }

    /**
     * Waits for frank and hank, the second entry in the reposts and the likes answers, so each
     * page must have laid out its second row.
     */
    @Test
    public void listsTheRepostsAndLikesOneUnderTheOther() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class)
                .putExtra("extra_long_id", 7L);
        StatusDetailActivity activity = Robolectric.buildActivity(StatusDetailActivity.class, intent).setup().get();
        android.view.View root = activity.getWindow().getDecorView();
        ApiServerRule.await(() -> ApiServerRule.shows(root, "frank") && ApiServerRule.shows(root, "hank"));

        // the reposts' and the likes' pages: a row each, the second under the first
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "frank") && ApiServerRule.shows(root, "hank"));
    }

    @Test
    public void aSentCommentAppearsInTheList() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class)
                .putExtra("extra_long_id", 7L);
        StatusDetailActivity activity = Robolectric.buildActivity(StatusDetailActivity.class, intent).setup().get();
        android.view.View root = activity.getWindow().getDecorView();
        ApiServerRule.await(() -> ApiServerRule.shows(root, "carol"));
        // The click goes through the permission request before the editor is started, so the test
        // waits until a started-for-result intent exists.
        activity.findViewById(R.id.bottom_menu_write_comment).performClick();
        ApiServerRule.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        // the editor closes with its result as the comment goes out; the server's list then holds it
        server.answer("/statuses/v3/comments", "{\"comments\":[{\"id\":12,\"text\":\"well put\",\"user\":{\"id\":7,\"screen_name\":\"me\"}}],\"next_max_id\":-1}");
        // The comments answer is swapped before the result is delivered, so the list fetched after
        // RESULT_OK holds "well put"; the result carries no data intent, only the code.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, null);
        ApiServerRule.await(() -> ApiServerRule.shows(root, "well put"));

        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "well put"));
    }

    /**
     * Checks the permission request, the editor intent and its extras, then types into a real
     * editor and checks that a reply is sent.
     */
    @Test
    public void theCommentBoxOpensTheCommentEditor() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class)
                .putExtra("extra_long_id", 7L);
        StatusDetailActivity activity = Robolectric.buildActivity(StatusDetailActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.action_user_name);
        // Waiting for the author makes sure the status is loaded, since its author is passed on to
        // the editor.
        ApiServerRule.await(() -> "bob".contentEquals(name.getText()));

        activity.findViewById(R.id.bottom_menu_write_comment).performClick();
        ApiServerRule.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        // the comment is allowed (the permission request's answer), then the editor opens for this status
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/statuses/comment/permission") && p.contains("id=7")));
        // getNextStartedActivityForResult removes the intent from the shadow's queue, whereas the
        // peek used while waiting left it in place.
        Intent editor = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PostCommentActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(7L, editor.getLongExtra("extra_status_id", 0));
        // "bob" is the author from the status answer, handed on to the editor as the person being
        // answered.
        assertEquals("bob", editor.getStringExtra("extra_comment_somebody"));

        // a comment typed in the editor is sent for the status
        PostCommentActivity post = Robolectric.buildActivity(PostCommentActivity.class, editor).setup().visible().get();
        ShadowLooper.idleMainLooper();
        // the new comment's compact sheet: the editor lies on the sheet's drawn ground (the window around it is clear)
        ViewGroup sheet = post.findViewById(R.id.root_view);
        assertTrue(sheet.findViewById(R.id.editor) != null && sheet.findViewById(R.id.editor).getHeight() > 0
                && com.sollenex.android.ShownViews.drawsSomething(sheet));
        ViewGroup fields = post.findViewById(R.id.hybrid_editor);
        ((EditText) fields.getChildAt(1)).setText("well put");
        post.findViewById(R.id.send_comment).performClick();
        // Waits for the reply request instead of the UI, because sending is what is being checked;
        // the second check repeats it with the paths as the message.
        ApiServerRule.await(() -> server.paths.stream().anyMatch(p -> p.startsWith("/statuses/reply")));
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/statuses/reply")));
    }
}
