/*
 * A horizontally scrolling row of text tabs, one per title, all held in a single LinearLayout.
 * Clicking a tab or calling selectTab marks that child selected, changes its text colour, and
 * posts a runnable that smooth-scrolls so the tab sits in the middle. setTitles must run before
 * the tabs exist: it sets each tab's width from the screen width and the title count, and that
 * rebuilds the children. selectedIndex and currentItem hold the selection, and onMeasure and
 * onLayout apply it again so the centring still holds after a size change.
 */
package com.sollenex.android.stockmodule.option.widget;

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
    private static final CharSequence EMPTY_TITLE = "";

    public interface OnTabSelectedListener {
        void onTabSelected(TimeTabIndicator tabIndicator, String title, int tabIndex, boolean isSameTab);
    }

    private OnTabSelectedListener tabSelectedListener;
    private int textHorizontalMargin;
    private Runnable scrollRunnable;
    private final LinearLayout tabContainer;
    private int selectedIndex;
    private ArrayList<String> titles;
    private boolean selectEnable = true;
    /**
     * -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so each tab fits its text until setTabWidth gives
     * a fixed width.
     */
    private int tabWidth = -2;
    private int tabBackgroundRes = 0;
    private int tabTextColorRes = 0;
    /**
     * -1 means no tab has been selected yet, so onLayout has nothing to re-centre.
     */
    private int currentItem = -1;

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // While selection is disabled, a click neither calls the listener nor changes the
            // selection.
            if (!selectEnable) return;

            final int tabIndex = ((TabItemView) v).getTabIndex();

            if (tabSelectedListener != null) {
                // The listener runs before selectTab, so currentItem still holds the previous
                // index; tapping tab 2 twice reports isSameTab false and then true.
                tabSelectedListener.onTabSelected(TimeTabIndicator.this, titles.get(tabIndex), tabIndex, (currentItem == tabIndex));
            }

            // fromTouch is false so the listener is not called a second time for this click.
            selectTab(tabIndex, false);
            currentItem = tabIndex;
        }
    };

    public TimeTabIndicator(Context context) {
        this(context, null);
    }

    public TimeTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        // Any attribute that is missing reads as 0, which means no margin, no background and no
        // text colour override.
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TabPageIndicator, 0, 0);
        textHorizontalMargin = ta.getDimensionPixelOffset(R.styleable.TabPageIndicator_text_horizontal_margin, 0);
        tabContainer = new LinearLayout(context);

        tabBackgroundRes = ta.getResourceId(R.styleable.TabPageIndicator_tab_background, 0);
        tabTextColorRes = ta.getResourceId(R.styleable.TabPageIndicator_tab_text_color, 0);
        addView(tabContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ta.recycle();
    }

    public void setOnTabClickListener(OnTabSelectedListener tabClickListener) {
        this.tabSelectedListener = tabClickListener;
    }

    /**
     * Fills the viewport when the width is exact and re-selects the tab
     * when the measured width changes.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an exact width such as match_parent, filling the viewport lets a short row of tabs
        // stretch across the whole view.
        final boolean lockedExpanded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;
        setFillViewport(lockedExpanded);
        final int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int newWidth = getMeasuredWidth();
        // The last scroll target came from the old width, so the tab is centred again against the
        // new one.
        if (lockedExpanded && oldWidth != newWidth) {
            selectTab(selectedIndex, false);
        }
    }

    /**
     * Re-selects the current tab so it is scrolled to the middle of the view.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (currentItem != -1) {
            selectTab(currentItem, false);
        }
    }

    private void scrollToTab(int index) {
        final View tabView = tabContainer.getChildAt(index);
        if (scrollRunnable != null) {
            // Only the latest request may scroll, so any pending one is cancelled.
            removeCallbacks(scrollRunnable);
        }
        scrollRunnable = new Runnable() {
            public void run() {
                // The runnable runs after layout, when getLeft and getWidth hold real values; with
                // the tab at left 300, tab width 100 and view width 400, it scrolls to 300 - 150 =
                // 150, which puts the tab's centre at 350, the middle of the visible range 150 to
                // 550.
                int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
                smoothScrollTo(scrollPos, 0);
                // Clearing the field marks that no scroll is pending, so onAttachedToWindow will
                // not post it again.
                scrollRunnable = null;
            }
        };
        post(scrollRunnable);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A scroll requested while the view was detached is posted again once it is attached.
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

    private void addTab(int index, CharSequence text) {
        final TabItemView tabView = new TabItemView(getContext(), index);
        tabView.setFocusable(true);
        tabView.setOnClickListener(itemClickListener);
        tabView.setTitle(text);
        tabContainer.addView(tabView);

        // After addView the container has given the tab LinearLayout params, so this is not null.
        ViewGroup.LayoutParams layoutParams = tabView.getLayoutParams();
        layoutParams.width = tabWidth;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        tabView.setLayoutParams(layoutParams);
    }

    public void setTitles(ArrayList<String> tabTitles) {
        titles = tabTitles;
        // A null list is stored but the current tabs stay in place; selectTab then does nothing.
        if (titles == null) return;
        // Sets every tab's width to the screen width divided by the number of titles; that setter
        // already calls populateTabs.
        setTabCountInOneScreen(titles.size());
        populateTabs();
    }

    public ArrayList<String> getTabTitles() {
        return titles;
    }

    public void populateTabs() {
        tabContainer.removeAllViews();
        if (titles == null || titles.size() == 0) {
            return;
        }
        final int count = titles.size();
        for (int i = 0; i < count; i++) {
            CharSequence title = titles.get(i);
            if (title == null) title = EMPTY_TITLE;
            addTab(i, title);
        }
        // Keeps selectedIndex inside the new range, but it neither selects a tab nor changes
        // currentItem.
        if (selectedIndex >= count) {
            selectedIndex = count - 1;
        }
        requestLayout();
    }

    public void selectTab(int index, boolean fromTouch) {
        // index must be a valid title index; with fromTouch true, titles.get(index) throws for any
        // other value.
        if (titles == null || titles.size() <= 0) return;
        selectedIndex = index;
        final int tabCount = tabContainer.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            final View child = tabContainer.getChildAt(i);
            final boolean isSelected = (i == index);
            child.setSelected(isSelected);

            if (isSelected) {
                // Scrolling happens only when index matches a child; any other index just clears
                // every selection.
                scrollToTab(index);
            }
        }

        if (fromTouch) {
            if (tabSelectedListener != null) {
                tabSelectedListener.onTabSelected(TimeTabIndicator.this, titles.get(index), index, (currentItem == index));
            }
        }
        currentItem = index;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    private int notifyIndex = -1;

    private class TabItemView extends FrameLayout {

        private int tabIndex;
        private TextView titleView;
        private View notifyView;

        public TabItemView(Context context, int tabIndex) {
            super(context);
            this.tabIndex = tabIndex;
            // attachToRoot is true, so the inflated views become children of this frame and are
            // found by id.
            LayoutInflater.from(context).inflate(R.layout.vpi_item_simple_tab_indicator, this, true);
            titleView = (TextView) findViewById(R.id.text);
            notifyView = findViewById(R.id.notify);
            // The background and text colour from the styled attributes apply only when they were
            // set.
            if (tabBackgroundRes != 0) {
                titleView.setBackgroundResource(tabBackgroundRes);
            }

            if (tabTextColorRes != 0) {
                titleView.setTextColor(context.getResources().getColor(tabTextColorRes));
            }
            // notifyIndex is never changed, so the notify view stays hidden
            if (this.tabIndex == notifyIndex) {
                notifyView.setVisibility(View.VISIBLE);
            } else {
                notifyView.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * This replaces View.setSelected without calling super, so only the title colour changes;
         * the selected colour replaces any tab_text_color set in the constructor.
         */
        public void setSelected(boolean isSelected) {
            TypedArray arrayAttr = getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.attr_text_level2_color});
            if (isSelected) {
                titleView.setTextColor(getResources().getColor(R.color.color2F97FF));
            } else {
                // The unselected colour comes from the current theme's attr_text_level2_color
                // attribute.
                titleView.setTextColor(getResources().getColor(arrayAttr.getResourceId(0, 0)));
            }
            arrayAttr.recycle();
        }

        private void setTitle(CharSequence title) {
            titleView.setText(title);
        }

        public int getTabIndex() {
            return this.tabIndex;
        }
    }

    public void setTabWidth(int tabWidth) {
        this.tabWidth = tabWidth;
        populateTabs();
    }

    public void setSelectEnable(boolean selectEnable) {
        this.selectEnable = selectEnable;
    }

    /**
     * Titles must be set first; a count larger than the number of titles is capped, so screen
     * width 1080 with count 5 and 3 titles gives tabs 360 wide.
     */
    public void setTabCountInOneScreen(int count) {
        if (titles == null || titles.size() == 0) {
            throw new RuntimeException("must set count after set titles");
        }
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int width;
        Display defaultDisplay = wm.getDefaultDisplay();
        // Display.getSize exists from API 13, and older versions fall back to getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point point = new Point();
            defaultDisplay.getSize(point);
            width = point.x;
        } else {
            width = defaultDisplay.getWidth();
        }
        int size = count;
        if (titles.size() < count) {
            size = titles.size();
        }
        // Integer division drops the remainder, so 1080 / 7 gives 154 and leaves 2 pixels; a count
        // of 0 makes the division throw ArithmeticException.
        setTabWidth(width / size);
    }

}
