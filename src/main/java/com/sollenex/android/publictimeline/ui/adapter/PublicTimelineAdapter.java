/*
 * Shows a mixed feed of PublicTimeline items as list rows, one row layout per item kind. getView
 * maps each item's integer category through toUiType to a UI_TYPE. It then inflates a fresh view
 * or reuses the recycled one when its tag holds the matching holder class. Last, the holder's bind
 * parses the item's JSON data with the shared Gson and fills the views. Holders share the
 * adapter's font size level, theme colour ids, image options and the lazily loaded read-id lists,
 * which saveReadIds writes back to settings. Recommend rows reuse two long-lived
 * RecommendAdapters, which updateStockExist and updateUserFollowing keep in step with the stored
 * timeline data.
 */
package com.sollenex.android.publictimeline.ui.adapter;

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
import android.util.Log;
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
import com.sollenex.android.base.AlgorithmApi;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.storage.settings.SettingsStore;
import com.sollenex.android.base.http.ApiClient;
import com.sollenex.android.commonui.text.TextSizeUtil;
import com.sollenex.android.base.util.ChartScaler;
import com.sollenex.android.base.util.DensityUtil;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.logging.core.Logger;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.StringUtil;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.WebRouter;
import com.sollenex.android.common.WebViewActivity;
import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.feedback.TimelineFeedbackActivity;
import com.sollenex.android.community.adapter.HotSpotAdapter;
import com.sollenex.android.community.adapter.HotTagAdapter;
import com.sollenex.android.community.adapter.RecommendAdapter;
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
import com.sollenex.android.publictimeline.core.PublicTimelineFragment;
import com.sollenex.android.publictimeline.ui.view.TimeLineCardHashTag;
import com.sollenex.android.publictimeline.ui.view.TimeLineStockTag;
import com.sollenex.android.status.ui.model.StockTagInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PublicTimelineAdapter extends BaseGroupAdapter<PublicTimeline> {

    /**
     * Shared singleton loader for every row image; displayOptions decides what it shows while
     * loading, on failure or for an empty URI.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private Context context;

    /**
     * Owning fragment: it starts the status detail screen for a result, owns the ad callback, is
     * handed to the recommend and hot-tag adapters, and stores rewritten recommend data through
     * updateTimelineData.
     */
    private PublicTimelineFragment fragment;

    private DisplayImageOptions displayOptions;

    /**
     * Drawable id chosen once in initImageOptions from the theme in force when the adapter is
     * built.
     */
    private int placeholderRes;

    private LayoutInflater inflater;

    /**
     * These hold colour resource ids, not colour values; MarketLiveHolder turns them into colours
     * with ResourceUtil.getColor at bind time, titleColor for important news and defaultTextColor
     * otherwise.
     */
    private int titleColor = R.color.org;
    private int defaultTextColor = R.color.blk_level1;
    /**
     * Read from the default shared preferences in the constructor (default 1) and kept current by
     * fontSizeListener; passed to TextSizeUtil for text and icon sizes and used directly in the
     * right-image bottom margin formula.
     */
    private int fontSizeLevel = 1;
    /**
     * Both lists stay null until loadReadIds runs. markRead inserts at index 0, so the newest ids
     * come first, and the 1000-entry cut in saveReadIds keeps the most recently read ones.
     */
    private ArrayList<Long> readStatusIds;
    private ArrayList<Long> readAdIds;
    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly; an
     * anonymous listener with no other reference could be collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener fontSizeListener = null;
    /**
     * Each is created by the first recommend row of its type and then reused for every later row
     * of that type; the update methods forward follow and exist changes to it.
     */
    private RecommendAdapter userAdapter;
    private RecommendAdapter stockAdapter;
    /**
     * Formats a live news creation time as 24-hour hours and minutes, with no date part.
     */
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * The fragment must already have a context, because the constructor reads it for the base
     * adapter, the inflater and the preferences.
     */
    public PublicTimelineAdapter(
            PublicTimelineFragment fragment) {
        super(fragment.getContext());
        this.context = fragment.getContext();
        this.fragment = fragment;
        inflater = LayoutInflater.from(this.context);

        // Must run before any bind, since holders read displayOptions, placeholderRes and the text
        // colour ids that it sets.
        initImageOptions();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
        fontSizeLevel = sp.getInt(ResourceUtil.getString(R.string.key_font_size_level), 1);

        fontSizeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // The listener fires for every preference key, so only the font size key causes a
                // re-read; notifyDataSetChanged re-binds all visible rows so the new sizes apply
                // right away.
                if (key.equals(getContext().getString(R.string.key_font_size_level))) {
                    fontSizeLevel = sharedPreferences.getInt(key, 1);
                    notifyDataSetChanged();
                }
            }
        };
        sp.registerOnSharedPreferenceChangeListener(fontSizeListener);
    }

    /**
     * Theme-dependent values are chosen only here, and only the constructor calls this, so a later
     * theme switch is not reflected in an adapter that already exists.
     */
    private void initImageOptions() {
        if (ThemeManager.getInstance().isNightMode()) {
            placeholderRes = R.drawable.default_logo_night;
            defaultTextColor = R.color.blk_level1_night;
            titleColor = R.color.org;
        } else {
            placeholderRes = R.drawable.default_logo;
        }

        // One placeholder serves all three image states (empty URI, failure, loading), so a row
        // never shows a blank image slot.
        displayOptions = ImageCacheUtil.newOptionsBuilder().showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes).showImageOnLoading(placeholderRes).build();
    }

    /**
     * Works in two phases. First it gets a view: it inflates one when there is no convertView,
     * reuses convertView when its tag is the holder class for this item's type, and inflates anew
     * otherwise. Then it binds the matching holder. Recommend rows are bound inside the first
     * phase because their holder is not kept in a local variable, and unknown categories get no
     * binding at all.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PublicTimelineAdapter.AdHolder adHolder = null;
        HotTagHolder hotTagHolder = null;
        HotSpotHolder hotSpotHolder = null;
        RefreshHolder refreshHolder = null;
        MarketLiveHolder marketLiveHolder = null;
        InterviewHolder interviewHolder = null;
        TodayTopicHolder todayTopicHolder = null;
        PublicTimeline timeline = (PublicTimeline) getItem(position);
        if (convertView == null) {
            // toUiType is a plain switch, so calling it again in each branch repeats cheap work
            // rather than parsing anything.
            if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_TODAY_TOPIC) {
                todayTopicHolder = new TodayTopicHolder();
                convertView = createTodayTopicView(parent, todayTopicHolder);

            } else if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_INTERVIEW) {
                interviewHolder = new InterviewHolder();
                convertView = createInterviewView(parent, interviewHolder);

            } else if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_STOCK_MARKET_LIVE) {
                marketLiveHolder = new MarketLiveHolder();
                convertView = createMarketLiveView(parent, marketLiveHolder);

            } else if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_REFRESH) {
                refreshHolder = new RefreshHolder();
                convertView = createRefreshView(parent, refreshHolder);

            } else if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_AD) {
                adHolder = new PublicTimelineAdapter.AdHolder();
                convertView = createAdView(parent, adHolder);

            } else if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_HOT_SPOT) {
                hotSpotHolder = new HotSpotHolder();
                convertView = createHotSpotView(parent, hotSpotHolder);

            } else if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_HOT_TAG) {
                hotTagHolder = new HotTagHolder();
                convertView = createHotTagView(parent, hotTagHolder);

            } else if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_RECOMMEND) {
                // The RecommendHolder constructor tags the view with itself, which is what lets
                // the reuse branch below find it again.
                convertView = inflater.inflate(R.layout.timeline_recommend_container, parent, false);
                bindRecommend(timeline, new RecommendHolder(convertView));

            } else {
                // Unknown categories get an invisible divider so the row takes no space. Because
                // getItemViewType gives these rows their own type, a recycled view passed back for
                // them is this same hidden placeholder, which the else branch below returns
                // unchanged.
                convertView = inflater.inflate(R.layout.widget_line_divider, parent, false); // 占位
                convertView.setVisibility(View.GONE);
            }
        } else {
            // The ListView normally recycles views of the same view type, but the instanceof check
            // still guards each cast; a mismatched tag leads to a fresh inflate instead of a
            // ClassCastException.
            if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_TODAY_TOPIC) {
                if (convertView.getTag() instanceof TodayTopicHolder) {
                    todayTopicHolder = (TodayTopicHolder) convertView.getTag();
                } else {
                    todayTopicHolder = new TodayTopicHolder();
                    convertView = createTodayTopicView(parent, todayTopicHolder);
                }
            } else if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_INTERVIEW) {
                if (convertView.getTag() instanceof InterviewHolder) {
                    interviewHolder = (InterviewHolder) convertView.getTag();
                } else {
                    interviewHolder = new InterviewHolder();
                    convertView = createInterviewView(parent, interviewHolder);
                }
            } else if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_STOCK_MARKET_LIVE) {
                if (convertView.getTag() instanceof MarketLiveHolder) {
                    marketLiveHolder = (MarketLiveHolder) convertView.getTag();
                } else {
                    marketLiveHolder = new MarketLiveHolder();
                    convertView = createMarketLiveView(parent, marketLiveHolder);

                }
            } else if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_REFRESH) {
                if (convertView.getTag() instanceof RefreshHolder) {
                    refreshHolder = (RefreshHolder) convertView.getTag();
                } else {
                    refreshHolder = new RefreshHolder();
                    convertView = createRefreshView(parent, refreshHolder);
                }
            } else if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_HOT_SPOT) {
                if (convertView.getTag() instanceof HotSpotHolder) {
                    hotSpotHolder = (HotSpotHolder) convertView.getTag();
                } else {
                    hotSpotHolder = new HotSpotHolder();
                    convertView = createHotSpotView(parent, hotSpotHolder);
                }
            } else if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_HOT_TAG) {
                if (convertView.getTag() instanceof HotTagHolder) {
                    hotTagHolder = (HotTagHolder) convertView.getTag();
                } else {
                    hotTagHolder = new HotTagHolder();
                    convertView = createHotTagView(parent, hotTagHolder);
                }
            } else if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_AD) {
                if (convertView.getTag() instanceof AdHolder) {
                    adHolder = (AdHolder) convertView.getTag();
                } else {
                    adHolder = new AdHolder();
                    convertView = createAdView(parent, adHolder);
                }
            } else if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_RECOMMEND) {
                if (convertView.getTag() instanceof RecommendHolder) {
                    bindRecommend(timeline, (RecommendHolder) convertView.getTag());
                }
            }
        }

        // At this point a holder local is non-null only when phase one created or recovered it for
        // this item's type, so each branch binds the one holder that belongs to the row.
        if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_TODAY_TOPIC){
            if (todayTopicHolder != null) {
                // Debug logging of whether the card tag views were found; it has no effect on
                // binding.
                Log.e("TodayTopicHolder", "todayTopicHolder==null" + (todayTopicHolder.hashTag == null));
                Log.e("TodayTopicHolder", "todayTopicHolder==null" + (todayTopicHolder.hashTag == null));
                Log.e("TodayTopicHolder", "todayTopicHolder==null" + (todayTopicHolder.leftHashTag == null));
                Log.e("TodayTopicHolder", "todayTopicHolder==null" + (todayTopicHolder.leftStockTag == null));
                todayTopicHolder.bind(timeline);
            }
        } else if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_INTERVIEW) {
            if (interviewHolder != null) {
                interviewHolder.bind(timeline);
            }
        } else if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_STOCK_MARKET_LIVE) {
            if (marketLiveHolder != null) {
                marketLiveHolder.bind(timeline);
            }
        } else if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_REFRESH) {
            if (refreshHolder != null) {
                refreshHolder.bind(timeline);
            }
        } else if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_HOT_SPOT) {
            if (hotSpotHolder != null) {
                hotSpotHolder.bind(timeline);
            }
        } else if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_AD) {
            if (adHolder != null) {
                adHolder.bind(timeline);
            }
        } else if (toUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_HOT_TAG) {
            if (hotTagHolder != null) {
                hotTagHolder.bind(timeline);
            }
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        PublicTimeline timeline = (PublicTimeline) getItem(position);
        // The enum ordinal (0 to 8) serves as the view type id, so rows only ever get recycled
        // views of their own kind.
        return toUiType(timeline.getCategory()).ordinal();
    }

    @Override
    public int getViewTypeCount() {
        // Must stay above the highest UI_TYPE ordinal. The enum has nine constants with ordinals 0
        // to 8, so 10 leaves one spare; adding constants past that requires raising this count.
        return 10;
    }


    /**
     * Row kinds. Their ordinals double as ListView view type ids, so reordering the constants
     * changes the ids, and adding constants is bounded by getViewTypeCount.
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

    /**
     * Row for a live market news item; the text and time turn to the highlight colour when the
     * item is marked important.
     */
    private class MarketLiveHolder {
        TextView liveText;
        TextView liveTime;
        LinearLayout liveContainer;

        private void bind(PublicTimeline timeline) {
            // The item's data string is parsed into LiveNews again on every bind; nothing parsed
            // is cached on the holder.
            final LiveNews news = GsonHolder.getGson().fromJson(timeline.getData(), LiveNews.class);
            // Formats the news HTML with inline icons sized for the current font level, then sets
            // the text size in sp for the same level.
            liveText.setText(SNBHtmlUtil.formatLiveHtml(news.getText(), context, true, TextSizeUtil.getIconWidth(fontSizeLevel)));
            liveText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSizeUtil.getTextSize(fontSizeLevel));
            liveTime.setText(timeFormat.format(news.getCreatedAt()));
            if (news.isImportant()) {
                liveText.setTextColor(ResourceUtil.getColor(titleColor));
                liveTime.setTextColor(ResourceUtil.getColor(titleColor));
            } else {
                liveText.setTextColor(ResourceUtil.getColor(defaultTextColor));
                liveTime.setTextColor(ResourceUtil.getColor(defaultTextColor));
            }
            liveContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no target the tap opens nothing, but the click is still tracked below.
                    // A source parameter is added only when the URL has no query yet, for example
                    // "a/b" becomes "a/b?source=ptl_live"; a URL that already contains "?" is left
                    // unchanged.
                    if (!TextUtils.isEmpty(news.getTarget())) {
                        String url = news.getTarget();
                        if (!url.contains("?")) {
                            url = String.format(Locale.CHINA, "%s?source=%s", url, "ptl_live");
                        }
                        WebRouter.open(url, getContext());
                    }
                    TrackEvent event = new TrackEvent(1100, 10);
                    event.addProperty("status_id", String.valueOf(news.getId()));
                    EventTracker.getInstance().track(event);
                }
            });

        }
    }

    /**
     * Inflates the live row, caches its three subviews in the holder and tags the view with it so
     * getView can reuse it.
     */
    private View createMarketLiveView(ViewGroup parent, MarketLiveHolder holder) {
        View convertView = inflater.inflate(R.layout.cmy_timeline_market_live_item, parent, false);
        holder.liveText = (TextView) convertView.findViewById(R.id.market_live_text);
        holder.liveTime = (TextView) convertView.findViewById(R.id.market_live_time);
        holder.liveContainer = (LinearLayout) convertView.findViewById(R.id.market_live);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Row for an interview: title, HTML description, up to two author names, and a tap that opens
     * the interview URL.
     */
    private class InterviewHolder {
        LinearLayout container;
        TextView titleText;
        TextView descText;
        LinearLayout authorList;

        private void bind(PublicTimeline timeline) {
            final Interview interview = GsonHolder.getGson().fromJson(timeline.getData(), Interview.class);
            titleText.setText(interview.getTitle());
            // The one-argument setTextSize is in sp units, so title and description both scale
            // with the font level.
            titleText.setTextSize(TextSizeUtil.getTitleTextSize(fontSizeLevel));

            descText.setText(SNBHtmlUtil.formatHtml(interview.getDescription(), context,
                    true, TextSizeUtil.getIconWidth(fontSizeLevel)));
            descText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSizeUtil.getTextSize(fontSizeLevel));

            // The view may be recycled from another interview, so old author rows are removed
            // first; otherwise names would pile up on every bind.
            authorList.removeAllViews();

            if (interview.getUsers() != null) {
                // Shows at most two authors: 5 users give 2 slots and 1 user gives 1. A null entry
                // is skipped but still uses one of the slots, so users [null, A, B] show only A.
                int size = (interview.getUsers().size() > 2) ? 2 : interview.getUsers().size();
                for (int i = 0; i < size; i++) {
                    if (interview.getUsers().get(i) != null) {
                        View view = inflater.inflate(R.layout.cmy_public_timeline_author_item, authorList, false);
                        User user = (User) interview.getUsers().get(i);
                        // When the screen name is null the author view keeps whatever text its
                        // layout defines.
                        if (user.getScreenName() != null) {
                            TextView authorText = (TextView) view.findViewById(R.id.interview_author);
                            authorText.setText(user.getScreenName());
                        }
                        authorList.addView(view);
                    }
                }
            }

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The interview URL goes through UrlBuilder before routing, and the tap is
                    // tracked with the interview id.
                    String url = UrlBuilder.buildUrl(interview.getUrl());
                    WebRouter.open(url, context);

                    TrackEvent event = new TrackEvent(1100, 31);
                    event.addProperty("status_id", String.valueOf(interview.getInterviewId()));
                    EventTracker.getInstance().track(event);
                }
            });
        }
    }

    /**
     * Inflates the interview row, caches its views in the holder and tags the view for reuse.
     */
    private View createInterviewView(ViewGroup parent, InterviewHolder holder) {
        View convertView = inflater.inflate(R.layout.cmy_timeline_interview, parent, false);
        holder.container = (LinearLayout) convertView.findViewById(R.id.interview_container);
        holder.titleText = (TextView) convertView.findViewById(R.id.interview_topic_title);
        holder.descText = (TextView) convertView.findViewById(R.id.interview_description);
        holder.authorList = (LinearLayout) convertView.findViewById(R.id.interviewer_list);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Row for a status card. The layout has two copies of the author line, the feedback button and
     * the tag views: one beside the right image and one in a footer. After layout a posted task
     * decides which copy shows. Images, title, card tags, read colour and click handlers are all
     * reset on every bind because the view is recycled.
     */
    private class TodayTopicHolder {
        LinearLayout container;
        ImageView rightImage;
        LinearLayout footContainer;
        TextView text;
        RelativeLayout rightContainer;
        RelativeLayout footerContainer;
        TextView author;
        TextView footerText;
        FrameLayout footerFeedback;
        FrameLayout feedback;
        TimeLineStockTag stockTag;
        TimeLineCardHashTag hashTag;
        TimeLineStockTag leftStockTag;
        TimeLineCardHashTag leftHashTag;
        View tagLayout;
        TextView tagText;
        /**
         * Window coordinates of the last touched feedback button, filled by the touch listeners
         * before the click fires; the y value is sent to the feedback screen as its offset.
         */
        int[] touchLocation = new int[2];

        private void bind(final PublicTimeline timeline) {
            final PublicTimelineStatus status = GsonHolder.getGson().fromJson(timeline.getData(), PublicTimelineStatus.class);

            // Nothing is bound when the data parses to null.
            if (status == null) {
                return;
            }

            // The image layout follows the picture count. With no pictures no image shows; with 1
            // or 2 the first appears on the right; with 3 or more and a topic title they fill the
            // footer strip; with 3 or more and no title the first appears on the right.
            int picLength = status.getPic() == null ? 0 : status.getPic().length;
            if (picLength == 1 || picLength == 2) {
                rightImage.setVisibility(View.VISIBLE);
                footContainer.setVisibility(View.GONE);
                imageLoader.displayImage(status.getPic()[0], rightImage, displayOptions);
            } else if (picLength >= 3) {
                if (!TextUtils.isEmpty(status.getTopicTitle())) {
                    rightImage.setVisibility(View.GONE);
                    footContainer.setVisibility(View.VISIBLE);
                    // Fills one footer image per strip child, indexing the picture array by child
                    // index; this needs the strip to have no more children than pictures, and the
                    // branch guarantees only that there are at least three.
                    for (int i = 0; i < footContainer.getChildCount(); i++) {
                        ImageView imageView = (ImageView) footContainer.getChildAt(i);
                        imageLoader.displayImage(status.getPic()[i], imageView, displayOptions);
                    }
                } else {
                    rightImage.setVisibility(View.VISIBLE);
                    footContainer.setVisibility(View.GONE);
                    imageLoader.displayImage(status.getPic()[0], rightImage, displayOptions);
                }
            } else {
                rightImage.setVisibility(View.GONE);
                footContainer.setVisibility(View.GONE);
            }

            // Without a title the description is shown in normal weight, with HTML formatting and
            // inline icons; with a title, the title HTML is shown in bold.
            if (TextUtils.isEmpty(status.getTopicTitle())) {
                text.setText(SNBHtmlUtil.formatHtml(status.getTopicDesc(),
                        context, true, TextSizeUtil.getIconWidth(fontSizeLevel)));
                text.setTypeface(null, Typeface.NORMAL);
            } else {
                text.setText(Html.fromHtml(status.getTopicTitle()));
                text.setTypeface(null, Typeface.BOLD);
            }

            try {
                // Posted so it runs after the text has a measured width and line count. The catch
                // covers only the post call itself, since run executes later on the UI thread.
                text.post(new Runnable() {
                    @Override
                    public void run() {
                        int textLineTwoWidth = text.getWidth();
                        int maxLine;
                        // The right-hand author line is used when the right image shows and the
                        // text takes fewer than 3 lines; otherwise the footer author line shows.
                        // On the right the image bottom margin is 8dp plus 4dp per font level, so
                        // level 2 gives 16dp; in the footer case it is 2dp.
                        if (rightImage.getVisibility() == View.VISIBLE && text.getLineCount() < 3) {
                            footerContainer.setVisibility(View.GONE);
                            rightContainer.setVisibility(View.VISIBLE);
                            maxLine = 1;
                            RelativeLayout.LayoutParams imageLp = (RelativeLayout.LayoutParams) rightImage.getLayoutParams();
                            imageLp.bottomMargin = (int) (DensityUtil.dp2px(8) + fontSizeLevel * DensityUtil.dp2px(4));
                            rightImage.setLayoutParams(imageLp);
                        } else {
                            footerContainer.setVisibility(View.VISIBLE);
                            rightContainer.setVisibility(View.GONE);
                            maxLine = 3;
                            RelativeLayout.LayoutParams imageLp = (RelativeLayout.LayoutParams) rightImage.getLayoutParams();
                            imageLp.bottomMargin = (int) DensityUtil.dp2px(2);
                            rightImage.setLayoutParams(imageLp);
                        }

                        // Cuts the text to three lines' worth of width less one icon width. For
                        // example, a 300px wide view with a 20px icon keeps about 880px of text
                        // before the trailing ellipsis.
                        if (maxLine == 3) {
                            // leave room for a trailing emoji when ellipsizing three lines
                            int emoW = TextSizeUtil.getIconWidth(fontSizeLevel);
                            CharSequence sequence = TextUtils.ellipsize(text.getText(),
                                    text.getPaint(), textLineTwoWidth * maxLine - emoW, TextUtils.TruncateAt.END);
                            text.setText(sequence);
                        }
                    }
                });
            } catch (Exception e) {
                Logger.log("PublicTimelineAdapter", e.getMessage());
            }
            // The title size depends on the font level, so a preference change re-binds this row
            // with the new size.
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSizeUtil.getTitleTextSize(fontSizeLevel));

            if (!TextUtils.isEmpty(status.getTag())) {
                tagLayout.setVisibility(View.VISIBLE);
                tagText.setText(status.getTag());
            } else {
                tagLayout.setVisibility(View.GONE);
            }

            // Read statuses are dimmed with the theme's level-4 text colour and unread ones use
            // level 1; the first call loads the id lists from settings.
            if (isRead(status.getStatusId(), false)) {
                int readColor = ResourceUtil.getAttrColor(R.attr.attr_text_level4_color, context.getTheme());
                text.setTextColor(readColor);
            } else {
                int readColor = ResourceUtil.getAttrColor(R.attr.attr_text_level1_color, context.getTheme());
                text.setTextColor(readColor);
            }


            // A promotion opens its target and is tracked with the item's dan id. Otherwise, if
            // the status has quote cards, the first card's URL, with the status id appended, opens
            // in WebViewActivity; if not, StatusDetailActivity opens through the fragment with
            // request code 1 so the result returns there. Non-promotion taps are marked read and
            // tracked with category, strategy and feed position.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (status.isPromotion()) {
                            WebRouter.open(status.getTarget(), context);

                            TrackEvent event = new TrackEvent(1100, 42);
                            event.addProperty("dan_id", String.valueOf(timeline.getDanId()));
                            event.addProperty("url", String.valueOf(status.getTarget()));

                            EventTracker.getInstance().track(event);
                        } else {
                            if (status.getQuoteCards() != null && status.getQuoteCards().size() > 0) {
                                Intent intent = new Intent(getContext(), WebViewActivity.class);
                                intent.putExtra("extra_status_id", status.getStatusId());
                                String url = ((QuoteCards) status.getQuoteCards().get(0)).getTargetUrl();
                                intent.putExtra("extra_url_path",
                                        StringUtil.appendStatusId(url, status.getStatusId()));
                                getContext().startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, StatusDetailActivity.class);
                                intent.putExtra("status_id", status.getStatusId());
                                intent.putExtra("extra_source", "ptl");
                                fragment.startActivityForResult(intent, 1);
                            }

                            // Marks the status read only in memory; the dimmed colour appears on
                            // the next bind, and it persists only once saveReadIds runs.
                            markRead(status.getStatusId(), false);
                            TrackEvent event = new TrackEvent(1100, 43);
                            event.addProperty("status_id", String.valueOf(status.getStatusId()));
                            event.addProperty("category_id", String.valueOf(timeline.getCategory()));
                            event.addProperty("recommend_strategy_id", String.valueOf(status.getStrategyId()));

                            // The position is 1-based, matches by timeline id, and does not count
                            // category 9997 items above the tapped one. Trace for [A(cat 1),
                            // R(9997), B(cat 2)] with B tapped: after A count is 1; R raises it to
                            // 2 and the 9997 check drops it back to 1; B makes it 2 and stops, so
                            // B's position is 2.
                            if (getItems().contains(timeline)) {
                                // position among the items, not counting "refresh" markers above it
                                int count = 0;
                                for (PublicTimeline item : getItems()) {
                                    count++;
                                    if (item.getTimelineId() == timeline.getTimelineId()) {
                                        break;
                                    }
                                    count = (item.getCategory() == 9997) ? (count - 1) : count;
                                }
                                event.addProperty("position", String.valueOf(count));
                            }
                            if (!TextUtils.isEmpty(status.getLinkStockDesc())) {
                                event.addProperty("link_stock_desc", status.getLinkStockDesc());
                            }
                            EventTracker.getInstance().track(event);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            Log.e("TodayTopicHolder",  "status.card==null?" + (status.card == null));
            // All four card tag views are hidden first, since a recycled row may still show the
            // previous item's card.
            hashTag.setVisibility(View.GONE);
            stockTag.setVisibility(View.GONE);
            leftHashTag.setVisibility(View.GONE);
            leftStockTag.setVisibility(View.GONE);
            boolean hasCard = false;
            if (status.card != null) {
                // Only "hashtag" and "short_stock" cards are shown, and each fills both the right
                // and the left copy. Any other type leaves all four hidden and hasCard false,
                // which in turn lets buildMetaText show the source part.
                switch (status.card.type) {
                    case "hashtag":

                        hashTag.setVisibility(View.VISIBLE);
                        leftHashTag.setVisibility(View.VISIBLE);
                        hashTag.bind(status.card, status.getStatusId());
                        leftHashTag.bind(status.card, status.getStatusId());
                        hasCard = true;
                        break;
                    case "short_stock":
                        stockTag.setVisibility(View.VISIBLE);
                        leftStockTag.setVisibility(View.VISIBLE);
                        stockTag.bind(ChartScaler.getInstance(), status.card, -1L);
                        leftStockTag.bind(ChartScaler.getInstance(), status.card, -1L);
                        hasCard = true;
                        break;
                }
            }

            // Builds the meta text twice, a right-side variant and a footer variant, because the
            // posted layout task decides later which container is visible. A card on the row hides
            // the source part in both.
            if (status.getUser() != null) {
                author.setVisibility(View.VISIBLE);
                footerText.setVisibility(View.VISIBLE);
                author.setText(buildMetaText(status, timeline, false, hasCard));
                footerText.setText(buildMetaText(status, timeline, true, hasCard));
            } else {
                author.setVisibility(View.GONE);
                footerText.setVisibility(View.GONE);
            }

            // Promotions, and statuses without feedback options, are simply removed from the list
            // and the list is refreshed. Any other case opens the feedback screen with the touch
            // offset, ids, symbol and options; a tap on the footer button also sets
            // extra_is_center. overridePendingTransition(0, 0) turns off the screen change
            // animation.
            View.OnClickListener feedbackClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackEvent event = new TrackEvent(1100, 47);
                    event.addProperty("status_id", String.valueOf(status.getStatusId()));
                    EventTracker.getInstance().track(event);

                    if (getItems().contains(timeline) && (status.isPromotion() || status.getFeedback() == null)) {

                        getItems().remove(timeline);
                        notifyDataSetChanged();

                    } else {
                        Intent intent = new Intent(context, TimelineFeedbackActivity.class);
                        Bundle data = new Bundle();

                        data.putFloat("extra_offset", touchLocation[1]);
                        data.putLong("extra_timeline_id", timeline.getTimelineId());
                        data.putInt("extra_strategy_id", status.getStrategyId());
                        data.putLong("extra_status_id", status.getStatusId());
                        data.putString("extra_symbol", status.getLinkStockSymbol());
                        data.putParcelableArrayList("extra_feedback", status.getFeedback());

                        if (v.getId() == R.id.topic_short_footer_feedback) {
                            data.putBoolean("extra_is_center", true);
                        }
                        intent.putExtras(data);

                        context.startActivity(intent);
                        fragment.getActivity().overridePendingTransition(0, 0);
                    }
                }
            };
            feedback.setOnClickListener(feedbackClick);
            footerFeedback.setOnClickListener(feedbackClick);

            // The buttons are INVISIBLE, keeping their space, exactly when a tap would have
            // nothing to offer: no feedback options and not a promotion. Every visible button
            // therefore either removes the row or opens feedback.
            if (status.getFeedback() == null && !status.isPromotion()) {
                feedback.setVisibility(View.INVISIBLE);
                footerFeedback.setVisibility(View.INVISIBLE);
            } else {
                feedback.setVisibility(View.VISIBLE);
                footerFeedback.setVisibility(View.VISIBLE);
            }


            // Returns false so the touch still becomes a click; the location is captured on touch
            // so touchLocation is current when the click listener reads it.
            feedback.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    feedback.getLocationInWindow(touchLocation);
                    return false;
                }
            });

            footerFeedback.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    footerFeedback.getLocationInWindow(touchLocation);
                    return false;
                }
            });

            // The promotion impression is tracked on every bind, so each re-bind from scrolling
            // back or notifyDataSetChanged sends it again.
            if (status.isPromotion()) {
                TrackEvent event = new TrackEvent(1100, 41);
                event.addProperty("dan_id", String.valueOf(timeline.getDanId()));
                event.addProperty("url", String.valueOf(status.getTarget()));
                EventTracker.getInstance().track(event);
            }

        }
    }

    /**
     * Inflates the status card layout, caches every subview the bind uses, including both copies
     * of the author, feedback and tag views, and tags the view with the holder.
     */
    private View createTodayTopicView(ViewGroup parent, TodayTopicHolder holder) {
        View convertView = inflater.inflate(R.layout.ugc_timeline_today_hot_item, parent, false);
        holder.container = (LinearLayout) convertView.findViewById(R.id.today_topic_container);
        holder.text = (TextView) convertView.findViewById(R.id.topic_text);
        holder.rightImage = (ImageView) convertView.findViewById(R.id.topic_right_image);
        holder.rightContainer = (RelativeLayout) convertView.findViewById(R.id.topic_author_right_container);
        holder.footerContainer = (RelativeLayout) convertView.findViewById(R.id.topic_author_foot_container);
        holder.footContainer = (LinearLayout) convertView.findViewById(R.id.topic_foot_container);
        holder.author = (TextView) convertView.findViewById(R.id.topic_author);
        holder.footerText = (TextView) convertView.findViewById(R.id.topic_short_footer_text);
        holder.feedback = (FrameLayout) convertView.findViewById(R.id.feedback);
        holder.footerFeedback = (FrameLayout) convertView.findViewById(R.id.topic_short_footer_feedback);
        holder.tagText = (TextView) convertView.findViewById(R.id.topic_tag);
        holder.tagLayout = convertView.findViewById(R.id.topic_tag_layout);
        holder.stockTag = (TimeLineStockTag) convertView.findViewById(R.id.topic_short_stock_tag);
        holder.hashTag = (TimeLineCardHashTag) convertView.findViewById(R.id.topic_card_hash_id);
        holder.leftStockTag = (TimeLineStockTag) convertView.findViewById(R.id.topic_left_short_stock_tag);
        holder.leftHashTag = (TimeLineCardHashTag) convertView.findViewById(R.id.topic_left_card_hash_id);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Hot tag grid: each bind builds a new 4-column grid layout manager and a new HotTagAdapter
     * from the parsed tag list.
     */
    private class HotTagHolder {
        RecyclerView tagList;
        private void bind(PublicTimeline timeline) {
            tagList.setLayoutManager(new GridLayoutManager(getContext(), 4));
            ArrayList<HotTag> tags = GsonHolder.getGson().fromJson(timeline.getData(), new TypeToken<ArrayList<HotTag>>() {}.getType());
            HotTagAdapter adapter = new HotTagAdapter(fragment, tags);
            tagList.setAdapter(adapter);
        }
    }

    private View createHotTagView(ViewGroup parent, HotTagHolder holder) {
        View convertView = inflater.inflate(R.layout.cmy_timeline_hottag, parent, false);
        holder.tagList = (RecyclerView) convertView.findViewById(R.id.hot_spot);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Hot spot strip: each bind builds a new horizontal layout manager and a new adapter, then
     * sets the parsed spots as its data.
     */
    private class HotSpotHolder {
        RecyclerView spotList;
        private void bind(PublicTimeline timeline) {
            spotList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            HotSpotAdapter adapter = new HotSpotAdapter(getContext(), null);
            adapter.setData(GsonHolder.getGson().fromJson(timeline.getData(), new TypeToken<ArrayList<HotSpot>>() {}.getType()));
            spotList.setAdapter(adapter);
        }
    }

    /**
     * Holder for recommend rows; unlike the other holders it registers itself as the view's tag in
     * its constructor and has no bind method, since bindRecommend fills it.
     */
    public class RecommendHolder {
        TextView title;
        RecyclerView list;
        public RecommendHolder(View view) {
            title = (TextView) view.findViewById(R.id.recommend_title);
            list = (RecyclerView) view.findViewById(R.id.recommend_container);
            view.setTag(this);
        }
    }

    private View createHotSpotView(ViewGroup parent, HotSpotHolder holder) {
        View convertView = inflater.inflate(R.layout.cmy_timeline_hotspot, parent, false);
        holder.spotList = (RecyclerView) convertView.findViewById(R.id.hot_spot);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Ad row built on the same ids as the status card layout. It has no card tags, always shows
     * its tag and advertiser text, and its feedback always removes the row.
     */
    private class AdHolder {

        LinearLayout container;
        ImageView rightImage;
        LinearLayout footContainer;
        TextView text;
        RelativeLayout rightContainer;
        RelativeLayout footerContainer;
        TextView author;
        TextView footerText;
        FrameLayout footerFeedback;
        FrameLayout feedback;
        TextView tagText;
        TextView shortTag;

        private void bind(final PublicTimeline timeline) {
            final PublicTimelineAd ad = GsonHolder.getGson().fromJson(timeline.getData(), PublicTimelineAd.class);

            // getImages() is read without a null check, so ad data must carry an image array, even
            // an empty one.
            int picLength = ad.getImages().length;
            if (picLength == 1 || picLength == 2) {
                rightImage.setVisibility(View.VISIBLE);
                footContainer.setVisibility(View.GONE);
                imageLoader.displayImage(ad.getImages()[0], rightImage, displayOptions);
            } else if (picLength >= 3) {
                if (!TextUtils.isEmpty(ad.getTitle())) {
                    rightImage.setVisibility(View.GONE);
                    footContainer.setVisibility(View.VISIBLE);

                    for (int i = 0; i < footContainer.getChildCount(); i++) {
                        ImageView imageView = (ImageView) footContainer.getChildAt(i);
                        imageLoader.displayImage(ad.getImages()[i], imageView, displayOptions);
                    }
                } else {
                    rightImage.setVisibility(View.VISIBLE);
                    footContainer.setVisibility(View.GONE);
                    imageLoader.displayImage(ad.getImages()[0], rightImage, displayOptions);
                }
            } else {
                rightImage.setVisibility(View.GONE);
                footContainer.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(ad.getTitle())) {
                text.setText(SNBHtmlUtil.formatHtml(ad.getDescription(), context, true, TextSizeUtil.getIconWidth(fontSizeLevel)));
                text.setTypeface(null, Typeface.NORMAL);
            } else {
                text.setText(Html.fromHtml(ad.getTitle()));
                text.setTypeface(null, Typeface.BOLD);
            }

            // The same right-side versus footer choice as for status cards after layout, but
            // without ellipsizing the text.
            try {
                text.post(new Runnable() {
                    @Override
                    public void run() {
                        if (rightImage.getVisibility() == View.VISIBLE && text.getLineCount() < 3) {
                            footerContainer.setVisibility(View.GONE);
                            rightContainer.setVisibility(View.VISIBLE);

                            RelativeLayout.LayoutParams imageLp = (RelativeLayout.LayoutParams) rightImage.getLayoutParams();
                            imageLp.bottomMargin = (int) (DensityUtil.dp2px(8) + fontSizeLevel * DensityUtil.dp2px(4));
                            rightImage.setLayoutParams(imageLp);
                        } else {
                            footerContainer.setVisibility(View.VISIBLE);
                            rightContainer.setVisibility(View.GONE);

                            RelativeLayout.LayoutParams imageLp = (RelativeLayout.LayoutParams) rightImage.getLayoutParams();
                            imageLp.bottomMargin = (int) DensityUtil.dp2px(2);
                            rightImage.setLayoutParams(imageLp);
                        }
                    }
                });
            } catch (Exception e) {
                Logger.log("PublicTimelineAdapter", e.getMessage());
            }

            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSizeUtil.getTitleTextSize(fontSizeLevel));

            // Read state for ads is kept in a separate id list from statuses, so the same numeric
            // id can be read in one list and unread in the other.
            if (isRead(ad.getAdId(), true)) {
                int readColor = ResourceUtil.getAttrColor(R.attr.attr_text_level4_color, context.getTheme());
                text.setTextColor(readColor);
            } else {
                int readColor = ResourceUtil.getAttrColor(R.attr.attr_text_level1_color, context.getTheme());
                text.setTextColor(readColor);
            }


            // The tap marks the ad read, posts an ad action through dislikeAd, opens the target
            // URL, and tracks the click with the ad id.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    markRead(ad.getAdId(), true);
                    dislikeAd(ad.getAdId());

                    String url = ad.getTargetUrl();
                    WebRouter.open(url, context);

                    TrackEvent event = new TrackEvent(1100, 22);
                    event.addProperty("promotion_id", String.valueOf(ad.getAdId()));
                    EventTracker.getInstance().track(event);
                }
            });

            // Resolves two theme attributes in a single call: index 0 is the highlight colour and
            // index 1 the level-4 colour. The array is recycled once both tag views are coloured.
            TypedArray a = context.getTheme().obtainStyledAttributes(new int[] {R.attr.attr_text_highlight_color, R.attr.attr_text_level4_color});


            if (ad.isHighlight()) {
                tagText.setTextColor(ResourceUtil.getColor(a.getResourceId(0, 0)));
                shortTag.setTextColor(ResourceUtil.getColor(a.getResourceId(0, 0)));
            } else {
                tagText.setTextColor(ResourceUtil.getColor(a.getResourceId(1, 1)));
                shortTag.setTextColor(ResourceUtil.getColor(a.getResourceId(1, 1)));
            }
            a.recycle();


            // Both copies of the tag and the advertiser name are filled every time, since the
            // posted layout task picks which container shows.
            tagText.setVisibility(View.VISIBLE);
            shortTag.setVisibility(View.VISIBLE);
            tagText.setText(ad.getTag());
            shortTag.setText(ad.getTag());

            author.setVisibility(View.VISIBLE);
            footerText.setVisibility(View.VISIBLE);
            author.setText(ad.getAdvertiser());
            footerText.setText(ad.getAdvertiser());


            // Removes the ad row if it is still in the list; the click is tracked in every case,
            // including when the row was already gone.
            View.OnClickListener feedbackClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (getItems().contains(timeline)) {
                        getItems().remove(timeline);
                        notifyDataSetChanged();
                    }

                    TrackEvent event = new TrackEvent(1100, 47);
                    event.addProperty("promotion_id", String.valueOf(ad.getAdId()));
                    EventTracker.getInstance().track(event);
                }
            };

            feedback.setVisibility(View.VISIBLE);
            footerFeedback.setVisibility(View.VISIBLE);
            feedback.setOnClickListener(feedbackClick);
            footerFeedback.setOnClickListener(feedbackClick);

            // The ad impression is tracked on every bind, so each re-bind of the same ad sends it
            // again.
            TrackEvent event = new TrackEvent(1100, 21);
            event.addProperty("promotion_id", String.valueOf(ad.getAdId()));
            EventTracker.getInstance().track(event);
        }
    }

    /**
     * Inflates the ad layout, which reuses the status card view ids plus short_topic_tag, caches
     * the views in the holder and tags the view.
     */
    private View createAdView(ViewGroup parent, PublicTimelineAdapter.AdHolder holder) {
        View convertView = inflater.inflate(R.layout.ugc_timeline_ad_item, parent, false);
        holder.container = (LinearLayout) convertView.findViewById(R.id.today_topic_container);
        holder.text = (TextView) convertView.findViewById(R.id.topic_text);
        holder.rightImage = (ImageView) convertView.findViewById(R.id.topic_right_image);
        holder.rightContainer = (RelativeLayout) convertView.findViewById(R.id.topic_author_right_container);
        holder.footerContainer = (RelativeLayout) convertView.findViewById(R.id.topic_author_foot_container);
        holder.footContainer = (LinearLayout) convertView.findViewById(R.id.topic_foot_container);
        holder.author = (TextView) convertView.findViewById(R.id.topic_author);
        holder.footerText = (TextView) convertView.findViewById(R.id.topic_short_footer_text);
        holder.shortTag = (TextView) convertView.findViewById(R.id.short_topic_tag);
        holder.feedback = (FrameLayout) convertView.findViewById(R.id.feedback);
        holder.footerFeedback = (FrameLayout) convertView.findViewById(R.id.topic_short_footer_feedback);
        holder.tagText = (TextView) convertView.findViewById(R.id.topic_tag);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Row marking a refresh point. Category 9997 reads "last seen here, tap to refresh" and any
     * other category mapped here (9998) reads "no more content, tap to refresh"; no click handler
     * is set here.
     */
    private class RefreshHolder {
        TextView refreshText;
        private void bind(PublicTimeline timeline) {
            if (timeline.getCategory() == 9997) {
                refreshText.setText("上次看到这里 点击刷新");
            } else {
                refreshText.setText("没有更多内容 点击刷新");
            }
        }
    }

    /**
     * Inflates the refresh row, caches its text view and tags the view for reuse.
     */
    private View createRefreshView(ViewGroup parent, RefreshHolder holder) {
        View convertView = inflater.inflate(R.layout.cmy_timeline_refresh, parent, false);
        holder.refreshText = (TextView) convertView.findViewById(R.id.refresh_id);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Joins author, source and reply count with " · ". The source is the linked stock description,
     * else the column name, and is dropped when hideSource is true. The footer variant always ends
     * with the count, so author "Ann", no source and 0 replies give "Ann · 0评论". The right variant
     * leaves out a zero count and gives just "Ann".
     */
    private String buildMetaText(PublicTimelineStatus status, PublicTimeline timeline, boolean isFooter, boolean hideSource) {
        String s1="";
        if (!TextUtils.isEmpty(status.getLinkStockDesc()) && !hideSource) {
            s1 = status.getLinkStockDesc();
        } else if (!TextUtils.isEmpty(timeline.getColumnName()) && !hideSource) {
            s1 = timeline.getColumnName();
        }

        // Requires status.getUser() to be non-null; the only caller checks it first.
        String s2 = status.getUser().getScreenName();

        // The author or source part is blanked when it already contains the stock name from a
        // short_stock card, so the name is not repeated next to the stock tag.
        if (!getStockName(status).equals("") && s2.contains(getStockName(status))) {
            s2 = "";
        }

        if (!getStockName(status).equals("") && s1.contains(getStockName(status))) {
            s1 = "";
        }

        String count1 = String.valueOf(status.getReplyCount());
        // Counts above 10000 are shown in units of 万 with one decimal: 12345 becomes "1.2万".
        // Exactly 10000 stays "10000".
        if (status.getReplyCount() > 10000) {
            count1 = String.format(Locale.CHINA, "%.1f万", (status.getReplyCount() / 10000.0));
        }

        String count2 = String.format(Locale.CHINA, "%s评论", count1);

        StringBuilder builder = new StringBuilder();
        if (isFooter) {
            boolean flag = false;
            if (!TextUtils.isEmpty(s2)) {
                builder.append(s2);
                flag = true;
            }
            if (!TextUtils.isEmpty(s1)) {
                if (flag) {
                    builder.append(" · ");
                }
                builder.append(s1);
                flag = true;
            }
            if (flag) {
                builder.append(" · ");
            }
            builder.append(count2);
        } else {
            boolean flag = false;
            if (!TextUtils.isEmpty(s2)) {
                builder.append(s2);
                flag = true;
            }
            if (!TextUtils.isEmpty(s1)) {
                if (flag) {
                    builder.append(" · ");
                }
                builder.append(s1);
                flag = true;
            }
            if (status.getReplyCount() > 0) {
                if (flag) {
                    builder.append(" · ");
                }
                builder.append(count2);
            }
        }

        return builder.toString();
    }

    /**
     * Returns the stock name parsed from a short_stock card, or an empty string when there is no
     * such card or it cannot be parsed.
     */
    private String getStockName(PublicTimelineStatus status) {
        if (status.card != null && status.card.type.equals("short_stock")) {
            StockTagInfo info = TimeLineStockTag.parseStockInfo(status.card);
            if (info != null) {
                return info.stockName;
            }
        }
        return "";
    }

    /**
     * Groups server categories into row kinds. Categories 0 to 4 and 12 share the status card row,
     * 9997 and 9998 share the refresh row, and any other value gives UNKNOWN, which getView turns
     * into a hidden placeholder.
     */
    public UI_TYPE toUiType(int category) {

        switch (category) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 12:
                return UI_TYPE.UI_TYPE_TODAY_TOPIC;

            case 5:
                return UI_TYPE.UI_TYPE_INTERVIEW;

            case 6:
                return UI_TYPE.UI_TYPE_STOCK_MARKET_LIVE;

            case 9:
                return UI_TYPE.UI_TYPE_RECOMMEND;

            case 14:
                return UI_TYPE.UI_TYPE_AD;

            case 9996:
                return UI_TYPE.UI_TYPE_HOT_TAG;

            case 9997:
            case 9998:
                return UI_TYPE.UI_TYPE_REFRESH;

            case 9999:
                return UI_TYPE.UI_TYPE_HOT_SPOT;

            default:
                return UI_TYPE.UI_TYPE_UNKNOWN;
        }
    }

    /**
     * True only for the status card row kind.
     */
    public boolean isTodayTopic(UI_TYPE ui_type) {
        return ui_type == UI_TYPE.UI_TYPE_TODAY_TOPIC;
    }


    /**
     * Loads the lists on first use. The long id is boxed for an ArrayList lookup, so each check
     * scans the list.
     */
    private boolean isRead(long id, boolean isAd) {
        loadReadIds();
        return isAd ? readAdIds.contains(id) : readStatusIds.contains(id);
    }

    /**
     * Inserts at the head without duplicates, so the list stays ordered from most recent to
     * oldest; an id that is already present keeps its old position.
     */
    private void markRead(long id, boolean isAd) {
        loadReadIds();
        if (isAd) {
            if (!readAdIds.contains(id)) {
                readAdIds.add(0, id);
            }
        } else {
            if (!readStatusIds.contains(id)) {
                readStatusIds.add(0, id);
            }
        }
    }

    /**
     * Each list is read once per adapter from its settings key; a missing key falls back to "[]"
     * and so to an empty list.
     */
    private void loadReadIds() {
        if (readStatusIds == null) {
            String readStatus = SettingsStore.getString(context, "readed_status_ids", "[]");
            readStatusIds = GsonHolder.getGson().fromJson(readStatus, new TypeToken<ArrayList<Long>>(){}.getType());
        }
        if (readAdIds == null) {
            String readAd = SettingsStore.getString(context, "readed_ad_ids", "[]");
            readAdIds = GsonHolder.getGson().fromJson(readAd, new TypeToken<ArrayList<Long>>(){}.getType());
        }
    }

    /**
     * Persists at most the first 1000 ids of each list, which are the most recently marked ones.
     * Nothing is written until the lists have been loaded, and both lists are filled by the same
     * loadReadIds call.
     */
    public void saveReadIds() {
        if (context != null && readStatusIds != null) {
            int readStatusesSize;
            int readAdsSize;
            if (readStatusIds.size() > 1000) {
                // 最多保存1000条
                readStatusesSize = 1000;
            } else {
                readStatusesSize = readStatusIds.size();
            }
            SettingsStore.putString(context, "readed_status_ids",
                    GsonHolder.getGson().toJson(readStatusIds.subList(0, readStatusesSize)));

            if (readAdIds.size() > 1000) {
                readAdsSize = 1000;
            } else {
                readAdsSize = readAdIds.size();
            }

            SettingsStore.putString(context, "readed_ad_ids",
                    GsonHolder.getGson().toJson(readAdIds.subList(0, readAdsSize)));
        }
    }

    /**
     * For every category 9 item whose data has type STOCK, sets hasExist on the first element with
     * a matching symbol. It then serializes the element list and hands it to the fragment under
     * that timeline id. Finally it forwards the change to the live stock adapter so visible rows
     * update. An empty symbol does nothing.
     */
    public void updateStockExist(String symbol, boolean exist) {
        if (!TextUtils.isEmpty(symbol)){
            for (PublicTimeline timeline : getItems()) {
                if (timeline.getCategory() == 9) {
                    JsonObject jsonObject = GsonHolder.getGson().fromJson(timeline.getData(), JsonObject.class);
                    if ("STOCK".equals(jsonObject.get("type").getAsString())) {
                        JsonArray elements = jsonObject.get("elements").getAsJsonArray();

                        ArrayList<RecommendStock> models = GsonHolder.getGson().fromJson(elements, new TypeToken<List<RecommendStock>>(){}.getType());

                        for (RecommendStock item: models) {
                            if (symbol.equals(item.getSymbol())) {
                                item.setHasExist(exist);
                                break;
                            }
                        }

                        // Reserializes and stores the list even when no element matched.
                        String newData = GsonHolder.getGson().toJson(models, new TypeToken<List<RecommendStock>>(){}.getType());
                        fragment.updateTimelineData(timeline.getTimelineId(), newData);
                    }
                }
            }

            if (stockAdapter != null) {
                stockAdapter.updateStockExist(symbol, exist);
            }
        }
    }

    /**
     * Same pass as updateStockExist for category 9 USER items, matching by user id and setting the
     * following flag, then forwarding the change to the live user adapter.
     */
    public void updateUserFollowing(long userId, boolean following) {
        for (PublicTimeline timeline : getItems()) {
            if (timeline.getCategory() == 9) {
                JsonObject jsonObject = GsonHolder.getGson().fromJson(timeline.getData(), JsonObject.class);
                if ("USER".equals(jsonObject.get("type").getAsString())) {
                    JsonArray elements = jsonObject.get("elements").getAsJsonArray();

                    ArrayList<RecommendUser> models = GsonHolder.getGson().fromJson(elements, new TypeToken<List<RecommendUser>>(){}.getType());

                    for (RecommendUser item: models) {
                        if (item.getUserId() == userId) {
                            item.setFollowing(following);
                            break;
                        }
                    }

                    String newData = GsonHolder.getGson().toJson(models, new TypeToken<List<RecommendUser>>(){}.getType());
                    fragment.updateTimelineData(timeline.getTimelineId(), newData);

                    Logger.log("mira", timeline.getTimelineId() + "   " + newData);
                }
            }
        }

        if (userAdapter != null) {
            userAdapter.updateUserFollowing(userId, following);
        }
    }

    /**
     * Posts an ad action for the id through the algorithm API client; success and failure are only
     * logged, and with no client nothing is sent.
     */
    private void dislikeAd(long adId) {

        AlgorithmApi.getInstance();
        ApiClient apiClient = AlgorithmApi.getClient();

        if (apiClient != null) {
            // The callback is bound to the fragment, which this adapter holds for the adapter's
            // whole life.
            ClientCallback<Boolean> runner = new ClientCallback<Boolean>(fragment) {

                @Override
                public void onFailure(SNBFClientException exception) {
                    Logger.log("PublicTimelineAdapter", exception.getMessage());
                }

                @Override
                public void onSuccess(Boolean response) {
                    Logger.log("PublicTimelineAdapter", "success");
                }
            };
            apiClient.postAdAction(adId, runner);
        }
    }

    /**
     * Fills a recommend row from its JSON item data. The saved horizontal scroll offset is written
     * back into that data and restored on the next bind. The per-type shared adapter is reused
     * with the new elements.
     */
    private void bindRecommend(final PublicTimeline timeline, RecommendHolder holder) {
        final JsonObject jsonObject = GsonHolder.getGson().fromJson(timeline.getData(), JsonObject.class);

        final String type = jsonObject.get("type").getAsString();
        final String id = jsonObject.get("id").getAsString();
        JsonArray elements = jsonObject.get("elements").getAsJsonArray();


        holder.list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The view may be recycled from another recommend item; clearing first stops an older
        // listener from writing scroll offsets into the wrong item's data.
        holder.list.clearOnScrollListeners();
        holder.list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastScrollState = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // remember the horizontal offset once scrolling settles
                if (lastScrollState != 0 && newState == 0) {
                    int count = recyclerView.computeHorizontalScrollOffset();
                    jsonObject.addProperty("scroll", Integer.valueOf(count));
                    timeline.setData(GsonHolder.getGson().toJson(jsonObject));
                }
                lastScrollState = newState;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        if ("USER".equals(type)) {
            // Falls back to a fixed Chinese title ("recommended users") when the data has no name.
            String name = jsonObject.has("name") && jsonObject.get("name") != null ? jsonObject.get("name").getAsString() : "推荐用户";
            holder.title.setText(name);
            // One adapter is shared by all USER recommend rows; setTimelineId points it at the
            // item bound most recently.
            if (userAdapter == null) {
                userAdapter = new RecommendAdapter(fragment, 1001, elements, id);
            } else {
                userAdapter.setElements(elements);
            }
            userAdapter.setTimelineId(timeline.getTimelineId());
            holder.list.setAdapter(userAdapter);
        } else if ("STOCK".equals(type)) {
            // Falls back to a fixed Chinese title ("recommended stocks") when the data has no
            // name.
            String name = jsonObject.has("name") && jsonObject.get("name") != null ? jsonObject.get("name").getAsString() : "推荐股票";
            holder.title.setText(name);

            if (stockAdapter == null) {
                stockAdapter = new RecommendAdapter(fragment, 1002, elements, id);
            } else {
                stockAdapter.setElements(elements);
            }
            stockAdapter.setTimelineId(timeline.getTimelineId());
            holder.list.setAdapter(stockAdapter);
        }

        // restore the saved horizontal offset
        if (jsonObject.has("scroll")) {
            int scroll = jsonObject.get("scroll").getAsInt();
            int diff = (int) DensityUtil.dp2px(144);

            int target = scroll / diff + 1;
            ((LinearLayoutManager)holder.list.getLayoutManager()).scrollToPositionWithOffset(target, diff * target - scroll);
        }
    }
}
