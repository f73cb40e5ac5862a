/*
 * Makes a ViewPager take the height of the registered view for its current page. Callers register
 * page views with addPageView and pick the page with setCurrent or adjustHeight. Each measure pass
 * then sizes the pager to that view's natural height. Swiping can be turned off, and the pager
 * then ignores touch gestures.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 高度跟随当前页面视图测量高度的 ViewPager
 */
public class AutoCalculateHeightViewPager extends ViewPager {
    private int currentHeight = 0;
    private int currentPage;
    private boolean swipeEnabled = true;

    /**
     * Page views keyed by position; calling addPageView again for the same position replaces the
     * earlier view.
     */
    private HashMap<Integer, View> pageViews = new LinkedHashMap<>();

    public AutoCalculateHeightViewPager(Context context) {
        super(context);
    }

    public AutoCalculateHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View view = pageViews.get(currentPage);
        if (null != view) {
            // Measuring with an unspecified height gives the view's full content height. If no
            // view is registered for the page, the last measured height is reused, which is 0
            // before any page has been measured.
            view.measure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            currentHeight = view.getMeasuredHeight();
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(currentHeight, MeasureSpec.EXACTLY));
    }

    public void adjustHeight(int pos) {
        this.currentPage = pos;
        // The guard compares pos with the number of registered views rather than checking that pos
        // is a key. It writes currentHeight from the latest measure pass. The cast requires the
        // parent to supply LinearLayout params.
        if (pageViews.size() > pos) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            LinearLayout.LayoutParams llLp;
            if (null == lp) {
                llLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, currentHeight);
            } else {
                llLp = (LinearLayout.LayoutParams) lp;
                llLp.height = currentHeight;
            }
            setLayoutParams(llLp);
        }
    }

    public void setCurrent(int pos) {
        this.currentPage = pos;
    }

    public void addPageView(View view, int pos) {
        pageViews.put(pos, view);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // With swiping off, super is never reached, so the pager never intercepts its
            // children's touches; exceptions thrown by ViewPager's handling are swallowed and the
            // event counts as unhandled.
            return this.swipeEnabled && super.onInterceptTouchEvent(ev);
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return this.swipeEnabled && super.onTouchEvent(ev);
        } catch (Exception ex) {
            return false;
        }
    }

    public void setSwipeEnable(boolean enable) {
        this.swipeEnabled = enable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
