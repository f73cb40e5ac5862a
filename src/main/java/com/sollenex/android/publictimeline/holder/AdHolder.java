/*
 * Renders one advertisement row of the public timeline from the JSON carried by a PublicTimeline
 * entry. bindItem decodes that JSON into a PublicTimelineAd and fills the title or description
 * text. It picks a right-side image or a three-image footer from the image count, and colours the
 * text and tags from the theme. It also wires click and feedback actions. After layout, a posted
 * runnable reads the text's line count and moves the author block beside or below the image. The
 * adapter and fragment are held weakly and read again inside each listener. The adapter also
 * supplies the read state and receives click and removal updates.
 */
package com.sollenex.android.publictimeline.holder;

import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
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
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineAd;
import com.sollenex.android.publictimeline.PublicTimelineAdapterV2;
import com.sollenex.android.publictimeline.PublicTimelineItemFragmentV2;

import java.lang.ref.WeakReference;

public class AdHolder extends PublicTimelineBaseHolder {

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
  @BindView(R.id.short_topic_tag)
  TextView shortTopicTag;

  /**
   * Weak references keep this holder from holding the adapter or fragment in memory. The listeners
   * below call get() on them each time they fire.
   */
  WeakReference<PublicTimelineAdapterV2> adapterRef;
  WeakReference<PublicTimelineItemFragmentV2> fragmentRef;

  /**
   * Inflates the item against parent without attaching it, binds the annotated fields, marks the
   * holder as TYPE.AD and stores itself as the view's tag so it can be found again from the row
   * view.
   */
  public AdHolder(PublicTimelineAdapterV2 adapter, PublicTimelineItemFragmentV2 fragment, ViewGroup parent, LayoutInflater inflater) {

    itemView = inflater.inflate(R.layout.cmy_timeline_today_topic_item, parent, false);
    ButterKnife.bind(this, itemView);

    type = PublicTimelineAdapterV2.TYPE.AD;
    adapterRef = new WeakReference<>(adapter);
    fragmentRef = new WeakReference<>(fragment);
    itemView.setTag(this);
  }

