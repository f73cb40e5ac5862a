/*
 * Renders a compact tag chip for a status's attached card, with an icon, a name and optional
 * percentage text, and handles taps on it. bindCard picks a branch by card.type (private fund,
 * hashtag, or stock/short_stock), parsing card.data JSON through parseTopic or parseQuote, and
 * hides the view for unknown types or missing quotes. bindNewCard fills the stock layout from an
 * already parsed NewCard. Binding stores statusId and source, plus a Stock in the content view's
 * tag or topic/fund data in fields, which the click listeners read back to navigate and report
 * tracking events.
 */
package com.sollenex.android.community.timeline.view.status;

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
import com.rensara.framework.base.GsonHolder.GsonProvider;
import com.sollenex.android.R;
import com.sollenex.android.base.util.IntentFactory;
import com.sollenex.android.base.util.TextEllipsisUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.business.community.model.Card;
import com.sollenex.android.community.model.NewCard;
import com.sollenex.android.community.model.Topic;
import com.sollenex.android.community.timeline.data.NewPrivateFundData;
import com.sollenex.android.community.timeline.data.StockSummaryData;
import com.sollenex.android.community.topic.TopicWordActivity;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockmodule.StockCodeMapper;
import com.sollenex.temp.stock.Stock;
import com.sollenex.util.PrivilegeConfig;

import java.util.List;

