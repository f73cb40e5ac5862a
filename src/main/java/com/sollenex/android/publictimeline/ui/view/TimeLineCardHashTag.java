/*
 * Compact card view showing a topic tag: the constructor inflates ugc_timeline_list_item_hashtag,
 * adds it to fill this frame and binds hashTagTitle. bind parses the card's JSON data, keeps the
 * first entry of its items array as the topic, shows the tag shortened and attaches the click
 * listener. A tap opens TopicWordActivity with the tag and records a tracking event carrying the
 * tag, the status id and source headline. highlightKeyword reworks the text already shown, so it
 * only makes sense after bind.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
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
import com.sollenex.android.base.util.DisplayUtil;
import com.sollenex.android.base.util.MessageDispatcher;
import com.sollenex.android.community.topic.TopicWordActivity;
import com.sollenex.business.community.model.Card;
import com.sollenex.android.community.model.Topic;

import java.util.List;

public class TimeLineCardHashTag extends FrameLayout {

    @BindView(R.id.hash_tag_title)
    TextView hashTagTitle;

    private View contentView;
    private Topic topic;
    private long statusId;
    private MessageDispatcher msgDispatcher;

    public TimeLineCardHashTag(@NonNull Context context) {
        this(context, null);
    }

    public TimeLineCardHashTag(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeLineCardHashTag(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        contentView = LayoutInflater.from(context).inflate(R.layout.ugc_timeline_list_item_hashtag, null);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        addView(contentView, params);

        // ButterKnife.bind(this) searches this view's children, so it must run after addView has
        // put the inflated content under it.
        ButterKnife.bind(this);
    }

    public void bind(Card card, long statusId) {
        this.statusId = statusId;
        topic = parseTopic(card);
        // With no usable topic, the title text and click listener stay as an earlier bind left
        // them; statusId is still updated.
        if (topic == null) {
            return;
        }

        hashTagTitle.setText(shortenTag(topic.getTag()));

        contentView.setOnClickListener(clickListener);
    }

    public void highlightKeyword(String keyword) {
        hashTagTitle.setText(DisplayUtil.highlight(hashTagTitle.getText().toString(), keyword));
    }

    /**
     * Removes every # and keeps at most eight characters, appending ... when cut:
     * #StockMarketNews# becomes StockMar... while #Gold# becomes Gold.
     */
    private String shortenTag(String tag) {
        StringBuilder builder = new StringBuilder();

        String tagInfo = tag.replaceAll("#", "");
        int tagLength = tagInfo.length();
        if (tagLength > 8) {
            builder.append(tagInfo.substring(0, 8));
            builder.append("...");
        } else {
            builder.append(tagInfo);
        }
        return builder.toString();
    }

    /**
     * Returns null for empty data, or when items is missing, not an array or empty; otherwise
     * deserializes items as a Topic list and returns its first element. Malformed JSON makes Gson
     * throw rather than return null.
     */
    public Topic parseTopic(Card card) {
        if (TextUtils.isEmpty(card.data)) {
            return null;
        }
        JsonObject topicObject = GsonHolder.getGson().fromJson(card.data, JsonObject.class);
        if (!topicObject.has("items") || !topicObject.get("items").isJsonArray() ||
                topicObject.get("items").getAsJsonArray().size() <= 0) {
            return null;
        }
        JsonArray items = topicObject.get("items").getAsJsonArray();
        List<Topic> events = GsonHolder.getGson().fromJson(items, new TypeToken<List<Topic>>() {
        }.getType());
        if (events != null && events.size() > 0) {
            // Logs the chosen topic at error level under the tag StatusCardHashTag on every
            // successful parse.
            Log.e("StatusCardHashTag", "HotEvent=" + events.get(0));
            return events.get(0);
        } else {
            return null;
        }
    }

    public void setMsgDispatcher(MessageDispatcher msgDispatcher) {
        this.msgDispatcher = msgDispatcher;
    }

    /**
     * Reads topic and statusId as stored by the latest bind, not as they were when the listener
     * was attached.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getContext(), TopicWordActivity.class);
            intent.putExtra("extra_tag", topic.getTag());
            getContext().startActivity(intent);

            TrackEvent event = new TrackEvent(1000, 40);

            event.addProperty("topic_name", topic.getTag());
            event.addProperty("status_id", String.valueOf(statusId));
            event.addProperty("source", "headline");
            EventTracker.track(event);
        }
    };
}
