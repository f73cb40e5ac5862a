/*
 * Shows user search results in a list that mixes section titles, dividers, ordinary users and
 * users of a special type, all carried as User objects. getItemViewType picks the row kind from
 * the user's id, screen name and type, and getView inflates and binds the matching layout, reusing
 * rows through holder tags. User rows can highlight the search keyword in the name, and tapping
 * the avatar opens the user's profile.
 */
package com.sollenex.android.community.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.ImageLoader;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.common.widget.UserVerifiedIconsView;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.User;

import java.util.List;

public class UserSearchAdapter2 extends BaseAdapter {

    /**
     * Row kinds; getViewTypeCount returns TYPE_COUNT, and ListView needs every value returned by
     * getItemViewType to be below it.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_DIVIDER = 1;
    private static final int TYPE_USER = 2;
    private static final int TYPE_SP_USER = 3;
    private static final int TYPE_COUNT = 4;

    private Activity activity;
    private List<User> users;
    /**
     * Read at bind time; the setters do not redraw, so a change applies to rows bound afterwards.
     */
    private boolean highlightEnabled;
    private String keyword;

    public UserSearchAdapter2(Activity activity, List<User> data) {
        this.activity = activity;
        this.users = data;
    }

    public void refreshData(List<User> data) {
        this.users = data;
        notifyDataSetChanged();
    }

    public void setHighlightEnabled(boolean highlightEnabled) {
        this.highlightEnabled = highlightEnabled;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getCount() {
        return users != null ? users.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return users != null ? users.get(position) : null;
    }

    /**
     * A positive id marks a user row, and type 1000 makes it the special row. An id of 0 marks a
     * filler row: a divider when the screen name is empty, a section title otherwise, so id 0 with
     * name "People" gives TYPE_TITLE. A null user or negative id falls back to BaseAdapter's
     * default of 0, which equals TYPE_TITLE.
     */
    @Override
    public int getItemViewType(int position) {
        final User user = users.get(position);
        if (user == null) {
            return super.getItemViewType(position);
        }
        long userId = user.getUserId();
        if (userId > 0) {
            if (user.getType() == 1000) {
                return TYPE_SP_USER;
            }
            return TYPE_USER;
        }
        if (userId == 0) {
            if (TextUtils.isEmpty(user.getScreenName())) {
                return TYPE_DIVIDER;
            }
            return TYPE_TITLE;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (users == null) {
            return null;
        }
        int type = getItemViewType(position);
        final User user = users.get(position);
        UserViewHolder userViewHolder = null;
        TitleHolder titleHolder = null;
        // Divider rows get no holder because nothing in them is bound.
        if (convertView == null) {
            if (type == TYPE_USER || type == TYPE_SP_USER) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.cmy_search_user_list_item, parent, false);
                userViewHolder = new UserViewHolder();
                userViewHolder.avatarView = (NetImageView) convertView.findViewById(R.id.iv_avatar);
                userViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                userViewHolder.descriptionView = (TextView) convertView.findViewById(R.id.tv_description);
                userViewHolder.tagView = (TextView) convertView.findViewById(R.id.tv_tag);
                userViewHolder.verifiedIconsView = (UserVerifiedIconsView) convertView.findViewById(R.id.vImage);
                convertView.setTag(userViewHolder);
            } else if (type == TYPE_TITLE) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.cmy_search_user_title, parent, false);
                titleHolder = new TitleHolder();
                titleHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(titleHolder);
            } else if (type == TYPE_DIVIDER) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.cmy_search_user_divider, parent, false);
            }
        } else {
            // Tag types are checked before casting; a mismatched tag leaves the holder null, and
            // the row is returned without binding.
            if (type == TYPE_USER || type == TYPE_SP_USER) {
                if (convertView.getTag() instanceof UserViewHolder) {
                    userViewHolder = (UserViewHolder) convertView.getTag();
                }
            } else if (type == TYPE_TITLE) {
                if (convertView.getTag() instanceof TitleHolder) {
                    titleHolder = (TitleHolder) convertView.getTag();
                }
            }
        }
        if (type == TYPE_TITLE && titleHolder != null) {
            titleHolder.titleView.setText(user.getScreenName());
        } else if ((type == TYPE_USER || type == TYPE_SP_USER) && userViewHolder != null) {
            // The name is highlighted only when highlighting is on and a keyword has been set.
            if (highlightEnabled && keyword != null) {
                userViewHolder.nameView.setText(DensityUtils.highlight(user.getScreenName(), keyword));
            } else {
                userViewHolder.nameView.setText(user.getScreenName());
            }
            userViewHolder.verifiedIconsView.setVerifiedTypes(user.getVerifiedFlags());
            // The newer verified description is preferred; if it is empty, the user's HTML
            // description is parsed instead, and the label is hidden when both are empty.
            CharSequence desc = user.getNewVerifiedDescription();
            if (TextUtils.isEmpty(desc)) {
                desc = SNBHtmlUtil.fromHtml(user.getDescription(), activity);
            }
            if (!TextUtils.isEmpty(desc)) {
                userViewHolder.descriptionView.setVisibility(View.VISIBLE);
                userViewHolder.descriptionView.setText(desc);

                // Margins are set on every bind because rows are reused: 10 dp left and 2 dp top,
                // with 80 dp right for special rows and 0 for others. The cast requires the
                // description to sit in a RelativeLayout.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) userViewHolder.descriptionView.getLayoutParams();
                int right = type == TYPE_SP_USER ? (int) DensityUtils.dp2px(80.0F) : 0;
                layoutParams.setMargins((int) DensityUtils.dp2px(10.0F), (int) DensityUtils.dp2px(2.0F), right, 0);
                userViewHolder.descriptionView.setLayoutParams(layoutParams);

            } else {
                userViewHolder.descriptionView.setVisibility(View.GONE);
            }
            ImageLoader.loadImage(userViewHolder.avatarView, user.getProfileImageWidth_100());
            // Opens the profile with this row's User as extra "extra_user"; each bind replaces the
            // previous listener.
            userViewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, UserProfileActivity.class);
                    intent.putExtra("extra_user", user);
                    activity.startActivity(intent);
                }
            });
            // Hidden first and shown again only for special rows, so a reused row does not keep
            // the tag from an earlier bind.
            userViewHolder.tagView.setVisibility(View.GONE);
            if (type == TYPE_SP_USER) {
                userViewHolder.tagView.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    private static class UserViewHolder {
        NetImageView avatarView;
        TextView nameView;
        TextView descriptionView;
        TextView tagView;
        UserVerifiedIconsView verifiedIconsView;
    }

    private static class TitleHolder {
        TextView titleView;
    }
}
