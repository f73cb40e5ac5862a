/*
 * Builds a horizontal row of tabs, one per title, each a vertical LinearLayout holding a
 * single-line auto-fitting title and a small rounded indicator bar, and keeps one tab styled as
 * selected. Instances come from Builder, whose values the constructor copies before optionally
 * binding a ViewPager and then building the tabs and touch scroller. Selection reaches
 * updateTabState from three paths (pager page selection, setSelect and a tab click), each matching
 * tabs by an integer tag of index plus 1000. Sideways drags and flings scroll this whole view,
 * clamped to limits of one sixth of the display width per title.
 */
package com.sollenex.fund.commonlib.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.logging.core.Logger;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class CommonStickHeader extends FrameLayout {
    /**
     * Tag put on every per-tab indicator so updateTabState can find it inside its tab with
     * findViewWithTag; titleTag does the same for the title text.
     */
    private final int indicatorTag = 10001;
    private final int titleTag = 10002;
    private String[] titles;
    private int indicatorColor;
    private int titleTextSize;
    /**
     * Colour fields use 0 for unset: code that applies them skips a colour of exactly 0 and keeps
     * whatever colour the view already has.
     */
    private int normalTextColor = 0;
    private int selectedTextColor = 0;
    private int tabBackgroundColor = 0;
    private int selectedTabBackgroundColor = 0;
    private int indicatorWidth;
    /**
     * With value 1 and more than tabCountThreshold tabs, tabs wrap their content; any other case
     * shares the row width equally.
     */
    private int tabMode = 0;

    private ViewPager.OnPageChangeListener pageChangeListener;
    private Typeface normalTypeface;
    private Typeface selectedTypeface;
    private int backgroundColor = 0;
    private Context context;
    private ViewPager viewPager;
    private TabClickListener tabClickCallback;
    private int indicatorStyle = 0;
    /**
     * Filled together in tab order by setupTabsWithTitles, so index i in titleViews, tabViews and
     * indicatorViews always refers to the same tab.
     */
    List<AutofitTextView> titleViews;
    private ArrayList<LinearLayout> tabViews;
    private ArrayList<View> indicatorViews;
    /**
     * Shared indicator inside tabContainer, used in indicator style 1; onLayout moves it once onto
     * the first tab's indicator position and sets indicatorPositioned so it is not moved again.
     */
    CornerView indicator;
    boolean indicatorPositioned = false;

    private int tabCountThreshold = 6;

    /**
     * Private, so instances come only from Builder.build.
     */
    private CommonStickHeader(Builder builder) {
        super(builder.context);
        this.titleViews = new ArrayList<>();
        this.tabViews = new ArrayList<>();
        this.indicatorViews = new ArrayList<>();
        context = builder.context;
        titles = builder.titles;
        indicatorColor = builder.indicatorColor;
        tabClickCallback = builder.tabClickListener;
        titleTextSize = builder.titleTextSize;
        normalTextColor = builder.normalTextColor;
        selectedTextColor = builder.selectedTextColor;
        tabBackgroundColor = builder.tabBackgroundColor;
        selectedTabBackgroundColor = builder.selectedTabBackgroundColor;
        indicatorWidth = builder.indicatorWidth;
        normalTypeface = builder.normalTypeface;
        selectedTypeface = builder.selectedTypeface;
        viewPager = builder.viewPager;
        tabMode = builder.tabMode;
        backgroundColor = builder.backgroundColor;
        indicatorStyle = builder.indicatorStyle;

        // Binding must come before initTabs because bindViewPager replaces titles with the
        // adapter's page titles, which the tabs are then built from.
        if (viewPager != null) {
            bindViewPager();
        }

        initTabs();
    }

    //更新单个Tab状态
    private void updateTabState(LinearLayout tabView, boolean isSelected) {
        // Each value (background, text colour, typeface) is applied only when set, that is
        // non-zero or non-null, so an unset value leaves the tab as it was.
        int tabViewBgColor = isSelected ? selectedTabBackgroundColor : tabBackgroundColor;
        int titleTextColor = isSelected ? selectedTextColor : normalTextColor;
        Typeface typeface = isSelected ? selectedTypeface : normalTypeface;

        // Style 0 shows a tab's own indicator only while selected; any other style keeps per-tab
        // indicators hidden and relies on the shared indicator.
        if (indicatorStyle == 0) {
            int status = isSelected ? View.VISIBLE : View.INVISIBLE;
            tabView.findViewWithTag(indicatorTag).setVisibility(status);
        } else {
            tabView.findViewWithTag(indicatorTag).setVisibility(View.INVISIBLE);
        }


        if (0 != tabViewBgColor) {
            tabView.setBackgroundColor(tabViewBgColor);
        }

        if (0 != titleTextColor) {
            ((TextView) tabView.findViewWithTag(titleTag)).setTextColor(titleTextColor);
        }

        if (null != typeface) {
            ((TextView) tabView.findViewWithTag(titleTag)).setTypeface(typeface);
        }
    }

    private void initTabs() {
        if (null != titles) {
            setupTabsWithTitles(titles);
        }

        // Runs even with no titles, because onInterceptTouchEvent and computeScroll use the
        // scroller and touch thresholds set up here.
        initScroller();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The first tab starts at the left edge of the row, so its indicator's left offset inside
        // the tab is also where the shared indicator belongs; this needs at least one tab, since
        // it reads indicatorViews.get(0).
        if (null != indicator && indicatorStyle == 1 && !indicatorPositioned) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicator.getLayoutParams();
            params.leftMargin = indicatorViews.get(0).getLeft();
            indicator.requestLayout();
            Logger.log("", params.leftMargin);
            indicatorPositioned = true;
        }
    }

    private boolean isWrapContentTabs() {
        // For example 7 tabs in mode 1 exceed the threshold of 6 and wrap their content; 6 tabs do
        // not.
        return tabMode == 1 && tabViews.size() > tabCountThreshold;
    }

    private void bindViewPager() {
        if (null == viewPager) return;

        // Removing the listener from an earlier bind keeps only one listener on the pager.
        if (null != pageChangeListener) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }

        try {
            // Slides the shared indicator by scrolling tabContainer as pages move, and restyles
            // tabs when a page is selected.
            pageChangeListener = new ViewPager.OnPageChangeListener() {
                int positionDirection;
                int offsetDirection;
                int lastOffsetPixel = 0;
                int lastPosition;
                int scrollState;

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Direction is recomputed only while the user drags; during settling the
                    // direction from the last drag callback is reused. positionDirection becomes 1
                    // when position fell since the last callback and -1 otherwise.
                    if (scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
                        if (lastOffsetPixel > positionOffsetPixels) {
                            offsetDirection = 1;
                        } else if (lastOffsetPixel < positionOffsetPixels) {
                            offsetDirection = -1;
                        } else if (lastOffsetPixel == positionOffsetPixels) {
                            offsetDirection = 0;
                        }

                        if (lastPosition > position) {
                            positionDirection = 1;
                        } else {
                            positionDirection = -1;
                        }
                    }

                    // The current page's tab width is used for every step, so the offsets assume
                    // tabs of equal width.
                    int currentTabWidth = tabViews.get(position).getWidth();

                    if (scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
                        // Both branches reduce to -(position + positionOffset) * width; a negative
                        // scrollX moves tabContainer's content right. For example width 200,
                        // position 1, offset 0.5 gives scrollTo(-300), putting the indicator
                        // halfway between the second and third tabs.
                        if (positionDirection > 0) {
                            tabContainer.scrollTo((int) (-(position + 1) * currentTabWidth + positionDirection * currentTabWidth * (1 - positionOffset)), 0);
                        } else {
                            tabContainer.scrollTo((int) (-position * currentTabWidth + positionDirection * currentTabWidth * positionOffset), 0);
                        }
                    } else if (scrollState == ViewPager.SCROLL_STATE_SETTLING) {
                        if (positionDirection > 0) {
                            tabContainer.scrollTo((int) (-(position + 1) * currentTabWidth + positionDirection * currentTabWidth * (1 - positionOffset)), 0);
                        } else {
                            tabContainer.scrollTo((int) (-position * currentTabWidth + positionDirection * currentTabWidth * positionOffset), 0);
                        }
                    } else if (ViewPager.SCROLL_STATE_IDLE == scrollState) {
                        // When idle, snaps to the exact tab boundary with no fractional part.
                        tabContainer.scrollTo(-position * tabViews.get(position).getWidth(), 0);
                    }

                    // Kept for the direction comparisons on the next callback.
                    lastOffsetPixel = positionOffsetPixels;
                    lastPosition = position;
                }

                @Override
                public void onPageSelected(int position) {
                    // Tabs are matched by the tag index plus 1000 that setupTabsWithTitles
                    // assigns.
                    for (LinearLayout tabView : tabViews) {
                        if ((Integer) tabView.getTag() == position + 1000) {
                            updateTabState(tabView, true);
                        } else {
                            updateTabState(tabView, false);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Stored so onPageScrolled can choose its branch; the switch only picks a
                    // label to log.
                    scrollState = state;

                    String stateStr = "";

                    switch (scrollState) {
                        case ViewPager.SCROLL_STATE_DRAGGING:
                            stateStr = "";
                            break;
                        case ViewPager.SCROLL_STATE_SETTLING:
                            stateStr = "";
                            break;
                        case ViewPager.SCROLL_STATE_IDLE:
                            stateStr = "";
                            break;
                        default:
                            break;
                    }


                    Logger.log("", stateStr);
                }
            };
            viewPager.addOnPageChangeListener(pageChangeListener);
            // A missing adapter or a null page title throws here; the exception is logged, titles
            // keep their earlier value, and the listener added above stays registered.
            List list = new ArrayList();
            for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                list.add(viewPager.getAdapter().getPageTitle(i).toString());
            }

            titles = (String[]) list.toArray(new String[list.size()]);
        } catch (Exception e) {
            Logger.logError(e.toString());
        }
    }

    /**
     * Full-width row at the bottom holding only the shared indicator; the pager listener scrolls
     * it, and it is hidden in indicator style 0.
     */
    LinearLayout tabContainer;

    /**
     * Restyles tabs only: it does not call tabClickCallback, move the pager or scroll the shared
     * indicator. A position with no matching tag leaves every tab styled as unselected.
     */
    public void setSelect(int position) {
        for (LinearLayout tabView : tabViews) {
            if ((Integer) tabView.getTag() == position + 1000) {
                Logger.log("", "" + position);
                updateTabState(tabView, true);
            } else {
                Logger.log("", "" + position);
                updateTabState(tabView, false);
            }
        }

    }

    /**
     * Tags hold index plus 1000, so tapping the third tab reads 1002 and reports 2 to
     * tabClickCallback before the tabs are restyled.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int tabIndex = (Integer) v.getTag();

            if (null != tabClickCallback) {
                tabClickCallback.onTabClick(tabIndex - 1000);
            }

            for (LinearLayout tabView : tabViews) {
                if ((Integer) tabView.getTag() != tabIndex) {
                    Logger.log("", "" + tabIndex);
                    updateTabState(tabView, false);
                } else {
                    updateTabState(tabView, true);
                    Logger.log("", "" + tabIndex);
                }
            }

        }
    };

    void flingTabs(int velocity) {
        // Flings from the current scroll position with x bounded to [0, titles.length sixths of
        // the display width]; for 8 titles on a 1080px display that is 1440. computeScroll then
        // routes each frame through scrollTabsTo, which clamps further.
        scroller.fling(getScrollX(), getScrollY(), velocity, 0, 0,
                (int) (titles.length * FundViewUtils.getDefaultDisplayWidth(getContext()) / 6.0f), 0, 0);

        invalidate();
    }

    VelocityTracker velocityTracker;
    int minFlingVelocity;
    int maxFlingVelocity;

    void trackVelocity(MotionEvent event) {
        // The tracker is obtained lazily and fed every event; recycleVelocityTracker on up or
        // cancel releases it so the next gesture starts fresh.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Gesture state shared by onInterceptTouchEvent, which records the down point and scroll
     * position, and onTouchEvent, which scrolls relative to them.
     */
    int downX;
    int deltaX = 0;
    int deltaY = 0;
    int touchSlop;
    int downY;
    int downScrollX = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackVelocity(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                downX = 0;
                VelocityTracker tracker = velocityTracker;
                // Velocity in pixels per second, capped at the platform maximum.
                tracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int xVelocity = (int) tracker.getXVelocity();
                if (Math.abs(xVelocity) > minFlingVelocity) {
                    // The sign is flipped because a leftward drag (negative velocity) must
                    // increase scrollX.
                    flingTabs(-xVelocity);
                }
                recycleVelocityTracker();

                break;
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                deltaX = (int) event.getX() - downX;
                // deltaY is only updated in onInterceptTouchEvent, so this test uses the value
                // from the last intercepted move. Scrolling needs horizontal movement over three
                // times the vertical and beyond touch slop.
                if (Math.abs(deltaX) > Math.abs(deltaY) * 3 && Math.abs(deltaX) > touchSlop) {
                    scrollTabsTo(downScrollX - deltaX);
                }
                break;
        }
        // Consuming every event keeps this view receiving the rest of the gesture.
        return true;
    }

    private void scrollTabsTo(int xOffset) {
        Logger.log(xOffset + "");
        // Five or fewer titles never scroll.
        if (titles.length <= 5) {
            return;
        }

        // Clamps to [0, (titles.length - 5) sixths of the display width]; for 8 titles on a 1080px
        // display the maximum is 540, so a request of 700 scrolls to 540 and one of -50 to 0.
        scrollTo(xOffset <= 0 ? 0 : Math.abs(xOffset) > (titles.length - 5) * FundViewUtils.getDefaultDisplayWidth(getContext()) / 6.0f ? (int) ((titles.length - 5) * FundViewUtils.getDefaultDisplayWidth(getContext()) / 6.0f) : xOffset, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();

                // Stops a running fling so a new touch catches the row where it is.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }

                downScrollX = getScrollX();

                break;
            case MotionEvent.ACTION_MOVE:
                deltaX = (int) event.getX() - downX;
                deltaY = (int) event.getY() - downY;
                // Taking the gesture only when it is clearly horizontal and past slop lets taps
                // and small moves still reach the tab click listener.
                if (Math.abs(deltaX) > Math.abs(deltaY) * 3 && Math.abs(deltaX) > touchSlop) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    Scroller scroller;

    private void initScroller() {
        // Decelerating scroller used by flingTabs; slop and fling velocity limits use the
        // platform's values scaled for this display.
        scroller = new Scroller(getContext(), new DecelerateInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();

        Logger.log(configuration.getScaledTouchSlop() + "");
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    private void setupTabsWithTitles(String[] titles) {
        // Rebuilds everything: a holder row with one tab per title, plus tabContainer for the
        // shared indicator, both added to this FrameLayout; the first tab starts styled as
        // selected.
        removeAllViews();

        LinearLayout holderLayout = new LinearLayout(getContext());
        holderLayout.setOrientation(LinearLayout.HORIZONTAL);

        addView(holderLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // White when no background colour was set.
        holderLayout.setBackgroundColor(backgroundColor == 0 ? Color.WHITE : backgroundColor);

        // isWrapContentTabs reads tabViews before the clear below, so it counts the tabs of the
        // previous build; on the first build the list is empty and tabs get zero width with weight
        // 1.
        LinearLayout.LayoutParams tabViewParams = new LinearLayout.LayoutParams(isWrapContentTabs() ? LayoutParams.WRAP_CONTENT : 0,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tabViewParams.gravity = Gravity.CENTER;
        // Zero width with weight 1 splits the row equally; wrap-content with weight 0 sizes each
        // tab to its title.
        tabViewParams.weight = isWrapContentTabs() ? 0 : 1;

        LinearLayout.LayoutParams titleViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleViewParams.gravity = Gravity.CENTER;
        titleViewParams.setMargins(ResourceUtil.dpToPx(10), ResourceUtil.dpToPx(10), ResourceUtil.dpToPx(10), ResourceUtil.dpToPx(4));
        tabViewParams.weight = isWrapContentTabs() ? 0 : 1;
        LinearLayout.LayoutParams indicatorViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        indicatorViewParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        indicatorViewParams.bottomMargin = (int) getResources().getDimension(R.dimen.common_3dp);
        // Defaults to 40dp when the width is unset or not positive; height and bottom margin both
        // use the common 3dp dimension.
        indicatorViewParams.width = indicatorWidth <= 0 ? ResourceUtil.dpToPx(40) : indicatorWidth;
        indicatorViewParams.height = (int) getResources().getDimension(R.dimen.common_3dp);

        // The same params objects are shared by every tab, so changing one later changes all of
        // them.
        this.titleViews.clear();
        this.indicatorViews.clear();
        this.tabViews.clear();

        Logger.log("", titles.length + "");

        for (int i = 0; i < titles.length; i++) {
            LinearLayout tabLayout = new LinearLayout(this.context);
            tabLayout.setOrientation(LinearLayout.VERTICAL);
            tabLayout.setLayoutParams(tabViewParams);
            // Index plus 1000 is the tag that clicks, setSelect and onPageSelected match on.
            tabLayout.setTag(i + 1000);

            // Checks > 0 while updateTabState checks != 0; a colour with a high alpha byte is a
            // negative int, so it is not applied here but only at the next state update.
            if (tabBackgroundColor > 0) {
                tabLayout.setBackgroundColor(tabBackgroundColor);
            }

            if (selectedTabBackgroundColor > 0 && i == 0) {
                tabLayout.setBackgroundColor(selectedTabBackgroundColor);
            }

            AutofitTextView titleTextView = new AutofitTextView(this.context);
            titleTextView.setText(titles[i]);
            titleTextView.setMaxLines(1);
            titleTextView.setGravity(Gravity.CENTER);
            if (titleTextSize > 0) {
                // Size is in dp, 14 when unset; the title is limited to one line.
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleTextSize);
            } else {
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            }
            titleTextView.setLayoutParams(titleViewParams);
            titleTextView.setTag(titleTag);

            if (normalTypeface != null) {
                titleTextView.setTypeface(normalTypeface);
            }

            // Index 0 gets the selected styling up front, matching the indicator visibility chosen
            // after the loop.
            if (selectedTypeface != null && i == 0) {
                titleTextView.setTypeface(selectedTypeface);
            }

            tabLayout.addView(titleTextView);

            if (normalTextColor != 0) {
                titleTextView.setTextColor(normalTextColor);
            }

            if (selectedTextColor != 0 && i == 0) {
                titleTextView.setTextColor(selectedTextColor);
            }

            CornerView indicator = new CornerView(this.context);
            // Corner 5 is taken in raw pixels, since setCorner does not scale by density.
            indicator.setCorner(5);
            indicator.setLayoutParams(indicatorViewParams);
            indicator.setBackgroundColor(indicatorColor == 0 ? getResources().getColor(R.color.common_main_color) : indicatorColor);
            indicator.setTag(indicatorTag);

            this.indicatorViews.add(indicator);

            this.titleViews.add(titleTextView);

            this.tabViews.add(tabLayout);

            tabLayout.setOnClickListener(tabClickListener);

            tabLayout.addView(indicator);
            holderLayout.addView(tabLayout);
        }

        tabContainer = new LinearLayout(getContext());
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        // FrameLayout params with bottom gravity let tabContainer overlay the bottom edge of the
        // tab row.
        LayoutParams tabContainerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tabContainerParams.gravity = Gravity.BOTTOM;
        tabContainer.setLayoutParams(tabContainerParams);

        // The shared indicator starts at the left edge; onLayout moves it under the first tab.
        indicator = new CornerView(this.context);
        indicator.setCorner(5);
        indicator.setLayoutParams(indicatorViewParams);
        indicator.setBackgroundColor(indicatorColor == 0 ? getResources().getColor(R.color.common_main_color) : indicatorColor);
        tabContainer.addView(indicator);

        addView(tabContainer);

        // Style 0 shows the first tab's own indicator and hides the shared one; any other style
        // hides all per-tab indicators.
        if (indicatorStyle == 0) {
            for (View indicatorView : this.indicatorViews) {
                if (this.indicatorViews.indexOf(indicatorView) == 0) {
                    indicatorView.setVisibility(View.VISIBLE);
                } else {
                    indicatorView.setVisibility(View.INVISIBLE);
                }
            }

            tabContainer.setVisibility(View.GONE);
        } else {
            for (View indicatorView : this.indicatorViews) {
                indicatorView.setVisibility(View.INVISIBLE);
            }

            tabContainer.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Source-only marker annotations with no members, so the compiler checks no values through
     * them.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TabMode {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface IndicatorStyle {
    }

    @Override
    public void computeScroll() {
        // Passing each fling frame through scrollTabsTo clamps flings the same way as drags;
        // postInvalidate asks for the next frame until the scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollTabsTo(scroller.getCurrX());

            postInvalidate();
        }
    }

    /**
     * Receives the zero-based index of the tapped tab, before the tabs are restyled.
     */
    public interface TabClickListener {
        void onTabClick(int index);
    }

    /**
     * Collects options for the header; colours and sizes left at 0 and typefaces left null fall
     * back to defaults or are skipped. backgroundColor and indicatorStyle are also public fields.
     */
    public static class Builder {
        public Context context;
        public int backgroundColor = 0;
        public int indicatorStyle;
        private String[] titles;
        private int indicatorColor;
        private TabClickListener tabClickListener;
        private int titleTextSize;
        private int normalTextColor;
        private int selectedTextColor;
        private int tabBackgroundColor;
        private int selectedTabBackgroundColor;
        private int indicatorWidth;
        private Typeface normalTypeface;
        private Typeface selectedTypeface;
        private ViewPager viewPager;
        private int tabMode;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIndicatorStyle(@IndicatorStyle int indicatorStyle) {
            this.indicatorStyle = indicatorStyle;
            return this;
        }

        public Builder setTitles(String[] titles) {
            this.titles = titles;
            return this;
        }

        public Builder setIndicatorColor(int indicatorColor) {
            this.indicatorColor = indicatorColor;
            return this;
        }

        public Builder setTabClickListener(TabClickListener tabClickCallback) {
            this.tabClickListener = tabClickCallback;
            return this;
        }

        public Builder setTitleTextSize(int titleTextSize) {
            this.titleTextSize = titleTextSize;
            return this;
        }


        public Builder setNormalTypeface(Typeface normalTypeface) {
            this.normalTypeface = normalTypeface;

            return this;
        }

        public Builder setSelectedTypeface(Typeface selectedTypeface) {
            this.selectedTypeface = selectedTypeface;

            return this;
        }

        public Builder setIndicatorWidth(int indicatorWidth) {
            this.indicatorWidth = indicatorWidth;
            return this;
        }

        public Builder setNormalTextColor(int normalTextColor) {
            this.normalTextColor = normalTextColor;
            return this;
        }

        public Builder setSelectedTextColor(int selectedTextColor) {
            this.selectedTextColor = selectedTextColor;
            return this;
        }

        /**
         * Value 1 makes tabs wrap their content when there are more than six.
         */
        public Builder setTabMode(int tabMode) {
            this.tabMode = tabMode;
            return this;
        }

        /**
         * When set, the pager's page titles replace any titles passed to setTitles.
         */
        public Builder setViewPager(ViewPager viewPager) {
            this.viewPager = viewPager;
            return this;
        }

        /**
         * Each call builds a new header from the current values.
         */
        public CommonStickHeader build() {
            return new CommonStickHeader(this);
        }
    }


}
