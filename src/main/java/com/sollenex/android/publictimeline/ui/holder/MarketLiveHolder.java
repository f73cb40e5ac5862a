/*
 * Renders one market live-news line. bind decodes the timeline JSON into a LiveNews, shows its
 * HTML text and its creation time as hours and minutes, and colours both in the highlight colour
 * when the item is marked important. The colour resources are picked once, in the constructor,
 * from the theme's night mode, and stay fixed for the holder's life. Tapping the row opens the
 * news target when there is one, and sends a tracking event either way.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.text.TextSizeUtil;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.common.WebRouter;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.business.community.model.LiveNews;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.business.community.model.PublicTimelineCategory;
import com.sollenex.android.publictimeline.core.PublicTimelineItemFragmentV2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class MarketLiveHolder extends PublicTimelineHolder {
    @BindView(R.id.market_live)
    LinearLayout marketContainer;
    @BindView(R.id.market_live_time)
    TextView marketTime;
    @BindView(R.id.market_live_text)
    TextView marketCell;

    /**
     * These are the day-mode defaults; applyNightColors may overwrite both before any bind reads
     * them.
     */
    private int highlightColorRes = R.color.text_highlight_color;
    private int normalColorRes = R.color.text_level1_color;
    /**
     * Uses a 24-hour clock in the default time zone, so a time at five past two in the afternoon
     * shows as 14:05.
     */
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm");

    public MarketLiveHolder(ViewGroup parent, LayoutInflater mLayoutInflater) {
        // Night mode is read only here, so a theme switch after construction does not recolour an
        // existing holder.
        applyNightColors();
        itemView = mLayoutInflater.inflate(R.layout.cmy_timeline_market_live_item, parent, false);
        ButterKnife.bind(this, itemView);
        this.categoryType = CategoryType.STOCK_MARKET_LIVE;
        itemView.setTag(this);
    }

    @Override
    public void bind(@NonNull final PublicTimelineItemFragmentV2 fragment, @NonNull PublicTimeline timeline, @NonNull PublicTimelineCategory category, final int position, @NonNull ImageLoader imageLoader, @NonNull DisplayImageOptions imageOptions) {
        final LiveNews liveNews = GsonHolder.getGson().fromJson(timeline.getData(), LiveNews.class);
        marketCell.setText(SNBHtmlUtil.formatHtml(liveNews.getText(), fragment.getContext(), true, TextSizeUtil.getIconWidth(position)));
        marketCell.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizeUtil.getTextSize(position));
        marketTime.setText(timeFormat.format(liveNews.getCreatedAt()));
        // Both views are recoloured on every bind, in both branches, so a reused holder never
        // keeps the highlight of an earlier item.
        if (liveNews.isImportant()) {
            marketCell.setTextColor(ResourceUtil.getColor(highlightColorRes));
            marketTime.setTextColor(ResourceUtil.getColor(highlightColorRes));

        } else {
            marketCell.setTextColor(ResourceUtil.getColor(normalColorRes));
            marketTime.setTextColor(ResourceUtil.getColor(normalColorRes));
        }
        marketContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or null target skips navigation, but the click is still tracked below.
                if (!TextUtils.isEmpty(liveNews.getTarget())) {
                    WebRouter.open(liveNews.getTarget(), fragment.getContext());
                }
                TrackEvent event = new TrackEvent(1100, 10);
                event.addProperty("status_id", String.valueOf(liveNews.getId()));
                EventTracker.getInstance().track(event);
            }
        });
    }

    /**
     * Swaps both colour resources for their night variants; in day mode the field defaults stay in
     * place.
     */
    private void applyNightColors() {
        if (ThemeManager.getInstance().isNightMode()) {
            normalColorRes = R.color.text_level1_color_night;
            highlightColorRes = R.color.org;
        }
    }
}
