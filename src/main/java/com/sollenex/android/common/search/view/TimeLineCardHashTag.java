/*
 * Shows one topic taken from a card's JSON as a short title, and opens the topic screen when
 * tapped. bind parses the card, stores the first topic and the status id, then sets the title and
 * the click listener. The listener reads both stored fields at click time, so it always reflects
 * the latest bind. highlightText works on whatever text the title already holds, so it belongs
 * after bind.
 */
package com.sollenex.android.common.search.view;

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

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.business.community.model.Card;
import com.sollenex.android.community.model.Topic;
import com.sollenex.android.community.topic.TopicWordActivity;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;

import java.util.List;

/**
 * 搜索结果Cell - 话题
 */
public class TimeLineCardHashTag extends FrameLayout {
    @BindView(R.id.hash_tag_title)
    TextView hashTagTitle;
    private View rootView;
    /**
     * Set by bind, and null when the card held no topic; in that case that bind attaches no click
     * listener.
     */
    private Topic topic;

    private long statusId;

    public TimeLineCardHashTag(@NonNull Context context) {
        this(context, null);
    }

    public TimeLineCardHashTag(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeLineCardHashTag(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rootView = LayoutInflater.from(context).inflate(R.layout.ugc_timeline_list_item_hashtag, null);
        addView(rootView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Looks up views starting from this frame, which finds them only because rootView was
        // added on the line above.
        ButterKnife.bind(this);
    }

    public void bind(Card cardData, long statusId) {
        this.statusId = statusId;
        topic = parseTopic(cardData);

        // With no topic, the title and the listener keep whatever an earlier bind set.
        if (topic == null) {
            return;
        }

        hashTagTitle.setText(shortenTitle(topic.getTag()));
        rootView.setOnClickListener(clickListener);
    }

    /**
     * 高亮
     */
    public void highlightText(String keyword) {
        hashTagTitle.setText(DensityUtils.highlightKeyword(hashTagTitle.getText().toString(), keyword));
    }

    /**
     * Strips every '#', then keeps at most 8 characters and appends "...". For example,
     * "#abcdefghij#" becomes "abcdefghij" (10 characters) and then "abcdefgh...", while "#ab#"
     * becomes just "ab".
     */
    private String shortenTitle(String title) {
        StringBuilder sb = new StringBuilder();
        // 去掉话题中的#
        String tempTitle = title.replaceAll("#", "");
        if (tempTitle.length() > 8) {
            sb.append(tempTitle.substring(0, 8));
            sb.append("...");
        } else {
            sb.append(tempTitle);
        }
        return sb.toString();
    }

    /**
     * 话题Item点击事件
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getContext(), TopicWordActivity.class);
            intent.putExtra("extra_tag", topic.getTag());
            getContext().startActivity(intent);

            TrackEvent event = new TrackEvent(1000, 40);
            event.addProperty("topic_name", topic.getTag());
            // Sends the statusId from the latest bind, converted to text.
            event.addProperty("status_id", String.valueOf(statusId));
            event.addProperty("source", "headline");
            EventFacade.report(event);
        }
    };

    /**
     * Returns null for empty data, for JSON without an "items" array, and for an empty array.
     * Otherwise it parses the array into topics and returns the first one, ignoring the rest.
     */
    public Topic parseTopic(Card cardData) {
        if (TextUtils.isEmpty(cardData.data)) {
            return null;
        }
        JsonObject jsonObject = GsonHolder.getGson().fromJson(cardData.data, JsonObject.class);
        if (!jsonObject.has("items") || !jsonObject.get("items").isJsonArray()
                || jsonObject.get("items").getAsJsonArray().size() <= 0) return null;
        List<Topic> topicList = GsonHolder.getGson().fromJson(jsonObject.get("items").getAsJsonArray(), new TypeToken<List<Topic>>() {
        }.getType());
        if (topicList != null && topicList.size() > 0) {
            Log.e("StatusCardHashTag", "HotEvent=" + topicList.get(0));
            return topicList.get(0);
        }
        return null;
    }
}
