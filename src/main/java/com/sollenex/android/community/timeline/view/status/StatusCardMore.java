/*
 * Shows a "view all" row under a status card for two recommendation types. bindStatus asks
 * StatusUtil.shouldShowMore and shows or hides the row. For a hot stock status it sets text whose
 * click sends a local broadcast. For a recommended topic it shows the daily excellent count, and
 * its click opens TopicExcellentActivity for that topic's tag. Other types leave the row visible
 * with the text and listener it already had.
 */
package com.sollenex.android.community.timeline.view.status;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.android.community.TopicExcellentActivity;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.Topic;

import java.util.Locale;

public class StatusCardMore extends FrameLayout {

    @BindView(R.id.status_more_text)
    TextView statusMoreText;
    @BindView(R.id.status_more)
    RelativeLayout statusMore;

    public StatusCardMore(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardMore(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardMore(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // WRAP_CONTENT height, so the row takes only the inflated layout's height.
        addView(LayoutInflater.from(context).inflate(R.layout.cmy_list_item_status_more, null), new LayoutParams
                (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        ButterKnife.bind(this);
    }

    public void bindStatus(Status status) {
        if (StatusUtil.shouldShowMore(status)) {
            statusMore.setVisibility(VISIBLE);
            // The type strings must match exactly; any other visible type keeps the previous
            // binding.
            switch (status.getType()) {
                case "RECOMMEND_STOCK_HOT_STATUS":
                    bindHotMore(status);
                    break;
                case "RECOMMEND_TOPIC":
                    bindTopicMore(status);
                    break;
                default:
                    break;
            }
        } else {
            statusMore.setVisibility(GONE);
        }
    }

    private void bindTopicMore(Status status) {
        Topic topic = status.getTopic();
        // A count of 12 gives "查看全部 12 条"; Locale.CHINA fixes how the number is formatted.
        statusMoreText.setText(String.format(Locale.CHINA, "查看全部 %d 条", topic.getDailyExceStatusCount()));

        // The listener captures this topic, so a later bind replaces it with a new listener.
        statusMoreText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), TopicExcellentActivity.class);
                intent.putExtra("extra_tag", topic.getTag());
                getContext().startActivity(intent);
            }
        });
    }

    private void bindHotMore(Status status) {
        statusMoreText.setText("查看全部热帖");
        statusMoreText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sent only through LocalBroadcastManager, so just receivers registered in this
                // process see it.
                Intent intent = new Intent("com.sollenex.android.intent.action.STOCK_SHOW_HOT_STATUS");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        });
    }
}
