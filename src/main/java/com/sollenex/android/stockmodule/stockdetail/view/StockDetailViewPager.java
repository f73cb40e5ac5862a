/*
 * Adjusts when a ViewPager takes touch gestures so that horizontal drags can reach nested
 * horizontally scrolling children. When down-interception is switched on, a press is remembered
 * and flagged as horizontal if it starts near a screen edge; on a move, an unflagged gesture asks
 * SwipeStateManager whether paging is allowed. A horizontal-dominant move that is flagged or
 * allowed is left to the children; otherwise the normal ViewPager decision applies. Exceptions
 * during touch handling are swallowed.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.sollenex.android.stockchart.util.DisplayUtils;
import com.sollenex.android.stockchart.util.SwipeStateManager;

/**
 * 继承重写原生ViewPager用来处理嵌套滑动冲突问题
 */
public class StockDetailViewPager extends ViewPager {
    /**
     * 是否拦截down事件标记
     */
    private boolean interceptDownTouch = false;
    /**
     * 是否水平滑动标记
     * 用来在事件down的时候判断该事件是否应该被viewPager拦截消耗
     */
    private boolean isHorizontalMove = false;
    /**
     * Press coordinates in view space, reset on every down and compared on each move.
     */
    private float downX;
    private float downY;

    /**
     * 左侧边缘宽度，按下位置在此范围内时允许横向滑动
     */
    private float horizontalEdge = 15.0F;
    /**
     * 横向滑动起始横坐标
     */
    private float rightEdge;

    public StockDetailViewPager(@NonNull Context context) {
        super(context, null);
        initEdgePx();
    }

    public StockDetailViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        //获取右侧横向滑动起始横坐标
        initEdgePx();
    }

    /**
     * Converts both edge widths to pixels: the right strip starts 5dp before the screen's width,
     * and the left strip extends 15dp from zero.
     */
    private void initEdgePx() {
        rightEdge = DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dpToPx(getContext(), 5.0F);
        horizontalEdge = DisplayUtils.dpToPx(getContext(), 15.0F);
    }

    /**
     * 设置是否拦截down事件的标记
     */
    public void setInterceptDownTouch(boolean interceptDownTouch) {
        this.interceptDownTouch = interceptDownTouch;
    }

    /**
     * An IllegalArgumentException from the parent is caught, and the event is reported as
     * unhandled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Decides per event whether the pager steals the gesture; returning false lets children keep
     * it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (interceptDownTouch) {
                // 是否拦截down事件
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 重新获取down时的坐标
                        downX = ev.getX();
                        downY = ev.getY();
                        // 按下位置在边缘时设置标记
                        if (ev.getRawX() >= rightEdge || ev.getRawX() <= horizontalEdge) {
                            isHorizontalMove = true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float moveX = ev.getX() - downX;
                        float moveY = ev.getY() - downY;

                        // Once flagged by an edge press or a true answer, the flag stays set until
                        // up, cancel or pointer-up clears it.
                        if (!isHorizontalMove) {
                            //判断是否允许viewPager左右滑动
                            isHorizontalMove = SwipeStateManager.getInstance().canPagerSwipe();
                        }

                        // Only moves that are more horizontal than vertical are passed through;
                        // vertical or flagged-off moves fall to the default check.
                        if (Math.abs(moveX) > Math.abs(moveY) && isHorizontalMove) {
                            // 横向移动且viewPager标记为可拦截、分发下的时候把事件传递给孙子类
                            return false;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        isHorizontalMove = false;
                        break;
                }
            }

            // 是否开启滚动
            if (!isEnabled()) {
                return false;
            }

            // 默认分发处理
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            // 屏蔽一些莫名其妙的崩溃问题
        }
        // Reached only when an exception was caught; the pager then claims the gesture.
        return true;
    }
}
