/*
 * Drives a list of public-timeline rows in which each PublicTimeline item carries a numeric
 * category and a JSON data string. toUiType maps the category to a UI_TYPE, getView inflates or
 * reuses a row for that type, and a per-type holder parses the JSON and binds it on every call.
 * State shared by all rows lives in adapter fields and is applied at each bind: the font size
 * level from default preferences, night-mode colours, placeholder image options, and the read
 * status and ad ids. Row clicks open detail screens, URLs or the feedback screen and send tracking
 * events, while feedback on ads and promotions removes the item from the list directly. Read ids
 * are kept newest-first in memory and reach preferences only when saveReadIds is called.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.base.ClientManager;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.base.ThemeUtil;
import com.sollenex.android.base.UrlHelper;
import com.sollenex.android.base.http.ApiClient;
import com.sollenex.android.base.storage.preference.PrefsHelper;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.FontUtil;
import com.rensara.framework.base.GsonHolder.GsonProvider;
import com.sollenex.android.base.util.ImageOptionsUtil;
import com.logging.core.Logger;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.client.ApiCallback;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.WebViewActivity;
import com.sollenex.android.common.adapter.BaseListAdapter;
import com.sollenex.android.common.model.SNBEvent;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.feedback.TimelineFeedbackActivity;
import com.sollenex.android.community.model.HotSpot;
import com.sollenex.android.community.model.HotTag;
import com.sollenex.android.community.model.Interview;
import com.sollenex.business.community.model.LiveNews;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineAd;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.business.community.model.QuoteCards;
import com.sollenex.android.community.model.RecommendStock;
import com.sollenex.android.community.model.RecommendUser;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.publictimeline.BaseTimelineFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of every category share one adapter. getItemViewType gives each UI_TYPE its own view type,
 * which keeps the list from handing one category's recycled row to another category's binder.
 */
public class PublicTimelineAdapter extends BaseListAdapter<PublicTimeline> {

  /**
   * Process-wide loader used for every picture in the topic and ad rows, always with
   * pictureOptions.
   */
  private ImageLoader imageLoader = ImageLoader.getInstance();
  /**
   * Built in applyTheme so that placeholder images follow the day or night logo.
   */
  private DisplayImageOptions pictureOptions;

  private Context context;
  private LayoutInflater inflater;
  /**
   * Owner fragment: starts the status detail screen for a result, supplies the activity whose
   * transition is overridden, owns API callbacks, and receives rewritten recommendation data.
   */
  private BaseTimelineFragment timelineFragment;
  /**
   * Null until loadReadIds runs, then holds status ids with the most recently read first, because
   * markReaded inserts at index 0.
   */
  private ArrayList<Long> readStatusIds;
  /**
   * Same lazy, newest-first rule as readStatusIds, but for ad ids, which are checked and marked
   * with isAd set to true.
   */
  private ArrayList<Long> readAdIds;
  private int defaultLogoRes;
  /**
   * Holds colour resource ids, not colour values; ThemeUtil.getColor resolves them when a
   * market-live row is bound.
   */
  private int highlightColor = com.sollenex.android.R.color.org;
  private int level1Color = com.sollenex.android.R.color.blk_level1;
  /**
   * Scale index passed to every FontUtil size lookup and to the image bottom-margin formula; it
   * starts at 1, the same default the preference read uses.
   */
  private int fontSizeLevel = 1;
  /**
   * Kept in a field so the adapter holds a strong reference, since SharedPreferences holds
   * registered listeners only weakly.
   */
  private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = null;
  /**
   * One adapter instance is shared by every USER recommendation row; bindRecommendView creates it
   * lazily and later only swaps its elements.
   */
  private RecommendAdapter userRecommendAdapter;
  /**
   * Shared in the same way as userRecommendAdapter, for STOCK recommendation rows.
   */
  private RecommendAdapter stockRecommendAdapter;

  /**
   * Formats market-live timestamps as hour and minute, for example 09:35.
   */
  private DateFormat timeFormat = new SimpleDateFormat("HH:mm");

  /**
   * getItemViewType returns these ordinals as view type ids, so reordering or adding constants
   * changes the ids, and getViewTypeCount must stay above the largest ordinal.
   */
  public enum UI_TYPE {
      UI_TYPE_TODAY_TOPIC,
      UI_TYPE_INTERVIEW,
      UI_TYPE_STOCK_MARKET_LIVE,
      UI_TYPE_HOT_SPOT,
      UI_TYPE_HOT_TAG,
      UI_TYPE_REFRESH,
      UI_TYPE_RECOMMEND,
      UI_TYPE_AD,
      UI_TYPE_UNKNOWN
  }

