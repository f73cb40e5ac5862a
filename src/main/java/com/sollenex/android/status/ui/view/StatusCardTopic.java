/*
 * A list-item view that shows a status's first attached topic as a hashtag label and opens that
 * topic's screen when tapped. bindStatus parses the status card's JSON through parseTopic, stores
 * the topic and status id in fields, and fills or clears the label. The click listener reads those
 * stored fields when it fires, so it always acts on the most recent bind. hideTopMargin only
 * affects binds made after it is called. setMsgDispatcher must be called before the first tap,
 * because the listener sends through that dispatcher.
 */
package com.sollenex.android.status.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.sollenex.android.base.util.DisplayUtil;
import com.sollenex.android.base.util.MessageDispatcher;
import com.sollenex.android.base.util.TextEllipsisUtils;
import com.sollenex.android.community.topic.TopicWordActivity;
import com.sollenex.business.community.model.Card;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.Topic;

import java.util.List;

public class StatusCardTopic extends FrameLayout {

    private MessageDispatcher msgDispatcher;
    private long statusId;
    private Topic topic;
    private boolean marginEnabled = true;

    @BindView(R.id.hash_tag_title)
    TextView hashTagTitle;

    private View rootView;

    public StatusCardTopic(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardTopic(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardTopic(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with a null parent drops the layout_* attributes of the XML root, so
        // bindStatus sets the layout params itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.cmy_list_item_hashtag, null);
        addView(rootView);

        // Must run after addView, because the binding looks up hash_tag_title among this view's
        // children and assigns it to the hashTagTitle field.
        ButterKnife.bind(this);
    }

    public void bindStatus(Status status) {
        this.statusId = status.getStatusId();
        topic = parseTopic(status.card);

        // Clears text and listener from any earlier bind before returning.
        if (topic == null){
            hashTagTitle.setText("");
            rootView.setOnClickListener(null);
            return;
        }

        // Removes every '#' before display, so "#Gold#" shows as "Gold". The text is then
        // shortened by TextEllipsisUtils with a limit of 20. The click handler still sends the
        // unstripped tag.
        String tag = topic.getTag().replaceAll("#","") ;
        hashTagTitle.setText(TextEllipsisUtils.ellipsize(tag, 20));
        rootView.setOnClickListener(clickListener);

        // New params are built on every bind: width wraps the content and height is fixed at 24dp.
        // A 10dp top margin is added only while marginEnabled is true.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int)DisplayUtil.dpToPx(24f));
        if (marginEnabled) {
            layoutParams.setMargins(0, (int)DisplayUtil.dpToPx(10f), 0, 0);
        }
        rootView.setLayoutParams(layoutParams);
    }

    /**
     * Returns null when card.data is null or empty, or when the JSON has no non-empty "items"
     * array. Otherwise it deserializes the whole array and returns element 0. The card itself must
     * not be null.
     */
    public Topic parseTopic(Card card) {
        if (TextUtils.isEmpty(card.data)) {
            return null;
        }
        JsonObject topicObject = GsonHolder.Companion.getGson().fromJson(card.data, JsonObject.class);

        if (topicObject.has("items") && topicObject.get("items").isJsonArray()) {
            JsonArray jsonArray = topicObject.get("items").getAsJsonArray();
            if (jsonArray != null && jsonArray.size() > 0) {
                List<Topic> items = GsonHolder.Companion.getGson().fromJson(jsonArray,
                        new TypeToken<List<Topic>>(){}.getType());
                if (items != null && items.size() > 0) {
                    Log.e("StatusCardHashTag","HotEvent=" + items.get(0));
                    return items.get(0);
                }
            }
        }
        return null;
    }

    public void setMsgDispatcher(MessageDispatcher dispatcher) {
        this.msgDispatcher = dispatcher;
    }

    public void hideTopMargin(){
        marginEnabled = false;
    }

    /**
     * Posts message 118 carrying the stored topic and status id through msgDispatcher, then starts
     * TopicWordActivity with the raw tag. It is attached only when bindStatus found a topic.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Message msg = new Message();
            msg.what = 118;
            Bundle bundle = new Bundle();
            bundle.putParcelable("topic", topic);
            bundle.putLong("status_id", statusId);
            msg.setData(bundle);
            msgDispatcher.sendMessage(msg);

            Intent intent = new Intent(getContext(), TopicWordActivity.class);
            intent.putExtra("extra_tag", topic.getTag());
            getContext().startActivity(intent);
        }
    };

}
