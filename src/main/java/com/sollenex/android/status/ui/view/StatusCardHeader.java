/*
 * Renders the header row of a status item: avatar, name, remark, time, source, mark labels, view
 * count, follow buttons and the more or close-ad action. bindStatus stores the status, position
 * and position name, and the click listeners read these fields when a click happens. Most clicks
 * are turned into Messages with fixed what codes and sent through the dispatcher given by
 * setMsgDispatcher. bindTimeline must be called after bindStatus, because it reads the stored
 * status. It switches the header to a timeline layout and supplies a second dispatcher. Only when
 * that second dispatcher is set does the follow button call the follow or unfollow API directly
 * and update the buttons in place.
 */
package com.sollenex.android.status.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rensara.framework.image.view.NetImageView;
import com.logging.core.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.TextEllipsisUtils;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.android.base.util.DisplayUtil;
import com.sollenex.android.base.util.ImageLoader;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.android.base.util.IntentFactory;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.base.util.MessageDispatcher;
import com.sollenex.android.common.listener.DebouncedClickListener;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.widget.UserVerifiedIconsView;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.common.net.RequestResult2;

import java.util.Date;


public class StatusCardHeader extends FrameLayout {
    /**
     * All bound fields are filled by ButterKnife.bind in the constructor from the inflated header
     * layout.
     */
    @BindView(R.id.profileImage)
    NetImageView profileImage;

    @BindView(R.id.userName)
    TextView userName;

    @BindView(R.id.userRemark)
    TextView userRemark;


    @BindView(R.id.vImage)
    UserVerifiedIconsView vImage;

    @BindView(R.id.ad_card_close)
    ImageView closeAd;

    @BindView(R.id.user_name_container)
    LinearLayout nameContainer;

    @BindView(R.id.created_at)
    TextView createdAt;

    @BindView(R.id.mark_user_promotion)
    TextView headerMarkPromotion;

    @BindView(R.id.mark_ad)
    TextView headerMarkAD;

    @BindView(R.id.mark_hot)
    TextView headerMarkHot;


    @BindView(R.id.more_action_button)
    ImageView moreActionButton;

    @BindView(R.id.follow_container)
    FrameLayout followContainer;

    @BindView(R.id.follow_btn)
    TextView followBtn;

    @BindView(R.id.followed_btn)
    TextView followedBtn;

    @BindView(R.id.source)
    TextView source;

    @BindView(R.id.status_view_count)
    LinearLayout viewCountLayout;

    @BindView(R.id.view_count)
    TextView viewCountText;

    @BindView(R.id.feedback)
    View feedback;

    @BindView(R.id.tag_feedback)
    View tagFeedback;

    @BindView(R.id.topic_layout)
    View topicLayout;
    @BindView(R.id.topic_tag)
    TextView topicTag;

    @BindView(R.id.privacy_title)
    View privacyTitleView;

