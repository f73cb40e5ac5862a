/*
 * Checks that GroupNameActivity, started with an IMGroup under the "extra_org" extra, fills its
 * name field with that group's name once Robolectric has run it through setup().
 */
package com.sollenex.android.message;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.sollenex.android.R;
import com.sollenex.android.community.model.IMGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupNameActivityTest {

    @Test
    public void opensWithTheGroupsNameToEdit() {
        IMGroup group = new IMGroup(5L, "traders", null, null, null, 3, 1L, 0, true, false, true, false, 50,
                true, null, null);
        // The group's name, "traders", is the only value the assertion reads; the other
        // constructor values just make up a complete group.
        Intent intent = new Intent().putExtra("extra_org", group);
        GroupNameActivity activity = Robolectric.buildActivity(GroupNameActivity.class, intent).setup().get();

        assertEquals("traders", ((EditText) activity.findViewById(R.id.im_name_group_text)).getText().toString());
    }
}
