/*
 * Starts TalkListActivity with extra_collapsed_boolean true over one open and one folded talk,
 * checks that the list shows only the folded talk, and that tapping it starts ChatActivity with
 * that talk.
 */
package com.sollenex.android.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.storage.db.cache.im.TalkCache;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TalkListActivityTest {

    @Test
    public void listsTheFoldedTalksAndATapOpensTheChat() {
        Talk open = new Talk(7L, false, true, false, 2, null, "alice", "alice", "hi", new Date(1000L),
                null, null, true, false, 0);
        Talk folded = new Talk(9L, false, true, false, 1, null, "bob", "bob", "x", new Date(2000L),
                null, null, true, true, 0);
        // The talk table is emptied first so only these two talks can reach the list.
        TalkCache.getInstance().getSession().getTalkDao().deleteAll();
        TalkCache.getInstance().saveTalks(Arrays.asList(open, folded));

        Intent start = new Intent(RuntimeEnvironment.getApplication(), TalkListActivity.class)
                .putExtra("extra_collapsed_boolean", true);
        TalkListActivity activity = Robolectric.buildActivity(TalkListActivity.class, start).setup().get();
        // The fragment in content_view_id has the ListView itself as its view, hence the direct
        // cast.
        ListView list = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.content_view_id).getView();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(9L, ((Talk) list.getAdapter().getItem(0)).getId());

        // Position 0 is talk 9; a null view still reaches the item listener.
        list.performItemClick(null, 0, 0);
        // The shadow only records the started intent, which carries the talk under "talk".
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(9L, ((Talk) chat.getParcelableExtra("talk")).getId());
    }
}
