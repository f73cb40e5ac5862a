/*
 * Renders a status's title and body text, tags them with an offer amount or another marker, and
 * greys them once the status has been read. bindData fills both views from the status's prepared
 * HTML, picks which view carries the offer tag, sets line limits and applies the font size. It
 * also records the status id. updateReadState, called afterwards, uses that id to ask the adapter
 * whether the status was read. If it was, it recolors both views and rewrites them from the item's
 * topic fields through applyOfferText.
 */
package com.sollenex.android.status.ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.Spanned;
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

import com.sollenex.android.R;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.android.commonui.text.TextSizeUtil;
import com.sollenex.android.base.util.MessageDispatcher;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.business.community.model.Offer;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.publictimeline.ui.adapter.PublicTimelineAdapterV2;

import java.lang.ref.WeakReference;

public class StatusCardContent extends FrameLayout {

    @BindView(R.id.statusTitle)
    TextView statusTitle;
    @BindView(R.id.statusText)
    SnowBallTextView statusText;

    private MessageDispatcher msgDispatcher;
    private Context context;

    /**
     * Set by bindData and read by updateReadState, so bindData must run first for the current
     * item.
     */
    private long statusId;

    public StatusCardContent(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardContent(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardContent(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.cmy_list_item_status_content, null);
        this.context = context;
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ButterKnife.bind(this);
    }

    public void bindData(Status status, int fontSize) {
        Offer status_offer = status.getOffer();

        statusId = status.getStatusId();

        Status.PreparedShowObj obj = status.getPreparedShowObj();

        if (obj == null || TextUtils.isEmpty(obj.titleFromHtml)) {
            statusTitle.setVisibility(GONE);
        } else {
            if (status_offer != null) {
                // The amount is divided by 100 and printed with two decimals, so 1999 becomes
                // 19.99. The tag is placed before the title.
                statusTitle.setText(TextFormatter.createTaggedText(String.format("悬赏¥%.2f", status_offer.getAmount() / 100.0), new SpannedString(obj.titleFromHtml), false));
            } else {
                statusTitle.setText(obj.titleFromHtml);
            }
            // Mark 5 replaces whatever was set above, the offer tag included, with a different tag
            // on the plain title.
            if (status.getMark() == 5) {
                statusTitle.setText(TextFormatter.createTaggedText("\u4e13\u680f", new SpannedString(obj.titleFromHtml), false));
            }
            statusTitle.setVisibility(VISIBLE);
        }

        statusText.setVisibility(VISIBLE);
        // When there is an offer but no title to carry its tag, the tag goes in front of the body
        // text instead. If the body text is also empty, the tag alone is shown.
        if (status_offer != null && obj != null && TextUtils.isEmpty(obj.titleFromHtml)) {
            CharSequence stringBuilder = TextFormatter.createTaggedText(String.format("悬赏¥%.2f", status_offer.getAmount() / 100.0), null, true);
            statusText.setText(TextUtils.concat(stringBuilder, obj.textFromHtml));
        } else if (!(obj == null || TextUtils.isEmpty(obj.textFromHtml))) {
            statusText.setText(obj.textFromHtml);
            statusText.setVisibility(VISIBLE);
        } else {
            statusText.setVisibility(GONE);
        }

        // The body may run to any length only when both the topic title and the title are empty.
        // Otherwise it is cut to three lines with an ellipsis.
        if (TextUtils.isEmpty(status.getTopicTitle()) && TextUtils.isEmpty(status.getTitle())) {
            statusText.setMaxLines(Integer.MAX_VALUE);
            statusText.setEllipsize(null);
        } else {
            statusText.setMaxLines(3);
            statusText.setEllipsize(TextUtils.TruncateAt.END);
        }

        // Both views get the same size, converted from the font setting and applied in dip.
        statusTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizeUtil.toContentTextSize(fontSize));
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizeUtil.toContentTextSize(fontSize));

    }

    public void setMsgDispatcher(MessageDispatcher msgDispatcher) {
        this.msgDispatcher = msgDispatcher;
    }

    /**
     * The weak reference must still hold the adapter, and the view's context must be an Activity,
     * since both are used directly.
     */
    public void updateReadState(WeakReference<PublicTimelineAdapterV2> adapterV2WeakReference, PublicTimelineStatus item, int fontSize) {

        // These limits override the ones set by bindData. After this call the body is always
        // capped at three lines and the title at two.
        statusTitle.setMaxLines(2);
        statusTitle.setEllipsize(TextUtils.TruncateAt.END);

        statusText.setMaxLines(3);
        statusText.setEllipsize(TextUtils.TruncateAt.END);

        // The id recorded by the last bindData is passed to isReaded along with false.
        if (adapterV2WeakReference.get().isReaded(statusId, false)) {
            statusTitle.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_text_level4_color, (Activity) context));
            statusText.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_text_level4_color, (Activity) context));

            // Only the read branch rewrites the text. Unread items keep what bindData set.
            applyOfferText(item.getOffer(), item.getTopicTitle(), item.getTopicDesc(), fontSize);

        } else {
            statusTitle.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_text_level1_color, (Activity) context));
            statusText.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_text_level1_color, (Activity) context));
        }

    }

    /**
     * Rewrites the title and body from raw topic HTML sized for fontSize. It places the offer tag
     * the same way bindData does: on the title if there is one, otherwise in front of the body.
     */
    private void applyOfferText(Offer offer, String topicTitle, String topicDesc, int fontSize) {
        if (offer == null) {
            // Without an offer, the title is replaced only by a non-empty topic title, while the
            // body is always replaced by topicDesc.
            if (!TextUtils.isEmpty(topicTitle)) {
                Spanned spanned = SNBHtmlUtil.fromHtmlSized(topicTitle, context, true, TextSizeUtil.getHtmlTextSize(fontSize));
                statusTitle.setText(spanned);
            }
            Spanned spanned = SNBHtmlUtil.fromHtmlSized(topicDesc, context, true, TextSizeUtil.getHtmlTextSize(fontSize));
            statusText.setText(spanned);
        } else {
            if (!TextUtils.isEmpty(topicTitle)) {
                Spanned topic_title_spanned = SNBHtmlUtil.fromHtmlSized(topicTitle, context, true, TextSizeUtil.getHtmlTextSize(fontSize));
                // With a title present, only the title is rewritten and the body keeps its earlier
                // text.
                statusTitle.setText(TextFormatter.createTaggedText(String.format("悬赏¥%.2f", offer.getAmount() / 100.0), topic_title_spanned, false));
            } else {
                // Uses the same amount formatting as bindData, so 500 gives 5.00.
                CharSequence stringBuilder = TextFormatter.createTaggedText(String.format("悬赏¥%.2f", offer.getAmount() / 100.0), null, true);
                CharSequence spanned = SNBHtmlUtil.fromHtmlSized(topicDesc, context, true, TextSizeUtil.getHtmlTextSize(fontSize));
                statusText.setText(TextUtils.concat(stringBuilder, spanned));
            }
        }
    }
}
