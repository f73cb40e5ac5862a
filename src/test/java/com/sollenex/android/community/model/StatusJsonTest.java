/*
 * Parses server JSON into Status and Comment with ResponseParser and checks how keys map to
 * fields. The status body uses snake_case keys and nests a user and a retweet. The comment body
 * carries its status id under a camelCase key and its reply name under a mixed key.
 */
package com.sollenex.android.community.model;

import static org.junit.Assert.assertEquals;

import com.sollenex.android.client.parser.ResponseParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A status as the server writes it (snake_case keys, times in epoch ms) fills the model, its author and its retweet;
 * a comment carries its status id as "statusId", as the first commit's CommentParser reads it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StatusJsonTest {

    @Test
    public void snakeCaseKeysFillTheStatusAndItsUser() {
        // created_at is in epoch milliseconds. reply_count fills getCommentsCount and status_count
        // fills the user's getStatusesCount, so the key names and the getter names differ.
        Status status = new ResponseParser<Status>(Status.class).parse("{\"id\":9,\"created_at\":1700000000000,"
                + "\"reply_count\":4,\"like_count\":5,\"topic_title\":\"Rates\",\"in_reply_to_status_id\":8,"
                + "\"user\":{\"id\":2,\"screen_name\":\"ann\",\"followers_count\":12,\"status_count\":30,"
                + "\"profile_image_url\":\"a.png\"},\"retweeted_status\":{\"id\":3,\"user\":{\"screen_name\":\"bob\"}}}");

        assertEquals(1700000000000L, status.getCreatedAt().getTime());
        assertEquals(4, status.getCommentsCount());
        assertEquals(5, status.getLikeCount());
        assertEquals("Rates", status.getTopicTitle());
        assertEquals(8L, status.getInReplyToStatusId());
        assertEquals("ann", status.getUser().getScreenName());
        assertEquals(12, status.getUser().getFollowersCount());
        assertEquals(30, status.getUser().getStatusesCount());
        assertEquals("a.png", status.getUser().getProfileImageUrl());
        // The retweet's nested user is parsed too, with only its screen name set.
        assertEquals("bob", status.getRetweetedStatus().getUser().getScreenName());
    }

    @Test
    public void aCommentReadsItsStatusIdUnderTheCamelCaseKey() {
        // Mixed keys: "statusId" in camelCase and "reply_screenName" with one underscore both
        // reach their fields.
        Comment comment = new ResponseParser<Comment>(Comment.class).parse("{\"id\":5,\"statusId\":9,\"reply_screenName\":\"ann\"}");

        assertEquals(9L, comment.getStatusId());
        assertEquals("ann", comment.getReplyScreenName());
    }
}
