/*
 * Opens TalkProfileActivity with a talk under "extra_talk", checks the name it shows, and checks
 * that turning the top switch on stores the talk as pinned in TalkCache.
 */
package com.sollenex.android.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.storage.db.cache.im.TalkCache;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TalkProfileActivityTest {

    @Test
    public void showsTheTalkAndStoresItsTopSetting() {
        Talk talk = new Talk(21L, false, true, false, 0, null, "alice", "alice", "hi", new Date(1000L),
                null, null, true, false, 0);
        Intent intent = new Intent().putExtra("extra_talk", talk);
        // setup() runs the activity through its start-up callbacks, so its views are filled before
        // they are read.
        TalkProfileActivity activity = Robolectric.buildActivity(TalkProfileActivity.class, intent).setup().get();

        assertEquals("alice", ((TextView) activity.findViewById(R.id.im_talk_name)).getText().toString());
        CompoundButton top = activity.findViewById(R.id.im_talk_top);
        // The test saves nothing itself, so the pinned flag read back for talk 21 is what the
        // switch's change writes to the cache.
        top.setChecked(true);
        assertTrue(TalkCache.getInstance().getTalk(21L, false).getIsTop());
    }
}
