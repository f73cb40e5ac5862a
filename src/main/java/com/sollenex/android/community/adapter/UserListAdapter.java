/*
 * Shows a list of users with avatar, name, optional follower count, verification icons,
 * description and follow state. The adapter owns the list and grows it through addUsers. A tap on
 * a row's attention area goes to a registered UserClickListener when one is set. Otherwise it
 * calls follow or unfollow on the HTTP client. On success the user's following flag is flipped,
 * the user is saved to the user cache, the row's buttons are refreshed, and the changed user is
 * broadcast locally under "intent_action_follow_status_update". The description text is chosen by
 * source first and then by highlight.
 */
package com.sollenex.android.community.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rensara.framework.image.view.NetImageView;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.ImageLoader;
import com.sollenex.android.base.util.RatingPrompt;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.client.Liveness;
import com.sollenex.android.common.widget.UserVerifiedIconsView;
import com.sollenex.android.community.fragment2.FragmentArgs;
import com.sollenex.android.community.model.User;
import com.sollenex.android.data.db.user.cache.UserCacheManager;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.gear.util.TextFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UserListAdapter extends BaseAdapter {

    /**
     * When this is non-null it takes over the attention tap entirely, and no follow request is
     * sent.
     */
    private UserClickListener listener = null;

    private boolean showFollowers;
    private Activity activity;
    private List<User> users = new ArrayList<>();
    private boolean highlight;
    private String keyword;

    private String source;

    /**
     * Returns the adapter's own list rather than a copy, so changes made by the caller alter what
     * the adapter shows once it is notified.
     */
    public List<User> getUsers() {
        return users;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * A null argument is ignored. The else branch adopts the caller's list directly if the
     * internal list is ever null. Every non-null call ends with a redraw.
     */
    public void addUsers(List<User> users) {
        if (users == null) return;
        if (this.users != null) {
            this.users.addAll(users);
        } else {
            this.users = users;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever users are inserted ahead of a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cmy_list_item_discover_user, parent, false);
            convertView.setTag(new UserViewHolder(convertView));
        }

        final User user = users.get(position);
        UserViewHolder holder = (UserViewHolder) convertView.getTag();

        final String path = user.getProfileImageWidth_100();
        ImageLoader.load(holder.image, path);

        // Highlighting applies only when a keyword has been set as well.
        if (highlight && keyword != null) {
            holder.name.setText(DensityUtils.highlightKeyword(user.getScreenName(), keyword));
        } else {
            holder.name.setText(user.getScreenName());
        }

        if (showFollowers) {
            holder.followers.setVisibility(View.VISIBLE);
            holder.followers.setText(String.format(Locale.CHINA, "(%s 粉丝)", TextFormatter.formatWithUnit((double) user.getFollowersCount())));
        } else {
            holder.followers.setVisibility(View.GONE);
        }

        holder.verifiedIcons.setVerifiedTypes(user.getVerifiedFlags());

        // The null-safe check comes first, so in the verified context the verified description,
        // falling back to the plain description, wins even when highlight is on.
        if (source != null && source.equals(FragmentArgs.CONTEXT_SHOW_VERIFIED)) {
            holder.description.setText(user.getVerifiedDescription() != null ? user.getVerifiedDescription() : user.getDescription());
        } else if (highlight) {
            if (user.getRecommendReason() != null) {
                holder.description.setText(DensityUtils.highlightKeyword(user.getRecommendReason(), keyword));
            } else if (!TextUtils.isEmpty(user.getVerifiedDescription())) {
                holder.description.setText(DensityUtils.highlightKeyword(user.getVerifiedDescription(), keyword));
            } else if (user.getDescription() != null) {
                holder.description.setText(DensityUtils.highlightKeyword(user.getDescription(), keyword));
            } else {
                holder.description.setText("");
            }
        } else {
            // Only the recommend reason is run through the HTML formatter. The plain description
            // is shown as raw text.
            holder.description.setText(user.getRecommendReason() != null ? SNBHtmlUtil.formatHtmlForView(user.getRecommendReason(), activity, holder.description) : user.getDescription());
        }
        // Follow buttons are recomputed on every bind because the holder may still show a previous
        // user's state.
        updateFollowState(user, holder);
        // A new listener is attached on each bind so that it captures this position's user and
        // holder.
        holder.addAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUserClick(user);
                    return;
                }
                // The cast requires the activity passed to the constructor to implement Liveness.
                HostBoundListener<RequestResult2> followCallback = new HostBoundListener<RequestResult2>((Liveness) activity) {
                    @Override
                    public void onResponse(RequestResult2 result) {
                        handleResult(result);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        ToastUtils.show(activity.getString(R.string.operation_failed));
                        LogManager.instance.debug("onErrorResponse error = " + error);
                    }

                    public void handleResult(RequestResult2 result) {
                        // A failed result shows the server's message and leaves the follow flag
                        // and cache untouched.
                        if (!result.getSuccess()) {
                            ToastUtils.show(result.getMessage());
                            return;
                        }
                        // The flag is flipped rather than set from the request type, which relies
                        // on it still matching the state that chose follow or unfollow below.
                        user.setFollowing(!user.isFollowing());
                        UserCacheManager.getInstance().saveUser(user);
                        updateFollowState(user, holder);
                        ToastUtils.show(activity.getString(R.string.operation_success));

                        Intent intent = new Intent("intent_action_follow_status_update");
                        intent.putExtra("extra_user", user);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    }
                };
                // The current flag selects unfollow or follow. Only a follow may trigger the
                // rating prompt.
                if (user.isFollowing()) {
                    ApiManager.getHttpClient().unfollowUser(user.getUserId(), followCallback);
                } else {
                    ApiManager.getHttpClient().followUser(user.getUserId(), followCallback);
                    RatingPrompt.maybeShowRatingPrompt(activity);
                }
            }

        });

        return convertView;
    }

    public void setListener(UserClickListener listener) {
        this.listener = listener;
    }

    /**
     * A followed user shows only the followed button. An unfollowed user shows the follow button
     * unless the id check below hides it.
     */
    private void updateFollowState(final User user, UserViewHolder holder) {
        if (user.isFollowing()) {
            holder.followedButton.setVisibility(View.VISIBLE);
            holder.followButton.setVisibility(View.GONE);
        } else {
            holder.followedButton.setVisibility(View.GONE);
            // Hides the follow button when the user id equals the value
            // AccountSession.getTokenTime() returns.
            if (user.getUserId() == AccountSession.getInstance().getTokenTime()) {
                holder.followButton.setVisibility(View.GONE);
            } else {
                holder.followButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The activity is used for strings, HTML formatting, local broadcasts and the rating prompt.
     */
    public UserListAdapter(Activity activity) {
        this.activity = activity;
    }

    class UserViewHolder {
        NetImageView image;
        TextView name;
        TextView description;
        LinearLayout addAttention;
        TextView followers;
        UserVerifiedIconsView verifiedIcons;
        TextView followButton;
        TextView followedButton;

        /**
         * Looks up every child view once, when the row is first inflated in getView.
         */
        public UserViewHolder(View itemView) {
            image = itemView.findViewById(R.id.profile_image);
            name = itemView.findViewById(R.id.user_name);
            description = itemView.findViewById(R.id.description);
            addAttention = itemView.findViewById(R.id.add_attention);
            followers = itemView.findViewById(R.id.tv_followers_count);
            verifiedIcons = itemView.findViewById(R.id.iv_verified_icon);
            followButton = itemView.findViewById(R.id.follow_btn);
            followedButton = itemView.findViewById(R.id.followed_btn);
        }
    }

    public interface UserClickListener {
        void onUserClick(User user);
    }
}
