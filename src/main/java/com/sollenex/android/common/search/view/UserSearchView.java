/*
 * Shows one user as a search result row, with avatar, name, an optional follower count,
 * verification icons, a description line and a follow toggle. init inflates the row layout and
 * binds its views through ButterKnife, so the bound fields are set from construction on. Callers
 * set the highlight, follower-count and fromContext values before bindUser, which reads them to
 * choose the texts. A tap on the follow area calls the follow or unfollow API according to the
 * user's current state; on success the user is flipped, cached, redrawn and broadcast locally.
 */
package com.sollenex.android.common.search.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rensara.framework.image.view.NetImageView;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.data.db.user.cache.UserCacheManager;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.RatingPrompt;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.ImageLoader;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.client.Liveness;
import com.sollenex.android.common.widget.UserVerifiedIconsView;
import com.sollenex.android.community.fragment2.FragmentArgs;
import com.sollenex.android.community.model.User;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.gear.util.TextFormatter;

import java.util.Locale;

/**
 * 搜索页面用户的视图
 */
public class UserSearchView extends FrameLayout {

    @BindView(R.id.profile_image)
    NetImageView profileImage; //用户头像
    @BindView(R.id.user_name)
    TextView name; //用户名
    @BindView(R.id.tv_followers_count)
    TextView followerCount;//粉丝数
    @BindView(R.id.description)
    TextView reason; //推荐理由/描述

    /**
     * bindUser attaches the toggle listener here, while setFollowStatus picks which of followBtn
     * and followedBtn is visible.
     */
    @BindView(R.id.add_attention)
    LinearLayout followLayout;
    @BindView(R.id.follow_btn)
    TextView followBtn;
    @BindView(R.id.followed_btn)
    TextView followedBtn;
    @BindView(R.id.iv_verified_icon)
    UserVerifiedIconsView verifiedType;

    // 是否高亮显示字段
    private boolean isHighlight;
    /**
     * The name is highlighted only when this is non-null as well as isHighlight being set; the
     * reason branch checks isHighlight alone.
     */
    private String highlightKeyword;

    // 是否展示粉丝数
    private boolean showFollowersCount;

    /**
     * 视图来自于哪里
     */
    private String fromContext;

    public void setHighlight(boolean highlight, String keyword) {
        isHighlight = highlight;
        highlightKeyword = keyword;
    }

    public void setShowFollowersCount(boolean showFollowersCount) {
        this.showFollowersCount = showFollowersCount;
    }

    /**
     * @param fromContext 视图来自于哪里
     */
    public void setFromContext(String fromContext) {
        this.fromContext = fromContext;
    }

    /**
     * toggleFollow casts this to Liveness and to Activity, so the view must be built with an
     * activity of both types or those casts throw ClassCastException.
     */
    private Context context;
    private View contentView;
    private UserSearchListener listener = null;

    private boolean inAdapter = false;

    public void setInAdapter(boolean inAdapter) {
        this.inAdapter = inAdapter;
    }

    public UserSearchView(Context context) {
        this(context, null);
    }

