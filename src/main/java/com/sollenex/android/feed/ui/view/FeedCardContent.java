/*
 * Renders a feed status as a title and a body in one card, fitting both into five lines in total.
 * bindStatus takes the status's prepared text and adds an offer prefix, PDF formatting and a tag
 * prefix where they apply. It then sets the text size and splits the five lines: the title's
 * measured width gives its line count, and the body gets the rest, never fewer than one.
 */
package com.sollenex.android.feed.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.android.base.util.DisplayUtil;
import com.sollenex.android.commonui.text.TextSizeUtil;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.business.community.model.Offer;
import com.sollenex.business.community.model.QuoteCards;
import com.sollenex.android.community.model.Status;

public class FeedCardContent extends FrameLayout {

    private Context context;
    private long statusId;


    @BindView(R.id.statusTitle)
    TextView statusTitle;
    @BindView(R.id.statusText)
    SnowBallTextView statusText;

    public FeedCardContent(@NonNull Context context) {
        this(context, null);
    }

    public FeedCardContent(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedCardContent(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater layoutInflater =  LayoutInflater.from(context);
        this.context = context;
        View view = layoutInflater.inflate(R.layout.cmy_list_item_status_content, null);
        View contentView = view;
        addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ButterKnife.bind(this);

    }


    public void bindStatus(Status status, int fontSize) {

        Offer offer = status.getOffer();
        this.statusId = status.getStatusId();


        Status.PreparedShowObj preparedShowObj;
        preparedShowObj = status.getPreparedShowObj();

        // The title shows only when a prepared object exists and its title text is non-empty;
        // otherwise it is hidden, and the body branch below takes over the offer and "公告"
        // prefixes.
        if (!(preparedShowObj == null || TextUtils.isEmpty(preparedShowObj.titleFromHtml))) {

            SpannableStringBuilder offerStringBuilder;
            // With an offer, the title keeps the default typeface because buildOfferSpannable
            // bolds the title text itself; without one, the whole view is set bold.
            if (offer != null) {
                statusTitle.setTypeface(Typeface.DEFAULT);
                offerStringBuilder = buildOfferSpannable(offer, preparedShowObj.titleFromHtml, true);

            } else {
                statusTitle.setTypeface(Typeface.DEFAULT_BOLD);
                offerStringBuilder = (SpannableStringBuilder) preparedShowObj.titleFromHtml;

            }

            // Applied after the offer prefix is added, so the formatting sees the combined text.
            if(hasPdfQuoteCard(status)) {
                offerStringBuilder = StatusUtil.formatPdfText(offerStringBuilder);
            }

            // Mark 5 is checked before the "公告" source, so a status with both gets only the "专栏"
            // tag; either tag is placed first, with the title appended after it.
            if(status.getMark() == 5) {
                String markStr = "专栏";
                CharSequence prefix = TextFormatter.createTaggedText(markStr, Html.fromHtml(""), false);
                offerStringBuilder = ((SpannableStringBuilder) prefix).append(offerStringBuilder);
                statusTitle.setText(offerStringBuilder);

            }else if ("公告".equals(status.getSource())) {
                String markStr = "公告";
                CharSequence prefix = TextFormatter.createTaggedText(markStr, Html.fromHtml(""), false);
                offerStringBuilder = ((SpannableStringBuilder) prefix).append(offerStringBuilder);
                statusTitle.setText(offerStringBuilder);
            }else{
                statusTitle.setText(offerStringBuilder);
            }

            statusTitle.setVisibility(View.VISIBLE);
        }else{
            statusTitle.setVisibility(View.GONE);
        }


        // content
        statusText.setVisibility(View.VISIBLE);
        // The body carries the prefixes only when there is no title. With a title the body is
        // shown plain, and with no prepared object, or a title but no body text, it is hidden.
        if (preparedShowObj != null && TextUtils.isEmpty(preparedShowObj.titleFromHtml)) {

            if(hasPdfQuoteCard(status)) {
                // The formatted text is stored back on the prepared object, so it stays on the
                // status after this call.
                preparedShowObj.textFromHtml = StatusUtil.formatPdfText((SpannableStringBuilder) preparedShowObj.textFromHtml);
            }

            if (offer != null) {
                // Passing false keeps the colored offer prefix but leaves the body text unbolded.
                statusText.setText(buildOfferSpannable(offer, preparedShowObj.textFromHtml, false));
            } else if ("公告".equals(status.getSource())) {
                String markStr = "公告";
                Spanned s = Html.fromHtml("");
                SpannableStringBuilder prefix = new SpannableStringBuilder(TextFormatter.createTaggedText(markStr, s, false));
                prefix.append(preparedShowObj.textFromHtml);
                statusText.setText(prefix);
            } else {
                statusText.setText(preparedShowObj.textFromHtml);
            }
        } else if (preparedShowObj != null && !TextUtils.isEmpty(preparedShowObj.textFromHtml)) {
            statusText.setText(preparedShowObj.textFromHtml);
        } else {
            statusText.setVisibility(View.GONE);
        }


        statusTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizeUtil.toContentTextSize(fontSize));
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizeUtil.toContentTextSize(fontSize));

