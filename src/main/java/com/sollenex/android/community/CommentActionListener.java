package com.sollenex.android.community;

/**
 * Tells a comment list's owner what the user did with a comment, so that it can report it.
 * CommentEventTracker reports each call as a status event; the comment detail screen reports its
 * own events.
 */
public interface CommentActionListener {

    void trackLikeToggle(long statusId, long commentId, boolean isPrimaryComment);

    void trackCommentTextClick(long statusId, long commentId, String userId);

    void trackCommentExpose(long commentId);

    void trackCommentClick(long statusId, long commentId, int type);

    void trackCommentShow(long statusId, long commentId);

    void trackCommentDelete(long statusId, long commentId);

    void trackCommentReply(long statusId, long commentId);

    void trackCommentShare(long statusId, long commentId);

    void trackStatusAction(long commentId, String action);

    void clearTracking();
}
