/*
 * Feeds a RecyclerView with a status's comments laid out as up to three stacked sections in fixed
 * order (payment, wonderful, all), each led by a header row. The headers are dropped when only the
 * all-comments list has entries. getItemCount, getItemViewTypeAt, getCommentAt and
 * getAdapterPosition each walk the sections in that same order, so they must be changed together.
 * Comment rows are prepared lazily at bind time with the current font level, which a preference
 * listener keeps updated until unregisterListeners runs. Row and menu callbacks go to
 * CommentActions for navigation and to CommentEventTracker for tracking, and the mutators edit the
 * lists in place before refreshing the whole view.
 */
package com.sollenex.android.community.status.comment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.R;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.AlertDialogBuilder;
import com.sollenex.android.community.comments.CommentMenuHelper;
import com.sollenex.android.community.profile.StatusActionCallbacks.StatusActionCallback;
import com.sollenex.android.community.model.Comment;
import com.sollenex.business.community.model.PaidMention;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.status.comment.header.AdCardHolder;
import com.sollenex.android.community.status.comment.header.BestAnswerViewHolder;
import com.sollenex.android.community.status.comment.header.CommentHolder;
import com.sollenex.android.community.status.comment.header.EmptyHolder;
import com.sollenex.android.community.status.comment.header.SortHolder;
import com.sollenex.android.community.status.comment.header.WonderfulAnswerViewHolder;
import com.sollenex.android.community.status.comment.inner.CommentBinder;
import com.sollenex.android.community.status.comment.inner.CommentEventTracker;
import com.sollenex.android.community.status.comment.listener.CommentActions.CommentActionListener;
import com.sollenex.android.community.status.comment.listener.CommentActions.CommentItemListener;
import com.sollenex.android.community.status.comment.listener.CommentActions.SortOption;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.storage.Storage;
import com.sollenex.android.foundation.storage.Storage.OnChangeListener;
import com.sollenex.android.tactic.adapter.RecyclerAdapter;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own row and action listener: every CommentHolder is bound with this adapter, so row
 * clicks come back here.
 */
public class CommentAdapter extends RecyclerAdapter implements CommentItemListener, CommentActionListener {

    // header view types of the payment, wonderful and all-comments sections
    private int[] headerViewTypes = new int[] {
            0,
            2,
            4
    };
    // item view types of the payment, wonderful and all-comments sections
    private int[] itemViewTypes = new int[] {
            1,
            3,
            5
    };
    private AppBaseActivity activity;
    private StatusActionCallback statusView;
    private com.sollenex.android.community.CommentActionListener commentDataSource;
    private RecyclerView recyclerView;
    private List<Comment> allComments = new ArrayList<>();
    private List<Comment> paymentComments = new ArrayList<>();
    private List<Comment> wonderfulComments = new ArrayList<>();
    private CommentActions commentActions;
    private ClickListener clickListener;
    /**
     * Passed to every CommentHolder on bind; updateOfferAmount can reset it to false.
     */
    private boolean expanded = false;
    private int fontSizeLevel;
    private OnChangeListener fontSizeListener;
    private Status status;
    private long statusId;
    private int initialVisibleCount = 0;
    /**
     * Set from onChildClick for all-section rows and from the menu's onReward; updateRewardCount
     * reads it, and clearSelection empties it.
     */
    private Comment pendingRewardComment;
    private String emptyMessage;
    private int emptyMessageType;
    private SortOption selectionListener;

    /**
     * Stores the caller's list itself and does not refresh, so the caller must notify the adapter
     * afterwards; later changes to that list show up on the next bind.
     */
    public void setAllComments(ArrayList<Comment> comments, int visibleCount) {
        allComments = comments;
        initialVisibleCount = visibleCount;
    }

    /**
     * Like setAllComments, keeps the reference without refreshing the view.
     */
    public void setPaymentComments(List<Comment> paymentComments) {
        this.paymentComments = paymentComments;
    }

