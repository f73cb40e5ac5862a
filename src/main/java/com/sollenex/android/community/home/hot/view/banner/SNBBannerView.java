/*
 * Cycles a list of items through a ViewPager whose adapter repeats them many times, so the pager
 * can be swiped or turned onward past either end. setPages fills items, sets a new LoopAdapter and
 * moves the pager to a position that stands for the first item. real maps each pager position back
 * to an item index for the dots, the click listener and the added page-change listeners. start and
 * pause drive the turn runnable on a main-thread Handler, which moves one page forward every DELAY
 * ms while playing is set and there is more than one item.
 */
package com.sollenex.android.community.home.hot.view.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sollenex.android.community.home.hot.view.banner.holder.BannerHolderCreator;
import com.sollenex.android.community.home.hot.view.banner.holder.BannerViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A looping banner: a pager of pages made by holders, turned every DELAY ms while started, with a
 * row of dots at the bottom telling the page. Positions handed to listeners are the items'.
 */
public class SNBBannerView<T> extends FrameLayout {

    public interface BannerPageClickListener {
        void onPageClick(View view, int position);
    }

    private static final long DELAY = 3000L;
    /** Rounds of the items the pager holds either side of the start, so it can loop both ways. */
    private static final int LOOPS = 500;

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ViewPager.OnPageChangeListener> pageChangeListeners = new ArrayList<>();
    private final List<T> items = new ArrayList<>();
    private BannerHolderCreator creator;
    private BannerPageClickListener pageClickListener;
    private boolean playing;

    /**
     * After each turn the runnable posts itself again, so a single post keeps the banner turning;
     * it stops once playing is cleared or fewer than two items remain.
     */
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (playing && items.size() > 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                handler.postDelayed(this, DELAY);
            }
        }
    };

    public SNBBannerView(Context context) {
        this(context, null);
    }

    public SNBBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SNBBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(8);
        addView(indicator, lp);
        // The pager's own listener converts pager positions into item indexes before passing them
        // on; scroll states are passed through unchanged.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                for (ViewPager.OnPageChangeListener l : pageChangeListeners) {
                    l.onPageScrolled(real(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator(real(position));
                for (ViewPager.OnPageChangeListener l : pageChangeListeners) {
                    l.onPageSelected(real(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                for (ViewPager.OnPageChangeListener l : pageChangeListeners) {
                    l.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setIndicatorVisible(boolean visible) {
        indicator.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setBannerPageClickListener(BannerPageClickListener listener) {
        pageClickListener = listener;
    }

    public void addPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListeners.add(listener);
    }

    /**
     * Shows the items, each page made by the creator's holder; a click listener given here (or
     * null) replaces the one set before.
     */
    public void setPages(List<T> pages, BannerHolderCreator creator, BannerPageClickListener clickListener) {
        this.creator = creator;
        // A null click listener keeps the one set before instead of clearing it.
        if (clickListener != null) {
            pageClickListener = clickListener;
        }
        items.clear();
        if (pages != null) {
            items.addAll(pages);
        }
        viewPager.setAdapter(new LoopAdapter());
        // Example: 3 items give a pager of 3000 pages that starts at 1500, and 1500 % 3 is 0, the
        // first item, with 1500 pages to swipe either way. One item or none stays at position 0
        // with no looping.
        viewPager.setCurrentItem(items.size() > 1 ? items.size() * LOOPS : 0, false);
        buildIndicator();
    }

    public void start() {
        // Removing any pending turn first stops repeated start calls from posting the runnable
        // twice, which would turn two pages every DELAY.
        pause();
        playing = true;
        handler.postDelayed(turn, DELAY);
    }

    public void pause() {
        playing = false;
        handler.removeCallbacks(turn);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the pending turn is removed; playing keeps its value, and only a later start posts
        // the turn again.
        handler.removeCallbacks(turn);
    }

    private int real(int position) {
        // With no items every position maps to 0, so the modulo never divides by zero.
        return items.isEmpty() ? 0 : position % items.size();
    }

    private void buildIndicator() {
        indicator.removeAllViews();
        // A single item, or none, gets no dots; the pager does not loop in that case either.
        if (items.size() < 2) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = dp(3);
            lp.rightMargin = dp(3);
            indicator.addView(dot, lp);
        }
        updateIndicator(real(viewPager.getCurrentItem()));
    }

    private void updateIndicator(int selected) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            // The selected dot is opaque white and the others are white at alpha 0x80.
            d.setColor(i == selected ? 0xFFFFFFFF : 0x80FFFFFF);
            indicator.getChildAt(i).setBackground(d);
        }
    }

    private int dp(int dp) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, and adding 0.5 gives 5.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class LoopAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // More than one item gives 2 * LOOPS rounds of the items; one item gives a single
            // page, and no items give an empty pager.
            return items.size() > 1 ? items.size() * LOOPS * 2 : items.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            int index = real(position);
            // Each page gets a new holder from the creator. setPages sets the creator before it
            // builds this adapter. The holder is bound with the item index, not the pager
            // position.
            BannerViewHolder<T> holder = creator.createViewHolder();
            View view = holder.createView(container.getContext());
            holder.onBind(container.getContext(), index, items.get(index));
            view.setOnClickListener(v -> {
                // The listener is read when the click happens, so one set after the page was built
                // still receives it, together with the item index.
                if (pageClickListener != null) {
                    pageClickListener.onPageClick(v, index);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
