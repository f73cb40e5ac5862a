/*
 * Shows a single compact tag inside a feed card, either a topic or a stock quote, based on the
 * card's type. bind parses the card's JSON data, fills the icon, name and price, and fixes which
 * click listener the root view uses. The status id and source from bind are kept in fields, and
 * the listeners read them when they send two tracking events per click. The stock listener gets
 * its target from the Stock object that bind stores as the root view's tag, so the tag and the
 * listener are always set together.
 */
package com.sollenex.android.feed.ui.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.base.ComeFromIntents;
import com.sollenex.android.base.util.TextEllipsisUtils;
import com.sollenex.android.base.util.IntentFactory;
import com.sollenex.android.community.topic.TopicWordActivity;
import com.sollenex.business.community.model.Card;
import com.sollenex.android.community.model.Topic;
import com.sollenex.android.status.ui.model.StockQuoteItem;
import com.sollenex.android.base.util.ChartScaler;
import com.sollenex.temp.stock.Stock;

import java.util.List;

public class FeedCardTagView extends FrameLayout {
    private View rootView;
    private Context context;
    /**
     * The topic is set only when the hashtag branch parses one, and only topicClickListener reads
     * it.
     */
    private Topic topic;
    private long statusId;
    private String source;
    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.price)
    TextView price;

    public FeedCardTagView(@NonNull Context context) {
        this(context, null);
    }

    public FeedCardTagView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public FeedCardTagView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.card_tag_view, null);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ButterKnife.bind(this);
    }

    /**
     * source is stored before the null check, but statusId only after it, so a null card updates
     * the source alone. A card type other than "hashtag", "short_stock" or "stock" leaves every
     * view as it was.
     */
    public void bind(ChartScaler clickHandler, Card card, long statusId, String source) {
        this.source = source;
        if (card == null) {
            return;
        }
        this.statusId = statusId;
        if (card.type.equals("hashtag")) {
            image.setImageResource(R.drawable.icon_timeline_tag_topic);
            Topic parsedTopic = parseTopic(card);
            // An unparseable hashtag card returns after the icon has been set but before the name,
            // text or listener are changed. The stock branch hides the view in the same case.
            if (parsedTopic == null) {
                return;
            }
            topic = parsedTopic;
            name.setText(formatTopicName(topic.getTag()));
            price.setVisibility(View.GONE);
            rootView.setOnClickListener(topicClickListener);
        } else if (card.type.equals("short_stock") || card.type.equals("stock")) {
            StockQuoteItem quoteItem = parseStockQuote(card);
            if (quoteItem == null) {
                setVisibility(View.GONE);
                return;
            }
            name.setText(ellipsize(quoteItem.name));
            price.setVisibility(View.VISIBLE);
            // With a percent the price shows a signed percentage, and its color comes from the
            // ChartScaler, chosen by the parsed value. Without one it shows the current price as
            // given.
            if (quoteItem.percent != null) {
                float percent = Float.valueOf(quoteItem.percent);
                // "1.25" becomes "+1.25%", "-0.5" becomes "-0.5%" and "0" becomes "0%", since only
                // values above zero get the added "+".
                price.setText(String.format("%s%%", percent > 0 ? "+" + quoteItem.percent : quoteItem.percent, quoteItem.percent));
                price.setTextColor(clickHandler.getChangeColor(percent));
            } else {
                price.setText(quoteItem.current);
            }
            image.setImageResource(R.drawable.icon_timeline_tag_stock);
            rootView.setTag(new Stock(quoteItem.name, quoteItem.symbol));
            rootView.setOnClickListener(stockClickListener);
        }
    }

    /**
     * Text of 7 chars or fewer is returned untrimmed. Longer text is trimmed, then cut to 7 chars
     * when TextEllipsisUtils.containsCjk(text, 14) holds, or to 14 otherwise, with "..." appended.
     */
    private String ellipsize(String text) {
        if (text == null || text.length() <= 7) {
            return text;
        }
        // The length-7 test is made before trimming, so "  abcde  " (9 chars) passes it, trims to
        // "abcde" and comes back trimmed but not cut.
        text = text.trim();
        int m = TextEllipsisUtils.containsCjk(text, 14) ? 7 : 14;
        if (text.length() <= m) {
            return text;
        }
        return text.substring(0, m) + "...";
    }

    /**
     * Returns the first entry of the "quotes" array in card.data. It returns null for a null card,
     * empty data, a missing "quotes" key, a JSON null, or an empty array.
     */
    public static StockQuoteItem parseStockQuote(Card card) {
        if (card == null || TextUtils.isEmpty(card.data)) {
            return null;
        }
        JsonObject data = GsonHolder.getGson().fromJson(card.data, JsonObject.class);
        if (data.has("quotes")) {
            JsonArray cardContents = data.get("quotes").isJsonNull() ? null : data.get("quotes").getAsJsonArray();
            if (cardContents != null && cardContents.size() > 0) {
                JsonObject content = cardContents.get(0).getAsJsonObject();
                StockQuoteItem stockQuote = new StockQuoteItem(content);
                return stockQuote;
            }
            return null;
        }
        return null;
    }

    private String formatTopicName(String topicName) {
        StringBuilder builder = new StringBuilder();
        // Every "#" is removed first, and only then is the result cut to 8 chars plus "...". For
        // example, "#LongTopicName#" becomes "LongTopicName" (13 chars) and then "LongTopi...".
        topicName = topicName.replaceAll("#", "");
        if (topicName.length() > 8) {
            builder.append(topicName.substring(0, 8));
            builder.append("...");
        } else {
            builder.append(topicName);
        }
        return builder.toString();
    }

    /**
     * card must be non-null, because card.data is read first without a check. bind only calls this
     * after its own null check.
     */
    public Topic parseTopic(Card card) {
        if (TextUtils.isEmpty(card.data)) {
            return null;
        }
        JsonObject object = GsonHolder.getGson().fromJson(card.data, JsonObject.class);
        // "items" must be a non-empty array. It is deserialized as a whole into a list of Topic,
        // and only the first element is used.
        if (object.has("items") &&
                object.get("items").isJsonArray() &&
                object.get("items").getAsJsonArray().size() > 0) {
            List<Topic> topics = GsonHolder.getGson().fromJson(object.get("items").getAsJsonArray(), new TypeToken<List<Topic>>() {
            }.getType());
            if (topics != null && topics.size() > 0) {
                Topic topic = topics.get(0);
                return topic;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Opens the topic screen for the tag bound last and sends two tracking events. Both events
     * carry the status id and source, and the second also carries the topic type label and name.
     */
    private View.OnClickListener topicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getContext(), TopicWordActivity.class);
            intent.putExtra("extra_tag", topic.getTag());
            getContext().startActivity(intent);
            TrackEvent event = new TrackEvent(1000, 40);
            event.addProperty("topic_name", topic.getTag());
            event.addProperty("status_id", String.valueOf(statusId));
            event.addProperty("source", source);
            EventTracker.track(event);
            TrackEvent event61 = new TrackEvent(1000, 61);
            event61.addProperty("id", String.valueOf(statusId));
            event61.addProperty("source", source);
            event61.addProperty("type", "话题");
            event61.addProperty("name", topic.getTag());
            EventTracker.track(event61);
        }
    };

    /**
     * Reads the Stock from the clicked view's tag, opens it with the come-from type of the current
     * context, and sends two tracking events keyed by the stock symbol.
     */
    private OnClickListener stockClickListener = v -> {
        Stock stock = (Stock) v.getTag();

        Intent intent = IntentFactory.createStockIntent(getContext(), stock);
        intent.putExtra("extra_come_from_type", ComeFromIntents.getComeFromType(getContext()));
        getContext().startActivity(intent);

        TrackEvent event = new TrackEvent(1000, 34);
        event.addProperty("symbol", stock.getSymbol());
        event.addProperty("status_id", String.valueOf(statusId));
        event.addProperty("source", source);
        EventTracker.track(event);

        TrackEvent event61 = new TrackEvent(1000, 61);
        event61.addProperty("id", String.valueOf(statusId));
        event61.addProperty("source", source);
        event61.addProperty("type", "股票");
        event61.addProperty("name", stock.getSymbol());
        EventTracker.track(event61);
    };
}
