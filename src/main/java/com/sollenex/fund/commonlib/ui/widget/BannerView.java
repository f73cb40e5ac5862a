/*
 * Shows a swipeable, auto-advancing carousel of banner images with a dot indicator. setData
 * filters the banners, has the inner adapter rebuild one image view per banner, and places the
 * ViewPager near the middle of 1000 virtual pages so swiping either way appears endless. The
 * indicator position is the current virtual page modulo the banner count. A Handler posts a
 * self-repeating message every four seconds that advances one page unless the user is dragging,
 * and window visibility starts and stops it. Page changes animate with a fixed-duration scroller
 * swapped in by reflection.
 */
package com.sollenex.fund.commonlib.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.model.Banner;
import com.sollenex.fund.djbasiclib.utils.FundViewUtils;
import com.sollenex.fund.djbasiclib.utils.ImageUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BannerView extends FrameLayout {

    private ViewPager viewPager;
    private CircleIndicator indicator;
    private OnBannerClickListener bannerClickListener;
    private FixedHeightAspectRatioRelativeLayout aspectContainer;

    /**
     * True from the start of a drag until the pager settles idle; the auto-scroll tick skips
     * advancing while it is set but still reschedules.
     */
    private boolean userScrolling = false;
    private BannerPagerAdapter adapter;

    private AutoScrollHandler autoScrollHandler = new AutoScrollHandler();

    /**
     * Each tick removes any other pending auto-scroll message before scheduling the next one, so
     * repeated starts collapse to a single four-second cycle.
     */
    class AutoScrollHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            autoScrollHandler.removeMessages(12321);
            if (msg.what == 12321) {
                if (!userScrolling) scrollToNext();
                scheduleAutoScroll();
            }
        }
    }

    private void scheduleAutoScroll() {
        autoScrollHandler.sendEmptyMessageDelayed(12321, 4000L);
    }


    public BannerView(Context context) {
        super(context);

        initView();
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.v_banner, this, true);
        viewPager = (ViewPager) findViewById(R.id.pager);
        indicator = (CircleIndicator) findViewById(R.id.indicator);
        aspectContainer = (FixedHeightAspectRatioRelativeLayout) findViewById(R.id.container);

        // Installed once here, before the adapter is attached, so all later page changes use the
        // fixed duration.
        setViewPagerScrollTime(viewPager);

        adapter = new BannerPagerAdapter();
        viewPager.setAdapter(adapter);
    }

    /**
     * Banners that have a cover image, in input order; getBannerCount and the indicator use this
     * list, not the adapter's views, which can hold duplicates.
     */
    List<Banner> banners = new ArrayList<>();

    public void setData(float ratio, final List<Banner> newBanners) {
        this.aspectContainer.setAspectRadio(ratio);

        // Cancels the pending tick so the pager is not advanced while the data is swapped; it is
        // rescheduled at the end.
        autoScrollHandler.removeMessages(12321);
        banners.clear();
        // Banners without a cover image are dropped, so the indicator counts only what can be
        // shown.
        for (Banner banner : newBanners){
            if (banner.coverImg.isPresent()){
                banners.add(banner);
            }
        }
        if (banners.size() <= 1){
            indicator.setVisibility(INVISIBLE);
        } else {
            indicator.setVisibility(VISIBLE);
        }
        indicator.setCircleCount(getBannerCount());

        final int oldCurrentItem = viewPager.getCurrentItem();
        adapter.setBanners(banners);

        // Only repositions while the pager is still on page 0, so a refresh keeps the user's
        // place. Example with 3 banners: 500 - 500 % 3 = 498, and 498 % 3 = 0, the first banner.
        if (oldCurrentItem == 0 && getBannerCount() > 0) {
            // start near the middle of the virtual page range on the first banner
            viewPager.setCurrentItem(500 - 500 % getBannerCount());
        }

        updateIndicator();

        // Clearing first keeps repeated setData calls from stacking listeners.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                updateIndicator();
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            // Only dragging and idle change the flag; settling leaves it as it was.
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    userScrolling = false;
                } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    userScrolling = true;
                }
            }
        });

        scheduleAutoScroll();
    }

    /**
     * Advances one virtual page but stops at the last one, page 999 with several banners; with a
     * single banner getCount is 1, so it never moves.
     */
    public void scrollToNext() {
        int pos = viewPager.getCurrentItem();
        if (pos < adapter.getCount() - 1) {
            viewPager.setCurrentItem(pos + 1);
        }
    }

    /**
     * Maps the virtual page to a banner index, for example page 499 with 3 banners gives dot 1;
     * the early return avoids a modulo by zero when there are no banners.
     */
    private void updateIndicator() {
        if (getBannerCount() == 0) return;
        final int pos = viewPager.getCurrentItem();
        indicator.setActivePos(pos % getBannerCount());
    }

    private int getBannerCount() {
        return banners.size();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    class BannerPagerAdapter extends PagerAdapter {

        private List<SimpleDraweeView> views = new ArrayList<>();

        public BannerPagerAdapter() {
        }

        /**
         * Rebuilds every view from the given list and notifies the pager; getItemPosition
         * returning POSITION_NONE makes the pager recreate all current pages.
         */
        public void setBanners(List<Banner> banners) {
            views.clear();

            final List<Banner> finalList = new ArrayList<>(banners);

            // two banners are doubled so the pager always has enough distinct views to cycle
            if (finalList.size() == 2) {
                finalList.add(banners.get(0));
                finalList.add(banners.get(1));
            }

            for (final Banner banner : finalList) {
                SimpleDraweeView imageView = new SimpleDraweeView(getContext());
                GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder.newInstance(getResources())
                    .setRoundingParams(RoundingParams.fromCornersRadius(10)).build();
                imageView.setHierarchy(hierarchy);
                imageView.setImageURI(Uri.parse(ImageUtils.appendSizeSuffix(banner.coverImg.get(), FundViewUtils.getDisplayWidth(getContext()))));
                views.add(imageView);

                // The listener field is read at click time, so setOnBannerClickListener may be
                // called after setData; banners without a URL do nothing on click.
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bannerClickListener != null && banner.url.isPresent()) {
                            bannerClickListener.onBannerClick(banner.url.get());
                        }
                    }
                });
            }

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // More than one view yields 1000 virtual pages for endless swiping; zero or one view
            // gives the real count, so a single banner cannot be swiped.
            return views.size() > 1 ? 1000 : views.size();
        }

        @SuppressWarnings("NullableProblems")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Virtual positions share views by modulo; a view already in this container is
            // detached first so it can be re-added at the new position.
            int pos = position % views.size();
            View view = views.get(pos);
            if (container.equals(view.getParent())) {
                container.removeView(view);
            }
            container.addView(view);

            return view;
        }

        /**
         * Removes only views dropped by setBanners. Current views are shared between virtual
         * positions, so instantiateItem detaches them instead.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (!views.contains(object)) {
                container.removeView((View) object);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Replaces the pager's scroller so page changes use a fixed scroll duration.
     */
    public void setViewPagerScrollTime(ViewPager viewPager) {
        try {
            // Replaces the pager's private scroller field; if the lookup or assignment fails, the
            // error is printed and the default scroller stays.
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            FixedDurationScroller mScroller = new FixedDurationScroller(getContext());
            mField.set(viewPager, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class FixedDurationScroller extends Scroller {

        private int scrollDuration = 400;

        public FixedDurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public FixedDurationScroller(Context context) {
            this(context, null);
        }

        /**
         * Both overloads ignore the requested duration and use 400 ms, so every page scroll
         * through this scroller takes the same time.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }

    }

    public void stopAutoScroll() {
        autoScrollHandler.removeMessages(12321);
    }

    public void startAutoScroll() {
        scheduleAutoScroll();
    }

    public void setOnBannerClickListener(OnBannerClickListener onBannerClickListener) {
        this.bannerClickListener = onBannerClickListener;
    }

    public interface OnBannerClickListener {
        void onBannerClick(String url);
    }

    /**
     * Stops ticking while the window is hidden and restarts when shown; a duplicate pending tick
     * from a restart is removed on the next tick.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            startAutoScroll();
        } else {
            stopAutoScroll();
        }
    }
}
