/*
 * Renders the reposted status embedded in a status. bind hides the whole view when there is no
 * retweeted status; otherwise it stores that status and fills the author, title, text, images,
 * bonus, comment count, ad and topic sections. A status with quote cards takes a short path that
 * shows only the author and the news card, then stops. The click listeners read the stored status
 * and dispatchPosition, so taps act on the last bound status. setMsgDispatcher hands the
 * dispatcher to the image and bonus children and supplies the one the row tap sends through.
 */
package com.sollenex.android.status.ui.view;

import com.sollenex.android.community.timeline.view.status.StatusCardNews;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.SpannedString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.android.commonui.text.TextSizeUtil;
import com.sollenex.android.base.util.ImageLoader;
import com.sollenex.android.base.util.IntentFactory;
import com.sollenex.android.base.util.MessageDispatcher;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.common.widget.UserVerifiedIconsView;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.business.community.model.Offer;
import com.sollenex.android.community.model.Status;

public class StatusCardRelay extends FrameLayout {
    private View itemView;
    @BindView(R.id.reStatus_image_layout)
    StatusCardImages reStatusCardImages;
    @BindView(R.id.re_status_bonus)
    StatusCardBonus reStatusBonus;
    @BindView(R.id.re_ad_card_container)
    StatusCardAd reAdCardContainer;
    @BindView(R.id.reUserProfileImage)
    NetImageView reUserProfileImage;
    @BindView(R.id.reUserName)
    TextView reUserName;
    @BindView(R.id.reVImage)
    UserVerifiedIconsView reVImage;
    @BindView(R.id.reUserRemark)
    TextView reUserRemark;
    @BindView(R.id.reStatusTitle)
    TextView reStatusTitle;
    @BindView(R.id.reStatusText)
    SnowBallTextView reStatusText;
    @BindView(R.id.reStatus_comment_count)
    TextView reStatusCommentsCounts;
    @BindView(R.id.card_topic)
    StatusCardTopic cardTopic;
    @BindView(R.id.re_status_container)
    View reStatusContainer;
    @BindView(R.id.re_news_container)
    StatusCardNews reNews;

    private MessageDispatcher msgDispatcher;
    private Status status;
    private int dispatchPosition;

