/*
 * Lists the comments of one status in a RecyclerView, turning each row's clicks into calls on a
 * CommentController built for that status. A single CommentItemProvider draws every row, using the
 * font size level read from preferences when the provider is registered. New comments are first
 * prepared for display with that level, then appended to the list. A preference listener is
 * registered in the constructor and stays registered until unregisterListener is called; on a load
 * error, the list's empty view shows a message picked by exception type.
 */
package com.sollenex.android.community.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.sollenex.android.R;
import com.sollenex.android.base.storage.prefs.PrefsHelper;
import com.sollenex.android.commonui.util.ResourceUtils;
import com.sollenex.android.community.action.CommentActionBuilder;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.provider.CommentItemProvider;
import com.sollenex.android.community.status.comment.CommentController;
import com.sollenex.android.community.status.comment.callback.CommentCallbacks;
import com.sollenex.android.community.status.comment.inner.CommentPreparer;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFNetworkException;
import com.sollenex.android.foundation.http.SNBFTimeoutException;
import com.sollenex.android.foundation.storage.PreferenceStore;
import com.sollenex.temp.AppBaseActivity;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

public class CommentTalkAdapter extends MultipleItemRvAdapter implements CommentCallbacks.CommentItemCallback {

    private AppBaseActivity activity;
    /**
     * Font size level from preferences, defaulting to 1; used when preparing comments and when the
     * item provider is registered.
     */
    private int fontSizeLevel;

    private Status status;
    private CommentController commentController;

    private PreferenceStore.FontSizeChangeListener settingsListener = null;

    /**
     * Fields are assigned before finishInitialize because registerItemProvider passes status and
     * fontSizeLevel to the provider.
     */
    public CommentTalkAdapter(AppBaseActivity activity, Status status) {
        super(new ArrayList());
        this.status = status;
        this.activity = activity;
        commentController = new CommentController(this.activity, this.status);

        mLayoutInflater = LayoutInflater.from(this.activity);
        // The same preference key is checked in onPreferenceChanged, so both places read one
        // setting.
        fontSizeLevel = PrefsHelper.getInt(this.activity,
                ResourceUtils.getString(R.string.key_font_size_level), 1);
        // The lambda is kept in a field so that unregisterListener can remove the same instance
        // later.
        settingsListener = (store, key) -> onPreferenceChanged(store, key);
        PrefsHelper.getStore().registerListener(settingsListener);

        finishInitialize();
    }

    @Override
    protected int getViewType(Object data) {
        return getCommentViewType((Comment) data);
    }

    /**
     * Only updates the field: the provider already received the old int by value, and comments
     * already prepared keep their prepared content, so the new level applies only to comments
     * prepared afterwards.
     */
    private void onPreferenceChanged(PreferenceStore store, String key) {
        if (key.equals(ResourceUtils.getString(R.string.key_font_size_level))) {
            fontSizeLevel = store.getInt(key, 1);
        }
    }

    /**
     * Returns 5 for every comment, so all rows share one view type; being protected, a subclass
     * can override it to split rows into several types.
     */
    protected int getCommentViewType(Comment comment) {
        return 5;
    }

    public List<Comment> getComments() {
        return getData();
    }

    /**
     * Appends rather than replaces, so calling this again with the next page adds rows below the
     * existing ones.
     */
    public void refreshComments(List<Comment> comments) {
        prepareComments(comments);
        addData(comments);
    }

    @Override
    public void onEmptyViewClick(View view) {
    }

    @Override
    public void registerItemProvider() {
        mProviderDelegate.registerProvider(new CommentItemProvider(this, this,
                status, fontSizeLevel));
    }

    @Override
    public void onCommentClick(View view, Comment comment) {
        commentController.onCommentClick(view, comment);
    }

    @Override
    public void onReplyClick(Comment comment) {
        commentController.onReplyClick(status.getStatusId(), comment);
    }

    @Override
    public void onNameClick(Comment comment) {
        commentController.onUserClick(comment.getUser());
    }

