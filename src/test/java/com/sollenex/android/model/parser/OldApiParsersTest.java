/*
 * Feeds hand-written JSON into UserParser, CommentParser and PortFolioListParser and checks the
 * models they build. The cases cover a JSON null field read as a Java null, gender letters mapped
 * to User.Gender with an unrecognised letter giving UNKNOWN, and array parsing that keeps only
 * object elements. They also cover a created_at given as a string of milliseconds, and a portfolio
 * list without a quotes key giving null.
 */
package com.sollenex.android.model.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sollenex.android.model.Comment;
import com.sollenex.android.model.Group;
import com.sollenex.android.model.PortFolio;
import com.sollenex.android.model.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The old API's JSON read into the models of the old screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OldApiParsersTest {

    @Test
    public void userWithGenderAndMissingOrNullFields() throws Exception {
        User user = new UserParser().parseUser(new JSONObject(
                "{\"id\":7,\"screen_name\":\"老王\",\"gender\":\"f\",\"followers_count\":3,\"description\":null}"));
        assertEquals(7, user.getUserId());
        assertEquals("老王", user.getScreenName());
        assertEquals(User.Gender.FEMALE, user.getGender());
        assertEquals(3, user.getFollowersCount());
        assertNull(user.getDescription());
        // An object holding only a gender key still parses, so the other fields may be absent; the
        // letter "n" yields UNKNOWN rather than a failure.
        assertEquals(User.Gender.UNKNOWN, new UserParser().parseUser(new JSONObject("{\"gender\":\"n\"}")).getGender());
    }

    @Test
    public void arrayGivesAGroupOfItsObjects() throws Exception {
        // The middle element 2 is a number, not an object, so the group holds only the two objects
        // and index 1 is the one with id 3.
        Group<?> group = new UserParser().parse(new JSONArray("[{\"id\":1},2,{\"id\":3}]"));
        assertEquals(2, group.size());
        assertEquals(3, ((User) group.get(1)).getUserId());
    }

    @Test
    public void commentWithUserAndApiTime() throws Exception {
        Comment comment = (Comment) new CommentParser().parse(new JSONObject(
                "{\"id\":5,\"text\":\"hi\",\"created_at\":\"1357185600000\",\"user\":{\"id\":9}}"));
        assertEquals("hi", comment.getText());
        assertEquals(1357185600000L, comment.getCreatedAt().getTime());
        assertEquals(9, comment.getUser().getUserId());
    }

    @Test
    public void portfolioListReadsItsQuotes() throws Exception {
        @SuppressWarnings("unchecked")
        Group<PortFolio> list = (Group<PortFolio>) new PortFolioListParser().parse(new JSONObject(
                "{\"quotes\":[{\"symbol\":\"SH600000\",\"current\":10.5,\"percentage\":-1.2,\"time\":\"1357185600000\"}]}"));
        PortFolio p = list.get(0);
        assertEquals("SH600000", p.getSymbol());
        assertEquals(-1.2, p.getPercentage(), 1e-9);
        assertEquals(1357185600000L, p.getUpdatedTime().getTimeInMillis());
        // With no quotes key the parser returns null rather than an empty group, so callers of
        // parse must handle null.
        assertNull(new PortFolioListParser().parse(new JSONObject("{}")));
        // hasKeyAndValueNotNull is a static helper on AbstractParser; a key holding a non-null
        // number gives true.
        assertTrue(AbstractParser.hasKeyAndValueNotNull(new JSONObject("{\"a\":1}"), "a"));
    }
}