  /**
   * The decoded ad is captured by the listeners created here. Each call replaces the earlier
   * listeners, so a recycled row always acts on the ad it last displayed.
   */
  @Override
  public void bindItem(@NonNull PublicTimelineItemFragmentV2 fragment, @NonNull final PublicTimeline timeline, final int position, @NonNull ImageLoader imageLoader, @NonNull DisplayImageOptions options) {
    final PublicTimelineAd ad = GsonProvider.getGson().fromJson(timeline.getData(), PublicTimelineAd.class);

    // An empty title falls back to the description, which SNBHtmlUtil parses at a size that
    // depends on position and shows in normal weight. A non-empty title is shown bold through
    // Html.fromHtml.
    if (TextUtils.isEmpty(ad.getTitle())) {
      topicText.setText(SNBHtmlUtil.parseHtml(ad.getDescription(), fragment.getContext(), true, FontUtil.getHtmlTextSize(position)));
      topicText.setTypeface(null, Typeface.NORMAL);
    } else {
      topicText.setText(Html.fromHtml(ad.getTitle()));
      topicText.setTypeface(null, Typeface.BOLD);
    }

    // The try only covers posting the runnable. The runnable itself runs later, outside this
    // block, so exceptions inside it are not caught here.
    try {
      // the layout depends on the measured line count, so it is adjusted after layout
      topicText.post(new Runnable() {
        @Override
        public void run() {
          // getLineCount is only meaningful after the text has been laid out, which is why this
          // check is posted. Rightimage visibility is set further down in bindItem, before the
          // runnable runs. When the image is visible and the text fits in fewer than three lines,
          // the author block sits beside the image. Otherwise it moves to the footer.
          if (rightImage.getVisibility() == View.VISIBLE && topicText.getLineCount() < 3) {
            authorsFootContainer.setVisibility(View.GONE);
            authorsRightContainer.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) rightImage.getLayoutParams();
            // The bottom margin grows with position. For position 2 it is dip2px(8) + 2 ×
            // dip2px(4), which is 16dp in pixels, truncated to int.
            imageParams.bottomMargin = (int) (DensityUtil.dip2px(8f) + position * DensityUtil.dip2px(4f));
            rightImage.setLayoutParams(imageParams);
          } else {
            authorsFootContainer.setVisibility(View.VISIBLE);
            authorsRightContainer.setVisibility(View.GONE);

            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) rightImage.getLayoutParams();
            imageParams.bottomMargin = (int) DensityUtil.dip2px(2f);
            rightImage.setLayoutParams(imageParams);
          }
        }
      });

    } catch (Exception e) {
      Logger.log("PublicTimelineAdapter", e.getMessage());
    }

    topicText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontUtil.getTextSize(position));

    // Ads the adapter reports as read are drawn in the theme's level4 text colour, and unread ones
    // in the level1 colour.
    if (adapterRef.get().isAdRead(ad.getAdId(), true)) {
      int colorId = ThemeUtil.getColorByAttr(R.attr.attr_text_level4_color, fragment.getContext().getTheme());
      topicText.setTextColor(colorId);
    } else {
      int colorId = ThemeUtil.getColorByAttr(R.attr.attr_text_level1_color, fragment.getContext().getTheme());
      topicText.setTextColor(colorId);
    }

    // One or two images show only the first, on the right. Three or more with a title hide the
    // right image and fill each child ImageView of the footer strip with the image at the same
    // index. Three or more without a title fall back to the single right image. Zero images hide
    // both.
    int imageCount = ad.getImages().length;
    if (imageCount == 1 || imageCount == 2) {
      rightImage.setVisibility(View.VISIBLE);
      footContainer.setVisibility(View.GONE);
      imageLoader.displayImage(ad.getImages()[0], rightImage, options);
    } else if (imageCount >= 3) {
      if (!TextUtils.isEmpty(ad.getTitle())) {
        rightImage.setVisibility(View.GONE);
        footContainer.setVisibility(View.VISIBLE);

        for (int i = 0; i < footContainer.getChildCount(); i++) {
          ImageView iv = (ImageView) footContainer.getChildAt(i);
          imageLoader.displayImage(ad.getImages()[i], iv, options);
        }
      } else {
        rightImage.setVisibility(View.VISIBLE);
        footContainer.setVisibility(View.GONE);
        imageLoader.displayImage(ad.getImages()[0], rightImage, options);
      }
    } else {
      rightImage.setVisibility(View.GONE);
      footContainer.setVisibility(View.GONE);
    }

    // Index 0 of the styled array is the highlight colour and index 1 the level4 colour.
    // Highlighted ads colour both tag views from index 0, others from index 1. The array is
    // recycled once both reads are done.
    int[] textColorHighlightResId = new int[]{
        R.attr.attr_text_highlight_color,
        R.attr.attr_text_level4_color
    };
    TypedArray mTypedArray = fragment.getContext().getTheme().obtainStyledAttributes(textColorHighlightResId);

    if (ad.isHighlight()) {
      topicTag.setTextColor(ThemeUtil.getColor(mTypedArray.getResourceId(0, 0)));
      shortTopicTag.setTextColor(ThemeUtil.getColor(mTypedArray.getResourceId(0, 0)));
    } else {
      topicTag.setTextColor(ThemeUtil.getColor(mTypedArray.getResourceId(1, 1)));
      shortTopicTag.setTextColor(ThemeUtil.getColor(mTypedArray.getResourceId(1, 1)));
    }

    mTypedArray.recycle();

    topicTag.setVisibility(View.VISIBLE);
    shortTopicTag.setVisibility(View.VISIBLE);
    topicTag.setText(ad.getTag());
    shortTopicTag.setText(ad.getTag());
    author.setVisibility(View.VISIBLE);
    leftAuthor.setVisibility(View.VISIBLE);
    author.setText(ad.getAdvertiser());
    leftAuthor.setText(ad.getAdvertiser());

    // A tap marks the ad as read and reports the click to the adapter. It then opens the ad's
    // target URL through UrlRouter with the fragment's context, and records a tracking event
    // carrying the ad id as promotion_id.
    container.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        adapterRef.get().setAdRead(ad.getAdId(), true);
        adapterRef.get().onAdClicked(ad.getAdId());
        UrlRouter.open(ad.getTargetUrl(), fragmentRef.get().getContext());

        TrackEvent ev = new TrackEvent(1100, 22);
        ev.addProperty("promotion_id", String.valueOf(ad.getAdId()));
        EventTracker.getInstance().track(ev);
      }
    });

    // Shared by both feedback buttons. The entry is removed and the list redrawn only while it is
    // still present, so a repeated tap removes nothing more but still records a tracking event.
    View.OnClickListener feedbackListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // remove the ad from the list
        if (adapterRef.get().getItems().contains(timeline)) {
          adapterRef.get().getItems().remove(timeline);
          adapterRef.get().notifyDataSetChanged();
        }

        TrackEvent ev = new TrackEvent(1100, 47);
        ev.addProperty("promotion_id", String.valueOf(ad.getAdId()));
        EventTracker.getInstance().track(ev);
      }
    };

    feedback.setVisibility(View.VISIBLE);
    leftFeedback.setVisibility(View.VISIBLE);
    feedback.setOnClickListener(feedbackListener);
    leftFeedback.setOnClickListener(feedbackListener);

    // Recorded on every bindItem call, so rebinding the same ad, for example when a recycled row
    // scrolls back into view, records the event again.
    TrackEvent ev = new TrackEvent(1100, 21);
    ev.addProperty("promotion_id", String.valueOf(ad.getAdId()));
    EventTracker.getInstance().track(ev);

  }
}
