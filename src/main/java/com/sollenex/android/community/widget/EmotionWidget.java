/*
 * Hosts a looping pager of emoticon pages with a circle page indicator, built once in the
 * constructor. The page adapter receives the caller's click listener for emoticon and delete taps.
 * Every touch tells the parent not to intercept, so swipes between pages stay inside the widget.
 */
package com.sollenex.android.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.imbryk.viewPager.LoopViewPager;
import com.viewpagerindicator.CirclePageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.adapter.EmotionPageAdapter;

public class EmotionWidget extends FrameLayout {

    private LoopViewPager pager;
    private CirclePageIndicator indicator;
    private EmotionPageAdapter pageAdapter;

    public EmotionWidget(@NonNull Context context) {
        this(context, null);
    }

    public EmotionWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmotionWidget(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated without a parent and then added with explicit MATCH_PARENT
        // params, so it fills the widget.
        final View contentView = LayoutInflater.from(context).inflate(R.layout.cmy_emotion_container, null);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        pager = (LoopViewPager) contentView.findViewById(R.id.pager);
        indicator = (CirclePageIndicator) contentView.findViewById(R.id.indicator);

        setupViews();
    }

    /**
     * Runs from the constructor after both views are found, because the indicator needs the pager
     * to already have its adapter.
     */
    private void setupViews() {
        pageAdapter = new EmotionPageAdapter(getContext());
        pager.setAdapter(pageAdapter);
        indicator.setViewPager(pager);
        indicator.setFillColor(ResourceUtil.getColor(R.color.blk_level4));
        indicator.setPageColor(ResourceUtil.getColor(R.color.blk_level4));
    }

    /**
     * A null listener is ignored, so this method cannot clear a listener that is already set.
     */
    public void setEmotionClickListener(EmotionClickListener listener) {
        if (pageAdapter != null) {
            if (listener != null) {
                pageAdapter.setEmotionListener(listener);
            }
        }
    }

    /**
     * onEmotionClick receives the chosen emoticon as a string; onDeleteClick reports the delete
     * key.
     */
    public interface EmotionClickListener {
        void onEmotionClick(String emotion);

        void onDeleteClick();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Repeated on every dispatched event, so a scrolling parent never takes over gestures that
        // start in this widget.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }
}