        // title and content share five lines in total
        if (statusTitle.getVisibility() == View.VISIBLE) {
            // The displayed title becomes a plain string before measuring, so styling does not
            // count. If it spans 1.4 screen widths, ceil gives 2 lines and the body may use 3.
            Spanned titleSpanned = Html.fromHtml(statusTitle.getText().toString());
            int nowTitleLines = (int) Math.ceil(measureTitleLines(statusTitle, titleSpanned));
            // The body keeps at least one line, even when the title fills all five.
            statusText.setMaxLines(Math.max(1, 5 - nowTitleLines));
        } else {
            // Without a title, the body gets the full five lines, set only when its current line
            // count is not already five.
            if (statusText.getLineCount() != 5) {
                statusText.setMaxLines(5);
            }
        }
        statusText.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Builds "悬赏[¥amount] " plus the text, with the amount in hundredths: 1250 becomes "悬赏[¥12.50]
     * ". The prefix is colored, and with isSetOfferStyle the text after it is bold; a null offer
     * returns the text unstyled.
     */
    private SpannableStringBuilder buildOfferSpannable(Offer offer, CharSequence descFromHtml, boolean isSetOfferStyle) {
        CharSequence offerText = offer != null ? String.format("悬赏[¥%.2f] ", offer.getAmount() / 100.0) : "";
        CharSequence fullOfferText = TextUtils.concat(offerText, descFromHtml);
        SpannableStringBuilder builder = new SpannableStringBuilder(fullOfferText);
        if (offer != null) {
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#D6B785"));
            builder.setSpan(span, 0, offerText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (isSetOfferStyle) {
                builder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), offerText.length(), fullOfferText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /**
     * Returns the title's width in available widths, a fraction the caller rounds up. Available
     * width is the screen width less 23 dp: at 1080 px with 69 px for 23 dp, text 2022 px wide
     * gives 2.0. It also makes the title visible.
     */
    private float measureTitleLines(TextView title, Spanned spannedText) {
        if (context == null) {
            return 3;
        }
        title.setVisibility(View.VISIBLE);

        float width = DisplayUtil.getScreenWidth(context) - DisplayUtil.dp2px(23);
        float titleTextLength = title.getPaint().measureText(spannedText.toString());

        return titleTextLength / width;
    }

    /**
     * Only the first quote card is checked. Its target URL must end in .pdf or .PDF, so "x.pdf"
     * matches and "x.Pdf" does not; no cards means false.
     */
    private boolean hasPdfQuoteCard(Status status) {
        if(status.getQuoteCards() == null || status.getQuoteCards().size() <= 0) {
            return false;
        }

        String url = ((QuoteCards) status.getQuoteCards().get(0)).getTargetUrl();
        return  url.matches("^.*?\\.(pdf|PDF)$");
    }

}
