/*
 * Turns comment-list actions into analytics events. Each implemented callback packs the status and
 * comment ids, plus any extra field, into a string map and passes it with a fixed event code to
 * the StatusActionCallback given at construction. With a null callback every method does nothing.
 * Text clicks, deletes, status actions and clearTracking report nothing at all.
 */
package com.sollenex.android.community.status.comment.inner;

import com.sollenex.android.community.CommentActionListener;
import com.sollenex.android.community.profile.StatusActionCallbacks;

import java.util.HashMap;

public class CommentEventTracker implements CommentActionListener {

    /**
     * May be null; every reporting method checks it before sending.
     */
    private StatusActionCallbacks.StatusActionCallback tracker;

    public CommentEventTracker(StatusActionCallbacks.StatusActionCallback tracker) {
        this.tracker = tracker;
    }

    @Override
    public void trackLikeToggle(long statusId, long commentId, boolean isPrimaryComment) {
        if (tracker != null) {
            HashMap<String, String> params = new HashMap();
            params.put("status_id", String.valueOf(statusId));
            params.put("comment_id", String.valueOf(commentId));
            // The boolean is sent as the string "1" for a primary comment and "0" otherwise.
            params.put("like_type", isPrimaryComment ? "1" : "0");

            tracker.showExtras(4, params);
        }
    }

    @Override
    public void trackCommentTextClick(long statusId, long commentId, String userId) {

    }

    @Override
    public void trackCommentExpose(long commentId) {
        HashMap<String, String> params = new HashMap();
        params.put("comment_id", String.valueOf(commentId));
        if (tracker != null) {
            // Exposure events carry only the comment id, with no status id.
            tracker.showExtras(14, params);
        }
    }

    @Override
    public void trackCommentClick(long statusId, long commentId, int type) {
        HashMap<String, String> params = new HashMap();
        params.put("status_id", String.valueOf(statusId));
        params.put("comment_id", String.valueOf(commentId));
        // The click source type is sent as its decimal string, so type 2 becomes "2".
        params.put("click_source", String.valueOf(type));
        if (tracker != null) {
            tracker.showExtras(5, params);
        }
    }

    @Override
    public void trackCommentShow(long statusId, long commentId) {
        HashMap<String, String> params = new HashMap();
        params.put("status_id", String.valueOf(statusId));
        params.put("comment_id", String.valueOf(commentId));
        if (tracker != null) {
            // Each callback has its own fixed event code. The map is built even when no tracker is
            // set, and is then discarded.
            tracker.showExtras(61, params);
        }
    }

    @Override
    public void trackCommentDelete(long statusId, long commentId) {

    }

    @Override
    public void trackCommentReply(long statusId, long commentId) {
        HashMap<String, String> params = new HashMap();
        params.put("status_id", String.valueOf(statusId));
        params.put("comment_id", String.valueOf(commentId));
        if (tracker != null) {
            tracker.showExtras(64, params);
        }

    }

    @Override
    public void trackCommentShare(long statusId, long commentId) {
        HashMap<String, String> params = new HashMap();
        params.put("status_id", String.valueOf(statusId));
        params.put("comment_id", String.valueOf(commentId));
        if (tracker != null) {
            tracker.showExtras(65, params);
        }

    }

    @Override
    public void trackStatusAction(long commentId, String action) {

    }

    @Override
    public void clearTracking() {

    }
}
