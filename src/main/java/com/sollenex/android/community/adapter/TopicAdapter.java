/*
 * Binds Topic items into list rows, keeping a view holder in each row's tag, and shapes every row
 * by the source string passed to the second constructor. Topics flagged new show a not-yet-created
 * notice and, outside the write-status screen, a create action. Existing topics show a post count
 * and a per-source action. The actions either open the topic word screen or run
 * PhoneBindingHelper, whose callback opens the post composer with the topic prefilled as a link.
 * The discuss action also reports a tracking event, adding the category name when setCategory was
 * called.
 */
package com.sollenex.android.community.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.community.PhoneBindingHelper;
import com.sollenex.android.community.PostStatusActivity;
import com.sollenex.android.community.model.Topic;
import com.sollenex.android.community.model.TopicCategory;
import com.sollenex.android.community.topic.TopicWordActivity;
import com.sollenex.android.event.EventManager;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.event.TrackEvent;

import java.util.Locale;

import kotlin.Unit;

/**
 * 话题adapter
 */
public class TopicAdapter extends BaseGroupAdapter<Topic> {
    /**
     * Highlighting of the topic name takes effect only when this is true and a keyword has also
     * been set.
     */
    private boolean highlight;

    /**
     * Caches the row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    static class TopicViewHolder {
        NetImageView image;
        TextView name;
        TextView statusCount;
        TextView detail;
        TextView addButton;
        TextView description;
        ImageView arrow;
    }

    private Context context;
    /**
     * Compared against "source_write_status", "source_more_topic" and "source_my_follow" in
     * getView. Only the String constructor sets it, and getView calls equals and switch on it, so
     * it must be non-null before the first bind.
     */
    private String source;
    private String keyword;
    private TopicCategory category;

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public void setKeyword(String name) {
        this.keyword = name;
    }

    public TopicAdapter(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
        this.context = context;
    }

    public void setCategory(TopicCategory category) {
        this.category = category;
    }

    public TopicAdapter(Context context, String source) {
        this(context, R.layout.cmy_list_item_topic);
        this.source = source;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TopicViewHolder holder;

        // The base adapter inflates or reuses the row, so a null tag marks a row that has not yet
        // had a holder attached.
        View view = super.getView(position, convertView, parent);
        if (view.getTag() == null) {
            holder = new TopicViewHolder();
            holder.image = view.findViewById(R.id.topic_image);
            holder.name = view.findViewById(R.id.topic_name);
            holder.statusCount = view.findViewById(R.id.status_count);
            holder.detail = view.findViewById(R.id.topic_detail);
            holder.addButton = view.findViewById(R.id.topic_add);
            holder.description = view.findViewById(R.id.topic_description);
            holder.arrow = view.findViewById(R.id.topic_arrow);
            view.setTag(holder);
        } else {
            holder = (TopicViewHolder) view.getTag();
        }


        Topic topic = (Topic) getItem(position);
        if (!TextUtils.isEmpty(topic.getImageUrl())) {
            holder.image.loadResizedUrl(topic.getImageUrl(), holder.image.getMeasuredWidth(), holder.image.getMeasuredHeight());
        } else {
            holder.image.loadResizedResource(R.drawable.default_topic_avatar_round, holder.image.getMeasuredWidth(), holder.image.getMeasuredHeight());
        }

        // Strips one pair of enclosing # marks, so "#stocks#" becomes "stocks". A tag lacking
        // either mark, or with nothing between them such as "##", is left unchanged.
        final String tagName = topic.getTag().replaceAll("^#(.+)#$", "$1");
        if (highlight && keyword != null) {
            holder.name.setText(DensityUtils.highlightKeyword(tagName, keyword));
        } else {
            holder.name.setText(tagName);
        }

        // Visibility is reset on every bind because rows are recycled. The add button is never
        // shown by this adapter.
        holder.addButton.setVisibility(View.GONE);
        holder.statusCount.setVisibility(View.VISIBLE);
        if (topic.isNew()) {
            holder.statusCount.setText("该话题暂未被创建");
            if (source.equals("source_write_status")) {
                holder.detail.setVisibility(View.GONE);
                holder.detail.setClickable(false);
            } else {
                holder.detail.setVisibility(View.VISIBLE);
                holder.detail.setText("去创建");
                holder.detail.setOnClickListener(v -> onCreateTopicClick(topic, v));
            }
        } else {
            holder.statusCount.setText(String.format(Locale.CHINA, "%d帖子", topic.getStatusCount()));
            // the detail button depends on the screen this list is shown in
            switch (this.source) {
                // No text is set here, so the detail view keeps the layout's text or whatever an
                // earlier bind left on it.
                case "source_write_status": {
                    holder.detail.setVisibility(View.VISIBLE);
                    holder.detail.setOnClickListener(v -> onTopicClick(topic, v));
                    break;
                }
                case "source_more_topic":
                    holder.detail.setText("去讨论");
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.name.getLayoutParams();
                    // Widens the name's right margin to 90dp. Since source is fixed per adapter,
                    // every existing-topic row in this list gets the same margin.
                    layoutParams.rightMargin = (int) DensityUtil.dp2px(getContext(), 90);
                    holder.name.setLayoutParams(layoutParams);
                    holder.detail.setOnClickListener(v -> onFollowTopicClick(topic, tagName, v));
                    break;
                case "source_my_follow":
                    holder.detail.setVisibility(View.GONE);
                    // Only this case turns the arrow on. The other branches never hide it.
                    holder.arrow.setVisibility(View.VISIBLE);
                    break;
            }
        }

        return view;
    }

