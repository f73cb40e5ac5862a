/*
 * Horizontally scrolling row of tabs built from a list of title strings. setTitles sizes each tab
 * from the screen width and rebuilds the row through refreshTabs. selectTab recolors the chosen
 * child and posts a scroll that centres it; clicks route through onTabClick into selectTab and the
 * optional listener. Two indices are kept: selectedIndex is reselected when onMeasure sees a new
 * width, while currentIndex starts at -1, is what getCurrentItem returns, and is reselected on
 * every layout once set. At most one centring scroll is pending, reposted on attach and removed on
 * detach.
 */
package com.sollenex.stock.option.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewpagerindicator.R;

import java.util.ArrayList;

public class TimeTabIndicator extends HorizontalScrollView {

    /**
     * The caller's list itself is kept, so later edits to it appear only after refreshTabs.
     */
    private ArrayList<String> tabTitles;

    /**
     * Sole child of this scroll view, holding one TabView per title in title order, so a child's
     * index equals its tab index.
     */
    private final LinearLayout tabContainer;
    private OnTabClickListener tabClickListener;
    private int textHorizontalMargin;
    /**
     * Last index given to selectTab, clamped to the last tab by refreshTabs.
     */
    private int selectedIndex;
    /**
     * Applied to each tab's layout params in addTab; stays WRAP_CONTENT until setTabWidth or
     * setTabCountInOneScreen gives a pixel width.
     */
    private int tabWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * When false, clicks are ignored entirely, but selectTab still works when called from code.
     */
    private boolean selectable = true;
    /**
     * Pending centring scroll, or null once it has run; kept so a newer request or a detach can
     * cancel it.
     */
    private Runnable scrollRunnable;

    public TimeTabIndicator(Context context) {
        this(context, null);
    }


    /**
     * Resource ids read from the style, where 0 means unset and the tab's inflated defaults are
     * left alone.
     */
    private int tabBackgroundRes = 0;
    private int tabTextColorRes = 0;

