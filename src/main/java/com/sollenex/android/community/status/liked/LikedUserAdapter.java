/*
 * Backs the liked-users list. With no users it shows a single empty-state row; otherwise it shows
 * one row per user. As the rows' `UserActionListener`, it opens profiles itself and hands follow
 * and unfollow to the owning `LikedFragment`. Adding, clearing and the follow update change only
 * the list, and only the follow update notifies the view itself.
 */
package com.sollenex.android.community.status.liked;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.status.comment.header.EmptyHolder;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.tactic.adapter.RecyclerAdapter;
import com.sollenex.gear.account.AccountSession;

import java.util.ArrayList;
import java.util.List;

public class LikedUserAdapter extends RecyclerAdapter implements UserActionListener {
    private LikedFragment owner;

    public LikedUserAdapter(Context context, LikedFragment owner) {
        super(context);
        this.owner = owner;
    }

    /**
     * Creates the list on first use. It does not notify, so the caller must call
     * `notifyDataSetChanged`.
     */
    public void addUsers(List<User> users) {
        if (this.users == null) this.users = new ArrayList<>();
        this.users.addAll(users);
    }

    /**
     * Matches users by id and copies the follow flag onto every match. The list is redrawn only if
     * at least one row matched.
     */
    public void updateFollowing(User target) {
        if (users == null || users.size() == 0 || target == null) return;
        boolean changed = false;
        for (User user : users) {
            if (user.getUserId() == target.getUserId()) {
                user.setFollowing(target.getFollowing());
                changed = true;
            }
        }
        if (changed) notifyDataSetChanged();
    }

    public void clear() {
        // Does not notify, so the rows stay on screen until the caller refreshes.
        if (users != null) users.clear();
    }



    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 comes only from `getItemViewType` when the list is empty.
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.widget_empty_view, parent, false);
            return new EmptyHolder(view);
        } else {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.cmy_list_item_status_detail_liked, parent, false);
            return new UserViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The empty-state picture follows the app's night mode.
        if (holder instanceof EmptyHolder) {
        int ic = AppEngine.getInstance().isNightMode() ?
                R.drawable.empty_default_night : R.drawable.empty_default;

            ((EmptyHolder)holder).showEmpty(
                    ResourceUtil.getString(R.string.status_detail_liked_empty_message), ic);
        } else {
            ((UserViewHolder) holder).bind(users.get(position), this);
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives one row, the placeholder of type 0. Three users give three
        // rows of type 1.
        return isEmpty() ? 1 : users.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isEmpty() ? 0 : 1;
    }

    private List<User> users;

    private boolean isEmpty() {
        return users == null || users.size() == 0;
    }

    @Override
    public void onUserClick(User user) {
        // Users of type 5 get a toast instead of a profile page.
        if (user.getType() == 5) {
            ToastUtils.show("ta 还没有创建个人主页");
            return;
        }
        Intent intent = new Intent(context, UserProfileActivity.class);
        intent.putExtra("extra_user", user);
        context.startActivity(intent);

        TrackEvent event = new TrackEvent(1720, 0);
        event.addProperty("uid", String.valueOf(AccountSession.getInstance().getTokenTime()));
        EventFacade.report(event);
    }

    @Override
    public void onFollowClick(User user) {
        // Only a follow is tracked; unfollow sends no event.
        EventFacade.report(new TrackEvent(1720, 2));
        owner.changeFollowState(true, user);
    }

    @Override
    public void onUnfollowClick(User user) {
        owner.changeFollowState(false, user);
    }

}
