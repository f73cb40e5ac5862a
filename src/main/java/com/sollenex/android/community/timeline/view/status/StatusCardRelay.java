/*
 * Shows a reposted status inside a timeline item. bindStatus stores the Status, builds the styled
 * text, binds the image and bonus sub-views, and shows the comment count. The text is a clickable
 * "@name: " prefix, an optional coloured reward amount, an optional bold title line, then the
 * body. Tapping the card opens the status detail, and tapping the name prefix runs
 * openUserProfile. Both read the stored status, so they act on whatever bindStatus set last.
 */
package com.sollenex.android.community.timeline.view.status;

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
import com.sollenex.android.base.util.IntentFactory;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.commonui.text.TextSizeUtil;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.business.community.model.Offer;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.gear.util.TextFormatter;

import java.util.Locale;

public class StatusCardRelay extends FrameLayout {

    @BindView(R.id.re_status_container)
    View reStatusContainer;
    @BindView(R.id.reStatus_image_layout)
    StatusCardImages reStatusCardImages;
    @BindView(R.id.reStatusText)
    SnowBallTextView reStatusText;
    @BindView(R.id.re_status_bonus)
    StatusCardBonus reStatusBonus;
    @BindView(R.id.reStatus_comment_count)
    TextView reStatusCommentsCounts;
    @BindView(R.id.controversial_tag)
    TextView controversialTag;


    /**
     * Written by bindStatus and read by both click paths, so the card must be bound before any tap
     * is handled.
     */
    private Status status;

    private View contentView;

    /**
     * The click listener casts this context to Activity, so the card has to be created with an
     * Activity context.
     */
    private Context context;

    /**
     * 评论列表内容的点击监听
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            StatusUtil.openStatusDetail(status, (Activity) context, status.getFrom(), -1);
        }
    };

    public StatusCardRelay(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardRelay(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardRelay(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflated without a parent; the explicit MATCH_PARENT params on addView set its size.
        contentView =LayoutInflater.from(context).inflate(R.layout.cmy_list_item_feed_relay, null);
        this.addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ButterKnife.bind(this);
    }

    public void bindStatus(Activity activity, Status status, int currentLevel) {
        this.setVisibility(VISIBLE);

        this.status = status;
        Status.PreparedShowObj so = this.status.getPreparedShowObj();
        String reStatusCommentsCountText;
        contentView.setOnClickListener(clickListener);
        // buildText also sets the controversial tag's visibility from the same status.
        buildText(this.status.getOffer(), so);

        // The size is in dip and comes from the text-size level; setTextSizeLevel applies the same
        // rule later without rebinding.
        reStatusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizeUtil.getTextSize(currentLevel));
        reStatusCardImages.setRetweet(true);
        reStatusCardImages.bindStatus(this.status);

        reStatusBonus.bindStatus(this.status, activity);

        // %1$s takes the first argument, which is the comment count formatted by TextFormatter.
        reStatusCommentsCountText =
                String.format("相关讨论(%1$s)", TextFormatter.formatAmount(this.status.getCommentsCount()));
        reStatusCommentsCounts.setText(reStatusCommentsCountText);

        reStatusContainer.setVisibility(VISIBLE);
    }

    public void setTextSizeLevel(int levelFlag) {
        reStatusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizeUtil.getTextSize(levelFlag));
    }

    /**
     * Text is joined as user prefix, reward text, title line, then body, and spans are laid down
     * in that same order with a running startIndex. Changing one order without the other misplaces
     * the colours and the click area.
     */
    private void buildText(Offer offer, Status.PreparedShowObj so) {
        CharSequence title = "";
        CharSequence userPart = "";
        CharSequence offerPart = "";

        User user = status.getUser();
        if (user != null) {
            userPart = String.format("@%s: ", status.getUser().getScreenName());
        }
        if (offer != null) {
            // The amount is divided by 100 and shown with two decimals; for example, 12345 becomes
            // "¥123.45" inside the label.
            offerPart = String.format(Locale.CHINA, "悬赏[¥%.2f]", offer.getAmount() / 100.0d);
        }

        if (so != null && !TextUtils.isEmpty(so.titleFromHtml)) {
            // title starts empty, so after this it holds just the title text followed by a
            // newline.
            title = TextUtils.concat(title.toString(), so.titleFromHtml + "\n");
        }
        // When so is null, the body is left out and only the prefixes and the empty title remain.
        title = TextUtils.concat(userPart, offerPart, so != null ? TextUtils.concat(title, so.textFromHtml) : title);

        SpannableStringBuilder style = new SpannableStringBuilder(title);
        int startIndex = 0;
        if (status.getUser() != null) {
            // The same prefix range gets a colour span and a clickable span; updateDrawState
            // removes the default link underline.
            style.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.blu_level2)),
                    startIndex, startIndex + userPart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(
                    new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            openUserProfile();
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(false);
                        }
                    },
                    startIndex, startIndex + userPart.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Moves past the prefix so the next span starts where the reward text begins.
            startIndex += userPart.length();
        }

        if (offer != null) {
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#D6B785")),
                    startIndex, startIndex + offerPart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            startIndex += offerPart.length();
        }

        // The bold span covers only the title's own characters, not its newline. For example, with
        // prefix "@ab: " (5 characters), no reward and title "Hi", the bold span runs from 5 to 7.
        if (so != null && !TextUtils.isEmpty(so.titleFromHtml)) {
            style.setSpan(new StyleSpan(Typeface.BOLD),
                    startIndex, startIndex + so.titleFromHtml.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        reStatusText.setText(style);

        controversialTag.setVisibility(status.isControversial()? VISIBLE: GONE);
    }

    private void openUserProfile() {
        Intent intent = new Intent();
        // A non-zero user id opens the profile screen with the User object itself. Otherwise the
        // id is taken from the text inside the last pair of parentheses in the screen name, so
        // "name(12345)" yields "12345".
        if (status.getUser().getUserId() != 0) {
            intent.setClass(getContext(), UserProfileActivity.class);
            intent.putExtra("extra_user", status.getUser());
        } else {
            String screenName = status.getUser().getScreenName();
            if (screenName == null) {
                return;
            }
            // With no "(" in the name, lastIndexOf gives -1 and start becomes 0, so the text
            // before the last ")" is used instead.
            int start = screenName.lastIndexOf("(") + 1;
            int end = screenName.lastIndexOf(")");
            // A name with no ")" (end -1), or one where the last ")" comes before the last "(", as
            // in ")(" where start is 2 and end is 0, opens nothing.
            if (end < start) {
                return;
            }
            String uid = screenName.substring(start, end);
            intent = IntentFactory.createUserIntent(getContext(), uid);
        }
        getContext().startActivity(intent);
    }

}
