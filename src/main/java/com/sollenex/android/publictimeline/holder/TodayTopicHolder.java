/*
 * Binds one "today topic" timeline entry into a list row. Each bind parses the entry's JSON
 * payload into a status, then chooses an image layout from the picture count and whether a title
 * exists, and sets the text, the colour for read or unread, the author lines, the tag and the
 * feedback buttons. Where the author row goes depends on how many lines the text wraps to, so that
 * choice is posted to run after layout. A touch on a feedback button records its on-screen
 * position first. The click that follows either drops the entry from the adapter's list or opens
 * the feedback screen with that position.
 */
package com.sollenex.android.publictimeline.holder;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.ThemeUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.FontUtil;
import com.rensara.framework.base.GsonHolder.GsonProvider;
import com.logging.core.Logger;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.community.feedback.TimelineFeedbackActivity;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.android.publictimeline.PublicTimelineAdapterV2;
import com.sollenex.android.publictimeline.PublicTimelineItemFragmentV2;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class TodayTopicHolder extends PublicTimelineBaseHolder {

    @BindView(R.id.today_topic_container)
    LinearLayout container;

    @BindView(R.id.topic_right_image)
    ImageView rightImage;

    @BindView(R.id.topic_foot_container)
    LinearLayout footContainer;

    @BindView(R.id.topic_text)
    TextView topicText;

    @BindView(R.id.topic_author_right_container)
    RelativeLayout authorsRightContainer;

    @BindView(R.id.topic_author_foot_container)
    RelativeLayout authorsFootContainer;

    @BindView(R.id.topic_author)
    TextView author;
    @BindView(R.id.topic_short_footer_text)
    TextView leftAuthor;
    @BindView(R.id.topic_short_footer_feedback)
    FrameLayout leftFeedback;

    @BindView(R.id.feedback)
    FrameLayout feedback;

    @BindView(R.id.topic_tag)
    TextView topicTag;

    /**
     * Held weakly so the row does not keep the adapter or fragment alive; the click handler
     * returns early once either is gone.
     */
    WeakReference<PublicTimelineAdapterV2> adapterRef;
    WeakReference<PublicTimelineItemFragmentV2> fragmentRef;

    /**
     * Filled by the touch listeners with the window coordinates of whichever feedback button was
     * pressed. The touch fires before the click, so the click reads the position of the same press
     * and sends y (index 1) as the offset.
     */
    int[] feedbackLocation = new int[2];

    /**
     * Tags the inflated view with this holder so the holder can be recovered from the row view
     * alone.
     */
    public TodayTopicHolder(PublicTimelineAdapterV2 adapter, PublicTimelineItemFragmentV2 fragment, ViewGroup parent, LayoutInflater inflater) {
        view = inflater.inflate(R.layout.cmy_timeline_today_topic_item, parent, false);
        ButterKnife.bind(this, view);
        holderType = PublicTimelineAdapterV2.TYPE.TODAY_TOPIC;
        adapterRef = new WeakReference<>(adapter);
        fragmentRef = new WeakReference<>(fragment);
        view.setTag(this);
    }

    @Override
    public void bindData(@NonNull final PublicTimelineItemFragmentV2 fragment, @NonNull final PublicTimeline timeline, final int index, @NonNull ImageLoader imageLoader, @NonNull DisplayImageOptions options) {

        // The status is parsed again from the timeline's raw data on every bind; nothing is cached
        // between binds.
        final PublicTimelineStatus status = GsonProvider.getGson().fromJson(timeline.getData(), PublicTimelineStatus.class);

        //images
        switch (status.getPic().length) {
            case 0:
                rightImage.setVisibility(View.GONE);
                footContainer.setVisibility(View.GONE);
                break;
            case 1:
            case 2:
                rightImage.setVisibility(View.VISIBLE);
                footContainer.setVisibility(View.GONE);
                imageLoader.displayImage(status.getPic()[0], rightImage, options);
                break;
            default:
                if (!TextUtils.isEmpty(status.getTopicTitle())) {
                    rightImage.setVisibility(View.GONE);
                    footContainer.setVisibility(View.VISIBLE);
                    // Fills the strip's image views in order, with child i taking picture i.
                    for (int i = 0; i < footContainer.getChildCount(); i++) {
                        ImageView image = (ImageView) footContainer.getChildAt(i);
                        imageLoader.displayImage(status.getPic()[i], image, options);
                    }
                } else {
                    rightImage.setVisibility(View.VISIBLE);
                    footContainer.setVisibility(View.GONE);
                    imageLoader.displayImage(status.getPic()[0], rightImage, options);
                }

                break;
        }

        // Without a title, the description is formatted as HTML at the secondary size in normal
        // weight. A title is shown bold instead.
        if (TextUtils.isEmpty(status.getTopicTitle())) {
            topicText.setText(SNBHtmlUtil.formatHtml(status.getTopicDesc(), fragment.getContext(), true, FontUtil.getSecondaryTextSize(index)));
            topicText.setTypeface(null, Typeface.NORMAL);
        } else {
            topicText.setText(Html.fromHtml(status.getTopicTitle()));
            topicText.setTypeface(null, Typeface.BOLD);
        }

        try {
            // Posted so it runs after the next layout pass, when getLineCount reflects the text
            // and size set in this bind. Read synchronously, the count would still describe the
            // previous content.
            topicText.post(new Runnable() {
                @Override
                public void run() {
                    // A short text beside a visible right image puts the author row next to the
                    // image. The image's bottom margin then grows with index as 8dp + index × 4dp,
                    // so index 2 gives 16dp. In every other case the author row moves below and
                    // the margin is 2dp.
                    if (rightImage.getVisibility() == View.VISIBLE && topicText.getLineCount() < 3) {
                        authorsFootContainer.setVisibility(View.GONE);
                        authorsRightContainer.setVisibility(View.VISIBLE);


                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rightImage.getLayoutParams();
                        params.bottomMargin = (int) ((DensityUtil.dpToPx(8.0F) + (index * DensityUtil.dpToPx(4.0F))));
                        rightImage.setLayoutParams(params);
                    } else {

                        authorsFootContainer.setVisibility(View.VISIBLE);
                        authorsRightContainer.setVisibility(View.GONE);

                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rightImage.getLayoutParams();
                        params.bottomMargin = (int) (DensityUtil.dpToPx(2.0F));
                        rightImage.setLayoutParams(params);

                    }
                }
            });
        } catch (Exception e) {
            Logger.error("PublicTimelineAdapter", e.getMessage());
        }


        // Set synchronously, so the posted line-count check measures with this size.
        topicText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontUtil.getTextSize(index));


        // Already-read entries use the level-4 text colour, and unread ones use the level-1
        // colour.
        if (adapterRef.get().isReaded(status.getStatusId(), false)) {
            int colorText = ThemeUtil.getThemeColor(R.attr.attr_text_level4_color, fragment.getContext().getTheme());
            topicText.setTextColor(colorText);
        } else {
            int colorText = ThemeUtil.getThemeColor(R.attr.attr_text_level1_color, fragment.getContext().getTheme());
            topicText.setTextColor(colorText);
        }

        // One listener serves both feedback buttons; the button's id tells them apart further
        // down.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapterRef.get() == null || fragmentRef.get() == null) {
                    return;
                }

                TrackEvent event = new TrackEvent(1100, 47);
                event.addProperty("status_id", String.valueOf(status.getStatusId()));
                EventTracker.getInstance().track(event);

                // A promotion, or an entry with no feedback options, is removed from the list and
                // the whole list is refreshed. Otherwise the feedback screen opens with the ids,
                // symbol and options of this status.
                if (adapterRef.get().getTimelines().contains(timeline)
                        && (status.isPromotion() || status.getFeedback() == null)) {
                    adapterRef.get().getTimelines().remove(timeline);
                    adapterRef.get().notifyDataSetChanged();
                } else {
                    Intent intent = new Intent(fragmentRef.get().getContext(), TimelineFeedbackActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putFloat("extra_offset", feedbackLocation[1]);
                    bundle.putLong("extra_timeline_id", timeline.getTimelineId());
                    bundle.putInt("extra_strategy_id", status.getStrategyId());
                    bundle.putLong("extra_status_id", status.getStatusId());
                    bundle.putString("extra_symbol", status.getLinkStockSymbol());
                    bundle.putParcelableArrayList("extra_feedback", status.getFeedback());

                    // Marks that the press came from the short-footer button rather than the
                    // right-side one.
                    if (view.getId() == R.id.topic_short_footer_feedback) {
                        bundle.putBoolean("extra_is_center", true);
                    }

                    intent.putExtras(bundle);
                    adapterRef.get().getActivity().startActivity(intent);
                    // Passing 0 for both animations suppresses the activity transition.
                    fragmentRef.get().getActivity().overridePendingTransition(0, 0);
                }

            }
        };
        feedback.setOnClickListener(onClickListener);
        leftFeedback.setOnClickListener(onClickListener);

        // Both author texts are always filled. Which of the two containers is visible is decided
        // by the posted layout check.
        if (status.getUser() != null) {
            author.setVisibility(View.VISIBLE);
            leftAuthor.setVisibility(View.VISIBLE);
            author.setText(buildAuthorLine(status, timeline.getColumnName(), false));
            leftAuthor.setText(buildAuthorLine(status, timeline.getColumnName(), true));
        } else {
            author.setVisibility(View.GONE);
            leftAuthor.setVisibility(View.GONE);
        }

        // Hidden as INVISIBLE, not GONE, so the buttons keep their space and the row layout does
        // not shift.
        if (status.getFeedback() != null || status.isPromotion()) {
            feedback.setVisibility(View.VISIBLE);
            leftFeedback.setVisibility(View.VISIBLE);
        } else {
            feedback.setVisibility(View.INVISIBLE);
            leftFeedback.setVisibility(View.INVISIBLE);
        }

        feedback.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed, so the normal click still fires
                // after the position is stored.
                feedback.getLocationInWindow(feedbackLocation);
                return false;
            }
        });

        leftFeedback.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                leftFeedback.getLocationInWindow(feedbackLocation);
                return false;
            }
        });

        if (TextUtils.isEmpty(status.getTag())) {
            topicTag.setVisibility(View.GONE);
        } else {
            topicTag.setVisibility(View.VISIBLE);
            topicTag.setText(status.getTag());
        }

        // Tracked on every bind, so each rebind of a promotion row records another event.
        if (status.isPromotion()) {
            TrackEvent event = new TrackEvent(1100, 41);
            event.addProperty("dan_id", String.valueOf(timeline.getDanId()));
            event.addProperty("url", String.valueOf(status.getTarget()));
            EventTracker.getInstance().track(event);
        }
    }

    /**
     * Builds the author line as screen name, then " · " plus the linked stock description or,
     * failing that, the column name. A reply count is added after that when the count is positive.
     * The short form shows the reply count only when there is no stock or column text, and it
     * shows nothing beyond the name when neither applies. The long form appends both parts.
     */
    private String buildAuthorLine(PublicTimelineStatus status, String columnName, boolean isShort) {
        String stockComment = "";

        if (!TextUtils.isEmpty(status.getLinkStockDesc())) {
            stockComment = String.format(" · %s", status.getLinkStockDesc());
        } else if (!TextUtils.isEmpty(columnName)) {
            stockComment = String.format(" · %s", columnName);
        }

        String counts = String.valueOf(status.getReplyCount());
        // Counts above 10000 are scaled to units of 10000 with one decimal and the 万 suffix, so
        // 12345 becomes "1.2万". Exactly 10000 stays as "10000".
        if (status.getReplyCount() > 10000) {
            counts = String.format(Locale.CHINA, "%.1f万", status.getReplyCount() / 10000.0);
        }

        String replyCount = String.format(Locale.CHINA, "%s评论", counts);

        String result;

        if (isShort) {
            if (!TextUtils.isEmpty(stockComment)) {
                result = String.format(Locale.CHINA, "%s%s", status.getUser().getScreenName(), stockComment);
            } else if (status.getReplyCount() > 0) {
                result = String.format(Locale.CHINA, "%s · %s", status.getUser().getScreenName(), replyCount);
            } else {
                result = status.getUser().getScreenName();
            }
        } else {
            // For example, name "A", column "C" and 5 replies give "A · C · 5评论". With no column
            // text, the result is "A · 5评论".
            if (status.getReplyCount() > 0) {
                stockComment = String.format("%s · %s", stockComment, replyCount);
            }

            result = String.format(Locale.CHINA, "%s%s", status.getUser().getScreenName(), stockComment);
        }

        return result;
    }


}
