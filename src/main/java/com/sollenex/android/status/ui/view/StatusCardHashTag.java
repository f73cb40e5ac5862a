/*
 * Shows one hashtag card inside a frame: the constructor inflates the card layout, fills the frame
 * with it and binds the title and detail text views. bindCard parses the card's JSON data into a
 * HotEvent, writes the tag and a detail line, and attaches the click listener. The parsed event is
 * kept in a field that the listener reads when tapped, so a click always uses the most recently
 * bound card. A tap opens TopicWordActivity for the tag and then sends a tracking event named
 * after it.
 */
package com.sollenex.android.status.ui.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.rensara.framework.base.GsonHolder.GsonProvider;
import com.sollenex.android.base.util.MessageDispatcher;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.community.topic.TopicWordActivity;
import com.sollenex.business.community.model.Card;
import com.sollenex.android.community.model.HotEvent;

import java.util.List;
import java.util.Locale;

public class StatusCardHashTag extends FrameLayout {

    /**
     * Set by each bindCard call; null when the last card had no usable item, which makes clicks do
     * nothing.
     */
    private HotEvent hotEvent;

    private View contentView;
    private MessageDispatcher msgDispatcher;

    @BindView(R.id.hash_tag_title)
    TextView hashTagTitle;

    @BindView(R.id.hash_tag_detail)
    TextView hashTagContent;

    public StatusCardHashTag(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardHashTag(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardHashTag(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated with no parent, so the layout's own root parameters are dropped and replaced by
        // the match-parent (-1) parameters passed to addView.
        contentView = LayoutInflater.from(context).inflate(R.layout.cmy_list_item_hashtag, null);
        addView(contentView, new FrameLayout.LayoutParams(-1, -1));
        // Must follow addView, because the bound ids are looked up among this view's children.
        ButterKnife.bind(this);
    }

    public void bindCard(Card card) {
        hotEvent = parseHotEvent(card);
        // When parsing yields null, the text views keep whatever an earlier card set.
        if (hotEvent != null) {
            hashTagTitle.setText(hotEvent.getTag());
            String content = "";
            // Count 12 with content "abc" gives "12帖子 · abc"; count 0 gives the content alone;
            // neither gives an empty string, which clears the old detail text.
            if (hotEvent.getStatusCount() > 0 && !TextUtils.isEmpty(hotEvent.getContent())) {
                content = String.format(Locale.CHINA, "%d帖子 · %s", hotEvent.getStatusCount(), hotEvent.getContent());
            } else if (hotEvent.getStatusCount() > 0) {
                content = String.format(Locale.CHINA, "%d帖子", hotEvent.getStatusCount());
            } else if (!TextUtils.isEmpty(hotEvent.getContent())) {
                content = hotEvent.getContent();
            }

            hashTagContent.setText(content);
            contentView.setOnClickListener(topicClickListener);
        }
    }

    // Returns the first entry of the card's "items" array, or null if there is none.
    public HotEvent parseHotEvent(Card card) {
        HotEvent savedEvent = null;

        // The card itself must be non-null; null or empty data returns null without parsing.
        if (!TextUtils.isEmpty(card.data)) {
            // Malformed JSON makes Gson throw here; nothing in this method catches it.
            JsonObject rawModel = GsonProvider.getGson().fromJson(card.data, JsonObject.class);
            if (rawModel.has("items")
                    && rawModel.get("items").isJsonArray()
                    && rawModel.get("items").getAsJsonArray().size() > 0) {
                // The anonymous TypeToken keeps the generic element type, so Gson builds HotEvent
                // objects instead of plain maps.
                List<HotEvent> events = GsonProvider.getGson().fromJson(rawModel.get("items").getAsJsonArray(),
                        new TypeToken<List<HotEvent>>() {
                        }.getType());
                if (events != null && events.size() > 0) {
                    savedEvent = events.get(0);
                }
            }
        }
        return savedEvent;
    }

    private View.OnClickListener topicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Guards clicks after a bind that found no event.
            if (hotEvent == null) {
                return;
            }
            // TopicWordActivity reads the topic by its tag.
            Intent topicIntent = new Intent(getContext(), TopicWordActivity.class);
            topicIntent.putExtra("extra_tag", hotEvent.getTag());
            getContext().startActivity(topicIntent);

            TrackEvent event = new TrackEvent(1300, 28);
            event.addProperty("name", hotEvent.getTag());
            EventTracker.getInstance().track(event);
        }
    };

    public void setMsgDispatcher(MessageDispatcher msgDispatcher) {
        this.msgDispatcher = msgDispatcher;
    }
}