    /**
     * These are overwritten on each bindStatus call, and the listeners read them at click time, so
     * a click always acts on the most recently bound status.
     */
    private Status status;
    private int position;
    private String posName;
    /**
     * Receives the profile, follow (when no timeline dispatcher is set), more and close-ad
     * messages. It must be set before any of those clicks.
     */
    private MessageDispatcher msgDispatcher;
    /**
     * Set only by bindTimeline. While it is null, follow clicks are forwarded as messages instead
     * of calling the API.
     */
    private MessageDispatcher timelineDispatcher;
    private View.OnClickListener profileClickListener = new DebouncedClickListener() {
        @Override
        public void onSafeClick(View v) {
            Intent intent = new Intent();
            // Mark 2 statuses open their promotion URL and record a tracking event with the ad id
            // and position name. No message is sent in this case.
            if (status.getMark() == 2) {
                UrlRouter.open(status.getPromotionUrl(), StatusCardHeader.this.getContext());
                TrackEvent ev = new TrackEvent(1000, 18);
                ev.addProperty("ad_id", String.valueOf(status.getPromotionId()));
                ev.addProperty("pos_name", posName);
                EventTracker.track(ev);
            } else {
                // Users with an id other than 0 or -1 open the profile screen for a result with
                // request code 6. Ids 0 and -1 are handled as a stock and open the stock page for
                // the symbol derived from the user.
                if (status.getUser().getUserId() != 0 && status.getUser().getUserId() != -1) {
                    intent.setClass(getContext(), UserProfileActivity.class);
                    intent.putExtra("extra_user", status.getUser());
                    ((Activity) getContext()).startActivityForResult(intent, 6);
                } else {
                    if (status.getUser().getScreenName() == null) {
                        // With no screen name, no symbol can be derived, so the click ends here
                        // without sending message 121.
                        return;
                    }
                    Intent stockDetail = IntentFactory.createStockIntent(getContext(), ImageLoader.getSymbol(status.getUser()));
                    getContext().startActivity(stockDetail);
                }

                // Message 121 carrying the status is sent after the profile or stock page has been
                // started, in both of those branches.
                Message message = new Message();
                message.what = 121;
                message.obj = status;
                msgDispatcher.sendMessage(message);
            }
        }
    };
    /**
     * Without a timeline dispatcher the follow action is handed off as message 117. With one,
     * followUser runs here and, through updateFollowState, reports back on that dispatcher.
     */
    private View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (timelineDispatcher == null) {
                Message message = new Message();
                message.what = 117;
                message.obj = status;
                msgDispatcher.sendMessage(message);
            } else {
                followUser(status.getUser());
            }
        }
    };
    private View.OnClickListener moreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Logger.d("show more action status = " + status);
            Message message = new Message();
            message.what = 101;
            message.obj = status;
            msgDispatcher.sendMessage(message);

        }
    };
    /**
     * Message 100 carries both the status and its list position in arg1, so the receiver can
     * locate the item to remove.
     */
    private  View.OnClickListener closeAdClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Logger.d("renderView closeAd position = " + position + " status = " + status);
            Message message = new Message();
            message.what = 100;
            message.obj = status;
            message.arg1 = position;
            msgDispatcher.sendMessage(message);
        }
    };

    /**
     * Reused for every feedback click, so no array is allocated per click.
     */
    private int[] locationInWindow = new int[2];
    private View inflatedView;
    private Context context;

    public StatusCardHeader(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardHeader(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The header layout is inflated without a parent and added with match-parent params.
        // Binding follows addView so the ids are found inside it.
        inflatedView = LayoutInflater.from(context).inflate(R.layout.cmy_list_item_satus_header, null);
        addView(inflatedView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ButterKnife.bind(this);
    }

    /**
     * status.getUser() must be non-null, because it is read before any null check. addInAdmin and
     * spamTip only affect the name text. position and posName are used by the close-ad event and
     * the ad tracking event.
     */
    public void bindStatus(Activity activity, Status status, boolean addInAdmin, String spamTip, int position, boolean showFollow, String posName) {
        this.status = status;
        this.position = position;
        this.posName = posName;
        if (status.isPrivate()) {
            privacyTitleView.setVisibility(VISIBLE);
        } else {
            privacyTitleView.setVisibility(GONE);
        }
        String profileImageUrl = status.getUser().getProfileImageWidth_100();
        // Ids of zero or below get a different fail and placeholder image than regular users,
        // matching the stock-style handling of ids 0 and -1 elsewhere.
        if (status.getUser().getUserId() <= 0) {
            profileImage.setFailImage(ResourceUtil.getDrawable(R.drawable.profile_stock_90));
            profileImage.setPlaceHolderImage(ResourceUtil.getDrawable(R.drawable.profile_stock_90));
        } else {
            profileImage.setFailImage(ResourceUtil.getDrawable(R.drawable.profile_blue_90));
            profileImage.setPlaceHolderImage(ResourceUtil.getDrawable(R.drawable.profile_blue_90));
        }
        profileImage.applyHierarchy();

        ImageLoader.load(profileImage, profileImageUrl);

        vImage.showVerifiedFlags(status.getUser().getVerifiedFlags());


        String advertisementText = activity.getString(R.string.advertisement);

        // Name text rule: mark 2 uses the screen name, or the advertisement string if there is
        // none. Otherwise the formatted screen name is used, with spamTip appended only when
        // addInAdmin is true and spamTip is non-empty.
        if (status.getMark() == 2) {
            if (status.getUser() != null && status.getUser().getScreenName() != null) {
                userName.setText(status.getUser().getScreenName());
            } else {
                userName.setText(advertisementText);
            }
        } else if (addInAdmin && !TextUtils.isEmpty(spamTip)) {
            userName.setText(DisplayUtil.appendTip(TextEllipsisUtils.formatScreenName(status.getUser(), status.getCreatedAt(), getWidth()), spamTip));
        } else {
            userName.setText(TextEllipsisUtils.formatScreenName(status.getUser(), status.getCreatedAt(), getWidth()));
        }

        if (!TextUtils.isEmpty(status.getUser().getRemark())) {
            userRemark.setText("(" + status.getUser().getRemark() + ")");
            userRemark.setVisibility(VISIBLE);
        } else {
            userRemark.setVisibility(GONE);
        }

        createdAt.setText(formatCreatedAt(status));
        // A missing prepared-show object or an empty label both show as empty source text.
        String sourceLabel = status.getPreparedShowObj() == null ? "" : status.getPreparedShowObj().sourceLabel;
        source.setText(TextUtils.isEmpty(sourceLabel) ? "" : sourceLabel);

        profileImage.setOnClickListener(profileClickListener);
        nameContainer.setOnClickListener(profileClickListener);

        // Ads swap the more-action button for the close button, and each button gets its listener
        // only when it is shown.
        if (status.getMark() == 2) {
            moreActionButton.setVisibility(GONE);
            closeAd.setVisibility(VISIBLE);
            closeAd.setOnClickListener(closeAdClickListener);
        } else {
            closeAd.setVisibility(GONE);
            moreActionButton.setVisibility(VISIBLE);
            moreActionButton.setOnClickListener(moreClickListener);
        }

        // The view count appears only on the current user's own non-private statuses.
        if (status.getUser().getUserId() == AccountSession.getInstance().getCurrentUserId() && !status.isPrivate()) {
            viewCountLayout.setVisibility(VISIBLE);
            viewCountText.setText(TextFormatter.formatLongCount(status.getViewCount()));
        } else {
            viewCountLayout.setVisibility(GONE);
        }

        // All three mark labels are hidden first, then at most one is shown: 3 shows hot, 1 shows
        // promotion, and 2 shows the ad label. Any other mark shows none.
        headerMarkAD.setVisibility(GONE);
        headerMarkHot.setVisibility(GONE);
        headerMarkPromotion.setVisibility(GONE);

        if (status.getMark() == 3) {
            headerMarkHot.setVisibility(VISIBLE);
        } else if (status.getMark() == 1) {
            headerMarkPromotion.setVisibility(VISIBLE);
        } else if (status.getMark() == 2) {
            headerMarkAD.setVisibility(VISIBLE);
            // An empty or null mark description falls back to the advertisement string.
            if (status.getMarkDesc() != null && !"".equals(status.getMarkDesc())) {
                headerMarkAD.setText(status.getMarkDesc());
            } else {
                headerMarkAD.setText(advertisementText);
            }
        }

        // The follow area appears only when showFollow is true and the author is not the current
        // user.
        if (showFollow && status.getUser() != null && status.getUser().getUserId() != AccountSession.getInstance().getCurrentUserId()) {
            followContainer.setVisibility(VISIBLE);
            if (status.getUser().isFollowing() && status.getUser().isShowFollowedButton()) {
                followedBtn.setVisibility(VISIBLE);
                followBtn.setVisibility(GONE);
                followedBtn.setOnClickListener(followClickListener);
            } else if (!status.getUser().isFollowing()) {
                followBtn.setVisibility(VISIBLE);
                followedBtn.setVisibility(GONE);
                followBtn.setOnClickListener(followClickListener);
            } else {
                // Following with showFollowedButton false hides the whole area. updateFollowState
                // sets that flag to true, so after a follow change made here a later bind shows
                // the followed button.
                followContainer.setVisibility(GONE);
            }

        } else {
            followContainer.setVisibility(GONE);
        }

    }

    /**
     * Returns an empty string when the status has no creation date; otherwise DateUtil formats the
     * date against this view's context.
     */
    private String formatCreatedAt(Status status) {
        Date createdAt = status.getCreatedAt();
        if (createdAt == null) {
            return "";
        }
        return DateUtil.formatDate(createdAt, getContext());
    }

    public void setMsgDispatcher(MessageDispatcher msgDispatcher) {
        this.msgDispatcher = msgDispatcher;
    }

    /**
     * Sends a follow or unfollow request based on the user's current state. Positive ids go
     * through the user endpoints, and others go through the stock endpoints with a symbol parsed
     * from the screen name. The result listener flips the local state and refreshes the buttons on
     * success, or shows a toast on failure or error.
     */
    private void followUser(final User user) {

        ResponseListener<RequestResult2> subscriber = new ResponseListener<RequestResult2>() {
            @Override
            public void onResponse(RequestResult2 result) {
                if (result.getSuccess()) {
                    // The local following flag is flipped only after the server reports success,
                    // so a failed request leaves the buttons unchanged.
                    user.setFollowing(!user.isFollowing());
                    updateFollowState(user);
                } else {
                    ToastUtils.showMessage(result.getMessage());
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                ToastUtils.showError(e);
            }
        };

        // 用户按 id 关注，股票按名称括号中的代码关注
        if (user.isFollowing()) {
            if (user.getUserId() > 0) {
                ApiManager.getHttpClient().unfollowUser(user.getUserId(), subscriber);
            } else {
                String name = user.getScreenName();
                // The screen name must contain a parenthesised code. Example: for "Foo(AB123)",
                // lastIndexOf("(") is 3 and lastIndexOf(")") is 9, so substring(4, 9) gives
                // "AB123".
                String symbol = name.substring(name.lastIndexOf("(") + 1, name.lastIndexOf(")"));
                ApiManager.getHttpClient().unfollowStock(symbol, subscriber);
            }
        } else {
            if (user.getUserId() > 0) {
                ApiManager.getHttpClient().followUser(user.getUserId(), subscriber);
            } else {
                String name = user.getScreenName();
                String symbol = name.substring(name.lastIndexOf("(") + 1, name.lastIndexOf(")"));
                ApiManager.getHttpClient().followStock(symbol, 1, subscriber);
            }
        }

        // The tracking event is built right after the request call and reads the pre-click state:
        // event 1 for a follow and event 2 for an unfollow.
        TrackEvent ev = new TrackEvent(1002, 1);
        if (user.isFollowing()) {
            ev = new TrackEvent(1002, 2);
        }
        ev.addProperty("status_id", String.valueOf(status.getStatusId()));
        // A symbol is recorded only for id 0; every other id, including -1, is recorded as
        // user_id.
        if (user.getUserId() == 0) {
            ev.addProperty("symbol", ImageLoader.getSymbol(user));
        } else {
            ev.addProperty("user_id", String.valueOf(user.getUserId()));
        }
        ev.addProperty("source", "ptl");
        EventTracker.track(ev);
    }

    /**
     * Swaps the follow buttons to match the new state and updates the second line with
     * describeUser. It is reached only through followUser, which runs only when timelineDispatcher
     * is set, so sending message 105 on that dispatcher is safe here.
     */
    private void updateFollowState(final User user) {
        if (user.isFollowing()) {
            followedBtn.setVisibility(VISIBLE);
            followBtn.setVisibility(GONE);
        } else {
            followedBtn.setVisibility(GONE);
            followBtn.setVisibility(VISIBLE);
        }
        createdAt.setText(describeUser(user.isFollowing()));
        user.setShowFollowedButton(true);

        Message message = new Message();
        message.what = 105;
        message.obj = this.status;
        timelineDispatcher.sendMessage(message);

    }

    /**
     * Has to run after bindStatus, since it reads the stored status to build the description. It
     * hides the more-action button and the source, and shows a one-line, end-ellipsized
     * description in place of the time. It then chooses between the channel tag and the feedback
     * button.
     */
    public void bindTimeline(final PublicTimeline timeline, final MessageDispatcher dispatcher, String statusChannelTag) {
        timelineDispatcher = dispatcher;
        moreActionButton.setVisibility(GONE);
        source.setVisibility(View.GONE);
        createdAt.setText(describeUser(status.getUser().getFollowing()));
        createdAt.setLines(1);
        createdAt.setEllipsize(TextUtils.TruncateAt.END);

        // A non-empty channel tag replaces the feedback button with the topic tag. Both views
        // share the feedback listener below.
        if (!TextUtils.isEmpty(statusChannelTag)) {
            feedback.setVisibility(View.GONE);
            topicLayout.setVisibility(VISIBLE);
            topicTag.setText(statusChannelTag);
        } else {
            feedback.setVisibility(View.VISIBLE);
            topicLayout.setVisibility(View.GONE);
        }

        View.OnClickListener feedbackClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Message 102 carries the timeline, the clicked view's y position in the window in
                // arg1, and 0 in arg2.
                v.getLocationInWindow(locationInWindow);
                Message message = new Message();
                message.what = 102;
                message.obj = timeline;
                message.arg1 = locationInWindow[1];
                message.arg2 = 0;
                dispatcher.sendMessage(message);
            }
        };
        tagFeedback.setOnClickListener(feedbackClickListener);
        feedback.setOnClickListener(feedbackClickListener);
    }

    /**
     * Ids 0 and -1 show either a fixed followed-stock text or the follower count. Other users show
     * their description, prefixed with a followed text joined by " · " when following. If a
     * non-followed user has no description, the creation time is shown instead.
     */
    private String describeUser(boolean isFollowing) {
        // 显示用户描述
        if (status.getUser().getUserId() == 0 || status.getUser().getUserId() == -1) {
            return isFollowing ? "已关注股票" : getFollowCount();
        } else {

            // A non-empty verified description is used in preference to the plain description.
            String desc = TextUtils.isEmpty(status.getUser().getVerifiedDescription()) ? status.getUser().getDescription() : status.getUser().getVerifiedDescription();

            if (!TextUtils.isEmpty(desc)) {
                // Carriage returns are removed so the description stays on one line.
                desc = desc.replaceAll("\r", "");
            }

            if (isFollowing) {
                if (TextUtils.isEmpty(desc)) {
                    return "已关注";
                } else {
                    return "已关注 · " + desc;
                }
            } else {
                if (TextUtils.isEmpty(desc)) {
                    return formatCreatedAt(status);
                } else {
                    return desc;
                }
            }
        }
    }

    /**
     * Follower counts of 10000 or more use the first template and smaller counts use the second.
     * In both cases the count is formatted by TextFormatter before being inserted at %s.
     */
    private String getFollowCount() {
        String text = status.getUser().getFollowersCount() >= 10000 ? "%s示例用户关注" : "%s位示例用户关注";
        String count = TextFormatter.formatAmount(status.getUser().getFollowersCount());
        return String.format(text, count);
    }

}