    public UserSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Inflated with a null parent, so the layout root's own params are dropped; addView then
        // gives it MATCH_PARENT in both directions.
        contentView = LayoutInflater.from(context).inflate(R.layout.cmy_list_item_discover_user, null);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Binding has to follow inflation, because every bound view is looked up inside
        // contentView.
        ButterKnife.bind(this, contentView);
    }

    public UserSearchListener getListener() {
        return listener;
    }

    public void setListener(UserSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Every row view gets its text or visibility set on each path, so calling this again on a
     * reused row leaves nothing from the previous user.
     */
    public void bindUser(final User user) {
        String headImageUrl = user.getProfileImageWidth_100();
        ImageLoader.loadImage(profileImage, headImageUrl);
        if (isHighlight && null != highlightKeyword) {
            name.setText(DensityUtils.highlight(user.getScreenName(), highlightKeyword));
        } else {
            name.setText(user.getScreenName());
        }
        if (showFollowersCount) {
            followerCount.setVisibility(View.VISIBLE);
            // formatWithUnit turns the raw count into display text, which is then wrapped in
            // parentheses with the follower label under the CHINA locale.
            String followersText = TextFormatter.formatWithUnit(user.getFollowersCount());
            followerCount.setText(String.format(Locale.CHINA, "(%s 粉丝)", followersText));
        } else {
            followerCount.setVisibility(View.GONE);
        }
        verifiedType.setVerifiedTypes(user.getVerifiedFlags());

        // Reason text order: in the verified context the verified description, else the plain
        // description; with highlighting the recommend reason, then a non-empty verified
        // description, then the description, then an empty string; otherwise the recommend reason
        // rendered as HTML, or the plain description.
        if (fromContext != null && fromContext.equals(FragmentArgs.CONTEXT_SHOW_VERIFIED)) {
            // 使用认证描述信息展示
            reason.setText(user.getVerifiedDescription() != null ? user.getVerifiedDescription() : user.getDescription());
        } else if (isHighlight) {
            if (null != user.getRecommendReason()) {
                reason.setText(DensityUtils.highlight(user.getRecommendReason(), highlightKeyword));
            } else {
                // Unlike the verified-context branch, an empty verified description here also
                // falls through to the plain description.
                if (!TextUtils.isEmpty(user.getVerifiedDescription())) {
                    reason.setText(DensityUtils.highlight(user.getVerifiedDescription(), highlightKeyword));
                } else if (user.getDescription() != null) {
                    reason.setText(DensityUtils.highlight(user.getDescription(), highlightKeyword));
                } else {
                    reason.setText("");
                }

            }
        } else {
            if (null != user.getRecommendReason()) {
                reason.setText(SNBHtmlUtil.fromHtml(user.getRecommendReason(), context, reason));
            } else {
                reason.setText(user.getDescription());
            }
        }
        setFollowStatus(user);
        // The lambda captures this user, so after a rebind the tap acts on the most recently bound
        // user.
        followLayout.setOnClickListener(v -> onFollowClick(user, v));
    }

    private void onFollowClick(User user, View v) {
        toggleFollow(user);
    }

    /**
     * The request is chosen from the state before the call; the listener flips that state only on
     * a successful response, so the local value and the server request stay paired.
     */
    private void toggleFollow(final User target) {
        // The listener is tied to the context as Liveness; a context of another type fails here
        // with ClassCastException.
        HostBoundListener<RequestResult2> listenerFollow = new HostBoundListener<RequestResult2>((Liveness) context) {
            @Override
            public void onResponse(RequestResult2 result) {
                if (!result.getSuccess()) {
                    ToastUtils.show(result.getMessage());
                    return;
                }
                // A flip rather than a fixed value: the request matched the old state, so success
                // means the opposite now holds.
                target.setFollowing(!target.isFollowing());
                UserCacheManager.getInstance().saveUser(target);
                setFollowStatus(target);
                ToastUtils.show(getContext().getString(R.string.operation_success));
                // The updated user travels under extra_user, so receivers registered for this
                // local action can sync their own copies.
                Intent followStatusChangedIntent = new Intent("intent_action_follow_status_update");
                followStatusChangedIntent.putExtra("extra_user", target);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(followStatusChangedIntent);
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                ToastUtils.show(getContext().getString(R.string.operation_failed));
                LogManager.INSTANCE.debug("onErrorResponse error = " + e);
            }
        };

        if (target.isFollowing()) {
            ApiManager.getHttpClient().unfollowUser(target.getUserId(), listenerFollow);
        } else {
            ApiManager.getHttpClient().followUser(target.getUserId(), listenerFollow);

            // This runs as soon as the follow request is sent, before any response, and needs the
            // context to be an Activity.
            RatingPrompt.maybeShowRatingPrompt((Activity)context);
            // 埋点, 搜索中点击用户加关注
            TrackEvent trackEvent = new TrackEvent(2200, 24);
            trackEvent.addProperty("search_tab_name", "用户");
            trackEvent.addProperty("click_uid", String.valueOf(target.getUserId()));
            // Reported at request time, whether or not the follow later succeeds.
            EventFacade.report(trackEvent);
        }
    }

    /**
     * Shows followedBtn when following; otherwise it shows followBtn, unless the user id equals
     * the session's getTokenTime value, in which case both stay hidden.
     */
    public void setFollowStatus(User user) {
        if (user.isFollowing()) {
            followedBtn.setVisibility(VISIBLE);
            followBtn.setVisibility(GONE);
        } else {
            followedBtn.setVisibility(GONE);
            if (user.getUserId() == AccountSession.getInstance().getTokenTime()) {
                followBtn.setVisibility(GONE);
            } else {
                followBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Declares no callbacks; setListener and getListener only store and return the instance.
     */
    public interface UserSearchListener {
    }
}
