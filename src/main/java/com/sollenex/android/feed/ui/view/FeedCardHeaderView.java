/*
 * Fills a feed card's header from a Status and routes taps on the avatar or name block. It shows
 * the avatar, the screen name, the creation time, the first verification badge, the view count and
 * label chips. The constructor inflates the layout and binds the view fields. bindStatus must then
 * run before any click, because both click listeners read the status, position, posName and source
 * that it stores. A status with mark 2 takes its own path throughout: its avatar, name and ad
 * label come straight from the status, the close button is shown, and an avatar tap opens its
 * promotion URL. A tap on the close button hands the status to the dispatcher set through
 * setMsgDispatcher.
 */
package com.sollenex.android.feed.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rensara.framework.image.view.NetImageView;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.android.base.util.DisplayUtil;
import com.sollenex.android.base.util.ImageLoader;
import com.sollenex.android.base.util.IntentFactory;
import com.sollenex.android.base.util.MessageDispatcher;
import com.sollenex.android.base.util.TextEllipsisUtils;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.listener.DebouncedClickListener;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.model.UserVerifiedType;
import com.sollenex.gear.account.AccountSession;

import java.util.Date;
import java.util.List;

/**
 * Feed 卡片头部
 * 主要业务逻辑是：
 * 1 头像
 * 2 用户名称 时间
 * 3 认证
 * 4 浏览量
 * 5 额外显示数据，比如推广，广告标识，热门标识，支持个人资料点击
 */
public class FeedCardHeaderView extends FrameLayout {

    /**
     * Holds the status from the last bindStatus call; the click listeners read it, so it is null
     * until the first bind.
     */
    private Status status;

    private Context context;
    private View contentView;

    /**
     * posName is sent only with the mark-2 avatar-tap event; source is sent only with the two
     * events for other marks.
     */
    private String posName;
    private String source;

    /**
     * Adapter position from the last bind, copied into arg1 of the close message.
     */
    private int position;

    @BindView(R.id.userName)
    TextView userName;

    @BindView(R.id.created_at)
    TextView createdAt;

    @BindView(R.id.profileImage)
    NetImageView profileImage;

    @BindView(R.id.name_layout)
    ViewGroup nameLayout;

    @BindView(R.id.verified_type)
    NetImageView verifiedType;

    @BindView(R.id.tools_view)
    View toolsView;

    @BindView(R.id.status_view_count)
    View viewCountLayout;

    @BindView(R.id.view_count)
    TextView tvCount;

    @BindView(R.id.mark_hot)
    TextView markHot;

    @BindView(R.id.mark_ad)
    TextView markAd;

    @BindView(R.id.mark_user_promotion)
    TextView markPromotion;

    @BindView(R.id.ad_card_close)
    ImageView closeAd;

    @BindView(R.id.privacy_title)
    View privacyTitle;
    /**
     * Must be set through setMsgDispatcher before the close button is tapped, since the close
     * listener calls it directly.
     */
    private MessageDispatcher msgDispatcher;

    public FeedCardHeaderView(@NonNull Context context) {
        this(context, null);
    }