    @Override
    public void onAvatarClick(Comment comment) {
        commentController.onUserClick(comment.getUser());
    }

    @Override
    public void onMoreClick(Comment comment) {
        new CommentActionBuilder()
                .setParams(new CommentActionBuilder.CommentActionParams(activity, this.status, comment))
                .setListener(commentActionListener)
                .show();
    }

    @Override
    public void onLikeClick(Comment comment) {
        this.commentController.onLikeClick(this.status, comment, null);
    }

    @Override
    public void onCommentLongClick(View view, Comment comment) {
        this.commentController.onCommentLongClick(view, comment, null);
    }

    /**
     * The position is ignored; this behaves exactly like onLikeClick.
     */
    @Override
    public void onCommentLikeAt(Comment comment, int position) {
        this.commentController.onLikeClick(this.status, comment, null);
    }

    /**
     * Handles actions picked in the comment menu opened by onMoreClick.
     */
    private CommentActionBuilder.CommentActionListener commentActionListener = new CommentActionBuilder.CommentActionListener() {

        @Override
        public void onCommentRemoved(Comment comment) {
            // Removes by equals from the adapter's backing list, then redraws the whole list; a
            // comment that is not in the list leaves it unchanged.
            getComments().remove(comment);
            notifyDataSetChanged();
        }

        @Override
        public void onIdSelected(long selectedUserId) {

        }

        @Override
        public void onIdAndTextSelected(long userId, String text) {

        }

        @Override
        public void onReplyAction(Comment comment) {
            commentController.onReplyAction(comment);
        }

        @Override
        public void onNameAction(Comment comment) {
            commentController.onNameAction(comment);
        }

        @Override
        public void onAvatarAction(Comment comment) {
            commentController.onAvatarAction(comment);
        }

        @Override
        public void onMoreAction(Comment comment) {
            commentController.onMoreAction(comment);
        }
    };

    /**
     * Has an effect only if an empty view was set and contains these ids; each child is checked
     * separately, so a view missing one of them still updates the other.
     */
    public void showNetworkError(SNBFClientException exception) {
        View emptyView = getEmptyView();
        if (emptyView != null) {
            ImageView imageView = emptyView.findViewById(R.id.image);
            if (imageView != null) {
                imageView.setImageDrawable(ResourceUtils.getAttrDrawable(R.attr.attr_empty_internet, activity));
            }
            TextView textView = emptyView.findViewById(R.id.empty_desc);
            if (textView != null) {
                String msg = getErrorMessage(exception);
                textView.setText(msg);
            }
        }
    }

    /**
     * The first matching branch wins, so for an exception that matches several types, the order of
     * these checks decides the message; any type not listed gets the generic failure text.
     */
    private String getErrorMessage(Throwable e) {
        String msg;
        if (e instanceof SNBFTimeoutException) {
            msg = ResourceUtils.getString(R.string.tip_time_out);
        } else if (e instanceof SocketException) {
            msg = ResourceUtils.getString(R.string.tip_network_no_response);
        } else if (e instanceof SNBFNetworkException) {
            msg = ResourceUtils.getString(R.string.tip_network_no_connection);
        } else {
            msg = ResourceUtils.getString(R.string.request_data_failed);
        }
        return msg;
    }

    /**
     * Comments that already have a prepared display object are skipped, so passing the same
     * comments again does not prepare them twice.
     */
    private void prepareComments(List<Comment> comments) {
        if (comments == null || comments.size() == 0) {
            return;
        }

        for (Comment comment : comments) {
            if (comment.getPreparedShowObj() == null) {
                CommentPreparer.prepare(activity, comment, fontSizeLevel);
            }
        }
    }

    /**
     * Should be called when the adapter is no longer needed; until then the preference store keeps
     * a reference to this adapter through the listener.
     */
    public void unregisterListener() {
        PrefsHelper.getStore().unregisterListener(settingsListener);
    }
}
