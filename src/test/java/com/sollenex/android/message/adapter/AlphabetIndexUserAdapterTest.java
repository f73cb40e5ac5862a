/*
 * Builds AlphabetIndexUserAdapter over five users and checks their order, the header id each row
 * gets, and the mapping between the A-Z# sections and list positions.
 */
package com.sollenex.android.message.adapter;

import static org.junit.Assert.assertEquals;

import com.sollenex.android.community.model.User;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlphabetIndexUserAdapterTest {

    @Test
    public void usersAreSortedByAlphabetsWithDigitsLastAndIndexedByInitial() {
        List<User> users = new ArrayList<>();
        for (String alphabets : new String[]{"zhangsan", "alice", "007", "bob", "alan"}) {
            User user = new User();
            user.setScreenName(alphabets);
            user.setAlphabets(alphabets);
            users.add(user);
        }
        AlphabetIndexUserAdapter adapter = new AlphabetIndexUserAdapter(RuntimeEnvironment.getApplication(), null, users);

        StringBuilder order = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            order.append(((User) adapter.getItem(i)).getAlphabets()).append(' ');
        }
        // Letters sort alphabetically and the digit-led 007 goes last rather than first.
        assertEquals("alan alice bob zhangsan 007 ", order.toString());

        // Header ids compare as character codes: '#' for the digit row at position 4, lower-case
        // 'a' for alice at position 1.
        assertEquals('#', adapter.getHeaderId(4));
        assertEquals('a', adapter.getHeaderId(1));
        // "C" has no user: the index falls back to the last earlier letter that has one.
        assertEquals(2, adapter.getPositionForSection("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf('C')));
        // Alice at position 1 lies in section 0, the letter A.
        assertEquals(0, adapter.getSectionForPosition(1));
        // "007" lies in the '#' section of the A-Z# sections getSections gives
        assertEquals("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf('#'), adapter.getSectionForPosition(4));
    }
}