    public StatusCardRelay(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardRelay(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private Context context;

    public StatusCardRelay(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The layout is inflated without a parent and added with match-parent params; field
        // binding must follow the add so the ids are found under this view.
        itemView = LayoutInflater.from(context).inflate(R.layout.cmy_list_item_status_relay, null);
        addView(itemView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        ButterKnife.bind(this);
    }

    /**
     * st is handed only to the ad card, and fontSize is mapped through TextSizeUtil for both the
     * title and text sizes.
     */
    public void bind(Activity activity, Status status, String st, int fontSize, int nightMode, int dispatchPosition) {
        if (status.getRetweetedStatus() == null) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }

        // From here this.status is the retweeted status, not the outer one, and every later read
        // and click listener uses it.
        this.status = status.getRetweetedStatus();

        this.dispatchPosition = dispatchPosition;

        Status.PreparedShowObj preparedObj = this.status.getPreparedShowObj();

        if (this.status.getUser() != null) {
            String imagePath = this.status.getUser().getProfileImageWidth_100();
            ImageLoader.loadImage(reUserProfileImage, imagePath);
            reUserProfileImage.setOnClickListener(userClickListener);

            reUserName.setText(this.status.getUser().getScreenName());
            reUserName.setOnClickListener(it -> onUserClick(it));
            // A non-empty remark is shown in parentheses, so a remark "abc" shows "(abc)".
            if (!TextUtils.isEmpty(this.status.getUser().getRemark())) {
                reUserRemark.setText("(" + this.status.getUser().getRemark() + ")");
                reUserRemark.setVisibility(VISIBLE);
            } else {
                reUserRemark.setVisibility(GONE);
            }

            reVImage.setVerifiedFlags(this.status.getUser().getVerifiedFlags());
        } else {
            // On this path the avatar and verified icons are not touched; the user click listeners are cleared.
            reUserProfileImage.setOnClickListener(null);
            reUserName.setOnClickListener(null);
            reUserName.setText(R.string.user_not_exist);
            reUserRemark.setVisibility(GONE);
        }

        itemView.setOnClickListener(replyClickListener);

        // Quote cards take priority: the news card shows the status and the regular container is
        // hidden. The early return leaves the title, text, images, bonus, ad and topic views as an
        // earlier bind set them.
        if (this.status.getQuoteCards() != null && this.status.getQuoteCards().size() > 0) {
            reNews.setVisibility(VISIBLE);
            reNews.bindStatus(this.status, fontSize, true);
            reStatusContainer.setVisibility(GONE);

            return;
        } else {
            reNews.setVisibility(GONE);
            reStatusContainer.setVisibility(VISIBLE);
        }


        Offer offer = this.status.getOffer();
        if (preparedObj != null && !TextUtils.isEmpty(preparedObj.titleFromHtml)) {
            if (offer != null) {
                // The offer amount is divided by 100 and shown with two decimals in a tag before
                // the title, so 1250 gives 12.50.
                reStatusTitle.setText(TextFormatter.createTaggedText(String.format("悬赏¥%.2f", offer.getAmount() / 100.0), SpannedString.valueOf(preparedObj.titleFromHtml), false));
            } else
                reStatusTitle.setText(preparedObj.titleFromHtml);
            // Mark 5 overwrites the title set just above with a different tag, so it takes
            // precedence over the offer prefix.
            if (this.status.getMark() == 5) {
                reStatusTitle.setText(TextFormatter.createTaggedText("专栏", SpannedString.valueOf(preparedObj.titleFromHtml), false));
            }
            reStatusTitle.setVisibility(VISIBLE);
        } else {
            reStatusTitle.setVisibility(GONE);
        }

        if (null != preparedObj && !TextUtils.isEmpty(preparedObj.textFromHtml)) {
            // The offer tag is put on the text only when there is no title, so it appears on just
            // one of the two.
            if (offer != null && TextUtils.isEmpty(preparedObj.titleFromHtml)) {
                CharSequence prefixSpannableString = TextFormatter.createTaggedText(String.format("悬赏¥%.2f", offer.getAmount() / 100.0), null, true);
                reStatusText.setText(TextUtils.concat(prefixSpannableString, preparedObj.textFromHtml));
            } else {
                reStatusText.setText(preparedObj.textFromHtml);
            }

            reStatusText.setVisibility(VISIBLE);
        } else {
            reStatusText.setVisibility(View.GONE);
        }

        // Text is unlimited only when both the topic title and the title are empty; otherwise it
        // is cut to three lines with a trailing ellipsis.
        if (TextUtils.isEmpty(this.status.getTopicTitle()) && TextUtils.isEmpty(this.status.getTitle())) {
            reStatusText.setMaxLines(Integer.MAX_VALUE);
            reStatusText.setEllipsize(null);
        } else {
            reStatusText.setMaxLines(3);
            reStatusText.setEllipsize(TextUtils.TruncateAt.END);
        }

        reStatusTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizeUtil.getFontSize(fontSize));
        reStatusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizeUtil.getFontSize(fontSize));

        reStatusCardImages.bind(this.status);
        reStatusBonus.bindData(this.status);

        String commentCount = String.format(getContext().getString(R.string.related_comments), this.status.getCommentsCount());
        reStatusCommentsCounts.setText(commentCount);

        // Mark 2 swaps the regular container for the ad card and overrides the container
        // visibility set at the quote-card check.
        if (this.status.getMark() == 2) {
            reStatusContainer.setVisibility(GONE);
            reAdCardContainer.setVisibility(VISIBLE);
            reAdCardContainer.bindData(this.status, st);
        } else {
            reStatusContainer.setVisibility(VISIBLE);
            reAdCardContainer.setVisibility(GONE);
        }

        // The topic card appears only when getRecommendType returns "hashtag", which can come only
        // from the status card's own type. It receives the dispatcher field as it stands at bind
        // time.
        if ("hashtag".equals(getRecommendType())) {
            cardTopic.setVisibility(View.VISIBLE);
            cardTopic.hideTopMargin();
            cardTopic.bindStatus(this.status);
            cardTopic.setMsgDispatcher(msgDispatcher);
        } else {
            cardTopic.setVisibility(GONE);
        }
    }

