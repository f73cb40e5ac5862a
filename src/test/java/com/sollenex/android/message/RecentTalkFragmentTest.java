/*
 * Each test answers the group-apply count path on the OlderApiServer rule, then open() stores the
 * talks, hosts RecentTalkFragment in a bare SherlockFragmentActivity and idles until the list has
 * an adapter and the count GET has been seen. The tests read rows through ids() and follow taps
 * through started(). They check the apply entry, the failed-count toast, long-press deletion with
 * its setTalkState broadcast, the title under connection broadcasts, and the list after a
 * back-stack return. host and fragment are set by open() and shared by the helpers.
 */
package com.sollenex.android.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.storage.db.cache.im.TalkCache;
import com.sollenex.android.view.GuideTutorialActivity;
import com.sollenex.android.view.OlderApiServer;
import com.sollenex.fund.djbasiclib.utils.ImageCacheUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The older recent talks page, hosted as its own version hosts it (a Sherlock activity): it lists
 * the stored talks with the folded ones as one entry, and the group apply list's entry while the
 * count request says requests wait.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentTalkFragmentTest {
    /**
     * The count request's path; each test answers it before open(), which waits until a GET to it
     * is recorded.
     */
    private static final String COUNT = "/im/groups/applies/count.json";

    @Rule
    public OlderApiServer server = new OlderApiServer();

    private SherlockFragmentActivity host;
    private RecentTalkFragment fragment;

    /**
     * Each talk starts with 1 unread and a summary of its name plus " says hi", so a folded
     * entry's summary reveals which talk is newest.
     */
    private static Talk talk(long id, boolean top, String name, long time, boolean collapsed) {
        return new Talk(id, top, true, false, 1, null, name, name, name + " says hi", new Date(time),
                null, null, true, collapsed, 0);
    }

    /** Stores the talks (alone in the table), opens the page and waits for the count request. */
    private ListView open(Talk... talks) throws Exception {
        TalkCache.getInstance().getSession().getTalkDao().deleteAll();
        TalkCache.getInstance().saveTalks(Arrays.asList(talks));
        org.robolectric.android.controller.ActivityController<SherlockFragmentActivity> controller =
                Robolectric.buildActivity(SherlockFragmentActivity.class);
        // The theme is set on the not-yet-created activity so that onCreate, run by setup(),
        // already sees it.
        controller.get().setTheme(R.style.ActionBarWhiteTheme);
        host = controller.setup().get();
        // The ImageLoader is a process-wide singleton, so it is configured only on the first
        // open() of the run.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageCacheUtil.buildImageLoaderConfig(host));
        }
        fragment = new RecentTalkFragment();
        // commitNow attaches the fragment at once, so its view exists on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = (ListView) fragment.getView().findViewById(R.id.list);
        // Waiting for both the adapter and the recorded request lets the tests assume the page has
        // loaded and asked for the count.
        OlderApiServer.idleUntil(() -> list.getAdapter() != null && server.find("GET", COUNT) != null);
        return list;
    }

    /**
     * Maps rows to talk ids, with -1 for any row that is not a Talk, such as the apply entry; the
     * folded entry is a Talk with id 0.
     */
    private static List<Long> ids(ListAdapter adapter) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            ids.add(item instanceof Talk ? ((Talk) item).getId() : -1L);
        }
        return ids;
    }

    /**
     * Drains started intents until one targets the given screen; earlier ones, such as the
     * tutorial, are consumed and lost, and null means none matched.
     */
    private Intent started(Class<?> screen) {
        Intent intent;
        while ((intent = shadowOf(host).getNextStartedActivity()) != null) {
            if (screen.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void listsTheStoredTalksWithTheFoldedOnesAsOneEntryAndATapOpensTheChat() throws Exception {
        server.answer(COUNT, "{\"count\":0}");
        ListView list = open(talk(11, false, "alice", 2000, false), talk(12, true, "bob", 1000, false),
                talk(13, false, "carol", 3000, true), talk(14, false, "dave", 500, true));
        // The adapter exists before its rows settle, so the test waits for three rows: the two
        // folded talks become one entry.
        OlderApiServer.idleUntil(() -> list.getAdapter().getCount() == 3);

        // the first use shows the page's tutorial
        assertEquals(host.getString(R.string.tutorial_which_view_recent_talk_guide),
                started(GuideTutorialActivity.class).getStringExtra("extra_which_view"));
        // pinned first, then the folded entry (its latest message is the newest), then alice
        assertEquals(Arrays.asList(12L, 0L, 11L), ids(list.getAdapter()));
        Talk folded = (Talk) list.getAdapter().getItem(1);
        // Two folded talks with 1 unread each give 2, and carol (3000) is newer than dave (500),
        // so her summary shows; the label's " (2)" equals both the folded count and the unread sum
        // here.
        assertEquals(2, folded.getUnread());
        assertEquals("carol says hi", folded.getSummary());
        TextView name = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.recent_talk_name);
        assertEquals(host.getString(R.string.recent_talk_collapsed) + " (2)", name.getText().toString());

        // Position 2 is alice's row; a null view still reaches the item listener.
        list.performItemClick(null, 2, 2);
        Intent chat = started(ChatActivity.class);
        assertEquals(11L, ((Talk) chat.getParcelableExtra("talk")).getId());
        list.performItemClick(null, 1, 1);
        assertTrue(started(TalkListActivity.class).getBooleanExtra("extra_collapsed_boolean", false));
    }

    @Test
    public void theApplyEntryLeadsTheListWhileRequestsWaitAndOpensTheApplyList() throws Exception {
        server.answer(COUNT, "{\"count\":2}");
        ListView list = open(talk(21, false, "erin", 2000, false));
        // With a count of 2 the single stored talk is joined by the apply entry, giving two rows.
        OlderApiServer.idleUntil(() -> list.getAdapter().getCount() == 2);

        // View type 1 marks the apply row, against 0 for a talk row as the failed-count test
        // shows.
        assertEquals(1, list.getAdapter().getItemViewType(0));
        TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.recent_talk_name);
        assertEquals(host.getString(R.string.recent_talk_group_apply) + " (2)", name.getText().toString());
        assertEquals(Arrays.asList(-1L, 21L), ids(list.getAdapter()));
        list.performItemClick(null, 0, 0);
        assertNotNull(started(ApplyListActivity.class));
    }

    @Test
    public void aFailedCountIsToldAndTheListKeepsNoApplyEntry() throws Exception {
        server.answer(COUNT, "not json");
        ListView list = open(talk(31, false, "frank", 2000, false));
        // The toast is awaited first; the unparsable count body must add no apply row, so one row
        // remains.
        OlderApiServer.idleUntil(() -> host.getString(R.string.error_request_failed).equals(ShadowToast.getTextOfLatestToast()));
        OlderApiServer.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(0, list.getAdapter().getItemViewType(0));
    }

    @Test
    public void aDeletedTalkLeavesTheListAndIsKeptHiddenWhileTheFoldedEntryCannotBeDeleted() throws Exception {
        server.answer(COUNT, "{\"count\":0}");
        ListView list = open(talk(41, false, "gina", 2000, false), talk(42, false, "hank", 1000, true));
        // Gina (2000) is newer than the folded entry built from hank (1000), so she is row 0 and
        // the folded entry is row 1.
        OlderApiServer.idleUntil(() -> list.getAdapter().getCount() == 2);
        List<Intent> sent = new ArrayList<>();
        // The receiver is registered before the deletion so the setTalkState broadcast is
        // captured.
        LocalBroadcastManager.getInstance(host).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter("com.sollenex.android.action.setTalkState"));

        // the folded entry (second row) offers no deletion
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, list, 1, 1));
        // For gina's row the long press is handled and a dialog appears, whose first item deletes
        // the talk.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list, 0, 0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);
        // Idling lets the deletion's posted work run before the assertions.
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList(0L), ids(list.getAdapter()));
        // The talk row is kept but marked inactive, so the stored talk list no longer returns it,
        // and exactly one broadcast carries talk 41.
        assertTrue(TalkCache.getInstance().getTalks(false).isEmpty());
        assertFalse(TalkCache.getInstance().getTalk(41, false).isActive());
        assertEquals(1, sent.size());
        assertEquals(41L, ((Talk) sent.get(0).getParcelableExtra("extra_talk")).getId());
    }

    @Test
    public void theTitleFollowsTheConnection() throws Exception {
        server.answer(COUNT, "{\"count\":0}");
        open(talk(51, false, "ivy", 2000, false));
        LocalBroadcastManager bus = LocalBroadcastManager.getInstance(host);
        // Idling after each broadcast delivers it on the main looper before the title is read; the
        // title switches to the string asserted for each connection state.
        bus.sendBroadcast(new Intent("com.sollenex.android.action.connectionLost"));
        ShadowLooper.idleMainLooper();
        assertEquals("未连接", host.getSupportActionBar().getTitle().toString());
        bus.sendBroadcast(new Intent("com.sollenex.android.action.connectionReady"));
        ShadowLooper.idleMainLooper();
        assertEquals("聊天", host.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void comingBackFromTheBackStackShowsTheTalksAgain() throws Exception {
        server.answer(COUNT, "{\"count\":0}");
        ListView list = open(talk(61, false, "jane", 2000, false));
        OlderApiServer.idleUntil(() -> list.getAdapter().getCount() == 1);

        // another page covers the list, then back returns to it
        host.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new android.support.v4.app.Fragment()).addToBackStack(null).commit();
        // commit() only schedules the replace; executing pending transactions applies it before
        // the back stack is popped, which recreates the fragment's view.
        host.getSupportFragmentManager().executePendingTransactions();
        host.getSupportFragmentManager().popBackStackImmediate();

        // fragment.getView() now returns the recreated view, so the list is looked up again rather
        // than reused.
        ListView again = (ListView) fragment.getView().findViewById(R.id.list);
        OlderApiServer.idleUntil(() -> again.getAdapter() != null && again.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList(61L), ids(again.getAdapter()));
    }
}
