/*
 * Shows the repost inside a feed card. bind takes the outer status and, only when it carries a
 * retweeted status, fills the text, image grid, bonus block and comment count, then picks either
 * the normal content or the ad card. bind keeps the retweeted status and the source tag in fields.
 * The card's click listener reads them to open the status detail, and the username span reads them
 * to open the sender's profile. The constructor inflates the layout and binds the annotated views,
 * so bind and setMsgDispatcher rely on those views already being present.
 */
package com.sollenex.android.feed.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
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

import com.sollenex.android.R;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.android.base.util.CommentImageUtil;
import com.sollenex.android.commonui.text.TextSizeUtil;
import com.sollenex.android.base.util.IntentFactory;
import com.sollenex.android.base.util.MessageDispatcher;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.business.community.model.Offer;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.status.ui.view.StatusCardAd;
import com.sollenex.android.status.ui.view.StatusCardBonus;

public class FeedCardRelay extends FrameLayout {
    @BindView(R.id.re_status_container)
    View reStatusContainer;
    @BindView(R.id.reStatusText)
    SnowBallTextView reStatusText;
    @BindView(R.id.re_ad_card_container)
    StatusCardAd reAdCardContainer;
    @BindView(R.id.reStatus_image_layout)
    FeedCardImages reStatusCardImages;
    @BindView(R.id.re_status_bonus)
    StatusCardBonus reStatusBonus;
    @BindView(R.id.reStatus_comment_count)
    TextView reStatusCommentsCounts;
    private View contentView;
    private Context context;
    /**
     * status is the outer status from the last bind. retweetedStatus is the status actually shown,
     * and both click handlers read it.
     */
    private Status status;
    private Status retweetedStatus;
    private MessageDispatcher msgDispatcher;
    private String sourceTag;
    private int feedPosition;

    public FeedCardRelay(@NonNull Context context) {
        this(context, null);
    }

    public FeedCardRelay(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedCardRelay(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.cmy_list_item_feed_relay, null);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Binding runs after addView because the view lookups search this layout's children, which
        // exist only once the inflated content has been added.
        ButterKnife.bind(this);
    }

    public void bind(Activity activity, Status status, String relay, int fontSize, int position, int feedPosition, String sourceTag) {
        this.sourceTag = sourceTag;
        this.status = status;
        // With no retweeted status the whole card is hidden and bind returns early, so fields from
        // an earlier bind stay as they were. The else branch shows again a card that an earlier
        // bind hid.
        if (status.getRetweetedStatus() == null) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }
        this.retweetedStatus = status.getRetweetedStatus();
        this.feedPosition = feedPosition;

        Status.PreparedShowObj preparedRepostShowObj = retweetedStatus.getPreparedShowObj();

        // Clicking anywhere on the content outside the clickable username span opens the retweeted
        // status, not the outer one.
        contentView.setOnClickListener(retweetClickListener);

        Offer offer = retweetedStatus.getOffer();
        setRelayText(retweetedStatus, offer, preparedRepostShowObj);

