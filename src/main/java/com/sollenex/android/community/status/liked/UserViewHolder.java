/*
 * Binds a User to one RecyclerView row showing name, remark, verification icons, follower count,
 * avatar, a description, and follow or followed buttons. The constructor looks up the row's views
 * once. Then bind fills them and sets click listeners that pass the user on to a
 * UserActionListener, so bind must run again each time the holder is reused for another user.
 */
package com.sollenex.android.community.status.liked;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.util.ImageLoader;
import com.sollenex.android.common.widget.UserVerifiedIconsView;
import com.sollenex.android.community.model.User;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.util.TextFormatter;

import java.util.Locale;

public class UserViewHolder extends RecyclerView.ViewHolder {

    private TextView screenName;
    private TextView remark;
    private NetImageView profileImage;
    private TextView description;
    private UserVerifiedIconsView verifiedIcons;
    private TextView followButton;
    private TextView followedButton;
    private TextView followerCount;

    /**
     * Each id must exist in the row layout, or bind will hit a null view.
     */
    public UserViewHolder(@NonNull View itemView) {
        super(itemView);

        screenName = itemView.findViewById(R.id.screen_name);
        remark = itemView.findViewById(R.id.userRemark);
        profileImage = itemView.findViewById(R.id.profileImage);
        description = itemView.findViewById(R.id.description);
        verifiedIcons = itemView.findViewById(R.id.vImage);
        followButton = itemView.findViewById(R.id.liked_action_follow_btn);
        followedButton = itemView.findViewById(R.id.liked_action_followed_btn);
        followerCount = itemView.findViewById(R.id.follow_count);
    }

    public void bind(User user, UserActionListener listener) {
        // Parses the screen name as HTML, or falls back to "用户" plus the id when the name is
        // empty, for example id 42 gives "用户42". If parsing throws, the raw name is shown instead.
        try {
            CharSequence name = !TextUtils.isEmpty(user.getScreenName()) ? Html.fromHtml(user.getScreenName()) : "用户" + user
                .getUserId();
            screenName.setText(name);
        } catch (Exception e) {
            String name = user.getScreenName();
            screenName.setText(name);
        }

        if (!TextUtils.isEmpty(user.getRemark())) {
            // Joining the parsed remark into a String drops any HTML styling and keeps only its
            // text inside the parentheses.
            remark.setText("(" + Html.fromHtml(user.getRemark()) + ")");
            remark.setVisibility(View.VISIBLE);
        } else {
            remark.setVisibility(View.GONE);
        }
        verifiedIcons.setVerifiedTypes(user.getVerifiedFlags());
        // The follower count is formatted by TextFormatter and placed into the resource string
        // using the CHINA locale.
        followerCount.setText(
            String.format(Locale.CHINA, AppEngine.getInstance().getResources().getString(R.string.status_detail_liked_follower_count),
                TextFormatter.formatCountInt(user.getFollowersCount())));
        ImageLoader.loadImage(profileImage, user.getProfileImageWidth_100());
        // Both follow buttons are hidden for the signed-in account (matched through getTokenTime)
        // and for users of type 5; otherwise exactly one of them shows, depending on isFollowing.
        if (user.getUserId() == AccountSession.getInstance().getTokenTime() || user.getType() == 5) {
            followButton.setVisibility(View.GONE);
            followedButton.setVisibility(View.GONE);
        } else {
            if (user.isFollowing()) {
                followButton.setVisibility(View.GONE);
                followedButton.setVisibility(View.VISIBLE);
            } else {
                followButton.setVisibility(View.VISIBLE);
                followedButton.setVisibility(View.GONE);
            }
        }
        bindDescription(user);
        bindClickListeners(user, listener);
    }

    /**
     * Prefers the new verified description over the plain one, and tries to parse the chosen value
     * as HTML. When the result is null or empty, it builds a line from location and counts
     * instead.
     */
    private void bindDescription(User user) {
        String descriptionValue;
        CharSequence descriptionText;
        if (!TextUtils.isEmpty(user.getNewVerifiedDescription())) {
            descriptionText = descriptionValue = user.getNewVerifiedDescription();
        } else {
            descriptionText = descriptionValue = user.getDescription();
        }
        try {
            // If parsing throws, descriptionText keeps the unparsed value assigned above.
            descriptionText = Html.fromHtml(descriptionValue);
        } catch (Exception e) {
            // keep the plain text
        }
        final Context context = itemView.getContext();
        if (descriptionText == null || descriptionText.length() == 0) {
            // no description: build one from location and counts
            String desc = "";
            // Province and city are added only when present and not one of the placeholder
            // resource values.
            if (user.getProvince() != null
                && !user.getProvince().equals(context.getString(R.string.province_other))
                && !user.getProvince().equals(context.getString(R.string.city_unknow))
                && !user.getProvince().equals(context.getString(R.string.province_default))) {
                desc += user.getProvince();
            }
            if (user.getCity() != null
                && !user.getCity().equals(context.getString(R.string.city_default_value))
                && !user.getCity().equals(context.getString(R.string.city_unlimited))
                && !user.getCity().equals(context.getString(R.string.city_unknow))) {
                desc += user.getCity();
            }
            // Example: province "A", city "B", 10 statuses, 20 followers and 30 friends give "AB,
            // " followed by user_desc_others filled with "10", "20" and "30"; with no usable
            // location the comma is left out.
            if (desc.length() > 0) {
                desc += ", ";
            }
            desc += String.valueOf(context.getString(R.string.user_desc_others, String.valueOf(user.getStatusesCount()),
                String.valueOf(user.getFollowersCount()), String.valueOf(user.getFriendsCount())));
            descriptionText = desc;
        }
        description.setText(descriptionText);
    }

    private void bindClickListeners(User user, UserActionListener listener) {
        // Listeners are replaced on every bind so a recycled row captures the user it currently
        // shows.
        itemView.setOnClickListener((ignored) -> {
            onItemClick(listener, user, itemView);
        });
        followButton.setOnClickListener((ignored) -> {
            onFollowClick(listener, user, followButton);
        });
        followedButton.setOnClickListener((ignored) -> {
            onFollowedClick(listener, user, followedButton);
        });
    }

    /**
     * Forwards the click to the listener; the listener must not be null, or a click throws.
     */
    private static void onItemClick(UserActionListener listener, User user, View view) {
        listener.onUserClick(user);
    }

    private static void onFollowClick(UserActionListener listener, User user, View button) {
        listener.onFollowClick(user);
    }

    private static void onFollowedClick(UserActionListener listener, User user, View button) {
        listener.onUnfollowClick(user);
    }
}
