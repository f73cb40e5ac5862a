/*
 * Title bar with a tap target that toggles an expanded flag persisted per key in StockPreferences
 * account storage, plus a debounced tap on the whole bar. bind sets the title, listener and key,
 * then refreshes the label from the stored flag, which defaults to collapsed. Clicks read and
 * write storage under that key, so bind should come before any user interaction. The label shows
 * "收起" while expanded and "展开" while collapsed, and the view keeps no expanded state of its own.
 */
package com.sollenex.android.stockmodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.chartsetting.StockPreferences;
import com.sollenex.android.stockmodule.click.DebouncedClickListener;

/**
 * 带有收起和展开控件的view
 *
 * 通过 bind(title, listener, key) 绑定，
 * 其中key是String类型，用于唯一标识，这个唯一标识会被用在缓存展开/折叠上
 */
public class ExpandCollapseTitleView extends LinearLayout {

    private TextView titleView;
    private View rootView;
    private TextView expandText;
    /**
     * Package-private; may be null, and both click handlers check it before calling.
     */
    OnExpandListener listener;
    /**
     * Storage key for the expanded flag; null until bind runs.
     */
    private String key;
    private RelativeLayout rootLayout;
    private View expandContainer;

    public ExpandCollapseTitleView(Context context) {
        this(context, null);
    }

    public ExpandCollapseTitleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandCollapseTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }


    public RelativeLayout getRoot() {

        return rootLayout;
    }


    private void initViews() {

        LayoutInflater.from(getContext()).inflate(R.layout.widget_expand_collapse_title, this);
        titleView = findViewById(R.id.title);
        rootView = findViewById(R.id.root);
        // The layout's R.id.root view must be a RelativeLayout, or this cast throws during
        // construction.
        rootLayout = (RelativeLayout) rootView;
        expandText = findViewById(R.id.expand_tv);
        expandContainer = findViewById(R.id.expand_container);
        // Not debounced, unlike the root listener; each click flips the stored flag.
        expandContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean expand = isExpanded();
                // The new state is written before refreshExpandText reads it back, so the label
                // and the listener both see the toggled value.
                StockPreferences.getAccountStockStorage().putBoolean(key, !expand);

                refreshExpandText();
                if (listener != null) {
                    listener.onExpandChanged(!expand);
                }
            }
        });

        rootView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                if (listener != null) {
                    listener.onTitleClick(v);
                }
            }
        });
    }

    public void bind(String title, OnExpandListener listener, String key) {
        titleView.setText(title);
        this.listener = listener;
        this.key = key;
        refreshExpandText();
    }

    private boolean isExpanded() {

        // Read on every call rather than cached, so views bound to the same key share one state;
        // an unset key reads as collapsed.
        return StockPreferences.getAccountStockStorage().getBoolean(key, false);
    }

    private void refreshExpandText() {
        expandText.setText(isExpanded() ? "收起" : "展开");
    }


    public interface OnExpandListener {

        void onTitleClick(View view);

        void onExpandChanged(boolean expand);
    }
}