    public interface ClickListener {
        void onClick(View view);
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setSelectionListener(SortOption selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * The context must be an AppBaseActivity that also implements StatusActionCallback, or the casts
     * throw ClassCastException. The preference listener registered here stays until
     * unregisterListeners is called.
     */
    public CommentAdapter(Context context, RecyclerView recyclerView, Status status) {
        // Everything below depends on the two casts: the context doubles as the status callback
        // that the tracker is built around.
        super(context);
        this.activity = (AppBaseActivity) context;
        this.statusView = (StatusActionCallback) activity;
        this.status = status;
        this.statusId = status.getStatusId();
        this.recyclerView = recyclerView;
        this.commentActions = new CommentActions(activity, status);
        this.commentDataSource = new CommentEventTracker(statusView);
        // Reads the stored level with a default of 1, the same default used by onFontSizeChanged.
        fontSizeLevel = SnowballPrefs.getEditor().getInt(ResourceUtil.getString(R.string.key_font_size_level), 1);
        // The lambda captures the constructor's context for the key comparison, and the field
        // keeps it so the same instance can be unregistered later.
        fontSizeListener = (pref, key) -> onFontSizeChanged(context, pref, key);
        SnowballPrefs.getEditor().registerListener(fontSizeListener);
    }

    /**
     * Only updates the field and does not refresh. Rows use the new level the next time they are
     * bound, but comments already prepared keep the level they were prepared with, because
     * onBindViewHolder prepares a comment only once.
     */
    private void onFontSizeChanged(Context context, Storage pref, String key) {
        if (key.equals(context.getString(R.string.key_font_size_level))) {
            fontSizeLevel = pref.getInt(key, 1);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types 1, 3 and 5 share one comment layout; the section only matters for positioning and
        // for the type-5 check in onChildClick.
        switch (viewType) {
            case 1:
            case 3:
            case 5:
                return new CommentHolder(LayoutInflater.from(context).inflate(R.layout.cmy_list_item_comment, parent, false));
            case 0:
                return new BestAnswerViewHolder(LayoutInflater.from(context).inflate(R.layout.cmy_status_detail_payment_comment_header, parent, false));
            case 2:
                return new WonderfulAnswerViewHolder(LayoutInflater.from(context).inflate(R.layout.cmy_status_detail_wonderful_comment_header, parent, false));
            case 4:
                return new SortHolder(LayoutInflater.from(context).inflate(R.layout.cmy_status_detail_all_comment_header, parent, false));
            case 6:
                return new AdCardHolder(LayoutInflater.from(context).inflate(R.layout.cmy_list_item_comment_ad, parent, false));
            case 7:
                return new EmptyHolder(LayoutInflater.from(context).inflate(R.layout.widget_empty_view, parent, false));
        }
        // Any unlisted type, including the -1 that getItemViewTypeAt returns when a position falls
        // past every section, falls back to a plain comment row.
        return new CommentHolder(LayoutInflater.from(context).inflate(R.layout.cmy_list_item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Returns null for header, sort and empty rows, so only the comment-bearing branches use
        // the value.
        Comment comment = getCommentAt(position);
        if (holder instanceof AdCardHolder) {
            AdCardHolder viewHolder = (AdCardHolder) holder;
            viewHolder.bind(comment, this);
        } else if (holder instanceof CommentHolder) {
            CommentHolder viewHolder = (CommentHolder) holder;
            // Runs once per comment: the text is run through formatCommentText first so that
            // prepareShowObj builds from the formatted text, and a non-null prepared object stops
            // it from being formatted twice.
            if (comment != null && comment.getPreparedShowObj() == null) {
                comment.setText(StatusUtil.formatCommentText(comment.getText(), statusId, status.getFrom()));
                CommentBinder.prepareShowObj(context, comment, fontSizeLevel);
            }
            viewHolder.bind(this, this, status, comment, position, fontSizeLevel, expanded, false, initialVisibleCount);
        } else if (holder instanceof BestAnswerViewHolder) {
            BestAnswerViewHolder viewHolder = (BestAnswerViewHolder) holder;
            // Headers show the size of their own section, not the overall item count.
            int total = paymentComments.size();
            viewHolder.bind(status, total);
        } else if (holder instanceof WonderfulAnswerViewHolder) {
            WonderfulAnswerViewHolder viewHolder = (WonderfulAnswerViewHolder) holder;
            int total = wonderfulComments.size();
            viewHolder.bind(status, total);
        } else if (holder instanceof EmptyHolder) {
            EmptyHolder viewHolder = (EmptyHolder) holder;
            viewHolder.showEmpty(emptyMessage, emptyMessageType);
        } else if (holder instanceof SortHolder) {
            SortHolder viewHolder = (SortHolder) holder;
            viewHolder.bind(selectionListener);
        }
    }

    @Override
    public int getItemCount() {
        // Every non-empty section adds one row per comment plus one header, except the
        // all-comments section in all-only mode. For example, 2 payment and 3 all comments give
        // (3+1)+(2+1)=7.
        int total = 0;
        if (allComments != null && allComments.size() != 0) {
            total += allComments.size();
            if (!isAllCommentsOnly()) {
                total += 1;
            }
        }
        if (wonderfulComments != null && wonderfulComments.size() != 0) {
            total += wonderfulComments.size() + 1;
        }
        if (paymentComments != null && paymentComments.size() != 0) {
            total += paymentComments.size() + 1;  // +1 for header item
        }
        // With every list empty, a single row is still reported so the empty view can be shown.
        if (total == 0) {
            total = 1;
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // A count of 1 outside all-only mode can only come from the placeholder above, because any
        // non-empty section with a header adds at least two rows.
        if (getItemCount() == 1 && !isAllCommentsOnly()) {
            return 7;
        }
        return getItemViewTypeAt(position);
    }

    /**
     * Consumes the position section by section: for each non-empty list it takes off the header
     * (outside all-only mode) and then the list's size. With 2 payment and 3 all comments,
     * position 4 becomes 4-1-2=1 after payment; in the all section it is not the header, so it
     * drops to 0 and gives type 5.
     */
    private int getItemViewTypeAt(int position) {
        List<List<Comment>> lists = new ArrayList<>();
        lists.add(paymentComments);
        lists.add(wonderfulComments);
        lists.add(allComments);
        for (int i = 0; i < lists.size(); i++) {
            List<Comment> list = lists.get(i);
            if (list != null && list.size() > 0) {
                if (isAllCommentsOnly()) {
                    if (position < list.size()) {
                        // A comment whose id is 0 is rendered as an ad card (type 6) regardless of
                        // its section.
                        if (list.get(position).getId() == 0) {
                            return 6;
                        }
                        return itemViewTypes[i];
                    } else {
                        position -= lists.get(i).size();
                    }
                } else {
                    if (position == 0) {
                        return headerViewTypes[i];
                    }
                    position -= 1;
                    if (position < list.size()) {
                        if (list.get(position).getId() == 0) {
                            return 6;
                        }
                        return itemViewTypes[i];
                    } else {
                        position -= lists.get(i).size();
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Assumes all three lists are non-null, since size() is called on each without a check.
     */
    public boolean isAllCommentsOnly() {
        return paymentComments.size() == 0 && wonderfulComments.size() == 0 && allComments.size() != 0;
    }

    /**
     * Mirrors getItemViewTypeAt step for step, so a given position resolves to the same section
     * and index in both; header positions yield null.
     */
    private Comment getCommentAt(int position) {
        List<List<Comment>> lists = new ArrayList<>();
        lists.add(paymentComments);
        lists.add(wonderfulComments);
        lists.add(allComments);
        for (int i = 0; i < lists.size(); i++) {
            List<Comment> list = lists.get(i);
            if (list != null && list.size() > 0) {
                if (isAllCommentsOnly()) {
                    if (position < list.size()) {
                        return list.get(position);
                    } else {
                        position -= lists.get(i).size();
                    }
                } else {
                    if (position == 0) {
                        return null;
                    }
                    position -= 1;
                    if (position < list.size()) {
                        return list.get(position);
                    } else {
                        position -= lists.get(i).size();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only acts while a comment is pending, and only on the first allComments entry whose id
     * matches, setting its count to the pending comment's count plus one. The pending comment is
     * not cleared here.
     */
    public void updateRewardCount() {
        if (allComments == null || allComments.size() == 0 || pendingRewardComment == null) {
            return;
        }
        for (Comment comment : allComments) {
            if (comment.getId() == pendingRewardComment.getId()) {
                comment.setRewardUserCount(pendingRewardComment.getRewardUserCount() + 1);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Matches by id rather than by identity, removes only the first match, and refreshes only when
     * something was removed.
     */
    public void removeComment(Comment comment) {
        if (allComments == null) {
            return;
        }
        for (Iterator<Comment> iter = allComments.iterator(); iter.hasNext(); ) {
            Comment c = iter.next();
            if (c.getId() == comment.getId()) {
                iter.remove();
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Updates the first id match in the wonderful and all lists, not in the payment list, and
     * refreshes even when nothing matched.
     */
    public void updateOfferAmount(boolean updateAllComments, long commentId, long offerAmount) {
        if (updateAllComments) {
            setExpanded(false);
        }
        if (wonderfulComments != null) {
            for (Comment comment : wonderfulComments) {
                if (comment.getId() == commentId) {
                    comment.setOfferAmount(offerAmount);
                    break;
                }
            }
        }
        if (allComments != null) {
            for (Comment comment : allComments) {
                if (comment.getId() == commentId) {
                    comment.setOfferAmount(offerAmount);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    public void updateComment(Comment comment) {
        replaceComment(comment, null);
    }

    /**
     * A replacement is formatted and prepared before merging, so the merged entry is ready to bind
     * without going through onBindViewHolder's lazy step.
     */
    public void replaceComment(Comment targetComment, Comment newComment) {
        if (newComment != null && newComment.getPreparedShowObj() == null) {
            newComment.setText(StatusUtil.formatCommentText(newComment.getText(), statusId, status.getFrom()));
            CommentBinder.prepareShowObj(context, newComment, fontSizeLevel);
        }
        boolean updated = false;
        if (wonderfulComments != null) {
            // The merge call comes before the || so it runs for every list; putting updated first
            // would skip later lists once one merge succeeded.
            updated = CommentBinder.mergeComment(wonderfulComments, targetComment, newComment) || updated;
        }
        if (paymentComments != null) {
            updated = CommentBinder.mergeComment(paymentComments, targetComment, newComment) || updated;
        }
        if (allComments != null) {
            updated = CommentBinder.mergeComment(allComments, targetComment, newComment) || updated;
        }
        if (updated) {
            notifyDataSetChanged();
        }
    }

    /**
     * Changes the state of only the first paid mention on the first matching comment in each of
     * the wonderful and all lists.
     */
    public void updatePaidMentionState(long commentId, String state) {
        if (wonderfulComments != null) {
            for (Comment comment : wonderfulComments) {
                if (comment.getId() == commentId && comment.getPaidMention() != null && comment.getPaidMention().size() > 0) {
                    ((PaidMention) comment.getPaidMention().get(0)).setState(state);
                    break;
                }
            }
        }
        if (allComments != null) {
            for (Comment comment : allComments) {
                if (comment.getId() == commentId && comment.getPaidMention() != null && comment.getPaidMention().size() > 0) {
                    ((PaidMention) comment.getPaidMention().get(0)).setState(state);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Maps an index within allComments to an adapter position by skipping the earlier sections
     * and, outside all-only mode, the all-section header. With 2 payment comments and no wonderful
     * ones, index 0 maps to 0+3+1=4.
     */
    public int getAdapterPosition(int allCommentPosition) {
        int position = allCommentPosition;
        if (paymentComments != null && paymentComments.size() > 0) {
            position += paymentComments.size() + 1;  // +1 for header item
        }
        if (wonderfulComments != null && wonderfulComments.size() > 0) {
            position += wonderfulComments.size() + 1;  // +1 for header item
        }
        if (isAllCommentsOnly()) {
            return position;
        }
        return position += 1;   // +1 for header
    }

    public int getAllCommentCount() {
        return allComments == null ? 0 : allComments.size();
    }

    /**
     * Returns the position of the all-section header, or of its first comment in all-only mode,
     * where the earlier sections are empty; it returns -1 when there are no all comments.
     */
    public int getAllCommentsPosition() {
        if (allComments == null || allComments.size() == 0) {
            return -1;
        }
        int position = 0;
        if (paymentComments != null && paymentComments.size() > 0) {
            position += paymentComments.size() + 1;  // +1 for header item
        }
        if (wonderfulComments != null && wonderfulComments.size() > 0) {
            position += wonderfulComments.size() + 1;  // +1 for header item
        }
        return position;
    }

    public void setPendingRewardComment(Comment comment) {
        this.pendingRewardComment = comment;
    }

    /**
     * Drops the comment picked for a reward.
     */
    public void clearSelection() {
        this.pendingRewardComment = null;
    }

    /**
     * Returns the live list, so removals through it (as in onCloseClick) change what the adapter
     * shows.
     */
    public List<Comment> getAllComments() {
        return allComments;
    }

    @Override
    public void onCloseClick(Comment comment) {
        // Removes by equals through List.remove rather than by id as removeComment does, and
        // refreshes before calling tipComment.
        getAllComments().remove(comment);
        notifyDataSetChanged();
        commentActions.tipComment(comment);
    }

    @Override
    public void onItemClick(Comment comment) {
        commentActions.donateComment(comment);
    }

    @Override
    public void onViewClick(final View view) {
        // Requires setClickListener to have been called first, since the field is used without a
        // null check.
        clickListener.onClick(view);
    }

    @Override
    public void onReplyClick(View v, Comment comment) {
        commentActions.openImageBrowser(v, comment);
    }

    @Override
    public void onOfferClick(Comment comment) {
        commentActions.openCommentDetail(statusId, comment);
    }

    @Override
    public void onAvatarClick(Comment comment) {
        commentActions.openUserProfile(comment.getUser());
        // Reports a tracking event carrying the author, status and source.
        final TrackEvent event = new TrackEvent(1700, 72);
        event.addProperty("author_id", String.valueOf(comment.getUserId()));
        event.addProperty("status_id", String.valueOf(statusId));
        event.addProperty("source", status.getFrom());
        EventFacade.report(event);
    }

    @Override
    public void onMoreClick(Comment comment) {
        commentActions.openUserProfile(comment.getUser());
    }

    @Override
    public void onDeleteClick(Comment comment) {
        // The menu's results return through commentListener below.
        new CommentMenuHelper().withParams(new CommentMenuHelper.CommentMenuParams(activity, status, comment))
                .setListener(commentListener)
                .show();
    }

    @Override
    public void onLayoutClick(Comment comment) {
        commentActions.openCommentDetailForResult(status, comment, commentDataSource);
    }

    @Override
    public void onLikeClick(View likeView, Comment comment) {
        commentActions.toggleLike(likeView, comment, commentDataSource);
    }

    @Override
    public void onChildClick(Comment comment, int position, int layer) {
        // Type 5 marks an all-section comment row, so only those rows become the pending reward
        // comment that updateRewardCount later adjusts.
        if (getItemViewType(position) == 5) {
            setPendingRewardComment(comment);
        }
        statusView.setFavorite(false);
        // Scrolls only when a layout manager is attached, with no state passed.
        if (recyclerView.getLayoutManager() != null) {
            recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, position);
        }
        // A status flagged as forbidden for comments shows a notice dialog instead of running the
        // reward and tracking steps.
        if (status.isForbiddenComment()) {
            AlertDialogBuilder.DialogBuilder
                    .with(activity)
                    .setMessage("根据相关法律法规，本帖无法评论")
                    .setButtonText("我知道了")
                    .show();
        } else {
            commentActions.trackAndReward(comment);
            commentDataSource.trackCommentClick(comment.getReplyStatusId(), comment.getId(), layer);
        }
    }

    @Override
    public void onRetweetClick(Status status, Comment comment) {
        commentActions.openStatusComment(status, comment);
        commentDataSource.trackCommentShare(comment.getReplyStatusId(), comment.getId());
    }

    @Override
    public void onChildRetweetClick(Status status, Comment comment, Comment parentComment) {
        commentActions.openChildCommentDetail(status, comment, parentComment);
    }

    /**
     * Pairs with the registration in the constructor; without this call the preference store keeps
     * this listener, and through it the adapter and its context.
     */
    public void unregisterListeners() {
        SnowballPrefs.getEditor().unregisterListener(fontSizeListener);
    }

    /**
     * Handles results from the comment menu opened in onDeleteClick, passing most of them on to
     * the tracker or to CommentActions.
     */
    private CommentMenuHelper.CommentActionListener commentListener = new CommentMenuHelper.CommentActionListener() {
        @Override
        public void onCommentRequest(long commentId) {
            commentDataSource.trackCommentExpose(commentId);
        }

        @Override
        public void onMenuItemClicked(long commentId, String text) {
            commentDataSource.trackStatusAction(commentId, text);
        }

        @Override
        public void onCommentDeleted(Comment comment) {
            // Like onCloseClick, this removes only from allComments, matching by equals.
            getAllComments().remove(comment);
            notifyDataSetChanged();
        }

        @Override
        public void onTalks(Comment comment) {
            commentActions.openCommentTalks(comment);
        }

        @Override
        public void onReward(Comment comment) {
            // Records the comment before requesting the reward, so a later updateRewardCount can
            // find it.
            setPendingRewardComment(comment);
            commentActions.requestReward(comment);
            commentDataSource.trackCommentReply(comment.getStatusId(), comment.getId());
        }

        @Override
        public void onRewardList(Comment comment) {
            commentActions.openCommentFragment(comment);
        }

        @Override
        public void onReply(Comment comment) {
            commentActions.trackAndReward(comment);
        }

        @Override
        public void onCopy(Comment comment) {
            commentDataSource.trackCommentDelete(comment.getReplyStatusId(), comment.getId());
        }
    };

    /**
     * Stored for the EmptyHolder and used only at bind time, so the caller must refresh for a
     * change to appear.
     */
    public void setEmptyMessage(String emptyMessage, int emptyMessageType) {
        this.emptyMessage = emptyMessage;
        this.emptyMessageType = emptyMessageType;
    }

}
