/*
 * Writes Status and Comment objects into an android.os.Parcel and reads them back through their
 * CREATORs. It checks each field the tests set, and some they leave unset. roundTrip() does the
 * write, rewind and read, and then recycles the parcel. The status case covers a nested author and
 * retweet, a date, a list of image URLs and null fields. The comment case covers a nested reply
 * comment and a picture-size list that is never touched.
 */
package com.sollenex.android.community.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Date;

/**
 * A status travels between screens as a Parcelable extra: what the detail screen reads back must be
 * what the timeline wrote, nested retweet and author included.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StatusParcelTest {

    /**
     * Generic over the creator's type, so each call gets the concrete class back without a cast.
     */
    private static <T> T roundTrip(android.os.Parcelable value, android.os.Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            // Flags 0 means no special write flags.
            value.writeToParcel(parcel, 0);
            // Writing leaves the position at the end of the data. It must go back to 0, or
            // createFromParcel reads from the end.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            // Recycled in finally, so the parcel is released even when reading throws.
            parcel.recycle();
        }
    }

    @Test
    public void statusWithRetweetAndAuthorSurvivesParcel() {
        User author = new User();
        author.setUserId(42L);
        author.setScreenName("author");
        author.setGender(User.Gender.FEMALE);

        Status original = new Status();
        original.setStatusId(7L);
        original.setText("original text");

        Status status = new Status();
        status.setStatusId(1001L);
        // Epoch milliseconds. The assert below compares getTime() with the same number.
        status.setCreatedAt(new Date(1_600_000_000_000L));
        status.setText("<p>hello</p>");
        status.setType("RECOMMEND_TOPIC");
        // An explicit null, which must read back as null. editedAt is never set and is checked the
        // same way.
        status.setSourceFeed(null);
        status.setLiked(true);
        status.setLikeCount(3);
        status.setUser(author);
        status.setRetweetedStatus(original);
        // Two URLs whose order must come back unchanged.
        status.setReplyUserImages(Arrays.asList("a.png", "b.png"));

        Status back = roundTrip(status, Status.CREATOR);

        assertEquals(1001L, back.getStatusId());
        assertEquals(1_600_000_000_000L, back.getCreatedAt().getTime());
        assertNull(back.getEditedAt());
        assertEquals("<p>hello</p>", back.getText());
        assertEquals("RECOMMEND_TOPIC", back.getType());
        assertNull(back.getSourceFeed());
        assertTrue(back.isLiked());
        assertEquals(3, back.getLikeCount());
        assertEquals(42L, back.getUser().getUserId());
        assertEquals(User.Gender.FEMALE, back.getUser().getGender());
        assertEquals(7L, back.getRetweetedStatus().getStatusId());
        assertEquals("original text", back.getRetweetedStatus().getText());
        assertEquals(Arrays.asList("a.png", "b.png"), back.getReplyUserImages());
        // Never set, so this checks that the value read back defaults to false.
        assertFalse(back.getFavorited());
    }

    @Test
    public void commentWithReplyAndPicturesSurvivesParcel() {
        Comment reply = new Comment();
        reply.setId(5L);
        Comment comment = new Comment();
        comment.setId(9L);
        comment.setText("nice");
        comment.setReplyComment(reply);
        comment.setLiked(true);

        Comment back = roundTrip(comment, Comment.CREATOR);

        assertEquals(9L, back.getId());
        assertEquals("nice", back.getText());
        assertEquals(5L, back.getReplyComment().getId());
        assertTrue(back.isLiked());
        // Never set, yet the read-back comment gives an empty list rather than null.
        assertTrue(back.getPicSizes().isEmpty());
    }
}