        // The user's font-size setting is mapped through TextSizeUtil and applied in sp units to
        // the repost text only.
        reStatusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSizeUtil.getTextSize(fontSize));

        reStatusCardImages.setRetweet(true);
        reStatusCardImages.bindStatus(retweetedStatus, sourceTag);

        reStatusBonus.bindData(retweetedStatus);

        reStatusCommentsCounts.setText(String.format("相关讨论(%1$s)", TextFormatter.formatNumber((double) retweetedStatus.getCommentsCount())));

        // A mark of 2 hides the normal content and shows the ad card, which also receives the
        // relay string. Any other mark shows the content and hides the ad card, so a reused card
        // never shows both.
        if (retweetedStatus.getMark() == 2) {
            reStatusContainer.setVisibility(View.GONE);
            reAdCardContainer.setVisibility(View.VISIBLE);
            reAdCardContainer.bindData(retweetedStatus, relay);
        } else {
            reStatusContainer.setVisibility(View.VISIBLE);
            reAdCardContainer.setVisibility(View.GONE);
        }

    }

    private void setRelayText(Status retweeted, Offer offer, Status.PreparedShowObj preparedRepostShowObj) {
        CharSequence titleStr = "";
        CharSequence usernameStr = "";
        CharSequence offerStr = "";
        if (retweeted.getUser() != null) {
            usernameStr = String.format("@%s: ", retweeted.getUser().getScreenName());
        }
        if (offer != null) {
            // The amount is divided by 100 and printed with two decimals, so an amount of 1250
            // shows as ¥12.50 inside the label.
            offerStr = String.format("悬赏[¥%.2f]", offer.getAmount() / 100.0);
        }
        if (!TextUtils.isEmpty(preparedRepostShowObj.titleFromHtml)) {
            titleStr = TextUtils.concat("".toString(), preparedRepostShowObj.titleFromHtml + "\n");
        }
        CharSequence text = TextUtils.concat(usernameStr, offerStr, TextUtils.concat(titleStr, preparedRepostShowObj.textFromHtml));
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);

        //---setSpan---
        int startLength = 0;
        // startLength moves past each piece that is present. For user "abc" the name piece "@abc:
        // " covers 0 to 6. An offer label of 9 characters then covers 6 to 15, and the title
        // starts at 15. Reordering the concat without changing this walk would color and bold the
        // wrong characters.
        if (retweeted.getUser() != null) {
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#3C64A6")), 0, usernameStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    openSenderProfile();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, startLength, usernameStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            startLength += usernameStr.length();
        }
        if (offer != null) {
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#D6B785")), startLength, startLength + offerStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            startLength += offerStr.length();
        }

        // The bold span covers only titleFromHtml, not the "\n" added after it, so the body text
        // that follows stays normal weight.
        if (!TextUtils.isEmpty(preparedRepostShowObj.titleFromHtml)) {
            ssb.setSpan(new StyleSpan(Typeface.BOLD), startLength, startLength + preparedRepostShowObj.titleFromHtml.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        reStatusText.setText(ssb);
    }

    /**
     * Passes the same dispatcher on to the image grid and the bonus view so that their events go
     * through it. Call it on each card that needs those events.
     */
    public void setMsgDispatcher(MessageDispatcher msgDispatcher) {
        this.msgDispatcher = msgDispatcher;
        reStatusCardImages.setMsgDispatcher(msgDispatcher);
        reStatusBonus.setMsgDispatcher(msgDispatcher);
    }

    private View.OnClickListener retweetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses the context captured in the constructor, cast to Activity, and the source tag
            // from the last bind.
            CommentImageUtil.openStatusDetail(retweetedStatus, (Activity) context, sourceTag, -1);
        }
    };

    /**
     * Reached only through the username span, which is added only when the retweeted status has a
     * user, so getUser() is non-null here.
     */
    private void openSenderProfile() {
        Intent intent = new Intent();
        // A non-zero user id opens the profile screen with the whole user object as an extra.
        // Otherwise a target name is pulled out of the screen name.
        if (retweetedStatus.getUser().getUserId() != 0) {
            intent.setClass(getContext(), UserProfileActivity.class);
            intent.putExtra("extra_user", retweetedStatus.getUser());
        } else {
            String screenName = retweetedStatus.getUser().getScreenName();
            if (screenName == null) {
                return;
            }
            // without a user id, the target is taken from the last parenthesized part of the screen name
            int nameStart = screenName.lastIndexOf("(") + 1;
            int nameEnd = screenName.lastIndexOf(")");
            // For "Fund(alpha)", nameStart is 5 and nameEnd is 10, giving "alpha". With no ")"
            // nameEnd is -1 and the method returns. "a)b(" also returns because the ")" comes
            // before the "(". "abc)" has no "(", so nameStart is 0 and the name is "abc".
            if (nameEnd < nameStart) {
                return;
            }
            final String screenNameTemp = screenName.substring(nameStart, nameEnd);
            intent = IntentFactory.createUserIntent(getContext(), screenNameTemp);
        }
        getContext().startActivity(intent);
    }
}