    /**
     * Sends message 106 to the dispatcher, carrying the bound retweeted status and the list
     * position passed to bind.
     */
    private OnClickListener replyClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Message msg = new Message();
            msg.what = 106;
            msg.obj = status;
            msg.arg1 = dispatchPosition;
            msgDispatcher.sendMessage(msg);
        }
    };

    /**
     * Handles avatar taps with the same logic as onUserClick for the name. A nonzero user id opens
     * UserProfileActivity with the user as "extra_user"; otherwise a domain is taken from the
     * screen name.
     */
    private OnClickListener userClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();

            if (status.getUser().getUserId() != 0) {
                intent.setClass(getContext(), UserProfileActivity.class);

                intent.putExtra("extra_user", status.getUser());
            } else {
                String displayName = status.getUser().getScreenName();
                if (displayName == null) {
                    return;
                }

                // Takes the text between the last "(" and the last ")", so "Foo(bar)" gives "bar".
                // If ")" is missing or comes before "(", end <= start and nothing opens. With no
                // "(" at all, start is -1 and everything before ")" becomes the domain.
                int start = displayName.lastIndexOf("(");
                int end = displayName.lastIndexOf(")");
                if (end <= start) {
                    return;
                }

                String domain = displayName.substring(start + 1, end);

                intent = IntentFactory.createUserDomainIntent(getContext(), domain);
            }
            getContext().startActivity(intent);
        }
    };

    private void onUserClick(View it) {

        Intent intent = new Intent();

        if (status.getUser().getUserId() != 0) {
            intent.setClass(getContext(), UserProfileActivity.class);

            intent.putExtra("extra_user", status.getUser());
        } else {
            String displayName = status.getUser().getScreenName();
            if (displayName == null) {
                return;
            }

            // Same extraction as the avatar listener: the text between the last "(" and the last
            // ")".
            int start = displayName.lastIndexOf("(");
            int end = displayName.lastIndexOf(")");
            if (end <= start) {
                return;
            }

            String domain = displayName.substring(start + 1, end);

            intent = IntentFactory.createUserDomainIntent(getContext(), domain);
        }
        getContext().startActivity(intent);

    }

    /**
     * Returns the status card's type when it has a type and non-empty data, and "status" when only
     * a recommend card with elements exists. In every other case, including before any bind, it
     * returns "".
     */
    private String getRecommendType() {
        if(status == null) {
            return "";
        }
        String type = "";
        if(status.card != null && status.card.type != null && !TextUtils.isEmpty(status.card.data)) {
            type = status.card.type;
        } else if (status.getRecommendStatusCard() != null) {
            if(status.getRecommendStatusCard().getElements() != null &&
                    status.getRecommendStatusCard().getElements().size() > 0) {
                type = "status";
            }
        }
        return type;
    }

    /**
     * Only the image and bonus children get the dispatcher here; the topic card takes the field's
     * value during bind.
     */
    public void setMsgDispatcher(MessageDispatcher msgDispatcher) {
        this.msgDispatcher = msgDispatcher;
        reStatusCardImages.setMsgDispatcher(msgDispatcher);
        reStatusBonus.setMsgDispatcher(msgDispatcher);
    }

}
