/*
 * Binds User items to rows of the item_search_user layout, each row drawing its user through a
 * UserSearchView. The base adapter builds a ViewHolder for each row and calls convert, which hands
 * off to bindUser. bindUser pushes the adapter's highlight flag, keyword and fromContext into the
 * row view before binding the user. Only rows bound after setSearchKeyword or setFromContext run
 * pick up the new values.
 */
package com.sollenex.android.common.search.adapter;

import android.app.Activity;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sollenex.android.R;
import com.sollenex.android.common.search.view.UserSearchView;
import com.sollenex.android.community.model.User;

public class UserSearchAdapter extends BaseQuickAdapter<User, UserSearchAdapter.ViewHolder> {

    /**
     * highlight, keyword and fromContext are shared by every row, so one setter call changes how
     * all later-bound rows are drawn.
     */
    private boolean highlight;
    private String keyword;
    private String fromContext;

    public UserSearchAdapter(Activity activity) {
        super(R.layout.item_search_user);
    }

    /**
     * The holder is a UserSearchAdapter.ViewHolder: the adapter's holder type, which the base
     * adapter builds for each row.
     */
    @Override
    protected void convert(ViewHolder holder, User user) {
        bindUser(holder, user);
    }

    public static class ViewHolder extends BaseViewHolder {

        private UserSearchView userView;

        public ViewHolder(View view) {
            super(view);
            // The cast assumes the view with id item_user in the row layout is a UserSearchView;
            // any other type throws ClassCastException when the holder is created.
            userView = (UserSearchView) view.findViewById(R.id.item_user);
        }
    }

    public void setSearchKeyword(boolean highlight, String keyword) {
        this.highlight = highlight;
        this.keyword = keyword;
    }

    public void setFromContext(String fromContext) {
        this.fromContext = fromContext;
    }

    /**
     * Settings go to the row view first and bindUser runs last, so the bind sees this adapter's
     * highlight, keyword and context; the followers count is turned on for every row.
     */
    protected void bindUser(ViewHolder holder, User user) {
        holder.userView.setHighlight(highlight, keyword);
        holder.userView.setShowFollowersCount(true);
        holder.userView.setFromContext(fromContext);
        holder.userView.bindUser(user);
    }
}
