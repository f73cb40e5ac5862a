/*
 * A header row above a timeline status whose text, close button and click behaviour depend on
 * status.getType(). bindStatus dispatches RECOMMEND_TOPIC to a linked topic line that routes to
 * the topic's share URL. RECOMMEND_STOCK_HOT_STATUS gets a fixed title with a close button, and
 * any other type shows the status's recommend tag. Each branch sets both the close button's
 * visibility and the row's click handling, so rebinding the same view with another type resets
 * them.
 */
package com.sollenex.android.community.timeline.view.status;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.Topic;
import com.sollenex.android.community.timeline.event.EmptyEvent;

import org.greenrobot.eventbus.EventBus;

public class StatusCardTitle extends FrameLayout {

    @BindView(R.id.recommend_title)
    TextView recommendTitle;
    @BindView(R.id.recommend_close)
    ImageView recommendClose;

    private View contentView;

    public StatusCardTitle(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardTitle(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardTitle(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        contentView = LayoutInflater.from(context).inflate(R.layout.cmy_list_item_satus_title, null);
        this.addView(contentView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        ButterKnife.bind(this);
    }

    public void bindStatus(Status status) {
        switch (status.getType()) {
            case "RECOMMEND_TOPIC":
                bindRecommendTopic(status);
                break;
            case "RECOMMEND_STOCK_HOT_STATUS":
                bindHotStock();
                break;
            default:
                bindDefaultTag(status);
                break;
        }
    }

    private void bindRecommendTopic(Status status) {
        recommendClose.setVisibility(View.GONE);
        final Topic topic = status.getTopic();
        // The recommend_topic_header string is formatted with the share URL first and the tag
        // second, and the result is rendered as HTML into the title.
        String topicDesc = String.format(ResourceUtil.getString(R.string.recommend_topic_header), topic.getShareUrl(), topic.getTag());
        recommendTitle.setText(SNBHtmlUtil.fromHtml(topicDesc, getContext(), recommendTitle));
        contentView.setOnClickListener((View v) -> openTopicShare(topic, v));
    }

    private void openTopicShare(Topic topic, View v) {
        UrlRouter.route(topic.getShareUrl(), getContext());
    }

    private void bindHotStock() {
        recommendClose.setVisibility(View.VISIBLE);
        // The close button posts a sticky EmptyEvent on the default EventBus, so subscribers
        // registered after the tap still receive it.
        recommendClose.setOnClickListener((View v) -> onRecommendCloseClick(v));
        // setOnClickListener marks a view clickable even when given null, so setClickable(false)
        // follows to stop the row from consuming taps left over from a topic binding.
        contentView.setOnClickListener(null);
        contentView.setClickable(false);
        recommendTitle.setText("近期热门推荐");
    }

    private static void onRecommendCloseClick(View v) {
        EventBus.getDefault().postSticky(new EmptyEvent());
    }

    private void bindDefaultTag(Status status) {
        recommendClose.setVisibility(View.GONE);
        recommendTitle.setText(status.getRecommendTag());
        contentView.setOnClickListener(null);
        contentView.setClickable(false);
    }
}
