/*
 * Binds a market live news row. convert parses the row's JSON data into a LiveNews, formats its
 * HTML text with the icon width for the current font size level, and shows the creation time as
 * hours and minutes. setFontSizeLevel only stores a new level, which takes effect at the next
 * bind.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.R;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.commonui.text.TextSizeUtil;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.business.community.model.LiveNews;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** A market live news item of the public timeline (category 6): its time and its text. */
public class StockMarketLiveProvider extends BaseItemProvider<PublicTimeline, BaseViewHolder> implements FontSizeAwareProvider {

    private final Context context;
    private int fontSizeLevel;

    public StockMarketLiveProvider(Context context, int fontSizeLevel) {
        this.context = context;
        this.fontSizeLevel = fontSizeLevel;
    }

    @Override
    public void setFontSizeLevel(int fontSizeLevel) {
        this.fontSizeLevel = fontSizeLevel;
    }

    @Override
    public void convert(BaseViewHolder helper, PublicTimeline timeline, int position) {
        LiveNews liveNews = GsonHolder.getGson().fromJson(timeline.getData(), LiveNews.class);
        TextView text = helper.getView(R.id.market_live_text);
        // The icon width for the level goes to the HTML formatting, while the text size set next
        // applies to the whole view.
        text.setText(SNBHtmlUtil.formatHtml(liveNews.getText(), context, true, TextSizeUtil.getIconWidth(fontSizeLevel)));
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizeUtil.getTextSize(fontSizeLevel));
        // "HH:mm" is a 24-hour clock, so an item created at 2:05 pm shows "14:05" and the date is
        // dropped. Locale.CHINA fixes the formatting locale, while the time zone is the device's
        // default.
        helper.setText(R.id.market_live_time, new SimpleDateFormat("HH:mm", Locale.CHINA).format(liveNews.getCreatedAt()));
    }

    @Override
    public int layout() {
        return R.layout.cmy_timeline_market_live_item;
    }

    @Override
    public int viewType() {
        return 7;
    }
}