    private void onCreateTopicClick(Topic topic, View v) {
        // Wraps the raw tag in # marks before posting, so tag "abc" becomes "#abc#".
        checkLoginAndPost(String.format(Locale.CHINA, "#%s#", topic.getTag()));
    }

    private void onTopicClick(Topic topic, View v) {
        openTopicWord(topic.getTag());
    }

    private void onFollowTopicClick(Topic topic, String tagName, View v) {
        // Unlike the create path, the tag is passed on unwrapped. This event goes through
        // EventManager, whereas openTopicWord reports through EventTracker.
        checkLoginAndPost(topic.getTag());
        TrackEvent event = new TrackEvent(3600, 5);
        if (category != null) {
            event.addProperty("tabname", category.getName());
        }
        event.addProperty("topic_name", tagName);
        EventManager.getInstance().report(event);
    }

    private void checkLoginAndPost(final String defaultText) {
        // With a non-Activity context nothing happens, because PhoneBindingHelper needs an
        // Activity.
        if (!(getContext() instanceof Activity)) return;
        PhoneBindingHelper phoneBindingHelper = new PhoneBindingHelper();
        // The lambda is a Kotlin function returning Unit, so it returns null. The composer is
        // launched only from inside this callback.
        phoneBindingHelper.verifyPhoneThen((Activity) getContext(), () -> {
            startPostActivity(defaultText);
            return null;
        });
    }

    private void openTopicWord(String topicName) {
        Intent intent = new Intent(context, TopicWordActivity.class);
        intent.putExtra("extra_tag", topicName);
        context.startActivity(intent);

        TrackEvent event = new TrackEvent(3600, 2);
        event.addProperty("topic_name", topicName);
        EventTracker.track(event);
    }

    private Unit startPostActivity(String topic) {
        Intent intent = new Intent(context, PostStatusActivity.class);
        intent.putExtra("extra_write_type", 3);
        // The text becomes an anchor with an empty href followed by a space. For example, "#abc#"
        // is sent as <a href="">#abc#</a> plus a trailing space.
        intent.putExtra("extra_auto_text", String.format("<a href=\"\">%s</a> ", topic));
        context.startActivity(intent);
        // The Unit return value is never read by checkLoginAndPost.
        return null;
    }

}
