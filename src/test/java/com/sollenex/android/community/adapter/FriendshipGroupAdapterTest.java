/*
 * Checks how FriendshipGroupAdapter turns group ids into the chosen groups it hands back. Each
 * test fills the adapter through setGroups, then changes the choice with setSelectedGroups or
 * toggleSelection, and reads the result from getSelectedGroups. The ids helper sorts the returned
 * ids, so each assertion ignores the order in which the adapter lists them.
 */
package com.sollenex.android.community.adapter;

import static org.junit.Assert.assertEquals;

import com.sollenex.android.community.model.FriendshipGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The group picker of "move to group": selection is kept by group id, the first group is always
 * selected, and id 0 never comes back as a chosen group.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FriendshipGroupAdapterTest {

    /**
     * Builds a group with only an id and a name set, which is all the adapter's selection is
     * checked against here.
     */
    private static FriendshipGroup group(long id, String name) {
        FriendshipGroup g = new FriendshipGroup();
        g.setId(id);
        g.setName(name);
        return g;
    }

    /**
     * Sorting makes the comparison independent of the order getSelectedGroups returns, so
     * duplicates would still show as extra entries.
     */
    private static List<Long> ids(List<FriendshipGroup> groups) {
        List<Long> ids = new ArrayList<>();
        for (FriendshipGroup g : groups) {
            ids.add(g.getId());
        }
        Collections.sort(ids);
        return ids;
    }

    @Test
    public void firstGroupIsSeededAndLongIdsStayApart() {
        FriendshipGroup first = group(1, "all");
        // 5_000_000_001 is above Integer.MAX_VALUE, so the id only fits in a long.
        FriendshipGroup big = group(5_000_000_001L, "big");
        // Same low 32 bits as big: an int-keyed selection would mix the two up.
        FriendshipGroup alias = group(5_000_000_001L - (1L << 32), "alias");
        FriendshipGroupAdapter adapter = new FriendshipGroupAdapter();
        adapter.setGroups(Arrays.asList(first, big, alias));

        // Only big is asked for, yet the expected result also holds id 1, because the first group
        // is added to the choice whatever the caller passes.
        adapter.setSelectedGroups(Collections.singletonList(big));
        assertEquals(Arrays.asList(1L, 5_000_000_001L), ids(adapter.getSelectedGroups()));

        // Positions index the list given to setGroups: 2 is alias (705_032_705 = 5_000_000_001 −
        // 4_294_967_296), turned on; 1 is big, turned off.
        adapter.toggleSelection(2);
        adapter.toggleSelection(1);
        assertEquals(Arrays.asList(1L, alias.getId()), ids(adapter.getSelectedGroups()));
    }

    @Test
    public void groupWithIdZeroIsNeverReturned() {
        FriendshipGroupAdapter adapter = new FriendshipGroupAdapter();
        // Group 0 is both listed and asked for, so the expected result shows it is dropped at
        // output rather than never selected.
        adapter.setGroups(Arrays.asList(group(0, "default"), group(9, "friends")));
        adapter.setSelectedGroups(Arrays.asList(group(0, "default"), group(9, "friends")));
        assertEquals(Collections.singletonList(9L), ids(adapter.getSelectedGroups()));
    }
}
