/*
 * Renders a news-style status inside a FrameLayout. The constructor inflates the item layout and
 * binds four child views, then bindStatus fills them from a Status. A status with no title shows
 * only its description text. One with a title shows the title plus an optional image taken from
 * the thumbnail or the first picture. Either path may add a PDF tag, based on the first quote
 * card's target URL, and an info line shows the host from that same quote card.
 */
package com.sollenex.android.community.timeline.view.status;

import android.content.Context;
import android.net.Uri;
import android.text.Spanned;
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
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.commonui.text.TextSizeUtil;
import com.sollenex.android.community.model.Status;
import com.sollenex.gear.util.TextFormatter;

import java.util.Locale;

public class StatusCardNews extends FrameLayout {

    private Context context;
    /**
     * Kept from the last bindStatus call; getPic reads this field, so bindStatus must assign it
     * before it reaches the image branch.
     */
    private Status status;

    @BindView(R.id.newsTitle)
    TextView newsTitleView;
    @BindView(R.id.newsContent)
    SnowBallTextView newsContentView;
    @BindView(R.id.newsImage)
    NetImageView newsImageView;
    @BindView(R.id.newsInfo)
    TextView newsInfoView;
    private View rootView;


    public StatusCardNews(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardNews(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardNews(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflated with a null parent, so the layout's own root layout params are dropped; addView
        // below supplies MATCH_PARENT params in their place.
        rootView = LayoutInflater.from(context).inflate(R.layout.cmy_list_item_status_news, null);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // Runs after addView because binding looks the ids up among this view's children; before
        // the layout is attached the required views would not be found.
        ButterKnife.bind(this);
    }

    /**
     * fontSize is handed to TextSizeUtil for the title and info sizes; hasComment zeroes the root
     * padding and lets the info line carry the comment count.
     */
    public void bindStatus(Status status, int fontSize, boolean hasComment) {
        if (hasComment) {
            rootView.setPadding(0, 0, 0, 0);
        }
        this.status = status;
        if (TextUtils.isEmpty(this.status.getTitle())) {
            newsTitleView.setVisibility(GONE);
            newsImageView.setVisibility(GONE);
            newsContentView.setVisibility(VISIBLE);
            // Strips an anchor with the fixed link text only when it sits at the very end of the
            // description, because the pattern ends in $; a matching anchor earlier in the text is
            // kept.
            String content = this.status.getDescription().replaceAll("<a href=\"([^\"]+)\"[^>]+>网页链接<\\/a>$", "");
            // For a PDF the stripped description is parsed as HTML and prefixed with a PDF tag in
            // three fixed colors; otherwise it is set as a plain string, so any markup left in it
            // is shown unparsed.
            if (isPdf(status)) {
                final Spanned clickableEmotion = SNBHtmlUtil.fromHtml(content, getContext(), newsContentView);
                newsContentView.setText(TextFormatter.buildTagText("PDF", clickableEmotion, "#4B73A3", "#6A8AC0", "#3c64A6"));
            } else {
                newsContentView.setText(content);
            }
        } else {
            newsContentView.setVisibility(GONE);
            newsTitleView.setVisibility(VISIBLE);
            final Spanned clickableEmotion = SNBHtmlUtil.fromHtml(this.status.getTitle(), getContext(), newsTitleView);
            if (isPdf(status)) {
                newsTitleView.setText(TextFormatter.buildTagText("PDF", clickableEmotion, "#4B73A3", "#6A8AC0", "#3c64A6"));
            } else {
                newsTitleView.setText(clickableEmotion);
            }
            newsTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizeUtil.getTitleTextSize(fontSize));
            // Image source order is the thumbnail first, then the first entry of the
            // comma-separated pic list, else the image is hidden; both sources get the same size
            // suffix after StatusUtil builds the URL.
            if (this.status.getThumbnailPic() != null) {
                newsImageView.setVisibility(VISIBLE);
                String url = StatusUtil.getImageUrl(this.status.getThumbnailPic());
                url += "!345x210.webp";
                newsImageView.loadImage(url);
            } else if (!TextUtils.isEmpty(getPic())) {
                newsImageView.setVisibility(VISIBLE);
                String url = StatusUtil.getImageUrl(getPic());
                url += "!345x210.webp";
                newsImageView.loadImage(url);
            } else {
                newsImageView.setVisibility(GONE);
            }
        }

        // Only the first quote card feeds the info line. Its getHost value is parsed as a URI and
        // reduced to the host part, so a value with no scheme, such as plain text, yields no host
        // and hides the line.
        if (this.status.getQuoteCards() != null && this.status.getQuoteCards().size() > 0) {
            Uri uri = Uri.parse(this.status.getQuoteCards().get(0).getHost());
            String host = uri.getHost();
            if (TextUtils.isEmpty(host)) {
                newsInfoView.setVisibility(GONE);
            } else {
                newsInfoView.setVisibility(VISIBLE);
                // With hasComment and, for example, 12 comments, the host is followed by a middle
                // dot, the number 12 and a fixed label.
                if (hasComment && this.status.getCommentsCount() > 0) {
                    host = String.format(Locale.CHINA, "%s · %d评论", host, status.getCommentsCount());
                }
                newsInfoView.setText(host);
                newsInfoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizeUtil.getInfoTextSize(fontSize));
            }
        } else {
            newsInfoView.setVisibility(GONE);
        }
    }

    /**
     * Returns the first comma-separated entry of the status pic, or null when pic is null. A pic
     * of "," splits into zero pieces because trailing empty strings are dropped, which also gives
     * null.
     */
    private String getPic() {
        String pic = status.getPic();
        if (pic != null) {
            String[] pics = pic.split(",");
            if (pics.length == 0) {
                return null;
            }
            return pics[0];
        }
        return null;
    }

    /**
     * 判断首个引用卡片的链接是否指向PDF
     */
    private boolean isPdf(Status status) {
        if (status.getQuoteCards() != null && status.getQuoteCards().size() > 0) {
            String quoteUrl = status.getQuoteCards().get(0).getTargetUrl();
            // The whole URL must end in .pdf or .PDF; a mixed-case extension such as .Pdf, or a
            // query after the extension as in a.pdf?x=1, does not match.
            return quoteUrl.matches("^.*?\\.(pdf|PDF)$");
        } else {
            return false;
        }
    }

}