    public FeedCardHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedCardHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflating without a parent drops the layout root's own params; the MATCH_PARENT params
        // on the next line apply instead.
        contentView = LayoutInflater.from(context).inflate(R.layout.card_header_view, null);
        addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Binding runs after addView so the lookups find the inflated children through this view.
        ButterKnife.bind(this);
    }


    public void bindStatus(Activity activity, Status status, String posName, int position, String source) {
        this.status = status;
        this.posName = posName;
        this.source = source;
        this.position = position;
        if (status.isPrivate()) {
            privacyTitle.setVisibility(View.VISIBLE);
        } else {
            privacyTitle.setVisibility(View.GONE);
        }
        /*显示头像和用户信息*/
        if (status.getMark() == 2) {
            if (status.getUser() != null) {
                profileImage.loadUrl(status.getUser().getProfileImageWidth_100());
            }
        } else {
            ImageLoader.loadProfileImage(profileImage, status.getUser());
        }
        // Fallback text for both the mark-2 name and the mark-2 label when the status supplies
        // none.
        String string = activity.getString(R.string.advertisement);
        if (status.getMark() == 2) {
            if (status.getUser() != null && status.getUser().getScreenName() != null) {
                userName.setText(status.getUser().getScreenName());
            } else {
                userName.setText(string);
            }
        } else {
            // For other marks, TextEllipsisUtils builds the name from the user, the creation date
            // and the view's current width.
            userName.setText(TextEllipsisUtils.formatScreenName(status.getUser(), status.getCreatedAt(), getWidth()));
        }
        createdAt.setText(formatCreatedAt(status));

        // The avatar and the name block share one debounced listener.
        profileImage.setOnClickListener(profileClickListener);
        nameLayout.setOnClickListener(profileClickListener);

        /*显示认证类型*/
        verifiedType.setVisibility(View.GONE);
        List<UserVerifiedType> userVerifiedTypes = status.getUser() != null ? status.getUser().getVerifiedFlags() : null;
        // Only the first flag counts. For flags [type 5, type 3], type 5 maps to 0, so no badge
        // shows even though type 3 has one.
        if (userVerifiedTypes != null && userVerifiedTypes.size() != 0 && getVerifiedIconRes((userVerifiedTypes.get(0))) != 0) {
            verifiedType.setVisibility(View.VISIBLE);
            // The badge is drawn 16dp square.
            verifiedType.loadResource(getVerifiedIconRes((userVerifiedTypes.get(0))), (int) DisplayUtil.dpToPx(16f), (int) DisplayUtil.dpToPx(16f));
        }
        /*显示浏览量*/
        //自己的帖子才显示
        if (status.getUser() != null && status.getUser().getUserId() == AccountSession.getInstance().getCurrentUserId() && !status.isPrivate()) {
            viewCountLayout.setVisibility(View.VISIBLE);
            // This branch is reached only for a public status whose user id equals the signed-in
            // account's id.
            tvCount.setText(TextFormatter.formatAmount((double) status.getViewCount()));
        } else {
            viewCountLayout.setVisibility(View.GONE);
        }
        /*显示广告关闭的操作*/
        if (status.getMark() == 2) {
            // For mark 2 the close button gets its listener here; for other marks it is only
            // hidden.
            closeAd.setVisibility(View.VISIBLE);
            markAd.setVisibility(View.VISIBLE);
            closeAd.setOnClickListener(closeAdClickListener);
        } else {
            closeAd.setVisibility(View.GONE);
            markAd.setVisibility(View.GONE);
        }

        // Resets the ad label so the block below alone decides it. Only mark 2 shows it again,
        // with markDesc, or with the fallback string when markDesc is null or empty.
        markAd.setVisibility(View.GONE);
        /*显示标签*/
        markHot.setVisibility(View.GONE);
        markPromotion.setVisibility(View.GONE);
        // At most one chip shows: mark 3 shows the hot chip, mark 1 the promotion chip and mark 2
        // the ad chip; any other mark shows none.
        if (status.getMark() == 3) {
            markHot.setVisibility(View.VISIBLE);
        } else if (status.getMark() == 1) {
            markPromotion.setVisibility(View.VISIBLE);
        } else if (status.getMark() == 2) {
            markAd.setVisibility(View.VISIBLE);
            if (status.getMarkDesc() != null && !"".equals(status.getMarkDesc()))
                markAd.setText(status.getMarkDesc());
            else
                markAd.setText(string);
        }

    }

    /*关闭广告的点击事件*/
    private View.OnClickListener closeAdClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogManager.INSTANCE.d("renderView closeAd position = " + position + " status = " + status);
            // what carries 100, obj the bound status and arg1 the adapter position, so the
            // receiver gets both the item and its place in the list.
            Message msg = new Message();
            msg.what = 100;
            msg.obj = status;
            msg.arg1 = position;
            msgDispatcher.sendMessage(msg);
        }
    };

    /**
     * Runs in onSafeClick, the DebouncedClickListener callback, and acts on whatever status
     * bindStatus stored last.
     */
    private View.OnClickListener profileClickListener = new DebouncedClickListener() {
        @Override
        public void onSafeClick(View v) {
            Intent intent = new Intent();
            //如果是广告的话点击头像要跳转链接
            if (status.getMark() == 2) {
                // Mark 2 opens the promotion URL and logs event (1000, 18) with the promotion id
                // and posName; it never opens a profile.
                UrlRouter.open((status.getPromotionUrl()), getContext());
                //统计
                TrackEvent trackEvent = new TrackEvent(1000, 18);
                trackEvent.addProperty("ad_id", String.valueOf(status.getPromotionId()));
                trackEvent.addProperty("pos_name", posName);
                EventTracker.track(trackEvent);
            } else {
                User user = status.getUser();
                // With no user there is no navigation and no tracking.
                if (user == null) {
                    return;
                }
                // User ids 0 and -1 open an intent from IntentFactory keyed by
                // ImageLoader.getSymbol(user), and do nothing when the screen name is null.
                if (user.getUserId() == 0 || user.getUserId() == -1) {
                    if (user.getScreenName() == null) {
                        return;
                    }
                    Intent marketIntent = IntentFactory.createIntent(getContext(), ImageLoader.getSymbol(user));
                    getContext().startActivity(marketIntent);
                } else {
                    // Any other id opens UserProfileActivity with the User as an extra and request
                    // code 6; the cast requires the view's context to be an Activity.
                    intent.setClass(getContext(), UserProfileActivity.class);
                    intent.putExtra("extra_user", user);
                    ((Activity) getContext()).startActivityForResult(intent, 6);
                }
                // user nav click
                TrackEvent e = new TrackEvent(1002, 0);
                e.addProperty("status_id", String.valueOf(status.getStatusId()));
                // Only id 0 logs a symbol; id -1 logs user_id "-1".
                if (user.getUserId() == 0) {
                    e.addProperty("symbol", ImageLoader.getSymbol(user));
                } else {
                    e.addProperty("user_id", String.valueOf(user.getUserId()));
                }
                e.addProperty("source", source);
                EventTracker.track(e);

                // 埋点
                TrackEvent trackEvent = new TrackEvent(1000, 60);
                // A second event (1000, 60) follows every navigation for marks other than 2.
                trackEvent.addProperty("id", String.valueOf(status.getStatusId()));
                trackEvent.addProperty("source", source);
                EventTracker.track(trackEvent);
            }
        }
    };

    /**
     * Maps a flag's verified type to a badge drawable resolved from the current theme. Types 1, 2
     * and 8 share the user badge, while 3, 4 and 7 each have their own. Every other type returns
     * 0, which makes bindStatus leave the badge hidden.
     */
    public int getVerifiedIconRes(UserVerifiedType userVerifiedType) {
        switch (userVerifiedType.getVerifiedType()) {
            case 1:
            case 2:
            case 8:
                return ResourceUtil.resolveAttrResId(R.attr.attr_icon_identity_badge_user, context.getTheme());
            case 3:
                return ResourceUtil.resolveAttrResId(R.attr.attr_icon_identity_badge_talent, context.getTheme());
            case 4:
                return ResourceUtil.resolveAttrResId(R.attr.attr_icon_identity_badge_company, context.getTheme());
            case 7:
                return ResourceUtil.resolveAttrResId(R.attr.attr_icon_identity_badge_xueqiu, context.getTheme());
            default:
                return 0;
        }
    }

    /**
     * Format created at string
     */
    private String formatCreatedAt(Status status) {
        // A null date gives an empty string and never reaches DateUtil.
        Date createdAt = status.getCreatedAt();
        if (createdAt == null) {
            return "";
        }
        return DateUtil.formatDate(createdAt, getContext());
    }

    /**
     * Supplies the receiver for close-button messages; bindStatus does not change it.
     */
    public void setMsgDispatcher(MessageDispatcher msgDispatcher) {
        this.msgDispatcher = msgDispatcher;
    }
}
