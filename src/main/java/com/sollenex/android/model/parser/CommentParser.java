/*
 * Builds a Comment from one JSON object, copying each recognised key through its setter and
 * skipping any key that fails the hasKeyAndValueNotNull check. Nested objects are handed to other
 * parsers: the author goes to UserParser, the commented status to StatusParser, and a replied-to
 * comment to a fresh CommentParser, so a chain of replies is parsed recursively.
 */
package com.sollenex.android.model.parser;

import com.sollenex.android.model.Comment;
import com.sollenex.android.util.TimeFormatter;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentParser extends AbstractParser {

    @Override
    public Object parse(JSONObject obj) throws JSONException {
        // Delegates so that callers holding only the generic parser type still receive a Comment.
        return parseObject(obj);
    }

    @Override
    public Comment parseObject(JSONObject json) throws JSONException {
        Comment comment = new Comment();
        if (hasKeyAndValueNotNull(json, "id")) {
            comment.setCommentId(json.getLong("id"));
        }
        if (hasKeyAndValueNotNull(json, "text")) {
            comment.setText(json.getString("text"));
        }
        if (hasKeyAndValueNotNull(json, "created_at")) {
            // The raw created_at string is not stored; TimeFormatter.parseTime converts it before
            // it is set.
            comment.setCreatedAt(TimeFormatter.parseTime(json.getString("created_at")));
        }
        if (hasKeyAndValueNotNull(json, "source")) {
            comment.setSource(json.getString("source"));
        }
        if (hasKeyAndValueNotNull(json, "favorited")) {
            comment.setFavorited(json.getBoolean("favorited"));
        }
        if (hasKeyAndValueNotNull(json, "truncated")) {
            comment.setTruncated(json.getBoolean("truncated"));
        }
        if (hasKeyAndValueNotNull(json, "user")) {
            comment.setUser(new UserParser().parseObject(json.getJSONObject("user")));
        }
        if (hasKeyAndValueNotNull(json, "status")) {
            comment.setStatus(new StatusParser().parseObject(json.getJSONObject("status")));
        }
        if (hasKeyAndValueNotNull(json, "reply_comment")) {
            // The recursion stops at the first nested reply that has no usable reply_comment key.
            Comment replyComment = new CommentParser().parseObject(json.getJSONObject("reply_comment"));
            comment.setReplyComment(replyComment);
        }
        if (hasKeyAndValueNotNull(json, "statusId")) {
            // The statusId key feeds the retweet status id, which is separate from the nested
            // status object parsed above.
            comment.setRetweetStatusId(json.getLong("statusId"));
        }
        if (hasKeyAndValueNotNull(json, "reply_screenName")) {
            comment.setReplyScreenName(json.getString("reply_screenName"));
        }
        if (hasKeyAndValueNotNull(json, "like_count")) {
            comment.setLikedCount(json.getInt("like_count"));
        }
        if (hasKeyAndValueNotNull(json, "liked")) {
            comment.setLiked(json.getBoolean("liked"));
        }
        if (hasKeyAndValueNotNull(json, "blocked")) {
            comment.setBlocked(json.getBoolean("blocked"));
        }

        return comment;
    }
}
