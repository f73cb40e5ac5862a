package com.sollenex.android.publictimeline.ui.view;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.android.status.ui.model.StockQuoteItem;

import java.util.Locale;

/**
 * The author line under a public timeline item, as the timeline list builds it: the author's
 * name, the source (the linked stock's description, else the column) and the comment count,
 * joined by " · ". cardType is -1 without a card, 0 for a hashtag card, 1 for a stock tag card;
 * with a card the source is left out, and a name or source that holds the tagged stock's name is
 * dropped so the stock is not named twice.
 */
final class AuthorInfoFormatter {

    private AuthorInfoFormatter() {
    }

    /** The comment count shows only when there are comments. */
    static String format(PublicTimeline timeline, PublicTimelineStatus status, int cardType) {
        return build(timeline, status, cardType, false);
    }

    /** The comment count always shows, "0评论" included. */
    static String formatForOwnPost(PublicTimeline timeline, PublicTimelineStatus status, int cardType) {
        return build(timeline, status, cardType, true);
    }

    private static String build(PublicTimeline timeline, PublicTimelineStatus status, int cardType, boolean alwaysCount) {
        boolean hideSource = cardType != -1;
        String source = "";
        if (!hideSource && !TextUtils.isEmpty(status.getLinkStockDesc())) {
            source = status.getLinkStockDesc();
        } else if (!hideSource && !TextUtils.isEmpty(timeline.getColumnName())) {
            source = timeline.getColumnName();
        }
        String name = status.getUser().getScreenName();
        String stockName = cardType == 1 ? stockName(status) : "";
        if (!TextUtils.isEmpty(stockName) && name != null && name.contains(stockName)) {
            name = "";
        }
        if (!TextUtils.isEmpty(stockName) && source.contains(stockName)) {
            source = "";
        }
        // Above 10000 the count is shown in 万 with one decimal: 12345 becomes "1.2万".
        String count = status.getReplyCount() > 10000
                ? String.format(Locale.CHINA, "%.1f万", status.getReplyCount() / 10000.0)
                : String.valueOf(status.getReplyCount());

        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(name)) {
            builder.append(name);
        }
        if (!TextUtils.isEmpty(source)) {
            if (builder.length() > 0) {
                builder.append(" · ");
            }
            builder.append(source);
        }
        if (alwaysCount || status.getReplyCount() > 0) {
            if (builder.length() > 0) {
                builder.append(" · ");
            }
            builder.append(count).append("评论");
        }
        return builder.toString();
    }

    /** The name of the first stock of a stock tag card, "" when it has none. */
    private static String stockName(PublicTimelineStatus status) {
        if (status.card == null || TextUtils.isEmpty(status.card.data)) {
            return "";
        }
        JsonElement quotes = GsonHolder.getGson().fromJson(status.card.data, JsonObject.class).get("quotes");
        if (quotes == null || !quotes.isJsonArray() || ((JsonArray) quotes).size() == 0) {
            return "";
        }
        String name = new StockQuoteItem(((JsonArray) quotes).get(0).getAsJsonObject()).name;
        return name == null ? "" : name;
    }
}