public class StatusCardTagView extends FrameLayout {
    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.price)
    TextView price;

    private View contentView;
    /**
     * topic and privateFundData are set only by bindCard and read by topicClickListener and
     * privateFundClickListener, so those listeners depend on a prior bindCard of the matching
     * type.
     */
    private Topic topic;
    private NewPrivateFundData privateFundData;
    private long statusId;
    private String source;
    private Context context;

    public StatusCardTagView(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardTagView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardTagView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // The layout is inflated without a parent, so match-parent params are supplied on addView.
        // ButterKnife.bind must follow so it can find image, name and price inside this container.
        contentView = LayoutInflater.from(context).inflate(R.layout.card_tag_view, null);
        this.addView(contentView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        ButterKnife.bind(this);
    }

    /**
     * source is saved even for a null card, but statusId only for a non-null one. A null card
     * leaves every view as it was.
     */
    public void bindCard(PrivilegeConfig privilegeConfig, Card card,long statusId, String source) {
        this.source = source;
        if (card == null) {
            return;
        }

        this.statusId = statusId;

        // For a private fund the icon comes from the current theme, and card.data is parsed only
        // when it is non-empty and not the literal "{}".
        if (card.type.equals("new_private_fund")) {
            image.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_feed_card_private_fund,context.getTheme()));
            if (!TextUtils.isEmpty(card.data) && !"{}".equals(card.data)) {
                privateFundData = GsonProvider.getGson().fromJson(card.data, NewPrivateFundData.class);
                if (privateFundData != null) {
                    String fundName = "";
                    if (!TextUtils.isEmpty(privateFundData.getName())) {
                        fundName = "私募·" + privateFundData.getName();
                    }
                    name.setText(fundName);
                    // The tap target pairs the fund's original name with card.param as symbol, and
                    // privateFundClickListener reads it back from the tag.
                    Stock stock = new Stock(privateFundData.getOriginalName(), card.param);
                    contentView.setTag(stock);
                    contentView.setOnClickListener(privateFundClickListener);
                }
            }
            // price is hidden even when card.data was empty or unparsable; in that case name and
            // tag keep their previous values.
            price.setVisibility(View.GONE);
        } else if (card.type.equals("hashtag")) {
            image.setImageResource(R.drawable.icon_timeline_tag_topic);
            // A hashtag card without a usable first topic returns here, with the icon already set
            // but name, price and click listener untouched.
            Topic parsedTopic = parseTopic(card);
            if (parsedTopic == null) {
                return;
            }
            topic = parsedTopic;
            name.setText(formatTopicTag(topic.getTag()));
            price.setVisibility(View.GONE);
            contentView.setOnClickListener(topicClickListener);
        } else if (card.type.equals("short_stock") || card.type.equals("stock")) {
            // Both stock types take their quote from the first entry of the quotes array in
            // card.data. Without one, the whole view is hidden.
            StockSummaryData data = parseQuote(card);
            if (data == null) {
                setVisibility(View.GONE);
                return;
            }
            name.setText(shortenText(data.name));

            // A missing percentage counts as 0 and later selects the neutral icon. A non-numeric
            // string makes Float.valueOf throw NumberFormatException.
            float percent = data.percentage != null ? Float.valueOf(data.percentage) : 0;

            price.setVisibility(View.VISIBLE);
            if (data.percentage != null) {
                // Positive values get a leading plus: "1.25" shows as "+1.25%", "-0.8" as "-0.8%"
                // and "0" as "0%". The color comes from privilegeConfig.resolveCode(percent).
                // Without a percentage the symbol is shown instead, in the existing color.
                price.setText(String.format("%s%%", percent > 0 ? "+" + data.percentage : data.percentage, data.percentage));
                price.setTextColor(privilegeConfig.resolveCode(percent));
            } else {
                price.setText(data.symbol);
            }

            // privilegeConfig.isVersionChanged() decides which drawable marks a rise. When it is
            // true, a positive change shows the red stock icon and a negative one the green; when
            // it is false the pairing is reversed. Exactly zero uses the plain stock icon.
            if (percent > 0) {
                image.setImageDrawable(privilegeConfig.isVersionChanged() ? ResourceUtil.getThemeDrawable
                        (R.attr.attr_feed_card_stock_red, context.getTheme()) : ResourceUtil.getThemeDrawable
                        (R.attr.attr_feed_card_stock_green, context.getTheme()));
            } else if (percent < 0) {
                image.setImageDrawable(privilegeConfig.isVersionChanged() ? ResourceUtil.getThemeDrawable
                        (R.attr.attr_feed_card_stock_green, context.getTheme()) : ResourceUtil.getThemeDrawable
                        (R.attr.attr_feed_card_stock_red, context.getTheme()));
            } else {
                image.setImageResource(R.drawable.icon_timeline_tag_stock);
            }

            Stock stock = new Stock(data.name, data.symbol);
            contentView.setTag(stock);
            contentView.setOnClickListener(stockClickListener);
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * Applies the same display rules as the stock branch of bindCard, but from a NewCard. The name
     * is not shortened, the fallback price text is getCode(), the tap target uses getName() and
     * getSymbol(), and the view is never hidden here.
     */
    public void bindNewCard(PrivilegeConfig privilegeConfig, NewCard card, long statusId, String source) {
        this.source = source;
        if (card == null) {
            return;
        }
        this.statusId = statusId;

        if (card != null) {
            name.setText(card.getName());

            float percent = card.getPercentage() != null ? Float.valueOf(card.getPercentage()) : 0;

            price.setVisibility(View.VISIBLE);

            if (card.getPercentage() != null) {
                price.setText(String.format("%s%%", percent > 0 ? "+" + card.getPercentage() : card.getPercentage(), card.getPercentage()));
                price.setTextColor(privilegeConfig.resolveCode(percent));
            } else {
                price.setText(card.getCode());
            }

            if (percent > 0) {
                image.setImageDrawable(privilegeConfig.isVersionChanged() ? ResourceUtil.getThemeDrawable
                        (R.attr.attr_feed_card_stock_red, context.getTheme()) : ResourceUtil.getThemeDrawable
                        (R.attr.attr_feed_card_stock_green, context.getTheme()));
            } else if (percent < 0) {
                image.setImageDrawable(privilegeConfig.isVersionChanged() ? ResourceUtil.getThemeDrawable
                        (R.attr.attr_feed_card_stock_green, context.getTheme()) : ResourceUtil.getThemeDrawable
                        (R.attr.attr_feed_card_stock_red, context.getTheme()));
            } else {
                image.setImageResource(R.drawable.icon_timeline_tag_stock);
            }

            Stock stock = new Stock(card.getName(), card.getSymbol());
            contentView.setTag(stock);
            contentView.setOnClickListener(stockClickListener);
        }
    }

    /**
     * 收缩长度
     * 有中文的 7个字符
     * 没有中文的 14个字符
     */
    private String shortenText(String text) {
        // Null, and texts of up to 7 characters measured before trimming, come back unchanged.
        // Longer texts are trimmed, then cut to 14 characters, or to 7 when
        // TextEllipsisUtils.containsCjk(text, 14) is true, with "..." appended; for example
        // "Alphabet Inc Class A" becomes "Alphabet Inc C...".
        if (text == null || text.length() <= 7) {
            return text;
        }
        text = text.trim();
        int maxLen = 14;
        if (TextEllipsisUtils.containsCjk(text, 14)) {
            maxLen = 7;
        }
        if (text.length() > maxLen) {
            text = text.substring(0, maxLen) + "...";
        }
        return text;
    }

    /**
     * Opens TopicWordActivity with the tag as extra_tag, then reports two events that both carry
     * the tag, statusId and source; the second also sets tag_type to the topic label.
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
            EventFacade.report(event);

            TrackEvent trackEvent = new TrackEvent(1000, 61);
            trackEvent.addProperty("status_id", String.valueOf(statusId));
            trackEvent.addProperty("source", source);
            trackEvent.addProperty("tag_type","话题");
            trackEvent.addProperty("tag_name",topic.getTag());
            EventFacade.report(trackEvent);
        }
    };

    /**
     * Opens the stock page for the Stock stored in the tapped view's tag, adding a come-from code,
     * statusId and source as extras. It then reports one event naming the fund by
     * privateFundData's original name. A null context skips everything.
     */
    private OnClickListener privateFundClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getContext() == null) {
                return;
            }
            Stock stock = (Stock) v.getTag();
            Intent intent = IntentFactory.createStockIntent(getContext(), stock);


            // The come-from code is StockCodeMapper.getRangeCode(4) when the host is
            // StatusDetailActivity and getRangeCode(1) anywhere else.
            intent.putExtra("extra_come_from_type", StockCodeMapper.getRangeCode((getContext() instanceof StatusDetailActivity) ? 4 : 1));
            intent.putExtra("extra_from_status_id", String.valueOf(statusId));
            intent.putExtra("extra_from_status_source", source);
            getContext().startActivity(intent);

            TrackEvent trackEvent = new TrackEvent(1000, 61);
            trackEvent.addProperty("source", source);
            trackEvent.addProperty("type","私募");
            trackEvent.addProperty("name",privateFundData.getOriginalName());
            EventFacade.report(trackEvent);
        }
    };
    /**
     * Navigates like privateFundClickListener, then reports one event with the symbol, statusId
     * and source, and a tag event whose tag_type is the stock label and whose tag_name is the
     * symbol.
     */
    private OnClickListener stockClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getContext() == null) {
                return;
            }
            Stock stock = (Stock) v.getTag();
            Intent intent = IntentFactory.createStockIntent(getContext(), stock);


            intent.putExtra("extra_come_from_type", StockCodeMapper.getRangeCode((getContext() instanceof StatusDetailActivity) ? 4 : 1));
            intent.putExtra("extra_from_status_id", String.valueOf(statusId));
            intent.putExtra("extra_from_status_source", source);
            getContext().startActivity(intent);

            TrackEvent event = new TrackEvent(1000, 34);
            event.addProperty("symbol", stock.getSymbol());
            event.addProperty("status_id", String.valueOf(statusId));
            event.addProperty("source", source);
            EventFacade.report(event);

            TrackEvent trackEvent = new TrackEvent(1000, 61);
            trackEvent.addProperty("status_id", String.valueOf(statusId));
            trackEvent.addProperty("source", source);
            trackEvent.addProperty("tag_type","股票");
            trackEvent.addProperty("tag_name",stock.getSymbol());
            EventFacade.report(trackEvent);
        }
    };

    /**
     * 格式化话题字符串
     */
    private String formatTopicTag(String text) {
        // Every '#' is removed before measuring, and anything over 8 characters is cut to 8 plus
        // "..."; for example "#MarketWatchDaily#" becomes "MarketWa...".
        StringBuilder builder = new StringBuilder();
        text = text.replaceAll("#", "");
        if (text.length() > 8) {
            builder.append(text.substring(0, 8));
            builder.append("...");
        } else {
            builder.append(text);
        }
        return builder.toString();
    }

    /**
     * 获取话题
     */
    public Topic parseTopic(Card card) {
        // Returns the first element of the items array, or null when data is empty or when items
        // is absent, not an array or empty. card must be non-null, and malformed JSON makes Gson
        // throw.
        if (TextUtils.isEmpty(card.data)) {
            return null;
        }
        JsonObject jsonObject = GsonProvider.getGson().fromJson(card.data, JsonObject.class);
        if (jsonObject.has("items") && jsonObject.get("items").isJsonArray() && jsonObject.get("items").getAsJsonArray()
                .size() > 0) {
            List<Topic> topics = GsonProvider.getGson().fromJson(jsonObject.get("items").getAsJsonArray(), new
                    TypeToken<List<Topic>>() {
                    }.getType());
            if (topics != null && topics.size() > 0) {
                return topics.get(0);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns null for a null card, empty data, or a quotes field that is missing, JSON null or
     * empty. Otherwise it wraps the first quote object in StockSummaryData and ignores the rest.
     */
    public static StockSummaryData parseQuote(Card card) {
        if (card == null || TextUtils.isEmpty(card.data)) {
            return null;
        }
        JsonObject jsonObject = GsonProvider.getGson().fromJson(card.data, JsonObject.class);
        if (jsonObject.has("quotes")) {
            JsonArray jsonArray = jsonObject.get("quotes").isJsonNull() ? null : jsonObject.get("quotes").getAsJsonArray();
            if (jsonArray != null && jsonArray.size() > 0) {
                JsonObject quoteJsonObj = jsonArray.get(0).getAsJsonObject();
                StockSummaryData data = new StockSummaryData(quoteJsonObj);
                return data;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
}
