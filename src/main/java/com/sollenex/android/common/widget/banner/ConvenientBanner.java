/*
 * Shows a horizontally paging banner built from a RecyclerView pager with a snap helper, an
 * adapter that repeats the items three times in loop mode, and a row of indicator points. setPages
 * must run first, because setPageIndicator, updatePages, setCurrentItem and setOnItemClickListener
 * read the items and adapter it stores. The pager works in adapter positions and the public
 * methods in data indexes; loop mode maps between them by adding the item count or taking the
 * remainder by it. Auto turning posts a task that scrolls one page ahead and reposts itself while
 * turning is set, and touches pause and resume it.
 */
package com.sollenex.android.common.widget.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.banner.adapter.BannerAdapter;
import com.sollenex.android.common.widget.banner.helper.PageScroller;
import com.sollenex.android.common.widget.banner.holder.HolderCreator;
import com.sollenex.android.common.widget.banner.listener.OnItemClickListener;
import com.sollenex.android.common.widget.banner.listener.OnPageChangeListener;
import com.sollenex.android.common.widget.banner.view.CBLoopViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConvenientBanner<T> extends RelativeLayout {

    private CBLoopViewPager viewPager;
    private ArrayList<ImageView> pointViews = new ArrayList<>();
    private AutoTurnTask autoTurnTask;
    /**
     * Delay in milliseconds between auto turns; -1, the layout default, makes startTurning() do
     * nothing.
     */
    private long turnInterval = -1L;
    /**
     * True while a turn task is scheduled; AutoTurnTask stops reposting once this is cleared.
     */
    private boolean turning;
    /**
     * Whether turning has been requested; only startTurning sets it.
     */
    private boolean autoTurnEnabled = false;
    private boolean canLoop = true;

    private ViewGroup pageTurningContainer;
    private PageScroller pageScroller;
    private OnPageChangeListener onPageChangeListener;
    private RecyclerView.OnScrollListener pageScrollListener;
    private int[] indicatorIds;

    private List<T> items;
    private BannerAdapter pageAdapter;

    private boolean pendingFlag = false;

    /**
     * Set when the view leaves the window, so the next attach realigns the pager.
     */
    private boolean wasDetached;

    public ConvenientBanner(Context context) {
        super(context);
        initView(context);
    }

    public ConvenientBanner(Context context, AttributeSet set){
        super(context,set);
        TypedArray a = context.obtainStyledAttributes(set, R.styleable.ConvenientBanner);
        // Attributes are read by index in the ConvenientBanner styleable: 1 is the loop flag
        // (default true) and 0 the turn interval (default -1, no auto turn).
        canLoop = a.getBoolean(1, true);
        turnInterval = a.getInteger(0,-1);
        a.recycle();

        initView(context);
    }

    private void initView(Context context){
        // attachToRoot is true, so the layout's views are added to this banner and hView is the
        // banner itself.
        View hView = LayoutInflater.from(context).inflate(R.layout.include_viewpager, this, true);

        
        viewPager = (CBLoopViewPager) hView.findViewById(R.id.cbLoopViewPager);
        
        // Keeps the pager's scrolling from being passed on to a scrolling parent.
        viewPager.setNestedScrollingEnabled(false);

        pageTurningContainer = hView.findViewById(R.id.loPageTurningPoint);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        
        viewPager.setLayoutManager(linearLayoutManager);

        pageScroller = new PageScroller();

        autoTurnTask = new AutoTurnTask(this);
    }

    /** Shows items, each page made by holderCreator; in loop mode it starts on the middle copy. */
    public ConvenientBanner setPages(HolderCreator holderCreator, List<T> items) {
        this.items = items;
        pageAdapter = new BannerAdapter<>(holderCreator, items, canLoop);
        viewPager.setAdapter(pageAdapter);
        // The pager is only attached when it has no fling listener yet; the snap helper installs
        // itself as one, so later setPages calls reuse the existing attachment.
        if (viewPager.getOnFlingListener() == null) {
            pageScroller.attach(viewPager);
        }
        // Loop mode starts at adapter position items.size(), the first page of the middle copy:
        // with 4 items the adapter has 12 positions and the pager opens on 4, which leaves 4 pages
        // to scroll back.
        pageScroller.jumpToPosition(canLoop ? items.size() : 0);
        return this;
    }

    /** One point a page: indicatorIds[0] for the others, indicatorIds[1] for the current one. */
    public ConvenientBanner setPageIndicator(int[] indicatorIds) {
        this.indicatorIds = indicatorIds;
        // Old points are cleared first, so calling this again, as updatePages does, rebuilds the
        // row instead of appending to it.
        pageTurningContainer.removeAllViews();
        pointViews.clear();
        for (int i = 0; i < items.size(); i++) {
            ImageView point = new ImageView(getContext());
            // Point 0 is highlighted whatever page is shown; the scroll listener from
            // setOnPageChangeListener corrects it when the pager next settles.
            point.setImageResource(i == 0 ? indicatorIds[1] : indicatorIds[0]);
            pointViews.add(point);
            pageTurningContainer.addView(point);
        }
        return this;
    }

    /**
     * Swaps the data in the existing adapter without moving the pager, then rebuilds the indicator
     * row if one was set.
     */
    public void updatePages(List<T> items) {
        this.items = items;
        pageAdapter.setItems(items);
        if (indicatorIds != null) {
            setPageIndicator(indicatorIds);
        }
    }

    /** Turns pages at the interval the layout set. */
    public ConvenientBanner startTurning() {
        return startTurning(turnInterval);
    }

    /**
     * Takes a data index; in loop mode it targets the middle copy, so with 5 items index 2 becomes
     * adapter position 7.
     */
    public void setCurrentItem(int item, boolean smooth) {
        pageScroller.scrollToPosition(canLoop ? items.size() + item : item, smooth);
    }

    /**
     * The adapter only attaches click handlers while binding, so pages bound before this call pick
     * the listener up when they are rebound.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        pageAdapter.setOnItemClickListener(listener);
    }

    /** Hears the pager scroll; when it settles, the points follow and listener hears the page. */
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        onPageChangeListener = listener;
        // The scroll listener is added at most once; later calls only replace
        // onPageChangeListener, which it reads on every event, and a null listener silences it
        // without removing it.
        if (listener == null || pageScrollListener != null) {
            return;
        }
        pageScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (onPageChangeListener == null) {
                    return;
                }
                onPageChangeListener.onScrollStateChanged(recyclerView, newState);
                // Points and onPageSelected update only when scrolling stops and there is data;
                // the item check also keeps getCurrentItem from taking a remainder by zero.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && items != null && items.size() > 0) {
                    int index = getCurrentItem();
                    // indicatorIds stays null until setPageIndicator runs, and until then
                    // pointViews is empty too.
                    for (int i = 0; i < pointViews.size() && indicatorIds != null; i++) {
                        pointViews.get(i).setImageResource(i == index ? indicatorIds[1] : indicatorIds[0]);
                    }
                    onPageChangeListener.onPageSelected(index);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onScrolled(recyclerView, dx, dy);
                }
            }
        };
        viewPager.addOnScrollListener(pageScrollListener);
    }

    public BannerAdapter getPageAdapter(){
        return pageAdapter;
    }

    public OnPageChangeListener getOnPageChangeListener() {
        return onPageChangeListener;
    }

    /**
     * Data index of the snapped page, that is the adapter position modulo the item count; needs at
     * least one item.
     */
    public int getCurrentItem(){
        return pageScroller.getRealPosition();
    }

    /**
     * @param autoTurningTime 自动翻页时间
     */
    public ConvenientBanner startTurning(long autoTurningTime){
        if(autoTurningTime < 0){
            //inivaild value for auto turning
            return this;
        }
        // A pending task is removed before a new one is posted, so repeated calls do not queue a
        // second task and a new interval applies at once.
        if(turning){
            stopTurning();
        }
        autoTurnEnabled = true;
        turnInterval = autoTurningTime;
        turning = true;
        postDelayed(autoTurnTask, turnInterval);
        return this;
    }

    public void stopTurning(){
        // autoTurnEnabled stays set, so the next touch release restarts turning with the last
        // interval.
        turning = false;
        removeCallbacks(autoTurnTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Turning pauses while a finger is down and resumes with the last interval when the
        // gesture ends, is cancelled or falls outside; the event is still dispatched normally
        // afterwards.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (autoTurnEnabled) {
                    stopTurning();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                if (autoTurnEnabled) {
                    startTurning(turnInterval);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A first attach does nothing; only a reattach after onDetachedFromWindow realigns,
        // jumping without animation to the page the snap helper finds.
        if (wasDetached) {
            // re-align to the current page after being attached again
            if (pageScroller != null && items != null && items.size() > 0) {
                pageScroller.scrollToPosition(pageScroller.getCurrentPosition(), false);
            }
        }
        wasDetached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        wasDetached = true;
    }

    public enum PageIndicatorAlign{
        ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
    }


    /**
     * Holds the banner weakly, so the task waiting in the view's message queue does not by itself
     * keep the banner reachable; run() does nothing once it is gone or turning is off.
     */
    static class AutoTurnTask implements Runnable{

        private final WeakReference<ConvenientBanner>bannerRef;
        AutoTurnTask(ConvenientBanner convenientBanner) {
            bannerRef = new WeakReference<>(convenientBanner);
        }

        @Override
        public void run() {
            ConvenientBanner convenientBanner = bannerRef.get();
            if(convenientBanner != null && convenientBanner.viewPager != null && convenientBanner.turning){
                // Advances one adapter position past the snapped page and reposts itself, so
                // turning continues until stopTurning clears turning and removes the task.
                int page = convenientBanner.pageScroller.getCurrentPosition() + 1;
                convenientBanner.pageScroller.scrollToPosition(page, true);
                convenientBanner.postDelayed(convenientBanner.autoTurnTask, convenientBanner.turnInterval);
            }
        }
    }

}
