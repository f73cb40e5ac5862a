/*
 * Fills one topic row in search results with a hot marker, the topic tag as title, a read count
 * and a discussion count. The constructor inflates the layout and binds the views. setHighlight
 * only stores a flag and a keyword that bindModel reads, so it has to be called first; a null
 * model leaves the row unchanged.
 */
package com.sollenex.android.common.search.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.cube.model.TopicModel;

/**
 * 搜索结果话题Cell
 */
public class TopicSearchView extends FrameLayout {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_hot_icon)
    TextView tvHotIcon;
    @BindView(R.id.tv_read)
    TextView tvRead;
    @BindView(R.id.tv_discuss)
    TextView tvDiscuss;

    private boolean highlight;
    private String keyword;
    private boolean inAdapter;
    public void setHighlight(boolean highlight, String keyword) {
        this.highlight = highlight;
        this.keyword = keyword;
    }

    public void setInAdapter(boolean inAdapter) {
        this.inAdapter = inAdapter;
    }

    private View rootView;
    private Context context;

    public TopicSearchView(Context context) {
        this(context, null);
    }

    public TopicSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        rootView = LayoutInflater.from(context).inflate(R.layout.topic_list_item_search_new, null);
        addView(rootView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ButterKnife.bind(this, rootView);
    }

    public void bindModel(TopicModel model) {
        if (model == null) {
            return;
        }

        // 是否热点话题
        if (model.isHot()) {
            // The marker is set in both branches, so binding a new model never keeps the previous
            // model's marker.
            tvHotIcon.setVisibility(View.VISIBLE);
        } else {
            tvHotIcon.setVisibility(View.GONE);
        }

        // Highlights only when the flag is on and the keyword is non-empty.
        if (highlight && !TextUtils.isEmpty(keyword)) {
            tvTitle.setText(DensityUtils.highlightKeyword((model.getTag()), keyword));
        } else { tvTitle.setText(model.getTag());
        }
        tvTitle.requestLayout();
        // 话题阅读数
        tvRead.setText(model.getReadCount());

        // The count is joined to the suffix as text, so a count of 12 shows as "12讨论".
        tvDiscuss.setText(model.getStatusCount() + "讨论");
    }
}
