/*
 * Binds found users into rows of a BaseQuickAdapter list: the name, optionally highlighted by a
 * keyword, plus a verified icon, description, avatar, fan count with recommend reason, and follow
 * state. It does not act on taps itself but posts them to the WeakHandler given at construction,
 * with the tapped User as the message object: 2001 for either follow button, 2002 for the row.
 * updateFollowState copies a changed follow flag back into the list and redraws the matching rows.
 */
package com.sollenex.android.community.adapter;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.ImageLoader;
import com.sollenex.android.base.util.WeakHandler;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.model.UserVerifiedType;
import com.sollenex.gear.account.AccountSession;

public class UserNewFindAdapter extends BaseQuickAdapter<User, UserNewFindAdapter.FindUserViewHolder> {

    private Activity activity;
    private boolean highlightEnabled;
    private String keyword;

    private WeakHandler handler = null;

    static class FindUserViewHolder extends BaseViewHolder {
        View screenNameView;
        TextView screenName;
        TextView userRemark;
        NetImageView profileImage;
        NetImageView userTagIcon;
        TextView description;
        TextView followButton;
        TextView followedButton;
        ImageView arrow;
        TextView userInfo;

        public FindUserViewHolder(View v) {
            super(v);

            screenNameView = v.findViewById(R.id.screenName_view);
            screenName = (TextView) v.findViewById(R.id.screen_name);
            userRemark = (TextView)v.findViewById(R.id.userRemark);
            profileImage = (NetImageView)v.findViewById(R.id.profileImage);
            userTagIcon = (NetImageView)v.findViewById(R.id.user_tag_icon);
            description = (TextView)v.findViewById(R.id.description);
            followButton = (TextView)v.findViewById(R.id.follow_btn);
            followedButton = (TextView)v.findViewById(R.id.followed_btn);
            arrow = (ImageView)v.findViewById(R.id.arrow);
            userInfo = (TextView) v.findViewById(R.id.user_info);
        }
    }

    public UserNewFindAdapter(Activity activity, WeakHandler handler){
        super(R.layout.cmy_list_item_find_people_user);
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    protected void convert(FindUserViewHolder holder, User user) {
        bindUser(holder, user);
    }

    /**
     * One listener is shared by both follow buttons of every row. It reads the User from the view
     * tag set in bindUser, and the handler must not be null when a tap happens.
     */
    private View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Message msg = new Message();
            msg.what = 2001;
            msg.obj = v.getTag();
            handler.sendMessage(msg);
        }
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Message msg = new Message();
            msg.what = 2002;
            msg.obj = v.getTag();
            handler.sendMessage(msg);
        }
    };


    protected void bindUser(FindUserViewHolder h, User user) {
        // Highlighting needs both the flag and a non-null keyword.
        if (highlightEnabled && keyword != null) {
            h.screenName.setText(DensityUtils.highlight(user.getScreenName(), keyword));
        } else {
            h.screenName.setText(user.getScreenName());
        }
        // The icon is hidden first so a recycled row does not keep a previous user's icon. Only
        // the first verified flag is tried, and the icon shows only if setVerifiedIcon reports
        // success.
        h.userTagIcon.setVisibility(View.GONE);
        if(user.getVerifiedFlags() != null && user.getVerifiedFlags().size() > 0){
            UserVerifiedType type = user.getVerifiedFlags().get(0);
            if(ImageLoader.setVerifiedIcon(h.userTagIcon, type, 14) == true){
                h.userTagIcon.setVisibility(View.VISIBLE);
            }
        }
        // Falls back in order: the verified description, then the plain description, then the
        // default user_description string.
        String desc = !TextUtils.isEmpty(user.getVerifiedDescription()) ? user.getVerifiedDescription()
                : !TextUtils.isEmpty(user.getDescription()
        ) ? user.getDescription() :mContext.getResources().getString(R.string.user_description);
        h.description.setText(desc);
        // Sized by the view's measured size, which is 0 until the view has been laid out once.
        h.profileImage.loadImageWithSize(user.getProfileImageWidth_100(), h.profileImage.getMeasuredWidth(), h.profileImage.getMeasuredHeight());
        int fansCount = user.getFollowersCount();
        String recommendReason = user.getRecommendReason();
        // For 120 followers and reason "X" this reads 120粉丝 · X; with no reason it reads just
        // 120粉丝.
        h.userInfo.setText(TextUtils.isEmpty(recommendReason) ? fansCount+"粉丝"
                : fansCount+"粉丝" + " · " + recommendReason);

        // When the user id equals AccountSession.getTokenTime() or the type is 5, no follow
        // control is offered: the followed button becomes INVISIBLE and keeps its space, and the
        // follow button becomes GONE.
        if (user.getUserId() == AccountSession.getInstance().getTokenTime() || user.getType() == 5) {
            h.followedButton.setVisibility(View.INVISIBLE);
            h.followButton.setVisibility(View.GONE);
        } else {
            if (user.isFollowing()) {
                h.followedButton.setVisibility(View.VISIBLE);
                h.followButton.setVisibility(View.GONE);
            } else {
                h.followedButton.setVisibility(View.GONE);
                h.followButton.setVisibility(View.VISIBLE);
            }
        }

        // Both buttons and the row carry the User in their tags, which the shared click listeners
        // put into the message.
        h.followedButton.setTag(user);
        h.followedButton.setOnClickListener(followClickListener);
        h.followButton.setTag(user);
        h.followButton.setOnClickListener(followClickListener);
        h.itemView.setTag(user);
        h.itemView.setOnClickListener(itemClickListener);
    }

    /**
     * Nothing is redrawn here; rows already on screen show the change only when they are next
     * bound.
     */
    public void setHighlight(boolean highlight, String keyword) {
        this.highlightEnabled = highlight;
        this.keyword = keyword;
    }

    public void updateFollowState(User user) {
        // Every row whose id matches is updated, so duplicate entries all change, and each changed
        // index is redrawn with notifyItemChanged.
        for (int i=0; i<getData().size(); ++i) {
            if (getData().get(i).getUserId() == user.getUserId()) {
                getData().get(i).setFollowing(user.isFollowing());
                notifyItemChanged(i);
            }
        }
    }

}
