/*
 * Shows one live market news line with its time. The constructor picks day or night color
 * resources once, builds an HH:mm formatter and binds the views. Each bindData parses the entry's
 * JSON into a LiveNews, formats its text at a size chosen by position and colors the text and time
 * by importance. It also sets a click handler that routes to the item's target and records a
 * tracking event.
 */
package com.sollenex.android.publictimeline.holder;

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

import com.nostra13.universalimageloader.core.c_2;
import com.nostra13.universalimageloader.core.d_2;
import com.sollenex.android.R;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.ThemeUtil;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.FontUtil;
import com.rensara.framework.base.GsonHolder.GsonProvider;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.business.community.model.LiveNews;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.publictimeline.PublicTimelineAdapterV2;
import com.sollenex.android.publictimeline.PublicTimelineItemFragmentV2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class MarketLiveHolder extends PublicTimelineBaseHolder {

    @BindView(R.id.market_live_time)
    TextView marketTime;

    @BindView(R.id.market_live)
    LinearLayout marketContainer;

    @BindView(R.id.market_live_text)
    TextView marketCell;

    private DateFormat timeFormat;
    /**
     * These fields hold color resource ids, not color values; ThemeUtil.getColor resolves them at
     * bind time.
     */
    private int highlightColor = R.color.text_highlight_color;
    private int normalColor = R.color.text_level1_color;

    public MarketLiveHolder(ViewGroup parent, LayoutInflater inflater) {
        super();
        // Runs once per holder, so a night-mode change made after construction does not reach this
        // holder's colors.
        applyNightTheme();
        // Uses 24-hour hours and minutes, for example 14:05, in the device's default locale and
        // time zone.
        this.timeFormat = new SimpleDateFormat("HH:mm");
        view = inflater.inflate(R.layout.cmy_timeline_market_live_item, parent, false);
        ButterKnife.bind(this, view);
        type = PublicTimelineAdapterV2.TYPE.STOCK_MARKET_LIVE;
        view.setTag(this);
    }

    private void applyNightTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            normalColor = R.color.text_level1_color_night;
            highlightColor = R.color.org;
        }
    }

    @Override
    public void bindData(@NonNull final PublicTimelineItemFragmentV2 fragment, @NonNull final PublicTimeline timeline, final int position, @NonNull d_2 imageLoader, @NonNull c_2 displayListener) {
        final LiveNews liveNews = GsonProvider.getGson().fromJson(timeline.getData(), LiveNews.class);
        marketCell.setText(SNBHtmlUtil.formatText(liveNews.getText(), fragment.getContext(), true, FontUtil.getLiveHtmlSize(position)));
        marketCell.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontUtil.getLiveTextSize(position));
        marketTime.setText(timeFormat.format(liveNews.getCreatedAt()));
        // Both branches set both views because the holder is recycled. Otherwise the highlight
        // from an earlier important item would stay on a normal one.
        if(liveNews.isImportant()) {
            marketCell.setTextColor(ThemeUtil.getColor(highlightColor));
            marketTime.setTextColor(ThemeUtil.getColor(highlightColor));
        } else {
            marketCell.setTextColor(ThemeUtil.getColor(normalColor));
            marketTime.setTextColor(ThemeUtil.getColor(normalColor));
        }
        marketContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty target means no navigation, but the tap is still tracked below.
                if (!TextUtils.isEmpty(liveNews.getTarget())) {
                    UrlRouter.route(liveNews.getTarget(), fragment.getContext());
                }
                TrackEvent event = new TrackEvent(1100, 10);
                event.addProperty("status_id", String.valueOf(liveNews.getId()));
                EventTracker.getInstance().track(event);
            }
        });
    }
}
