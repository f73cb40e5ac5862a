/*
 * Shows a horizontal RecyclerView of pages that snaps one page per swipe, with a row of indicator
 * dots along the bottom. When looping, the adapter reports Integer.MAX_VALUE positions and maps
 * each to position % data.size(), starting near the middle. Each scroll that comes to rest, and
 * each setPages or setPageIndicator call, runs notifyPageSelected, which updates the dots only
 * when the real page changes. A posted Runnable advances one page every five seconds while turning
 * is on.
 */
package com.sollenex.fund.commonlib.ui.widget.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.commonlib.ui.widget.banner.c.BaseHolder;
import com.sollenex.fund.commonlib.ui.widget.banner.c.HolderCreator;
import com.sollenex.fund.commonlib.ui.widget.banner.d.ImageIndicator;
import com.sollenex.fund.commonlib.ui.widget.banner.d.PageSelectCallback;
import com.sollenex.fund.commonlib.ui.widget.banner.view.CBLoopViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged banner: one page per item, made by the pages' holder creator, swiped one at a time, with
 * indicator dots, endless when looping, and turned every few seconds while turning is on.
 */
public class ConvenientBanner<T> extends RelativeLayout {
    /**
     * Milliseconds before the first automatic turn after startTurning, and between later turns.
     */
    private static final long TURNING_INTERVAL = 5000;

    private final CBLoopViewPager viewPager;
    private final LinearLayout indicatorContainer;
    private final LinearLayoutManager layoutManager;
    private final ArrayList<ImageView> indicatorViews = new ArrayList<>();
    private List<T> data = new ArrayList<>();
    private HolderCreator creator;
    private PageSelectCallback onItemClickListener;
    private ImageIndicator indicator;
    private boolean canLoop = true;
    private boolean turning;
    /**
     * Real index of the page the dots last marked. At -1 it never equals a page, so the next
     * notifyPageSelected does not skip the update as a repeat.
     */
    private int lastPage = -1;

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling itself once turning is off or there is at most one page;
            // startTurning posts it again.
            if (turning && data.size() > 1) {
                // Moves one adapter position past the first visible one. In loop mode that
                // position keeps growing up from the middle start, and realIndex maps it back to
                // an item.
                viewPager.smoothScrollToPosition(layoutManager.findFirstVisibleItemPosition() + 1);
                postDelayed(this, TURNING_INTERVAL);
            }
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new CBLoopViewPager(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        viewPager.setLayoutManager(layoutManager);
        // Snaps each drag or fling to rest on a single page.
        new PagerSnapHelper().attachToRecyclerView(viewPager);
        viewPager.setAdapter(new PageAdapter());
        // The dots update only when scrolling stops, so a half-dragged page does not change them.
        viewPager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    notifyPageSelected();
                }
            }
        });
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        indicatorContainer = new LinearLayout(context);
        indicatorContainer.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        // Lifts the dots 8 dp above the bottom edge, converted to pixels with the screen density.
        lp.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
        addView(indicatorContainer, lp);
    }

    public ConvenientBanner setPages(HolderCreator holderCreator, List<T> datas) {
        creator = holderCreator;
        // The list is kept as given, not copied; null becomes an empty list, so the adapter and
        // realIndex see zero items.
        data = datas == null ? new ArrayList<T>() : datas;
        viewPager.getAdapter().notifyDataSetChanged();
        // The layout may not have run yet right after scrollToPosition, so notifyPageSelected can
        // fall back to startPosition(), whose real index is 0.
        viewPager.scrollToPosition(startPosition());
        lastPage = -1;
        notifyPageSelected();
        return this;
    }

    /** Dots for the pages: resIds[0] for the others, resIds[1] for the page shown. */
    public ConvenientBanner setPageIndicator(int[] resIds) {
        // The dots are rebuilt from the current data, one per item, each starting with resIds[0],
        // so this belongs after setPages; dots built earlier keep the old count.
        indicatorContainer.removeAllViews();
        indicatorViews.clear();
        int margin = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < data.size(); i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, 0, margin, 0);
            dot.setImageResource(resIds[0]);
            indicatorContainer.addView(dot, lp);
            indicatorViews.add(dot);
        }
        indicator = new ImageIndicator(indicatorViews, resIds);
        lastPage = -1;
        notifyPageSelected();
        return this;
    }

    public ConvenientBanner setOnItemClickListener(PageSelectCallback listener) {
        onItemClickListener = listener;
        return this;
    }

    public ConvenientBanner setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        // The item count switches between data.size() and Integer.MAX_VALUE, so the position is
        // reset: 0 without loop, the aligned middle with it.
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.scrollToPosition(startPosition());
        return this;
    }

    public boolean isCanLoop() {
        return canLoop;
    }

    public ConvenientBanner startTurning() {
        // Removes any pending turn first, so repeated calls never queue two runnables.
        stopTurning();
        turning = true;
        postDelayed(turnTask, TURNING_INTERVAL);
        return this;
    }

    public boolean isAutoTurning() {
        return turning;
    }

    public void stopTurning() {
        turning = false;
        removeCallbacks(turnTask);
    }

    /**
     * Subtracting middle % size makes the start a multiple of the size, so it shows item 0. Middle
     * is 1073741823: with 3 items the remainder is 0 and the start is 1073741823; with 4 items the
     * remainder is 3 and the start is 1073741820.
     */
    private int startPosition() {
        if (!canLoop || data.isEmpty()) {
            return 0;
        }
        int middle = Integer.MAX_VALUE / 2;
        return middle - middle % data.size();
    }

    private int realIndex(int position) {
        // Without loop, positions are already below the size and pass through unchanged; empty
        // data gives 0 rather than dividing by zero.
        return data.isEmpty() ? 0 : position % data.size();
    }

    private void notifyPageSelected() {
        // Prefers a fully visible page, then a partly visible one, then the start position when no
        // view is laid out.
        int position = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (position == RecyclerView.NO_POSITION) {
            position = layoutManager.findFirstVisibleItemPosition();
        }
        if (position == RecyclerView.NO_POSITION) {
            position = startPosition();
        }
        if (position == RecyclerView.NO_POSITION || data.isEmpty()) {
            return;
        }
        int page = realIndex(position);
        // The bounds check skips pages that have no dot, as when the dots were built for fewer
        // items than data now holds.
        if (page != lastPage && indicator != null && page < indicatorViews.size()) {
            indicator.onPageSelected(page);
        }
        lastPage = page;
    }

    private class PageAdapter extends RecyclerView.Adapter<BaseHolder> {
        @Override
        public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every page comes from the creator's one layout; getItemCount returns 0 until a
            // creator is set, so this never runs without one.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(creator.getLayoutId(), parent, false);
            // Full width makes each page fill the banner, so one snap moves exactly one page.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return creator.createHolder(itemView);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(BaseHolder holder, int position) {
            // The index is fixed at bind time, so a click reports the item's index in data, not
            // the adapter position.
            final int index = realIndex(position);
            holder.bindData(data.get(index));
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onPageSelected(index);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            if (creator == null || data.isEmpty()) {
                return 0;
            }
            // Looping reports Integer.MAX_VALUE positions, so swiping rarely reaches an end;
            // without loop there is one position per item.
            return canLoop ? Integer.MAX_VALUE : data.size();
        }
    }
}
