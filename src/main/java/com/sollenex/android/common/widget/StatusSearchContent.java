/*
 * A search result card that shows a status's title, body text and first picture. The constructor
 * inflates the layout and binds the three views, and showStatus fills them from one status.
 * Statuses without a positive user id get a body-only layout. The first picture, if any, is shown
 * beside the body, and the body is limited to three lines with a picture or two without. Picture
 * URLs come from the first comma-separated entry of the status's pic field plus a size suffix.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.business.community.model.Offer;
import com.sollenex.android.community.model.Status;
import com.sollenex.gear.util.TextFormatter;

public class StatusSearchContent extends FrameLayout {

    private Context context;

    @BindView(R.id.statusTitle)
    TextView statusTitle;

    @BindView(R.id.topic_text)
    SnowBallTextView statusText;

    @BindView(R.id.topic_right_image)
    NetImageView imageView;


    public StatusSearchContent(@NonNull Context context) {
        this(context, null);
    }

    public StatusSearchContent(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusSearchContent(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        this.context = context;
        // ButterKnife.bind must follow addView, since it looks the bound views up inside this
        // view.
        addView(layoutInflater.inflate(R.layout.search_status_content, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ButterKnife.bind(this);
    }

    public void showStatus(Status status) {
        Offer offer = status.getOffer();
        Status.PreparedShowObj ps = status.getPreparedShowObj();

        // Without a user or with a non-positive user id there is no title line; the body shows the
        // title text if present, else the body text.
        if (status.getUser() == null || status.getUser().getUserId() <= 0) {
            statusTitle.setVisibility(GONE);
            statusText.setVisibility(VISIBLE);
            Spanned text = ps == null ? null : (Spanned) (TextUtils.isEmpty(ps.titleFromHtml) ? ps.textFromHtml : ps.titleFromHtml);
            // With no prepared text the body stays hidden.
            if (ps == null) {
                statusText.setVisibility(GONE);
            } else if (StatusUtil.isPdfStatus(status)) {
                CharSequence pdfText = TextFormatter.createTaggedText("PDF", text, 18);
                statusText.setText(pdfText);
            } else {
                statusText.setText(text);
            }
        } else {
            // For statuses with a user, the title line appears only when a prepared title exists.
            if (ps == null || TextUtils.isEmpty(ps.titleFromHtml)) {
                statusTitle.setVisibility(GONE);
            } else {
                if (offer != null) {
                    CharSequence text = TextFormatter.formatReward(offer.getAmount(), (Spanned) ps.titleFromHtml, 18);
                    statusTitle.setText(text);
                } else {
                    statusTitle.setText(ps.titleFromHtml);
                }
                // Mark 5 replaces any title set above, including the reward formatting, with the
                // title tagged '专栏'.
                if (status.getMark() == 5) {
                    CharSequence pdfText = TextFormatter.createTaggedText("专栏", (Spanned) ps.titleFromHtml, 18);
                    statusTitle.setText(pdfText);
                }
                statusTitle.setVisibility(VISIBLE);
            }
            statusText.setVisibility(VISIBLE);
            // With an offer but no body text, the body shows the reward amount in its place.
            if (offer != null && ps != null && TextUtils.isEmpty(ps.textFromHtml)) {
                CharSequence rewardText = TextFormatter.formatReward(offer.getAmount(), null, 18);
                statusText.setText(TextUtils.concat(rewardText, ps.textFromHtml));
            } else {
                if (ps == null || TextUtils.isEmpty(ps.textFromHtml)) {
                    statusText.setVisibility(GONE);
                } else {
                    statusText.setText(ps.textFromHtml);
                    statusText.setVisibility(VISIBLE);
                }
            }
        }
        // A picture allows one more body line: three beside it, two without.
        String firstPicUrl = getFirstPicUrl(status);
        if (!TextUtils.isEmpty(firstPicUrl)) {
            loadImage(firstPicUrl, status, imageView);
            imageView.setVisibility(VISIBLE);
            statusText.setMaxLines(3);
        } else {
            imageView.setVisibility(GONE);
            statusText.setMaxLines(2);
        }
        // A title and a picture with no body text give the body a fixed placeholder instead of
        // leaving it empty.
        if (ps != null && !TextUtils.isEmpty(ps.titleFromHtml) && !TextUtils.isEmpty(firstPicUrl) && TextUtils.isEmpty(ps.textFromHtml)) {
            statusText.setVisibility(VISIBLE);
            statusText.setText("图片内容展示");
        }

    }

    private void loadImage(String imageUrl, Status status, NetImageView imageView) {
        // When the status has a size for picture 0, a fixed wide or tall size is requested;
        // otherwise a custom crop.
        if (StatusUtil.hasImageSize(status, 0)) {
            imageView.setImageUrl(buildImageUrl(imageUrl, StatusUtil.isWideImage(status, 0)));
        } else {
            //自定义裁剪
            imageView.setImageUrl(buildCustomImageUrl(imageUrl));
        }
    }

    /**
     * Non-empty input becomes its origin URL plus a size suffix, '!w450x300.jpg' for wide images;
     * null or empty input is returned unchanged.
     */
    private static String buildImageUrl(String firstImageUrl, boolean isWide) {
        String before = firstImageUrl;
        if (!TextUtils.isEmpty(firstImageUrl)) {
            firstImageUrl = StatusUtil.getOriginImageUrl(firstImageUrl);
            firstImageUrl += isWide ? "!w450x300.jpg" : "!h300x450.jpg";
        }
        return firstImageUrl == null ? before : firstImageUrl;
    }

    /**
     * Returns the input when it is empty or has no origin URL; otherwise the origin URL with the
     * custom crop suffix.
     */
    private static String buildCustomImageUrl(String source) {
        if (TextUtils.isEmpty(source)) {
            return source;
        } else {
            String origin = StatusUtil.getOriginImageUrl(source);
            if (TextUtils.isEmpty(origin)) {
                return source;
            } else {
                return origin + "!custom300.jpg";
            }
        }
    }

    /**
     * Returns null without pictures or an origin URL; with pic 'a.jpg,b.jpg' only 'a.jpg' is used,
     * giving its origin URL plus '!custom300.jpg'.
     */
    private String getFirstPicUrl(Status status) {
        if (TextUtils.isEmpty(status.getPic())) {
            return null;
        }
        String[] imageUrls = status != null && !TextUtils.isEmpty(status.getPic()) ? status.getPic().split(",") : new String[0];
        String first = StatusUtil.getOriginImageUrl(imageUrls[0]);
        String result = null;
        if (!TextUtils.isEmpty(first)) {
            result = first + "!custom300.jpg";
        }
        return result;
    }
}
