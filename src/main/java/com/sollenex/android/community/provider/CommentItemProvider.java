/*
 * Renders comment items of a multi-type list through the BaseRecyclerViewAdapterHelper item
 * provider API. Each bind wraps the row in a new CommentHolder and hands it the shared adapter,
 * callback, status, mode and owner flag, while a row click goes straight to the callback.
 */
package com.sollenex.android.community.provider;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.sollenex.android.R;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.status.comment.listener.CommentActions;
import com.sollenex.android.community.status.comment.header.CommentHolder;

/**
 * 评论Item的Provider
 */
public class CommentItemProvider extends BaseItemProvider<Comment, BaseViewHolder> {
    /**
     * Passed to each CommentHolder together with the other fields; all are fixed at construction.
     */
    private RecyclerView.Adapter adapter;
    private CommentActions.CommentActionListener callback;
    private Status status;
    private int mode;
    private boolean isOwner;

    public CommentItemProvider(RecyclerView.Adapter adapter, CommentActions.CommentActionListener callback, Status status, int mode, boolean isOwner) {
        this.adapter = adapter;
        this.callback = callback;
        this.status = status;
        this.mode = mode;
        this.isOwner = isOwner;
    }

    @Override
    public int viewType() {
        // The adapter sends items of type 5 to this provider, so the adapter's type lookup must
        // return 5 for comments and no other provider may use it.
        return 5;
    }

    @Override
    public int layout() {
        return R.layout.cmy_list_item_comment;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, Comment data, int position) {
        bindComment(baseViewHolder, data, position);
    }

    @Override
    public void onClick(BaseViewHolder helper, Comment data, int position) {
        onCommentClick(helper, data, position);
    }


    /**
     * 绑定评论数据
     */
    public void bindComment(BaseViewHolder helper, Comment comment, int position) {
        // A new holder is created on every bind, wrapping the recycled item view; false is passed
        // for one of its flags.
        CommentHolder holder = new CommentHolder(helper.itemView);
        holder.bind(adapter, callback, status, comment, position, mode, false, isOwner);
    }


    /**
     * 点击评论的回调
     */
    public void onCommentClick(BaseViewHolder helper, Comment comment, int position) {
        // Reports the click with the comment, its position and a fixed 1.
        callback.onChildClick(comment, position, 1);
    }


}
