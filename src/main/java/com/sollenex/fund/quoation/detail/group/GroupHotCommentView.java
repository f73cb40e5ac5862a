/*
 * Shows a plan's user comments as a looping, horizontally paging carousel that advances itself
 * every 2.5 seconds while the window is visible. setData decides visibility and passes the comment
 * list to setPagerData. setPagerData pre-inflates one view per entry, builds an adapter that maps
 * a large virtual position range onto those cached views by modulo, and rewires the dot indicator
 * and the page listener. Auto-scroll is a self-rescheduling Handler message that window visibility
 * changes start and stop, and which skips a tick while the pager is moving. A reflection hook
 * fixes every pager scroll animation at 400 ms, and touch dispatch reports the gesture direction
 * to an optional callback.
 */
package com.sollenex.fund.quoation.detail.group;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.basePages.PageBinder;
import com.sollenex.fund.commonlib.model.plan.PlanInfo;
import com.sollenex.fund.commonlib.ui.widget.CircleIndicator;
import com.sollenex.fund.commonlib.ui.widget.FitContentViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class GroupHotCommentView extends ConstraintLayout implements PageBinder<PlanDetailContract.PlanPageActions, PlanInfo> {
    protected FitContentViewPager pager;
    protected CircleIndicator indicator;
    PlanDetailContract.PlanPageActions page;
    PlanInfo planInfo;
    /**
     * Cached item views keyed by index into the possibly duplicated items list, so each index is
     * inflated once and reused by instantiateItem.
     */
    SparseArray<View> itemViews = new SparseArray<>();

    private PagerAdapter pagerAdapter;

    private List<PlanInfo.PlanComment> comments;
    /**
     * Set by the page listener: true for any non-idle state, dragging or settling, so a timer tick
     * never starts a new page change mid-animation.
     */
    private boolean userScrolling = false;
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Message 10000 is the auto-scroll tick. Handling it first removes any queued ticks, so only
     * one is ever pending. It then advances unless the pager is moving and queues the next tick
     * 2.5 s later, so the loop runs until stopAutoScroll removes that pending tick.
     */
    Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            removeMessages(10000);
            if (msg.what == 10000) {
                if (!userScrolling) {
                    nextPage();
                }
                autoScrollHandler.sendEmptyMessageDelayed(10000, 2500L);
            }
        }
    };

    TouchCallback touchCallback;
    /**
     * Touch-down coordinates, the reference point for judging direction on later moves.
     */
    private float downX;
    private float downY;

    public interface TouchCallback {
        // true when the gesture is treated as horizontal
        void onTouchDirection(boolean isHorizontal);
    }

    public GroupHotCommentView(Context context) {
        super(context);
        initView();
    }

    public GroupHotCommentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GroupHotCommentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setOnTouchCallback(TouchCallback callback) {
        touchCallback = callback;
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_group_hot_comment, this);
        this.setBackgroundColor(ResourceUtil.getColor(R.color.white));
        pager = findViewById(R.id.vp_hot_comment);
        indicator = findViewById(R.id.indicator);
        indicator.setDrawableRes(R.drawable.round_yellow_ffac12
                , R.drawable.round_gray);
        hookScroller();
    }

    /**
     * Replaces ViewPager's private mScroller field with a DurationScroller. If reflection fails,
     * the exception is printed and the pager keeps its default scroll speed.
     */
    private void hookScroller() {
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            DurationScroller scroller = new DurationScroller(getContext());
            mScroller.set(pager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null plan, or one with no comments, hides the whole view. Otherwise the view is shown and
     * the pager is rebuilt from the comment list.
     */
    @Override
    public void setData(PlanInfo data) {
        if (data == null) {
            setVisibility(GONE);
            return;
        }
        planInfo = data;
        if (planInfo.planComment != null && planInfo.planComment.size() > 0) {
            setVisibility(VISIBLE);
            setPagerData(planInfo.planComment);
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Auto-scroll starts here if comments were already set when the window becomes visible. If
        // setData arrives later while the window is visible, setPagerData starts it.
        if (visibility == VISIBLE) {
            startAutoScroll();
        } else {
            stopAutoScroll();
        }
    }

    private void stopAutoScroll() {
        autoScrollHandler.removeMessages(10000);
    }

    /**
     * Sends an immediate tick, so the first page change happens right away. Nothing is sent while
     * there are no comments.
     */
    private void startAutoScroll() {
        if (comments != null && comments.size() > 0) {
            autoScrollHandler.sendEmptyMessage(10000);
        }
    }

    /**
     * Two comments A,B become items A,B,A,B. With only two items, virtual positions 0 and 2 would
     * map to the same view, and instantiateItem would pull it out of one slot to fill the other.
     * Four entries give neighbouring positions distinct views.
     */
    private void setPagerData(List<PlanInfo.PlanComment> comments) {
        this.comments = comments;
        List<PlanInfo.PlanComment> items = new ArrayList<>(comments);
        if (items.size() == 2) {
            items.add(comments.get(0));
            items.add(comments.get(1));
        }
        // 预生成所有ViewPage的布局
        for (int i = 0; i < items.size(); ++i) {
            PlanInfo.PlanComment planComment = items.get(i);
            View itemView = LayoutInflater.from(getContext())
                    .inflate(R.layout.layout_plan_comment_item, null, false);
            TextView tvTitle = itemView.findViewById(R.id.tv_title);
            TextView tvContent = itemView.findViewById(R.id.tv_content);
            tvTitle.setText(String.format("%s@%s", planComment.source, planComment.nickName));
            tvContent.setText(planComment.text);
            itemViews.put(i, itemView);
        }
        // The pager gets the real comment count, not the duplicated items count.
        pager.setRealItemCount(comments.size());
        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                // More than one comment gives 1000 virtual positions to loop through. A single
                // comment gives exactly one page, so it cannot be swiped.
                return comments.size() > 1 ? 1000 : comments.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Example: with 2 comments items has 4 entries, so position 5 maps to index 1 (B).
                // The indicator shows 5 % 2 = 1, which matches.
                int realPos = position % items.size();
                View itemView = itemViews.get(realPos);
                if (itemView == null) {
                    itemView = LayoutInflater.from(container.getContext())
                            .inflate(R.layout.layout_plan_comment_item, null, false);
                    TextView tvTitle = itemView.findViewById(R.id.tv_title);
                    TextView tvContent = itemView.findViewById(R.id.tv_content);
                    tvTitle.setText(String.format("%s@%s", comments.get(realPos).source, comments.get(realPos).nickName));
                    tvContent.setText(comments.get(realPos).text);
                    itemViews.put(realPos, itemView);
                }
                // A view can have only one parent, so it is detached from its previous slot before
                // being added here.
                if (itemView.getParent() != null) {
                    ((ViewGroup) itemView.getParent()).removeView(itemView);
                }
                container.addView(itemView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return itemView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        };
        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps the virtual position back to a dot index, e.g. position 7 with 3 comments
                // gives dot 1.
                indicator.setActivePos(position % comments.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    userScrolling = false;
                } else {
                    userScrolling = true;
                }
            }
        };
        if (comments.size() <= 1) {
            indicator.setVisibility(GONE);
        } else {
            indicator.setVisibility(VISIBLE);
        }
        indicator.setCircleCount(comments.size());
        pager.setAdapter(pagerAdapter);
        // Drops the listener from an earlier setData so listeners do not pile up, each holding an
        // old comment list.
        if (pageChangeListener != null) {
            pager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = listener;
        pager.addOnPageChangeListener(listener);
        // If the window is already visible, onWindowVisibilityChanged will not fire again, so
        // auto-scroll is started here.
        if (getWindowVisibility() == VISIBLE) {
            startAutoScroll();
        }
    }

    /**
     * Advances one virtual position and wraps to 0 after the last one, e.g. 999 becomes 1000 %
     * 1000 = 0. With a count of 1 it stays at 0.
     */
    public void nextPage() {
        int curItem = pager.getCurrentItem();
        pager.setCurrentItem((curItem + 1) % pagerAdapter.getCount());
    }

    /**
     * Both startScroll overloads force the fixed 400 ms, ignoring any requested duration. Every
     * scroll through this scroller, automatic or after a drag, therefore animates at the same
     * speed.
     */
    private class DurationScroller extends Scroller {
        private int duration = 400;

        public DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public DurationScroller(Context context) {
            this(context, null);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }

    @Override
    public void setPage(PlanDetailContract.PlanPageActions page) {
        this.page = page;
    }

    /**
     * Only observes the gesture and always passes the event to super. A down event reports
     * horizontal. Each move compares the displacement since down and reports vertical only when
     * |dy| > |dx|, so ties count as horizontal.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                if (touchCallback != null) {
                    touchCallback.onTouchDirection(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)) {
                    // 垂直方向
                    if (touchCallback != null) {
                        touchCallback.onTouchDirection(false);
                    }
                } else {
                    if (touchCallback != null) {
                        touchCallback.onTouchDirection(true);
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