    public TimeTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabPageIndicator, 0, 0);
        textHorizontalMargin = typedArray.getDimensionPixelOffset(R.styleable.TabPageIndicator_text_horizontal_margin, 0);
        tabContainer = new LinearLayout(context);
        tabBackgroundRes = typedArray.getResourceId(R.styleable.TabPageIndicator_tab_background, 0);
        tabTextColorRes = typedArray.getResourceId(R.styleable.TabPageIndicator_tab_text_color, 0);
        addView(tabContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        typedArray.recycle();
    }


    public void setOnTabClickListener(OnTabClickListener listener) {
        tabClickListener = listener;
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // When the parent fixes the width exactly, fillViewport stretches the container to at
        // least the view's width.
        final boolean lockedExpanded = View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY;
        setFillViewport(lockedExpanded);

        final int startMeasuredWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int finalMeasuredWidth = getMeasuredWidth();

        if (lockedExpanded && startMeasuredWidth != finalMeasuredWidth) {
            // Recenter the tab display if we're at a new (scrollable) size.
            selectTab(selectedIndex, false);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A layout pass, such as the one refreshTabs requests, re-applies the selection colors to
        // rebuilt tabs and recentres; skipped until a tab has been chosen.
        if (currentIndex != -1) {
            selectTab(currentIndex, false);
        }
    }

    private void scrollToTab(int tabIndex) {
        final View tabView = tabContainer.getChildAt(tabIndex);
        if (scrollRunnable != null) {
            // Cancels an earlier pending scroll so only the latest selection is scrolled to.
            removeCallbacks(scrollRunnable);
        }
        // Posted rather than run now, so getLeft and getWidth are read after layout has placed the
        // tab.
        scrollRunnable = new Runnable() {
            public void run() {
                // The tab's left edge minus half the leftover width centres it. A 270 px tab at
                // left 600 in a 1080 px view gives 600 - (1080 - 270) / 2 = 195.
                final int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
                smoothScrollTo(scrollPos, 0);
                scrollRunnable = null;
            }
        };
        post(scrollRunnable);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // detach removes the callback but keeps the reference, so a scroll that had not run yet is
        // posted again here.
        if (scrollRunnable != null) {
            post(scrollRunnable);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
    }

    private class TabView extends FrameLayout {
        private TextView titleView;
        private View notifyView;
        private int index;

        public TabView(Context context, int index) {
            super(context);
            this.index = index;
            LayoutInflater.from(context).inflate(R.layout.vpi_item_simple_tab_indicator, this, true);
            titleView = (TextView) findViewById(R.id.text);
            notifyView = findViewById(R.id.notify);

            if (tabBackgroundRes != 0) {
                titleView.setBackgroundResource(tabBackgroundRes);
            }
            if (tabTextColorRes != 0) {
                titleView.setTextColor(context.getResources().getColor(tabTextColorRes));
            }
            // The notify marker shows only on the tab whose index equals notifyTabIndex; while it
            // is -1, no tab matches.
            if (this.index == notifyTabIndex) {
                notifyView.setVisibility(VISIBLE);
            } else {
                notifyView.setVisibility(INVISIBLE);
            }
        }

        @Override
        public void setSelected(final boolean selected) {
            TypedArray selectableBg = getContext().getTheme()
                    .obtainStyledAttributes(new int[]{com.sollenex.temp.R.attr.attr_text_level2_color});
            if (selected) {
                titleView.setTextColor(getResources().getColor(com.sollenex.temp.R.color.color2F97FF));
            } else {
                titleView.setTextColor(getResources().getColor(selectableBg.getResourceId(0, 0)));
            }
            selectableBg.recycle();
        }

        private void setTitle(CharSequence title) {
            titleView.setText(title);
        }

        public int getTabIndex() {
            return index;
        }
    }

    private final OnClickListener onTabClick = new OnClickListener() {
        public void onClick(View view) {
            if (!selectable) {
                return;
            }
            TabView tabView = (TabView) view;
            // Despite the name, this is the clicked tab's index. isAlreadySelected compares it
            // with currentIndex before selectTab changes it.
            final int oldSelected = tabView.getTabIndex();
            if (tabClickListener != null) {
                tabClickListener.onTabClick(TimeTabIndicator.this, tabTitles.get(oldSelected), oldSelected,
                        currentIndex == oldSelected);
            }
            // Passes false so the listener, already called above, is not called a second time.
            selectTab(oldSelected, false);
            currentIndex = oldSelected;
        }
    };

    private static final CharSequence EMPTY_TITLE = "";
    private int notifyTabIndex = -1;
    private int currentIndex = -1;


    private void addTab(int index, CharSequence text) {
        final TabView tabView = new TabView(getContext(), index);
        tabView.setFocusable(true);
        tabView.setOnClickListener(onTabClick);
        tabView.setTitle(text);

        tabContainer.addView(tabView);
        // Params are read after addView because the container assigns them then. Width comes from
        // tabWidth and height fills the row.
        ViewGroup.LayoutParams lp = tabView.getLayoutParams();
        lp.width = tabWidth;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        tabView.setLayoutParams(lp);
    }

    public interface OnTabClickListener {
        void onTabClick(TimeTabIndicator tabIndicator, String title, int index, boolean isAlreadySelected);
    }

    public void setTitles(ArrayList<String> titles) {
        this.tabTitles = titles;
        // A null list is stored but leaves the existing tabs in place; an empty list clears them
        // through refreshTabs.
        if (tabTitles != null) {
            if (!tabTitles.isEmpty()) {
                // Sizes tabs so every title shares one screen width. setTabWidth already rebuilds
                // the row, and refreshTabs then builds it once more.
                setTabCountInOneScreen(titles.size());
            }
            refreshTabs();
        }
    }

    public ArrayList<String> getTabTitles() {
        return tabTitles;
    }

    public void refreshTabs() {
        tabContainer.removeAllViews();
        if (tabTitles == null || tabTitles.size() == 0) {
            return;
        }
        final int count = tabTitles.size();
        for (int i = 0; i < count; i++) {
            CharSequence title = tabTitles.get(i);
            if (title == null) {
                // A null entry shows as an empty title rather than failing.
                title = EMPTY_TITLE;
            }
            addTab(i, title);
        }
        // Only selectedIndex is clamped here. The colors are re-applied by onLayout after
        // requestLayout.
        if (selectedIndex >= count) {
            selectedIndex = count - 1;
        }
        requestLayout();
    }

    public void selectTab(int index, boolean tryCallBack) {
        if (tabTitles == null || tabTitles.size() <= 0) {
            return;
        }
        this.selectedIndex = index;
        final int tabCount = tabContainer.getChildCount();
        // Every child is visited so the previously selected tab is recolored as unselected. An
        // index with no matching child selects nothing and scrolls nowhere.
        for (int i = 0; i < tabCount; i++) {
            View child = tabContainer.getChildAt(i);
            final boolean isSelected = (i == index);
            child.setSelected(isSelected);
            if (isSelected) {
                scrollToTab(index);
            }
        }
        // isAlreadySelected compares with the previous currentIndex. With tryCallBack true, index
        // must lie within the titles, or tabTitles.get throws IndexOutOfBoundsException.
        if (tryCallBack && tabClickListener != null) {
            tabClickListener.onTabClick(this, tabTitles.get(index), index, currentIndex == index);
        }
        currentIndex = index;
    }

    public int getCurrentItem() {
        return currentIndex;
    }

    public void setTabWidth(int tabWidth) {
        // Rebuilds every tab, since addTab is the only place the width is applied.
        this.tabWidth = tabWidth;
        refreshTabs();
    }

    public void setTabCountInOneScreen(int countInOneScreen) {
        if (tabTitles == null || tabTitles.size() == 0) {
            // Titles must be set first because their count can replace the divisor below.
            throw new RuntimeException("must set count after set titles");
        }
        final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();

        int screenWidth;
        // Display.getSize exists from API 13; older devices fall back to getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);

            screenWidth = size.x;
        } else {
            screenWidth = display.getWidth();  // deprecated
        }
        final int tabCount = tabTitles.size();
        // With at least countInOneScreen tabs, each gets screenWidth / countInOneScreen and the
        // extra tabs scroll; with fewer, they split the screen. At 1080 px and a count of 4, six
        // tabs are 270 px each and three tabs are 360 px each. Integer division drops the
        // remainder, and a count of 0 throws ArithmeticException.
        if (tabCount >= countInOneScreen) {
            setTabWidth(screenWidth / countInOneScreen);
        } else {
            setTabWidth(screenWidth / tabCount);
        }
    }

    public void setSelectEnable(boolean selectEnable) {
        this.selectable = selectEnable;
    }
}
