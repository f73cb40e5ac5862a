/*
 * Builds one TabView per pager page in notifyDataSetChanged and keeps the tabs, the pager and the
 * scroll position in step around selectedIndex. A tab click moves the bound pager. The pager's
 * onPageSelected, received through the listener registered in setViewPager, calls setCurrentItem,
 * which stores the index, restyles every tab from lineBuild, textBuild and the flags, and posts a
 * scroll that centers the tab. When both pager types are bound, the support-library one is used
 * everywhere. setCurrentItem and notifyDataSetChanged need a pager bound first.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The app's fork of ViewPagerIndicator's TabPageIndicator: a scrollable row of text tabs bound to
 * a ViewPager. The selected tab shows a line under its text (size and drawable through
 * getLineBuild()); tab text colours and size come from getTextBuild() or the layout's
 * TabPageIndicator attributes. Tabs share the width equally unless setTabAverage(false).
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /** Told when the tab that is already selected is clicked again. */
    public interface OnTabReselectedListener {
        void onTabReselected(int position);
    }

    /** Told when a click selects a tab other than the current one. */
    public interface OnTabNewSelectedListener {
        void onTabNewSelected(int position);
    }

    /**
     * Holds the TabViews in page order, so a tab's index equals its child position. It is the
     * scroll view's only child.
     */
    private final LinearLayout tabLayout;
    /**
     * The builders' setters call refreshTabs, so a change shows on existing tabs at once.
     */
    private final LineBuild lineBuild = new LineBuild();
    private final TextBuild textBuild = new TextBuild();
    private ViewPager viewPager;
    /** The older screens' support-library pager, bound in place of viewPager. */
    private android.support.v4.view.ViewPager supportPager;
    private android.support.v4.view.ViewPager.OnPageChangeListener supportPageListener;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private OnTabReselectedListener reselectedListener;
    private OnTabNewSelectedListener newSelectedListener;
    /**
     * The pending centering scroll. It is kept so it can be replaced or dropped on detach, and
     * posted again on attach.
     */
    private Runnable tabSelector;
    /**
     * Last index given to setCurrentItem; refreshTabs styles that tab as selected.
     */
    private int selectedIndex;
    private int textHorizontalMargin;
    private boolean tabAverage = true;
    private boolean showBottomLine;
    /**
     * Stays null until setTextBackgroundColor is called.
     */
    private Integer textBackgroundColor;
    /**
     * 0 when the layout gives no tab background.
     */
    private int tabBackgroundRes;

    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Read before the pager moves, so a click on the current tab can be told apart from a
            // click on another tab.
            int oldSelected = supportPager != null ? supportPager.getCurrentItem() : viewPager.getCurrentItem();
            int newSelected = ((TabView) view).index;
            if (supportPager != null) {
                // Moving the pager to a different page leads back to onPageSelected, which updates
                // the tabs.
                supportPager.setCurrentItem(newSelected);
            } else {
                viewPager.setCurrentItem(newSelected);
            }
            if (oldSelected == newSelected) {
                if (reselectedListener != null) {
                    reselectedListener.onTabReselected(newSelected);
                }
            } else if (newSelectedListener != null) {
                newSelectedListener.onTabNewSelected(newSelected);
            }
        }
    };

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        // Colours are taken only when the attribute is present; otherwise the tab layout's own
        // colours stay in effect.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabPageIndicator);
        if (a.hasValue(R.styleable.TabPageIndicator_tab_text_color)) {
            textBuild.normalColors = a.getColorStateList(R.styleable.TabPageIndicator_tab_text_color);
        }
        if (a.hasValue(R.styleable.TabPageIndicator_tab_selected_text_color)) {
            textBuild.selectedColor = a.getColor(R.styleable.TabPageIndicator_tab_selected_text_color, 0);
        }
        textHorizontalMargin = a.getDimensionPixelOffset(R.styleable.TabPageIndicator_text_horizontal_margin, 0);
        tabBackgroundRes = a.getResourceId(R.styleable.TabPageIndicator_tab_background, 0);
        // The line under tabs is shown unless the layout turns it off.
        showBottomLine = a.getBoolean(R.styleable.TabPageIndicator_bottom_line_visible, true);
        Drawable background = a.getDrawable(R.styleable.TabPageIndicator_container_background);
        a.recycle();
        tabLayout = new LinearLayout(context);
        if (background != null) {
            tabLayout.setBackground(background);
        }
        // The row wraps its content. onMeasure turns on fillViewport for an exact width, which
        // stretches the row so weighted tabs share that width.
        addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public LineBuild getLineBuild() {
        return lineBuild;
    }

    public TextBuild getTextBuild() {
        return textBuild;
    }

    public void setTextHorizontalMargin(int margin) {
        // New tabs read the field in their constructor; existing tabs are updated here.
        this.textHorizontalMargin = margin;
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            ((TabView) tabLayout.getChildAt(i)).applyMargin();
        }
    }

    /** True (the default) gives each tab an equal share of the width; false wraps each title. */
    public void setTabAverage(boolean tabAverage) {
        this.tabAverage = tabAverage;
        // Rebuilding needs a bound pager's adapter. Without one, the value takes effect only at
        // the next setViewPager.
        if (viewPager != null || supportPager != null) {
            notifyDataSetChanged();
        }
    }

    public void setShowBottomLine(boolean show) {
        this.showBottomLine = show;
        refreshTabs();
    }

    public void setTextBackgroundColor(int color) {
        // Kept for tabs built later. The colour replaces any tab background resource.
        this.textBackgroundColor = color;
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            tabLayout.getChildAt(i).setBackgroundColor(color);
        }
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        reselectedListener = listener;
    }

    public void setmTabNewselectedListener(OnTabNewSelectedListener listener) {
        newSelectedListener = listener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Only one listener is kept, so a later call replaces it, including one wrapped by the
        // support overload.
        pageChangeListener = listener;
    }

    /** The listener of an older screen, on the support library's pager type. */
    public void setOnPageChangeListener(final android.support.v4.view.ViewPager.OnPageChangeListener listener) {
        // Wraps the support listener in the androidx type, so both kinds share pageChangeListener.
        setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only an exact width fills the viewport. With a wrapping width, the row keeps its natural
        // size and scrolls.
        boolean lockedExpanded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;
        setFillViewport(lockedExpanded);
        int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // When the width changes, the tab centering is redone. On the first measure oldWidth is 0,
        // so any exact width counts as a change.
        if (lockedExpanded && oldWidth != getMeasuredWidth() && (viewPager != null || supportPager != null)) {
            setCurrentItem(selectedIndex);
        }
    }

    private void animateToTab(final int position) {
        final View tabView = tabLayout.getChildAt(position);
        if (tabSelector != null) {
            // Drops the earlier pending scroll, so only the latest request runs.
            removeCallbacks(tabSelector);
        }
        tabSelector = new Runnable() {
            public void run() {
                // Example: a tab at left 300 and width 100 in a 400 px wide view scrolls to 300 -
                // (400 - 100) / 2 = 150, which puts the tab in the middle.
                smoothScrollTo(tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2, 0);
                // Cleared once done, so onAttachedToWindow does not repost a finished scroll.
                tabSelector = null;
            }
        };
        // Posted rather than run at once; the tab's position is read only when the runnable runs.
        post(tabSelector);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (tabSelector != null) {
            // Reposts a scroll that was removed when the view was detached.
            post(tabSelector);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (tabSelector != null) {
            removeCallbacks(tabSelector);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Swipes reach the tabs here. The tabs are updated before the outside listener hears of
        // the page.
        setCurrentItem(position);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    public void setViewPager(ViewPager view) {
        // Binding the same pager again does nothing, so its listener is not added twice.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            // The old pager stops driving this indicator.
            viewPager.removeOnPageChangeListener(this);
        }
        if (view.getAdapter() == null) {
            // notifyDataSetChanged reads the adapter's count and titles.
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = view;
        view.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    /** Binds a support-library pager the same way (the older screens' pagers). */
    public void setViewPager(android.support.v4.view.ViewPager view) {
        if (supportPager == view) {
            return;
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        if (supportPager != null) {
            // The stored wrapper is what was registered, so it is what must be removed.
            supportPager.removeOnPageChangeListener(supportPageListener);
        }
        supportPager = view;
        // Forwards support-pager events into the same handlers the androidx pager uses.
        supportPageListener = new android.support.v4.view.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                TabPageIndicator.this.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                TabPageIndicator.this.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                TabPageIndicator.this.onPageScrollStateChanged(state);
            }
        };
        view.addOnPageChangeListener(supportPageListener);
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the pager adapter's titles. */
    public void notifyDataSetChanged() {
        // Every tab is rebuilt, so views returned by getTabView before this call are no longer in
        // the row.
        tabLayout.removeAllViews();
        android.support.v4.view.PagerAdapter supportAdapter = supportPager == null ? null : supportPager.getAdapter();
        // The support adapter is used when present; otherwise the androidx pager's adapter is
        // used.
        PagerAdapter adapter = supportAdapter == null ? viewPager.getAdapter() : null;
        int count = supportAdapter != null ? supportAdapter.getCount() : adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = supportAdapter != null ? supportAdapter.getPageTitle(i) : adapter.getPageTitle(i);
            TabView tabView = new TabView(getContext(), i);
            // A page without a title gets an empty tab text.
            tabView.textView.setText(title == null ? "" : title);
            tabView.setOnClickListener(tabClickListener);
            // With tabAverage, each tab gets width 0 and weight 1, so three tabs each take a third
            // of the width. Otherwise each tab wraps its title.
            tabLayout.addView(tabView, tabAverage
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Example: a selected index of 4 with a new count of 3 becomes 2. A count of 0 gives -1,
        // which the max below turns into 0.
        if (selectedIndex > count - 1) {
            selectedIndex = count - 1;
        }
        setCurrentItem(Math.max(selectedIndex, 0));
        requestLayout();
    }

    /** The tab view at index, or null when there is none. */
    public View getTabView(int index) {
        return tabLayout.getChildAt(index);
    }

    public void setCurrentItem(int item) {
        if (viewPager == null && supportPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        // The index is stored and the pager is moved even when no tab has that index; only the
        // scroll is skipped then.
        selectedIndex = item;
        if (supportPager != null) {
            supportPager.setCurrentItem(item);
        } else {
            viewPager.setCurrentItem(item);
        }
        refreshTabs();
        if (item >= 0 && item < tabLayout.getChildCount()) {
            animateToTab(item);
        }
    }

    private void refreshTabs() {
        // Restyles every tab from the current builders and flags.
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            ((TabView) tabLayout.getChildAt(i)).applyStyle(i == selectedIndex);
        }
    }

    private int dp(float dp) {
        // Rounds down: at density 2.5, dp(3) gives 7.5, which becomes 7 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /** Size, drawable and visibility of the line under the selected tab. */
    public class LineBuild {
        /**
         * Values of 0 or less mean no width is set, and applyStyle then uses MATCH_PARENT.
         */
        private int width = -1;
        /**
         * 0 means no drawable; the line then takes a colour.
         */
        private int drawableRes;
        private int normalDrawableRes;
        /**
         * When false, hides the line on every tab, as showBottomLine does.
         */
        private boolean visible = true;

        /** Line width in px; without it the line spans the title. */
        public LineBuild setWidth(int width) {
            this.width = width;
            refreshTabs();
            return this;
        }

        public LineBuild setDrawable(int drawableRes) {
            this.drawableRes = drawableRes;
            refreshTabs();
            return this;
        }

        /** Line drawable under the tabs that are not selected; without it only the selected tab has a line. */
        public LineBuild setNormalDrawable(int drawableRes) {
            this.normalDrawableRes = drawableRes;
            refreshTabs();
            return this;
        }

        public LineBuild setVisible(boolean visible) {
            this.visible = visible;
            refreshTabs();
            return this;
        }
    }

    /** Colours and size of the tab titles. */
    public class TextBuild {
        /**
         * Null leaves each tab with its layout colours (defaultColors).
         */
        private ColorStateList normalColors;
        /**
         * Null means the selected tab has no colour of its own.
         */
        private Integer selectedColor;
        /**
         * 0 or less leaves the layout's text size unchanged.
         */
        private float textSizeSp;

        public TextBuild setNormalColor(int color) {
            this.normalColors = ColorStateList.valueOf(color);
            refreshTabs();
            return this;
        }

        public TextBuild setSelectedColor(int color) {
            this.selectedColor = color;
            refreshTabs();
            return this;
        }

        public TextBuild setTextSize(float sp) {
            this.textSizeSp = sp;
            refreshTabs();
            return this;
        }
    }

    /**
     * One tab: child 0 of the inflated layout is a LinearLayout holding the title and the line
     * view.
     */
    private class TabView extends LinearLayout {
        private final int index;
        private final TextView textView;
        private final View lineView;
        private final ColorStateList defaultColors;

        TabView(Context context, int index) {
            super(context);
            this.index = index;
            LayoutInflater.from(context).inflate(R.layout.vpi_item_simple_tab_indicator, this, true);
            textView = findViewById(R.id.text);
            lineView = findViewById(R.id.notify);
            // Taken before any styling, so applyStyle can return to the layout's colours.
            defaultColors = textView.getTextColors();
            setGravity(android.view.Gravity.CENTER);
            textView.setGravity(android.view.Gravity.CENTER);
            textView.setSingleLine();
            if (tabBackgroundRes != 0) {
                setBackgroundResource(tabBackgroundRes);
            }
            // Applied after the background resource, so a set colour wins.
            if (textBackgroundColor != null) {
                setBackgroundColor(textBackgroundColor);
            }
            applyMargin();
        }

        void applyMargin() {
            // The inner container is centered and as wide as its content.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getChildAt(0).getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.gravity = android.view.Gravity.CENTER;
            getChildAt(0).setLayoutParams(params);
            ((LinearLayout) getChildAt(0)).setGravity(android.view.Gravity.CENTER_HORIZONTAL);
            textView.setPadding(textHorizontalMargin, 0, textHorizontalMargin, 0);
            LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
            textParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Height 0 with weight 1 lets the title take the height the line leaves free.
            textParams.height = 0;
            textParams.weight = 1;
            textView.setLayoutParams(textParams);
        }

        void applyStyle(boolean selected) {
            // The title is marked selected first, so a ColorStateList with a selected state shows
            // that colour.
            textView.setSelected(selected);
            if (textBuild.normalColors != null) {
                textView.setTextColor(textBuild.normalColors);
            } else {
                textView.setTextColor(defaultColors);
            }
            // A selected colour replaces the state list on the selected tab only; the next
            // applyStyle call with selected false restores the list.
            if (selected && textBuild.selectedColor != null) {
                textView.setTextColor(textBuild.selectedColor);
            }
            if (textBuild.textSizeSp > 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textBuild.textSizeSp);
            }
            // Only the selected title is bold.
            textView.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) lineView.getLayoutParams();
            lineParams.width = lineBuild.width > 0 ? lineBuild.width : ViewGroup.LayoutParams.MATCH_PARENT;
            // The line is 3 dp tall on every tab.
            lineParams.height = dp(3);
            lineParams.gravity = android.view.Gravity.CENTER_HORIZONTAL;
            lineView.setLayoutParams(lineParams);
            // Line colour order: the drawable first, then the selected colour, then the title's
            // colour.
            if (lineBuild.drawableRes != 0) {
                lineView.setBackgroundResource(lineBuild.drawableRes);
            } else if (textBuild.selectedColor != null) {
                lineView.setBackgroundColor(textBuild.selectedColor);
            } else {
                // Read after the colour calls above, so it is the colour shown for the title's
                // current state.
                lineView.setBackgroundColor(textView.getCurrentTextColor());
            }
            // Unselected tabs take the normal drawable instead, when one is set.
            if (!selected && lineBuild.normalDrawableRes != 0) {
                lineView.setBackgroundResource(lineBuild.normalDrawableRes);
            }
            // INVISIBLE keeps the line's space, so titles do not shift when the selection moves.
            // Example: an unselected tab with no normal drawable gets no visible line, and a false
            // showBottomLine hides the line on every tab.
            lineView.setVisibility((selected || lineBuild.normalDrawableRes != 0) && showBottomLine && lineBuild.visible ? VISIBLE : INVISIBLE);
        }
    }
}
