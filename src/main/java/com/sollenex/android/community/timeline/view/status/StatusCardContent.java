/*
 * Binds one status's prepared title and body text to two text views inside an inflated card
 * content layout. bindStatus picks the title or the body as the main text from the status's
 * prepared objects, prefixes offer or tag text, reformats text for PDF links, applies size
 * settings for the given position and then limits the body's lines. updateTitleLines and
 * measureTextRatio estimate the title's line count from its pixel width, so the two views share a
 * budget of four lines.
 */
package com.sollenex.android.community.timeline.view.status;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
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
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.commonui.text.TextSizeUtil;
import com.sollenex.business.community.model.Offer;
import com.sollenex.business.community.model.QuoteCards;
import com.sollenex.android.community.model.Status;
import com.sollenex.gear.util.TextFormatter;

import java.util.Locale;

public class StatusCardContent extends FrameLayout {

    private Context context;

    private long statusId;

    @BindView(R.id.statusText) SnowBallTextView statusText;

    @BindView(R.id.statusTitle) TextView statusTitle;

    public StatusCardContent(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardContent(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardContent(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        this.context = context;
        // The layout is inflated without a parent, so the MATCH_PARENT params given here set its
        // size; ButterKnife binds only after the layout is added, when both text views can be
        // found.
        addView(inflater.inflate(R.layout.cmy_list_item_status_content, null), new LayoutParams(LayoutParams
                .MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ButterKnife.bind(this);
    }

    public void bindStatus(Status status, int position) {
        Offer offerObj = status.getOffer();
        statusId = status.getStatusId();
        Status.PreparedShowObj preparedShowObj = status.getPreparedShowObj();
        // The title shows only when a prepared object exists and its title is not empty; in every
        // other case it is hidden.
        if (preparedShowObj != null && !TextUtils.isEmpty(preparedShowObj.titleFromHtml)) {
            SpannableStringBuilder result;
            if (offerObj != null) {
                statusTitle.setTypeface(Typeface.DEFAULT);
                result = buildOfferText(offerObj, preparedShowObj.titleFromHtml, true);
            } else {
                statusTitle.setTypeface(Typeface.DEFAULT_BOLD);
                // Without an offer the prepared title is cast and used directly, so it must
                // already be a SpannableStringBuilder.
                result = (SpannableStringBuilder) preparedShowObj.titleFromHtml;
            }

            if (isPdfLink(status)) {
                result = StatusUtil.formatPdfText(result);
            }

            // Mark 5 always gets the tagged prefix; other statuses get it depending on their
            // source.
            if (status.getMark() == 5) {
                SpannableStringBuilder tag = (SpannableStringBuilder) TextFormatter.createTaggedText("", Html.fromHtml(""), false);
                statusTitle.setText(tag.append(result));
            } else {
                if (!"".equals(status.getSource())) {
                    statusTitle.setText(result);
                } else {
                    SpannableStringBuilder tag = (SpannableStringBuilder) TextFormatter.createTaggedText("", Html.fromHtml(""), false);
                    statusTitle.setText(tag.append(result));
                }
            }
            statusTitle.setVisibility(View.VISIBLE);
        } else {
            statusTitle.setVisibility(View.GONE);
        }

        statusText.setVisibility(View.VISIBLE);
        // With a prepared object but an empty title, the body becomes the main text and stays
        // visible even if that text is empty too.
        if (preparedShowObj != null && TextUtils.isEmpty(preparedShowObj.titleFromHtml)) {
            if (isPdfLink(status)) {
                // The PDF formatting is written back onto the prepared object, so later binds of
                // the same status start from the formatted text.
                preparedShowObj.textFromHtml = StatusUtil.formatPdfText((SpannableStringBuilder) preparedShowObj.textFromHtml);
            }
            if (offerObj != null) {
                statusText.setText(buildOfferText(offerObj, preparedShowObj.textFromHtml, false));
            } else if ("".equals(status.getSource())) {
                Spanned tagText = Html.fromHtml("");
                SpannableStringBuilder builder = new SpannableStringBuilder(TextFormatter.createTaggedText("", tagText, false));
                builder.append(preparedShowObj.textFromHtml);
                statusText.setText(builder);
            } else {
                statusText.setText(preparedShowObj.textFromHtml);
            }
        } else if (preparedShowObj != null && !TextUtils.isEmpty(preparedShowObj.textFromHtml)) {
            statusText.setText(preparedShowObj.textFromHtml);
        } else {
            statusText.setVisibility(View.GONE);
        }

        // 按字号设置调整标题、正文大小与行距
        TextSizeUtil.applyTitleSize(statusTitle, position);
        TextSizeUtil.applyTextSize(statusText, position);
        statusText.setLineSpacing(0, TextSizeUtil.getLineSpacingMultiplier(position));

        // Statuses visible to a legal user show the whole body; the others share the four-line
        // budget with the title.
        if (status.isLegalUserVisible()) {
            statusText.setSingleLine(false);
            statusText.setMaxLines(Integer.MAX_VALUE);
        } else {
            updateTitleLines();
        }
        // The ellipsis applies in both cases and marks where the body was cut off.
        statusText.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * 标题与正文合计最多展示4行，标题占用的行数从中扣除，正文至少展示1行。
     */
    private void updateTitleLines() {
        int maxLines = 4;
        if (statusTitle.getVisibility() == View.VISIBLE) {
            // The shown title is read back as plain text and re-parsed, and only its width is
            // measured below.
            Spanned spannedText = Html.fromHtml(statusTitle.getText().toString());
            // For example, a ratio of 1.4 rounds up to 2 title lines, leaving 2 for the body; a
            // ratio of 3.2 gives 4 lines, which the clamp raises to 1.
            int titleLine = (int) Math.ceil(measureTextRatio(statusTitle, spannedText));
            maxLines = 4 - titleLine;
        }
        maxLines = maxLines < 1 ? 1 : maxLines;
        if (maxLines == 1) {
            // A single body line uses setSingleLine, which keeps the text on one line on its own.
            statusText.setSingleLine(true);
            statusText.setMaxLines(Integer.MAX_VALUE);
        } else {
            statusText.setSingleLine(false);
            statusText.setMaxLines(maxLines);
        }
    }

    private float measureTextRatio(TextView textView, Spanned htmlText) {
        if (context == null) {
            // Without a context the title counts as three lines, which leaves one line for the
            // body.
            return 3.0f;
        }

        textView.setVisibility(View.VISIBLE);
        // 父布局宽度
        float parentWidth = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(32f);
        float textWidth = textView.getPaint().measureText(htmlText.toString());
        return textWidth / parentWidth;
    }

    private SpannableStringBuilder buildOfferText(Offer offerObj, CharSequence msgContent,
            boolean isBold) {
        CharSequence offerTag = "";
        if (offerObj != null) {
            // The amount is divided by 100 before formatting, so an amount of 1250 is formatted as
            // 12.5.
            offerTag = String.format(Locale.CHINA, "",
                    (double) offerObj.getAmount() / 100);
        }
        CharSequence text = TextUtils.concat(offerTag,
                msgContent);

        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (offerObj != null) {
            // The color covers only the offer tag, from 0 to its length, and the bold span starts
            // where the tag ends.
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("")),
                    0, offerTag.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (isBold) {
                // 设置标签后的字体为粗体
                builder.setSpan(new StyleSpan(Typeface.BOLD),
                        offerTag.length(),
                        text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return builder;
    }

    private boolean isPdfLink(Status status) {
        if (status.getQuoteCards() != null && status.getQuoteCards().size() > 0) {
            QuoteCards quoteCards = (QuoteCards) status.getQuoteCards().get(0);
            // The whole URL must end in .pdf or .PDF; a mixed case ending such as .Pdf does not
            // match. Only the first quote card is checked.
            return quoteCards.getTargetUrl().matches("^.*?\\.(pdf|PDF)$");
        }
        return false;
    }
}
