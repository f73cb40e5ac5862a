/*
 * Shows the header row above a recommended status. `bind` chooses a layout by the status type. The
 * hot-stock type shows a close button that sends message 119 with the status through
 * `msgDispatcher`, and it makes the row itself unclickable. The topic type hides the close button,
 * renders an HTML title built from a string resource, and opens the topic's URL with tracking when
 * the row is clicked. Any other type leaves the views as the last `bind` set them.
 */
package com.sollenex.android.status.ui.view;

import android.content.Context;
import android.os.Message;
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
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.base.util.MessageDispatcher;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.Topic;

public class StatusCardTitle extends FrameLayout {

    private View rootView;

    private MessageDispatcher msgDispatcher;

    public void setMsgDispatcher(MessageDispatcher msgDispatcher) {
        this.msgDispatcher = msgDispatcher;
    }

    @BindView(R.id.recommend_title)
    TextView recommendTitle;
    @BindView(R.id.recommend_close)
    ImageView recommendClose;


    public StatusCardTitle(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardTitle(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardTitle(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        rootView = LayoutInflater.from(context).inflate(R.layout.cmy_list_item_satus_title, null);
        this.addView(rootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        ButterKnife.bind(this);
    }

    public void bind(Status status) {
        // A switch on a String throws `NullPointerException` when the type is null. Types other
        // than the two cases change nothing.
        switch (status.getType()) {
            case "RECOMMEND_STOCK_HOT_STATUS":
                bindHotStock(status);
                break;
            case "RECOMMEND_TOPIC":
                bindTopic(status);
                break;
        }
    }

    private void bindTopic(Status status) {
        recommendClose.setVisibility(View.GONE);
        final Topic topic = status.getTopic();
        // The resource string is formatted with the share URL first and then the tag, and the
        // result is rendered as HTML.
        String headerHint = String.format(ResourceUtil.getString(R.string.recommend_topic_header), topic.getShareUrl(), topic.getTag());
        recommendTitle.setText(SNBHtmlUtil.fromHtml(headerHint, getContext(), recommendTitle));
        // A new listener is attached on each `bind` and captures this topic, replacing whatever an
        // earlier `bind` set.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlRouter.open(topic.getShareUrl(), getContext());
                TrackEvent event = new TrackEvent(1300, 31);
                event.addProperty("topic_name", topic.getTag());
                EventTracker.track(event);
            }
        });
    }

    private void bindHotStock(final Status status) {
        recommendClose.setVisibility(View.VISIBLE);
        recommendClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                // Message 119 carries the whole status as `obj`. `msgDispatcher` must be set
                // before the close button is clicked.
                msg.what = 119;
                msg.obj = status;
                msgDispatcher.sendMessage(msg);
            }
        });
        // The listener from an earlier topic `bind` is removed. `setClickable(false)` must come
        // after this, because `setOnClickListener` marks the view clickable even when the listener
        // is null.
        rootView.setOnClickListener(null);
        rootView.setClickable(false);
        recommendTitle.setText("近期热门推荐");
    }
}