  public PublicTimelineAdapter(BaseTimelineFragment fragment) {
    super(fragment.getContext());
    this.context = fragment.getContext();
    this.timelineFragment = fragment;
    this.inflater = LayoutInflater.from(context);

    // The theme is read only here, so a night-mode switch takes effect only in a newly built
    // adapter.
    applyTheme();
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    // Falls back to level 1 when the user never chose a font size.
    fontSizeLevel = preferences.getInt(ThemeUtil.getString(com.sollenex.android.R.string
        .key_font_size_level), 1);
    preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

      @Override
      public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the font size key is handled; changes to any other preference are ignored.
        if (key.equals(getContext()
            .getString(com.sollenex.android.R.string.key_font_size_level))) {
          fontSizeLevel = sharedPreferences.getInt(key, 1);
          // Rebinding every visible row applies the new level to text sizes and image margins at
          // once.
          notifyDataSetChanged();
        }
      }
    };
    preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
  }

  /**
   * Chooses the night or day default logo and, in night mode, the night level-1 colour, then
   * rebuilds the image options from them.
   */
  private void applyTheme() {
    if (ThemeManager.getInstance().isNightMode()) {
      defaultLogoRes = com.sollenex.android.R.drawable.default_logo_night;
      this.level1Color = com.sollenex.android.R.color.blk_level1_night;
      this.highlightColor = com.sollenex.android.R.color.org;
    } else {
      defaultLogoRes = com.sollenex.android.R.drawable.default_logo;
    }

    // The same default logo is passed to all three builder options, so every non-loaded picture
    // state shows that logo.
    pictureOptions = ImageOptionsUtil.builder().b(defaultLogoRes)
        .c(defaultLogoRes)
        .a(defaultLogoRes)
        .build();
  }


  /**
   * Builds or reuses a row for the item's UI_TYPE and then binds it. A recycled view is kept only
   * when its tag is the matching holder class; otherwise a fresh row is inflated.
   */
  @Override public View getView(int position, View convertView, ViewGroup parent) {
    // getItem is cast because the base adapter returns it untyped; every entry is expected to be a
    // PublicTimeline.
    final PublicTimeline timeline = (PublicTimeline) getItem(position);
    TodayTopicViewHolder holder = null;
    InterviewViewHolder interviewViewHolder = null;
    MarketLiveViewHolder marketLiveViewHolder = null;
    RefreshViewHolder refreshViewHolder = null;
    HotSpotViewHolder hotSpotViewHolder = null;
    AdViewHolder adViewHolder = null;
    HotTagViewHolder hotTagViewHolder = null;

    // No recycled view: inflate the layout for this type. Each create method stores its holder as
    // the view tag so that later reuse can find it.
    if (convertView == null) {
      if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_TODAY_TOPIC) {
        holder = new TodayTopicViewHolder();
        convertView = createTodayTopicView(parent, holder);
      } else if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_INTERVIEW) {
        interviewViewHolder = new InterviewViewHolder();
        convertView = createInterviewView(parent, interviewViewHolder);
      } else if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_STOCK_MARKET_LIVE) {
        marketLiveViewHolder = new MarketLiveViewHolder();
        convertView = createMarketLiveView(parent, marketLiveViewHolder);
      } else if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_REFRESH) {
        refreshViewHolder = new RefreshViewHolder();
        convertView = createRefreshView(parent, refreshViewHolder);
      } else if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_AD) {
        adViewHolder = new AdViewHolder();
        convertView = createAdView(parent, adViewHolder);
      } else if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_HOT_SPOT) {
        hotSpotViewHolder = new HotSpotViewHolder();
        convertView = createHotSpotView(parent, hotSpotViewHolder);
      } else if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_HOT_TAG) {
        hotTagViewHolder = new HotTagViewHolder();
        convertView = createHotTagView(parent, hotTagViewHolder);
      } else if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_RECOMMEND) {
        // Recommendation rows build their holder from the inflated view, and its constructor sets
        // the tag. They are bound right here because there is no holder variable for the final
        // bind chain.
        convertView = inflater.inflate(R.layout.timeline_recommend_container, parent, false);
        RecommendViewHolder recommendViewHolder = new RecommendViewHolder(convertView);
        bindRecommendView(timeline, recommendViewHolder);

      } else {
        // Unknown categories still need a view to return, so a divider is inflated and hidden,
        // leaving the row with no visible content.
        convertView = inflater.inflate(R.layout.widget_line_divider, parent, false);
        convertView.setVisibility(View.GONE);
      }
    } else {
      // Recycled view: the tag check guards against a view whose holder class does not match this
      // item's type, in which case a new row is inflated and the recycled view is dropped.
      if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_TODAY_TOPIC) {
        if (convertView.getTag() instanceof TodayTopicViewHolder) {
          holder = (TodayTopicViewHolder) convertView.getTag();
        } else {
          holder = new TodayTopicViewHolder();
          convertView = createTodayTopicView(parent, holder);
        }
      } else if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_INTERVIEW) {
        if (convertView.getTag() instanceof InterviewViewHolder) {
          interviewViewHolder = (InterviewViewHolder) convertView.getTag();
        } else {
          interviewViewHolder = new InterviewViewHolder();
          convertView = createInterviewView(parent, interviewViewHolder);
        }
      } else if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_STOCK_MARKET_LIVE) {
        if (convertView.getTag() instanceof MarketLiveViewHolder) {
          marketLiveViewHolder = (MarketLiveViewHolder) convertView.getTag();
        } else {
          marketLiveViewHolder = new MarketLiveViewHolder();
          convertView = createMarketLiveView(parent, marketLiveViewHolder);
        }
      } else if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_REFRESH) {
        if (convertView.getTag() instanceof RefreshViewHolder) {
          refreshViewHolder = (RefreshViewHolder) convertView.getTag();
        } else {
          refreshViewHolder = new RefreshViewHolder();
          convertView = createRefreshView(parent, refreshViewHolder);
        }
      } else if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_HOT_SPOT) {
        if (convertView.getTag() instanceof HotSpotViewHolder) {
          hotSpotViewHolder = (HotSpotViewHolder) convertView.getTag();
        } else {
          hotSpotViewHolder = new HotSpotViewHolder();
          convertView = createHotSpotView(parent, hotSpotViewHolder);
        }
      } else if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_HOT_TAG) {
        if (convertView.getTag() instanceof HotTagViewHolder) {
          hotTagViewHolder = (HotTagViewHolder) convertView.getTag();
        } else {
          hotTagViewHolder = new HotTagViewHolder();
          convertView = createHotTagView(parent, hotTagViewHolder);
        }
      } else if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_AD) {
        if (convertView.getTag() instanceof AdViewHolder) {
          adViewHolder = (AdViewHolder) convertView.getTag();
        } else {
          adViewHolder = new AdViewHolder();
          convertView = createAdView(parent, adViewHolder);
        }

      } else if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_RECOMMEND) {
        // A recycled recommendation row is rebound only when its tag is a RecommendViewHolder.
        // Otherwise the recycled view is returned unchanged, and the same happens for unknown
        // categories.
        if (convertView.getTag() instanceof RecommendViewHolder) {
          RecommendViewHolder recommendViewHolder = (RecommendViewHolder) convertView.getTag();
          bindRecommendView(timeline, recommendViewHolder);
        }
      }
    }

    // Exactly one branch binds, chosen by type again. Recommendation and unknown rows match none
    // of them, since they were already handled above.
    if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_TODAY_TOPIC && holder != null) {
      holder.bind(timeline);
    } else if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_INTERVIEW && interviewViewHolder != null) {
      interviewViewHolder.bind(timeline);
    } else if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_STOCK_MARKET_LIVE && marketLiveViewHolder != null) {
      marketLiveViewHolder.bind(timeline);
    } else if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_REFRESH && refreshViewHolder != null) {
      refreshViewHolder.bind(timeline);
    } else if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_HOT_SPOT && hotSpotViewHolder != null) {
      hotSpotViewHolder.bind(timeline);
    } else if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_AD && adViewHolder != null) {
      adViewHolder.bind(timeline);
    } else if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_HOT_TAG && hotTagViewHolder != null) {
      hotTagViewHolder.bind(timeline);
    }
    return convertView;
  }

  /**
   * The item's category decides the view type through toUiType. For example, categories 0 to 4 and
   * 12 all share the ordinal of UI_TYPE_TODAY_TOPIC.
   */
  @Override public int getItemViewType(int position) {
    PublicTimeline timeline = (PublicTimeline) getItem(position);
    UI_TYPE type = toUiType(timeline.getCategory());
    return type.ordinal();

  }

  /**
   * The list requires every getItemViewType result to be below this count; the nine UI_TYPE
   * ordinals run from 0 to 8, so 10 covers them.
   */
  @Override public int getViewTypeCount() {
    return 10;
  }

  /**
   * Holds the views of a topic row, whose layout lets the author line sit either beside the
   * picture (rightContainer) or below the text (authorFootContainer).
   */
  private class TodayTopicViewHolder {
    /**
     * Window coordinates of whichever feedback button was last touched; the touch listeners fill
     * it before the click fires, and index 1, the y value, is sent as the dialog offset.
     */
    int[] touchLocation = new int[2];

    LinearLayout container;
    TextView topicText;
    ImageView singleImage;
    LinearLayout footContainer;
    RelativeLayout rightContainer;
    RelativeLayout authorFootContainer;
    TextView authorText;
    TextView footerText;
    FrameLayout feedback;
    FrameLayout shortFeedback;
    TextView tagText;

    private void bind(final PublicTimeline timeline) {
      // The status is parsed from the item's JSON on every bind, so the click listeners below
      // capture this bind's status and not a cached one.
      final PublicTimelineStatus status = GsonProvider.getGson()
          .fromJson(timeline.getData(), PublicTimelineStatus.class);
      // Picture layout by count: one or two pictures show only the first at the side; three or
      // more with a title fill the row of small images; three or more without a title show only
      // the first; none hides both.
      int imageCount = status.getPic().length;
      if (imageCount == 1 || imageCount == 2) {
        singleImage.setVisibility(View.VISIBLE);
        footContainer.setVisibility(View.GONE);
        imageLoader.displayImage(status.getPic()[0], singleImage, pictureOptions);
      } else if (imageCount >= 3) {
        if (!TextUtils.isEmpty(status.getTopicTitle())) {
          singleImage.setVisibility(View.GONE);
          footContainer.setVisibility(View.VISIBLE);
          // Child i of the image row receives picture i, so the picture array needs at least as
          // many entries as the row has children.
          for (int i = 0; i < footContainer.getChildCount(); i++) {
            ImageView imageView = (ImageView) footContainer.getChildAt(i);
            imageLoader.displayImage(status.getPic()[i], imageView, pictureOptions);
          }
        } else {
          singleImage.setVisibility(View.VISIBLE);
          footContainer.setVisibility(View.GONE);
          imageLoader.displayImage(status.getPic()[0], singleImage, pictureOptions);
        }
      } else {
        singleImage.setVisibility(View.GONE);
        footContainer.setVisibility(View.GONE);
      }

      // With no title, the description is rendered as spanned HTML in normal weight; with a title,
      // the title's HTML is shown in bold.
      if (TextUtils.isEmpty(status.getTopicTitle())) {
        topicText.setText(
            SNBHtmlUtil.toSpannedDescription(status.getTopicDesc(), context, true,
                FontUtil.getTitleHtmlSize(fontSizeLevel)));
        topicText.setTypeface(null, Typeface.NORMAL);
      } else {
        topicText.setText(Html.fromHtml(status.getTopicTitle()));
        topicText.setTypeface(null, Typeface.BOLD);
      }

      try {
        // Posting defers the work until the TextView has been laid out, so getWidth and
        // getLineCount return measured values rather than zero.
        topicText.post(new Runnable() {
          @Override public void run() {
            int topicWidth = topicText.getWidth();
            int lineCount = 0;
            // A side picture beside text of fewer than three lines puts the author line in the
            // right container. Otherwise the author line moves to the foot under the text, and the
            // text is capped at three lines.
            if (singleImage.getVisibility() == View.VISIBLE
                && topicText.getLineCount() < 3) {
              authorFootContainer.setVisibility(View.GONE);
              rightContainer.setVisibility(View.VISIBLE);
              lineCount = 1;
              RelativeLayout.LayoutParams layoutParams =
                  (RelativeLayout.LayoutParams) singleImage.getLayoutParams();
              // The margin grows with font size. For example, level 2 gives 8dp plus 2 times 4dp,
              // which is 16dp, converted to pixels.
              layoutParams.bottomMargin =
                  (int) (DensityUtil.dpToPx(8.0F) + fontSizeLevel * DensityUtil.dpToPx(4.0F));
              singleImage.setLayoutParams(layoutParams);
            } else {
              authorFootContainer.setVisibility(View.VISIBLE);
              rightContainer.setVisibility(View.GONE);
              lineCount = 3;
              RelativeLayout.LayoutParams layoutParams =
                  (RelativeLayout.LayoutParams) singleImage.getLayoutParams();
              layoutParams.bottomMargin = (int) DensityUtil.dpToPx(2.0F);
              singleImage.setLayoutParams(layoutParams);
            }
            // The text is cut to three line widths minus padding. For example, a 300px width with
            // padding p allows 900 minus p pixels of text before the trailing ellipsis.
            if (lineCount == 3) {
              int padding = FontUtil.getLiveHtmlSize(fontSizeLevel);
              CharSequence elText = TextUtils.ellipsize(topicText.getText(),
                  topicText.getPaint(), topicWidth * lineCount - padding,
                  TextUtils.TruncateAt.END);
              topicText.setText(elText);
            }
          }
        });
      } catch (Exception e) {
        Logger.log("PublicTimelineAdapter", e.getMessage());
      }

      // Set after the post call, but the posted runnable runs later and so measures text at this
      // size.
      topicText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
          FontUtil.getTitleTextSize(fontSizeLevel));

      // Read statuses use the theme's level-4 text colour and unread ones use level 1; the list is
      // read lazily from preferences on first use.
      if (isReaded(status.getStatusId(), false)) {
        int color = ThemeUtil.getAttrColor(com.sollenex.android.R.attr.attr_text_level4_color,context.getTheme());
        topicText.setTextColor(color);
      } else {
        int color = ThemeUtil.getAttrColor(com.sollenex.android.R.attr.attr_text_level1_color,context.getTheme());
        topicText.setTextColor(color);
      }

      //feedback
      class FeedbackOnClickListener implements View.OnClickListener {
        /**
         * One instance serves each of the two feedback buttons. A short-footer click is told apart
         * only by the view id checked below.
         */
        @Override public void onClick(View v) {
          SNBEvent event =
              new SNBEvent(1100, 47);
          // The feedback-click event is tracked before the branch, so it is sent whether the item
          // is removed or the dialog opens.
          event.addProperty("status_id", String.valueOf(status.getStatusId()));

          EventTracker.getInstance().track(event);

          //promotion or no feedback: just remove the item
          if (getList().contains(timeline)
              && (status.isPromotion() || status.getFeedback() == null)) {
            getList().remove(timeline);
            PublicTimelineAdapter.this.notifyDataSetChanged();
          } else {
            //show feedback dialog
            Intent intent = new Intent(context, TimelineFeedbackActivity.class);
            Bundle bundle = new Bundle();
            // Uses the y coordinate recorded by the touch listener just before this click.
            bundle.putFloat("extra_offset", touchLocation[1]);
            bundle.putLong("extra_timeline_id", timeline.getTimelineId());
            bundle.putInt("extra_strategy_id", status.getStrategyId());
            bundle.putLong("extra_status_id", status.getStatusId());
            bundle.putString("extra_symbol", status.getLinkStockSymbol());
            bundle.putParcelableArrayList("extra_feedback",
                status.getFeedback());
            // Only the short-footer button marks the dialog as centred.
            if (v.getId() == R.id.topic_short_footer_feedback) {
              bundle.putBoolean("extra_is_center", true);
            }

            intent.putExtras(bundle);
            context.startActivity(intent);
            // Passing zero for both animations shows the feedback screen without a transition.
            timelineFragment.getActivity().overridePendingTransition(0,0);
          }
        }
      }


      feedback.setOnClickListener(new FeedbackOnClickListener());
      shortFeedback.setOnClickListener(new FeedbackOnClickListener());

      //Author name & footer tag
      if (status.getUser() != null) {
        authorText.setVisibility(View.VISIBLE);
        footerText.setVisibility(View.VISIBLE);
        authorText.setText(formatAuthorLine(status, timeline.getColumnName(), false));
        footerText.setText(formatAuthorLine(status, timeline.getColumnName(), true));
      } else {
        authorText.setVisibility(View.GONE);
        footerText.setVisibility(View.GONE);
      }

      // INVISIBLE keeps the button's space in the layout, so rows with and without feedback line
      // up the same way.
      if (status.getFeedback() != null || status.isPromotion()) {
        feedback.setVisibility(View.VISIBLE);
        shortFeedback.setVisibility(View.VISIBLE);
      } else {
        feedback.setVisibility(View.INVISIBLE);
        shortFeedback.setVisibility(View.INVISIBLE);
      }
      // Returning false leaves the event unconsumed, so the click listener still runs after the
      // location is recorded.
      feedback.setOnTouchListener(new View.OnTouchListener() {
        @Override public boolean onTouch(View v, MotionEvent event) {
          feedback.getLocationInWindow(touchLocation);
          return false;
        }
      });
      shortFeedback.setOnTouchListener(new View.OnTouchListener() {
        @Override public boolean onTouch(View v, MotionEvent event) {
          shortFeedback.getLocationInWindow(touchLocation);
          return false;
        }
      });

      // The tag view collapses when the status has no tag text.
      if (TextUtils.isEmpty(status.getTag())) {
        tagText.setVisibility(View.GONE);
      } else {
        tagText.setVisibility(View.VISIBLE);
        tagText.setText(status.getTag());
      }

      // Promotions open their target URL and count an ad click. Other statuses open a quote-card
      // web page or the status detail screen, become read and send a click event with their list
      // position.
      container.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (status.isPromotion()) {
            UrlRouter.open(status.getTarget(), context);
            //事件跟踪,广告点击
            SNBEvent event = new SNBEvent(1100, 42);
            event.addProperty("dan_id", String.valueOf(timeline.getDanId()));
            event.addProperty("url", String.valueOf(status.getTarget()));
            EventTracker.getInstance().track(event);
          } else {
            // A status with quote cards opens the first card's target URL, prefixed with the
            // router's base URL, in the web view instead of the detail screen.
            if (status.getQuoteCards() != null && status.getQuoteCards().size() > 0) {
              Intent intent = new Intent(getContext(), WebViewActivity.class);
              intent.putExtra("extra_status_id", status.getStatusId());
              intent.putExtra("extra_url_path",
                  UrlRouter.BASE_URL + ((QuoteCards) status.getQuoteCards().get(0)).getTargetUrl());
              getContext().startActivity(intent);
            } else {
              Intent intent = new Intent(context, StatusDetailActivity.class);
              intent.putExtra("status_id", status.getStatusId());
              intent.putExtra("extra_source", "ptl");
              // Started through the fragment with request code 1, so the result is delivered to
              // the fragment and not to this adapter.
              timelineFragment.startActivityForResult(intent, 1);
            }
            //set status read
            markReaded(status.getStatusId(), false);

            //event logger
            SNBEvent event = new SNBEvent(1100, 43);
            event.addProperty("status_id", String.valueOf(status.getStatusId()));
            event.addProperty("category_id", String.valueOf(timeline.getCategory()));
            event.addProperty("recommend_strategy_id",
                String.valueOf(status.getStrategyId()));
            // Position counts items up to and including the clicked one, minus category-9997
            // markers before it. For example, with A, a marker and then B, clicking B gives A=1,
            // marker=2-1=1, B=2.
            if (getList().contains(timeline)) {
              int position = 0;
              for (PublicTimeline publicTimeline : getList()) {
                position++;
                if (publicTimeline.getTimelineId() == timeline.getTimelineId()) {
                  break;
                }
                if (publicTimeline.getCategory() == 9997) {
                  position--;
                }
              }
              event.addProperty("position", String.valueOf(position));
            }

            if (!TextUtils.isEmpty(status.getLinkStockDesc())) {
              event.addProperty("link_stock_desc", status.getLinkStockDesc());
            }

            EventTracker.getInstance().track(event);
          }
        }
      });

      // This ad-visible event is sent on every bind of a promotion, including rebinds after
      // scrolling or notifyDataSetChanged.
      if (status.isPromotion()) {
        //事件跟踪,广告可见
        SNBEvent event = new SNBEvent(1100, 41);
        event.addProperty("dan_id", String.valueOf(timeline.getDanId()));
        event.addProperty("url", String.valueOf(status.getTarget()));
        EventTracker.getInstance().track(event);
      }
    }
  }

  /**
   * Builds the author line from the screen name, an optional source (the linked stock description,
   * else the column name) and the reply count. It expects a non-null user.
   */
  private String formatAuthorLine(PublicTimelineStatus status, String columnName, boolean isShort) {
    String statusSource = "";
    if (!TextUtils.isEmpty(status.getLinkStockDesc())) {
      statusSource = String.format(" · %s", status.getLinkStockDesc());
    } else if (!TextUtils.isEmpty(columnName)) {
      statusSource = String.format(" · %s", columnName);
    }

    String replyCount = String.valueOf(status.getReplyCount());
    // Counts above 10000 are shown in units of ten thousand with one decimal. For example, 12345
    // becomes 1.2万, while exactly 10000 stays as 10000.
    if (status.getReplyCount() > 10000) {
      replyCount = String.format(Locale.CHINA, "%.1f万",
          status.getReplyCount() / 10000.0);
    }

    String replyStr = String.format(Locale.CHINA, "%s评论", replyCount);

    String line = "";

    // The short form shows at most one extra part: the source if there is one, otherwise the reply
    // count if above zero, otherwise only the name.
    if (isShort) {
      if (!TextUtils.isEmpty(statusSource)) {
        line = String.format(Locale.CHINA, "%s%s", status.getUser().getScreenName(),
            statusSource);
      } else if (status.getReplyCount() > 0) {
        line = String.format(Locale.CHINA, "%s · %s", status.getUser().getScreenName(), replyStr);
      } else {
        line = status.getUser().getScreenName();
      }
    } else {
      // The long form shows both parts. For example, the source " · X" with 5 replies becomes " ·
      // X · 5评论", giving the name followed by that text; with no source and no replies, only the
      // name remains.
      if (status.getReplyCount() > 0) {
        statusSource = String.format("%s · %s", statusSource, replyStr);
      }
      line = String.format(Locale.CHINA, "%s%s", status.getUser().getScreenName(), statusSource);
    }
    return line;
  }

  private class InterviewViewHolder {
    LinearLayout container;
    TextView titleText;
    TextView descriptionText;
    LinearLayout authorList;

    /**
     * Parses an interview from the item's JSON and shows its title, its description as HTML and up
     * to two author names, with a click that opens the interview URL.
     */
    private void bind(PublicTimeline timeline) {
      final Interview interview =
          GsonProvider.getGson().fromJson(timeline.getData(), Interview.class);
      titleText.setText(interview.getTitle());
      titleText.setTextSize(FontUtil.getTitleTextSize(fontSizeLevel));

      descriptionText.setText(
          SNBHtmlUtil.toSpannedDescription(interview.getDescription(), context, true,
              FontUtil.getDescriptionHtmlSize(fontSizeLevel)));
      descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontUtil.getDescriptionTextSize(fontSizeLevel));

      // The row may be recycled, so author views from an earlier bind are removed before new ones
      // are added.
      authorList.removeAllViews();
      if (interview.getUsers() != null) {
        // At most the first two users are shown. Null entries are skipped and still count toward
        // the two, so a null first entry leaves a single author.
        int count = interview.getUsers().size() > 2 ? 2 : interview.getUsers().size();
        for (int i = 0; i < count; i++) {
          if (interview.getUsers().get(i) != null) {
            View authorItem =
                inflater.inflate(R.layout.cmy_public_timeline_author_item, authorList, false);
            User user = (User) interview.getUsers().get(i);
            // When the screen name is null, the author view keeps the text its layout defines.
            if (user.getScreenName() != null) {
              TextView authorText = (TextView) authorItem.findViewById(R.id.interview_author);
              authorText.setText(user.getScreenName());
            }
            authorList.addView(authorItem);
          }
        }
      }

      container.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // A relative interview URL is expanded to a full URL before the router opens it.
          UrlRouter.open(UrlHelper.toFullUrl(interview.getUrl()),
              context);

          //事件跟踪
          SNBEvent event = new SNBEvent(1100, 31);
          event.addProperty("status_id", String.valueOf(interview.getInterviewId()));
          EventTracker.getInstance().track(event);
        }
      });
    }
  }

  private class MarketLiveViewHolder {
    TextView contentText;
    TextView timeText;
    LinearLayout container;

    /**
     * Parses a live news item and shows its HTML text and HH:mm time, with both coloured by
     * importance.
     */
    private void bind(PublicTimeline timeline) {
      final LiveNews liveNews = GsonProvider.getGson().fromJson(timeline.getData(), LiveNews.class);
      contentText.setText(SNBHtmlUtil.toSpanned(
          liveNews.getText(), context, true, FontUtil.getLiveHtmlSize(fontSizeLevel)));
      contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontUtil.getLiveTextSize(fontSizeLevel));

      timeText.setText(timeFormat.format(liveNews.getCreatedAt()));

      // Important news uses the highlight colour resource; other news uses the level-1 colour
      // chosen for day or night in applyTheme.
      if (liveNews.isImportant()) {
        contentText.setTextColor(ThemeUtil.getColor(highlightColor));
        timeText.setTextColor(ThemeUtil.getColor(highlightColor));
      } else {
        contentText.setTextColor(ThemeUtil.getColor(level1Color));
        timeText.setTextColor(ThemeUtil.getColor(level1Color));
      }

      container.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // With no target, the click opens nothing but the event is still tracked.
          if (!TextUtils.isEmpty(liveNews.getTarget())) {
            UrlRouter.open(liveNews.getTarget(), getContext());
          }

          //事件跟踪
          SNBEvent event = new SNBEvent(1100, 10);
          event.addProperty("status_id", String.valueOf(liveNews.getId()));
          EventTracker.getInstance().track(event);
        }
      });
    }
  }

  private class RefreshViewHolder {
    TextView hintText;

    /**
     * Categories 9997 and 9998 both map to this row. 9997 says the user last read up to here, and
     * 9998 says there is no more content; both ask for a tap to refresh.
     */
    private void bind(PublicTimeline timeline) {
      if (timeline.getCategory() == 9997) {
        hintText.setText("上次看到这里 点击刷新");
      } else {
        hintText.setText("没有更多内容 点击刷新");
      }
    }
  }

  private class HotSpotViewHolder {
    RecyclerView recyclerView;

    private void bind(PublicTimeline timeline) {
      // A fresh horizontal layout manager and adapter are installed on every bind, so a recycled
      // row never shows an earlier item's data.
      recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
      HotSpotAdapter adapter = new HotSpotAdapter(getContext(), null);
      ArrayList<HotSpot> list = GsonProvider.getGson().fromJson(
          timeline.getData(), new TypeToken<ArrayList<HotSpot>>() {
          }.getType());
      adapter.setData(list);
      recyclerView.setAdapter(adapter);
    }
  }

  private class HotTagViewHolder {
    RecyclerView recyclerView;

    private void bind(PublicTimeline timeline) {
      // Hot tags are laid out in a grid four columns wide, and a new adapter is built on every
      // bind.
      recyclerView.setLayoutManager(new GridLayoutManager(getContext(),4));
      ArrayList<HotTag> list = GsonProvider.getGson().fromJson(timeline.getData(), new TypeToken<ArrayList<HotTag>>(){}.getType());
      HotTagAdapter adapter = new HotTagAdapter(timelineFragment, list);
      recyclerView.setAdapter(adapter);
    }
  }

  private class AdViewHolder {
    LinearLayout container;
    ImageView singleImage;
    LinearLayout imageRow;
    TextView titleText;
    RelativeLayout rightContainer;
    RelativeLayout footContainer;
    TextView authorText;
    TextView shortAuthorText;
    FrameLayout shortFeedback;
    FrameLayout feedback;
    TextView tagText;
    TextView shortTagText;

    /**
     * Binds an ad into the topic-row layout: title or description text, pictures by the same count
     * rules as topics, tag and advertiser in both author containers, and click and feedback
     * handlers.
     */
    private void bind(final PublicTimeline timeline) {
      final PublicTimelineAd ad = GsonProvider.getGson().fromJson(timeline.getData(), PublicTimelineAd.class);

      //title
      if (TextUtils.isEmpty(ad.getTitle())) {
        titleText.setText(SNBHtmlUtil.toSpannedDescription(ad.getDescription(), context, true, FontUtil.getTitleHtmlSize(fontSizeLevel)));
        titleText.setTypeface(null, Typeface.NORMAL);
      } else {
        titleText.setText(Html.fromHtml(ad.getTitle()));
        titleText.setTypeface(null, Typeface.BOLD);
      }
      try {
        // Chooses between the side and foot author containers after layout, like the topic row but
        // without truncating the title. It runs after this bind ends, so it sees the picture
        // visibility set further down.
        titleText.post(new Runnable() {
          @Override public void run() {
            if (singleImage.getVisibility() == View.VISIBLE && titleText.getLineCount() < 3) {
              footContainer.setVisibility(View.GONE);
              rightContainer.setVisibility(View.VISIBLE);
              RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) singleImage.getLayoutParams();
              // Same margin formula as the topic row. For example, level 1 gives 8dp plus 4dp,
              // which is 12dp.
              layoutParams.bottomMargin = (int) (DensityUtil.dpToPx(8.0F)  + fontSizeLevel * DensityUtil.dpToPx(4.0F));
              singleImage.setLayoutParams(layoutParams);
            } else {
              footContainer.setVisibility(View.VISIBLE);
              rightContainer.setVisibility(View.GONE);
              RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) singleImage.getLayoutParams();
              layoutParams.bottomMargin = (int) DensityUtil.dpToPx(2.0F);
              singleImage.setLayoutParams(layoutParams);
            }
          }
        });

      } catch (Exception e) {
        Logger.log("PublicTimelineAdapter", e.getMessage());
      }
      titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontUtil.getTitleTextSize(fontSizeLevel));

      // Ads use the separate read-ad list, so a status and an ad with the same numeric id do not
      // share read state.
      if (isReaded(ad.getAdId(), true)) {
        int color = ThemeUtil.getAttrColor(com.sollenex.android.R.attr.attr_text_level4_color,context.getTheme());
        titleText.setTextColor(color);
      } else {
        int color = ThemeUtil.getAttrColor(com.sollenex.android.R.attr.attr_text_level1_color,context.getTheme());
        titleText.setTextColor(color);
      }

      //image
      int imageCount = ad.getImages().length;
      if (imageCount == 1 || imageCount == 2) {
        singleImage.setVisibility(View.VISIBLE);
        imageRow.setVisibility(View.GONE);
        imageLoader.displayImage(ad.getImages()[0], singleImage, pictureOptions);
      } else if (imageCount >= 3) {
        if (!TextUtils.isEmpty(ad.getTitle())) {
          singleImage.setVisibility(View.GONE);
          imageRow.setVisibility(View.VISIBLE);
          for (int i = 0; i < imageRow.getChildCount(); i++) {
            ImageView imageView = (ImageView) imageRow.getChildAt(i);
            imageLoader.displayImage(ad.getImages()[i], imageView, pictureOptions);
          }
        } else {
          singleImage.setVisibility(View.VISIBLE);
          imageRow.setVisibility(View.GONE);
          imageLoader.displayImage(ad.getImages()[0], singleImage, pictureOptions);
        }
      } else {
        singleImage.setVisibility(View.GONE);
        imageRow.setVisibility(View.GONE);
      }

      //highlight tag or normal tag
      TypedArray typedArray = context.getTheme().obtainStyledAttributes(
          new int[] { com.sollenex.android.R.attr.attr_text_highlight_color, com.sollenex.android.R.attr.attr_text_level4_color });
      if (ad.isHighlight()) {
        // Highlighted ads colour both tag views with the theme highlight colour, and other ads use
        // level 4.
        tagText.setTextColor(ThemeUtil.getColor(typedArray.getResourceId(0, 0)));
        shortTagText.setTextColor(ThemeUtil.getColor(
            typedArray.getResourceId(0, 0)));
      } else {
        tagText.setTextColor(ThemeUtil.getColor(
            typedArray.getResourceId(1, 1)));
        shortTagText.setTextColor(ThemeUtil.getColor(
            typedArray.getResourceId(1, 1)));
      }
      // The TypedArray is returned to the system once both tag colours are set; it must not be
      // used after this call.
      typedArray.recycle();

      //ad tag content
      tagText.setVisibility(View.VISIBLE);
      shortTagText.setVisibility(View.VISIBLE);
      tagText.setText(ad.getTag());
      shortTagText.setText(ad.getTag());

      //advertiser
      authorText.setVisibility(View.VISIBLE);
      shortAuthorText.setVisibility(View.VISIBLE);
      authorText.setText(ad.getAdvertiser());
      shortAuthorText.setText(ad.getAdvertiser());

      //container click
      container.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // The ad is marked read and its click reported to the server before the target URL
          // opens, so the report is sent even if navigation fails.
          markReaded(ad.getAdId(), true);
          reportAd(ad.getAdId());
          UrlRouter.open(ad.getTargetUrl(), context);

          //事件跟踪,广告点击
          SNBEvent event = new SNBEvent(1100, 22);
          event.addProperty("promotion_id", String.valueOf(ad.getAdId()));
          EventTracker.getInstance().track(event);
        }
      });

      //feedback click
      View.OnClickListener feedbackClick = new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (getList().contains(timeline)) {
            getList().remove(timeline);
            PublicTimelineAdapter.this.notifyDataSetChanged();
          }
          //事件跟踪
          SNBEvent event =
              new SNBEvent(1100, 47);
          event.addProperty("promotion_id", String.valueOf(ad.getAdId()));
          EventTracker.getInstance().track(event);
        }
      };
      // Both buttons are made visible because this layout is shared with topic rows, which may
      // have hidden them.
      feedback.setVisibility(View.VISIBLE);
      shortFeedback.setVisibility(View.VISIBLE);
      feedback.setOnClickListener(feedbackClick);
      shortFeedback.setOnClickListener(feedbackClick);

      //事件跟踪,广告可见
      SNBEvent event = new SNBEvent(1100, 21);
      event.addProperty("promotion_id", String.valueOf(ad.getAdId()));
      EventTracker.getInstance().track(event);
    }
  }

  /**
   * Inflates the topic layout and stores each child view in the holder; the holder becomes the
   * view tag that getView checks on reuse.
   */
  private View createTodayTopicView(ViewGroup parent, TodayTopicViewHolder holder) {
    View convertView = inflater.inflate(R.layout.cmy_timeline_today_topic_item, parent, false);
    holder.container = (LinearLayout) convertView.findViewById(R.id.today_topic_container);
    holder.topicText = (TextView) convertView.findViewById(R.id.topic_text);
    holder.singleImage = (ImageView) convertView.findViewById(R.id.topic_right_image);
    holder.rightContainer = (RelativeLayout) convertView.findViewById(R.id.topic_author_right_container);
    holder.authorFootContainer = (RelativeLayout) convertView.findViewById(R.id.topic_author_foot_container);
    holder.footContainer = (LinearLayout) convertView.findViewById(R.id.topic_foot_container);
    holder.authorText = (TextView) convertView.findViewById(R.id.topic_author);
    holder.footerText = (TextView) convertView.findViewById(R.id.topic_short_footer_text);
    holder.feedback = (FrameLayout) convertView.findViewById(R.id.feedback);
    holder.shortFeedback = (FrameLayout) convertView.findViewById(R.id.topic_short_footer_feedback);
    holder.tagText = (TextView) convertView.findViewById(R.id.topic_tag);
    convertView.setTag(holder);
    return convertView;
  }

  private View createInterviewView(ViewGroup parent, InterviewViewHolder holder) {
    View convertView = inflater.inflate(R.layout.cmy_timeline_interview, parent, false);
    holder.container = (LinearLayout) convertView.findViewById(R.id.interview_container);
    holder.titleText = (TextView) convertView.findViewById(R.id.interview_topic_title);
    holder.descriptionText = (TextView) convertView.findViewById(R.id.interview_description);
    holder.authorList = (LinearLayout) convertView.findViewById(R.id.interviewer_list);
    convertView.setTag(holder);
    return convertView;
  }

  private View createMarketLiveView(ViewGroup parent, MarketLiveViewHolder holder) {
    View convertView = inflater.inflate(R.layout.cmy_timeline_market_live_item, parent, false);
    holder.contentText = (TextView) convertView.findViewById(R.id.market_live_text);
    holder.timeText = (TextView) convertView.findViewById(R.id.market_live_time);
    holder.container = (LinearLayout) convertView.findViewById(R.id.market_live);
    convertView.setTag(holder);
    return convertView;
  }

  private View createRefreshView(ViewGroup parent, RefreshViewHolder holder) {
    View convertView = inflater.inflate(R.layout.cmy_timeline_refresh, parent, false);
    holder.hintText = (TextView) convertView.findViewById(R.id.refresh_id);
    convertView.setTag(holder);
    return convertView;
  }

  /**
   * Ads reuse the topic layout, but the fields map differently: footContainer holds the author
   * foot container, imageRow holds the picture row, and short_topic_tag is also looked up here.
   */
  private View createAdView(ViewGroup parent, AdViewHolder holder) {
    View convertView = inflater.inflate(R.layout.cmy_timeline_today_topic_item, parent, false);
    holder.container = (LinearLayout) convertView.findViewById(R.id.today_topic_container);
    holder.titleText = (TextView) convertView.findViewById(R.id.topic_text);
    holder.singleImage = (ImageView) convertView.findViewById(R.id.topic_right_image);
    holder.rightContainer = (RelativeLayout) convertView.findViewById(R.id.topic_author_right_container);
    holder.footContainer = (RelativeLayout) convertView.findViewById(R.id.topic_author_foot_container);
    holder.imageRow = (LinearLayout) convertView.findViewById(R.id.topic_foot_container);
    holder.authorText = (TextView) convertView.findViewById(R.id.topic_author);
    holder.shortAuthorText = (TextView) convertView.findViewById(R.id.topic_short_footer_text);
    holder.shortTagText = (TextView) convertView.findViewById(R.id.short_topic_tag);
    holder.feedback = (FrameLayout) convertView.findViewById(R.id.feedback);
    holder.shortFeedback = (FrameLayout) convertView.findViewById(R.id.topic_short_footer_feedback);
    holder.tagText = (TextView) convertView.findViewById(R.id.topic_tag);
    convertView.setTag(holder);
    return convertView;
  }

  /**
   * Hot-spot and hot-tag rows both look up their RecyclerView under the hot_spot id, each in its
   * own layout.
   */
  private View createHotSpotView(ViewGroup parent, HotSpotViewHolder holder) {
    View convertView = inflater.inflate(R.layout.cmy_timeline_hotspot, parent, false);
    holder.recyclerView = (RecyclerView) convertView.findViewById(R.id.hot_spot);
    convertView.setTag(holder);
    return convertView;
  }

  private View createHotTagView(ViewGroup parent, HotTagViewHolder holder) {
    View convertView = inflater.inflate(R.layout.cmy_timeline_hottag, parent, false);
    holder.recyclerView = (RecyclerView) convertView.findViewById(R.id.hot_spot);
    convertView.setTag(holder);
    return convertView;
  }

  //推荐用户或者股票
  public class RecommendViewHolder {
    /**
     * The title shows the recommendation's name, or a default for users or stocks; the
     * RecyclerView scrolls the cards horizontally.
     */
    TextView title;
    RecyclerView recyclerView;

    public RecommendViewHolder(View view) {
      title = (TextView) view.findViewById(R.id.recommend_title);
      recyclerView = (RecyclerView) view.findViewById(R.id.recommend_container);
      // The constructor sets the tag itself, so any view built with this holder passes the
      // instanceof check in getView.
      view.setTag(this);
    }
  }

  //绑定推荐用户或者股票
  private void bindRecommendView(final PublicTimeline timeline,
      final RecommendViewHolder viewHolder) {
    // The data must contain type, id and elements; an optional name replaces the default title,
    // and an optional scroll stores the last horizontal offset.
    final JsonObject json = GsonProvider.getGson().fromJson(timeline.getData(), JsonObject.class);
    String type = json.get("type").getAsString();
    final String id = json.get("id").getAsString();
    final JsonArray jsonArray = json.get("elements").getAsJsonArray();
    viewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    // A recycled RecyclerView may still carry an earlier row's listener, which would write offsets
    // into the wrong timeline, so all are cleared first.
    viewHolder.recyclerView.clearOnScrollListeners();
    viewHolder.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      int lastState = 0;
      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Only a settle into idle after movement saves the offset. The listener writes it into the
        // JSON and stores that JSON as the item's data, so a later rebind can restore the
        // position.
        if (lastState != RecyclerView.SCROLL_STATE_IDLE && newState == RecyclerView.SCROLL_STATE_IDLE) {
          int offset = recyclerView.computeHorizontalScrollOffset();
          json.addProperty("scroll", offset);
          timeline.setData(GsonProvider.getGson().toJson(json));
        }
        lastState = newState;
        super.onScrollStateChanged(recyclerView, newState);
      }
    });
    if ("USER".equals(type)) {
      String title = "推荐用户";
      if (json.has("name") && json.get("name") != null) {
        title = json.get("name").getAsString();
      }
      viewHolder.title.setText(title);
      // The first USER row creates the shared adapter with its id, and later rows replace only the
      // elements and timeline id, so the id from creation stays.
      if (userRecommendAdapter == null) {
        userRecommendAdapter =
            new RecommendAdapter(timelineFragment, 1001, jsonArray,
                id);
      } else {
        userRecommendAdapter.setElements(jsonArray);
      }

      userRecommendAdapter.setTimelineId(timeline.getTimelineId());
      viewHolder.recyclerView.setAdapter(userRecommendAdapter);
    } else if ("STOCK".equals(type)) {
      String title = "推荐股票";
      if (json.has("name") && json.get("name") != null) {
        title = json.get("name").getAsString();
      }
      viewHolder.title.setText(title);
      // The stock adapter is shared the same way as the user adapter, with its own type code.
      if (stockRecommendAdapter == null) {
        stockRecommendAdapter =
            new RecommendAdapter(timelineFragment, 1002, jsonArray,
                id);
      } else {
        stockRecommendAdapter.setElements(jsonArray);
      }
      stockRecommendAdapter.setTimelineId(timeline.getTimelineId());
      viewHolder.recyclerView.setAdapter(stockRecommendAdapter);
    }
    // Restores a saved offset using a 144dp card width. For example, with 432px cards and an
    // offset of 500px, firstVisible is 500/432+1=2 and realOffset is 864-500=364, so item 2 starts
    // 364px in.
    if (json.has("scroll")) {
      int offset = json.get("scroll").getAsInt();
      //144是图卡宽度
      int width = (int) DensityUtil.dpToPx(144.0F);
      int firstVisible = offset / width + 1;
      int realOffset = width * firstVisible - offset;
      LinearLayoutManager linearLayoutManager = (LinearLayoutManager) viewHolder.recyclerView.getLayoutManager();
      linearLayoutManager.scrollToPositionWithOffset(firstVisible,realOffset);
    }

  }



  /**
   * Maps the server category to a row type; any category not listed here becomes UI_TYPE_UNKNOWN
   * and shows a hidden divider.
   */
  public UI_TYPE toUiType(int category) {
    UI_TYPE type;
    switch (category) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 12:
        type = UI_TYPE.UI_TYPE_TODAY_TOPIC;
        break;
      case 5:
        type = UI_TYPE.UI_TYPE_INTERVIEW;
        break;
      case 6:
        type = UI_TYPE.UI_TYPE_STOCK_MARKET_LIVE;
        break;
      case 9:
        type = UI_TYPE.UI_TYPE_RECOMMEND;
        break;
      case 14:
        type = UI_TYPE.UI_TYPE_AD;
        break;
      case 9996:
        type = UI_TYPE.UI_TYPE_HOT_TAG;
        break;
      case 9997:
      case 9998:
        type = UI_TYPE.UI_TYPE_REFRESH;
        break;
      case 9999:
        type = UI_TYPE.UI_TYPE_HOT_SPOT;
        break;
      default:
        type = UI_TYPE.UI_TYPE_UNKNOWN;
        break;
    }
    return type;
  }

  public boolean isTodayTopic(UI_TYPE type) {
    return type == UI_TYPE.UI_TYPE_TODAY_TOPIC;
  }

  /**
   * Loads each list once from preferences, starting from an empty JSON array when nothing is
   * stored; later calls return at once.
   */
  private void loadReadIds() {
    if (readStatusIds == null) {
      String raw = PrefsHelper.getString(context, "readed_status_ids", "[]");
      readStatusIds = GsonProvider.getGson().fromJson(raw, new TypeToken<ArrayList<Long>>() {}.getType());
    }
    if (readAdIds == null) {
      String raw = PrefsHelper.getString(context, "readed_ad_ids", "[]");
      readAdIds = GsonProvider.getGson().fromJson(raw, new TypeToken<ArrayList<Long>>() {}.getType());
    }
  }

  /**
   * Looks up the id in the list for its kind, loading both lists from preferences on first use.
   */
  private boolean isReaded(long id, boolean isAd) {
    loadReadIds();
    if (isAd) {
      return readAdIds.contains(id);
    }
    return readStatusIds.contains(id);
  }

  /**
   * Duplicates are ignored, and a new id goes to the front so that the newest reads survive the
   * cap in saveReadIds.
   */
  private void markReaded(long id, boolean isAd) {
    loadReadIds();
    if (isAd) {
      if (!readAdIds.contains(id)) {
        readAdIds.add(0, Long.valueOf(id));
      }
    } else {
      if (!readStatusIds.contains(id)) {
        readStatusIds.add(0, Long.valueOf(id));
      }
    }
  }

  /**
   * Writes both lists to preferences, each cut to its first 1000 entries, which are the most
   * recent reads. Nothing is written before the lists have been loaded.
   */
  public void saveReadIds() {
    if (context != null && readStatusIds != null) {
      int maxSave = 1000;
      int validReadCount = readStatusIds.size() > maxSave ? maxSave : readStatusIds.size();
      // For example, with 1200 read statuses only indices 0 to 999 are saved and the 200 oldest
      // are dropped.
      PrefsHelper.putString(context, "readed_status_ids", GsonProvider.getGson().toJson(readStatusIds.subList(0, validReadCount)));

      validReadCount = readAdIds.size() > maxSave ? maxSave : readAdIds.size();
      PrefsHelper.putString(context, "readed_ad_ids", GsonProvider.getGson().toJson(readAdIds.subList(0, validReadCount)));
    }
  }

  /**
   * 更新推荐股票的股票是否已经存在
   */
  public void updateStockExistence(String symbol, boolean hasExist) {
    // An empty symbol cannot match any card, so the method returns before scanning.
    if (TextUtils.isEmpty(symbol)) {
      return;
    }

    // Every STOCK recommendation item in the list is rewritten. Only the first card whose symbol
    // matches changes its flag, and the element list is serialized back even when nothing matched.
    for (PublicTimeline timeline : getList()) {
      if (timeline.getCategory() == 9) {
        JsonObject jsonObject =
            GsonProvider.getGson().fromJson(timeline.getData(),
                JsonObject.class);
        String type = jsonObject.get("type").getAsString();
        if ("STOCK".equals(type)) {
          JsonArray jsonArray = jsonObject.get("elements").getAsJsonArray();
          List<RecommendStock> stockList = GsonProvider.getGson().fromJson(jsonArray,
              new TypeToken<List<RecommendStock>>() {}.getType());
          for (RecommendStock stock : stockList) {
            if (symbol.equals(stock.getSymbol())) {
              stock.setHasExist(hasExist);
              break;
            }
          }
          String data = GsonProvider.getGson().toJson(stockList,
              new TypeToken<List<RecommendStock>>() {}.getType());
          // The fragment receives the re-serialized element list together with the timeline id of
          // the item it came from.
          timelineFragment.updateTimelineData(timeline.getTimelineId(), data);
        }
      }
    }

    // The shared stock adapter is also updated so that visible cards reflect the change without a
    // rebind.
    if (stockRecommendAdapter != null) {
      stockRecommendAdapter.updateStockExistence(symbol, hasExist);
    }
  }

  /**
   * 更新推荐用户的关注情况
   */
  public void updateUserFollowing(long userId, boolean hasFollowing) {
    // Like updateStockExistence, but for USER items: the first card with a matching user id gets
    // the new follow state, and there is no early return.
    for (PublicTimeline timeline : getList()) {
      if (timeline.getCategory() == 9) {
        JsonObject jsonObject =
            GsonProvider.getGson()
                .fromJson(timeline.getData(), JsonObject.class);
        String type = jsonObject.get("type").getAsString();
        if ("USER".equals(type)) {
          JsonArray jsonArray = jsonObject.get("elements").getAsJsonArray();
          List<RecommendUser> userList = GsonProvider.getGson()
              .fromJson(jsonArray, new TypeToken<List<RecommendUser>>() {}.getType());
          for (RecommendUser user : userList) {
            if (user.getUserId() == userId) {
              user.setFollowing(hasFollowing);
              break;
            }
          }
          String data = GsonProvider.getGson()
              .toJson(userList, new TypeToken<List<RecommendUser>>() {
              }.getType());
          // The rewritten user list is handed to the fragment under this item's timeline id.
          timelineFragment.updateTimelineData(timeline.getTimelineId(), data);
          Logger.log("devuser", timeline.getTimelineId() + "   " + data);
        }
      }
    }

    // The shared user adapter is updated directly so that on-screen cards change at once.
    if (userRecommendAdapter != null) {
      userRecommendAdapter.updateUserFollowing(userId, hasFollowing);
    }
  }

  /**
   * Reports an ad click to the server if an API client is available; the result is only logged and
   * does not change any row.
   */
  private void reportAd(long adId) {
    ClientManager.getInstance();
    ApiClient apiClient = ClientManager.getApiClient();
    if (apiClient != null) {
      apiClient.reportAdClick(adId, new ApiCallback<Boolean>(timelineFragment) {
        @Override public void onFailure(SNBFClientException exception) {
          Logger.log("PublicTimelineAdapter", exception.getMessage());
        }

        @Override public void onSuccess(Boolean obj) {
          Logger.log("PublicTimelineAdapter", "success");
        }
      });
    }
  }
}
