/*
 * Horizontally scrolling strip of text tabs built from a titles array, with one inflated TabView
 * per title inside a LinearLayout. Taps go through clickHandler, which notifies the
 * OnTabClickListener and then calls selectTab. selectTab restyles the tabs and posts a runnable
 * that centers the chosen tab once layout positions are known. Measure and layout passes re-run
 * selectTab so the centering follows size changes. Titles must be set first:
 * setTabCountInOneScreen throws without them, and setTitles sizes each tab from the screen width
 * and rebuilds the views.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Typeface;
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

import java.util.Arrays;

/**
 * 简单的tab指示器
 * 支持通过布局，主题控制tab样式
 */
public class SimpleTabIndicator extends HorizontalScrollView {

    /**
     * tab点击回调
     */
    public interface OnTabClickListener {
        /**
         * tab点击回调
         *
         * @param indicator indicator
         * @param text      text
         * @param index     index
         * @param selected  是否为当前已选中的tab
         */
        void onTabClick(SimpleTabIndicator indicator, String text, int index, boolean selected);
    }

    /**
     * One tab, with a label, a notify dot and a border strip shown only when selected. The dot is
     * visible only if the tab's index equals notifyIndex when the tab is built, so with the
     * default -1 no dot appears. A zero borderBackground keeps the layout's own border color.
     */
    private class TabView extends FrameLayout {
        private TextView label;
        private View notifyDot, border;
        private int tabIndex;

        public TabView(Context context, int index) {
            super(context);
            tabIndex = index;
            LayoutInflater.from(context).inflate(R.layout.simple_tab_indicator_view, this, true);
            label = (TextView) findViewById(R.id.text);
            notifyDot = findViewById(R.id.notify);
            border = findViewById(R.id.border);
            if (borderBackground != 0) {
                border.setBackgroundColor(borderBackground);
            }
            if (tabIndex == notifyIndex) {
                notifyDot.setVisibility(View.VISIBLE);
            } else {
                notifyDot.setVisibility(View.INVISIBLE);
            }
        }

        private void setLabel(CharSequence contentDescription) {
            label.setText(contentDescription);
        }

        public int getTabIndex() {
            return tabIndex;
        }

        @Override
        public void setSelected(boolean is) {
            // The unselected color comes from the theme attribute attr_text_level2_color, resolved
            // as a color resource id. Selected tabs use selectedTextColor in bold with the border
            // shown; unselected tabs are plain with the border removed from layout.
            TypedArray ta = getContext().getTheme().obtainStyledAttributes(
                    new int[]{R.attr.attr_text_level2_color});
            if (is) {
                label.setTextColor(selectedTextColor);
                label.setTypeface(Typeface.DEFAULT_BOLD);
                border.setVisibility(View.VISIBLE);
            } else {
                label.setTextColor(getResources().getColor(ta.getResourceId(0, 0)));
                label.setTypeface(Typeface.DEFAULT);
                border.setVisibility(View.GONE);
            }
            ta.recycle();
        }
    }

    private static final CharSequence EMPTY_TEXT = "";
    private final LinearLayout tabContainer;
    private Runnable pendingScroll;
    private OnTabClickListener tabClickListener;
    private String[] titles;
    private boolean selectEnabled = true;
    private int tabWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * -1 means nothing has been selected yet, which also keeps onLayout from reselecting.
     */
    private int currentItem = -1;
    private int notifyIndex = -1;
    private int horizontalMargin, borderBackground, selectedTextColor;
    /**
     * Last index passed to selectTab; onMeasure reselects it and rebuildTabs clamps it to the new
     * tab count.
     */
    private int selectedIndex;

    private final View.OnClickListener clickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // While selection is disabled, taps do nothing at all, including the listener call.
            if (!selectEnabled) {
                return;
            }
            int index = ((TabView) view).getTabIndex();
            // The listener hears selected=true when the tapped tab was already current. selectTab
            // is then called with manual false, so the listener is not notified a second time.
            if (tabClickListener != null) {
                tabClickListener.onTabClick(SimpleTabIndicator.this, titles[index], index,
                        currentItem == index);

            }
            selectTab(index, false);
            currentItem = index;

        }
    };

    public SimpleTabIndicator(Context context) {
        this(context, null);
    }

    public SimpleTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Missing attributes default to zero margin, zero border color and the blu_level2 color
        // for selected text.
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.TabPageIndicator, 0, 0);

        horizontalMargin = ta
                .getDimensionPixelOffset(R.styleable.TabPageIndicator_text_horizontal_margin, 0);

        borderBackground = ta.getColor(
                R.styleable.TabPageIndicator_tab_border_background, 0);

        int defaultSelectedTextColor = getResources().getColor(R.color.blu_level2);

        selectedTextColor = ta
                .getColor(R.styleable.TabPageIndicator_tab_selected_text_color,
                        defaultSelectedTextColor);

        tabContainer = new LinearLayout(context);
        // -1 is MATCH_PARENT for both dimensions of the tab row.
        addView(tabContainer, new ViewGroup.LayoutParams(-1, -1));
        ta.recycle();
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        tabClickListener = listener;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An exact width makes the row fill the viewport. When that width changes, reselecting
        // recenters the current tab for the new size.
        boolean lockedExpanded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;
        setFillViewport(lockedExpanded);

        final int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int newWidth = getMeasuredWidth();

        if (lockedExpanded && oldWidth != newWidth) {
            selectTab(selectedIndex, false);
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Reapplying the selection after every layout keeps the selected tab centered once child
        // positions change.
        if (currentItem != -1) {
            selectTab(currentItem, false);
        }
    }

    private void scrollToTab(final int index) {
        final View tab = tabContainer.getChildAt(index);
        if (pendingScroll != null) {
            removeCallbacks(pendingScroll);
        }
        // Posted so that tab.getLeft and getWidth are read after layout; an earlier pending scroll
        // is dropped, so only the latest selection scrolls. For a strip 1080 pixels wide and a
        // 300-pixel tab at left 900, the target is 900 - (1080 - 300) / 2 = 510.
        pendingScroll = new Runnable() {
            @Override
            public void run() {
                final int scrollPos = tab.getLeft()
                        - (getWidth() - tab.getWidth()) / 2;
                smoothScrollTo(scrollPos, 0);
                pendingScroll = null;
            }
        };
        post(pendingScroll);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A scroll still pending when the view was detached is posted again here.
        // onDetachedFromWindow removes it so it does not run while detached.
        if (pendingScroll != null) {
            post(pendingScroll);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pendingScroll != null) {
            removeCallbacks(pendingScroll);
        }
    }

    private void addTab(int index, CharSequence text) {
        TabView tabView = new TabView(getContext(), index);

        tabView.setFocusable(true);
        tabView.setOnClickListener(clickHandler);
        tabView.setLabel(text);
        tabContainer.addView(tabView);
        // The params are read after addView because the container supplies them; width follows
        // tabWidth and height fills the row.
        ViewGroup.LayoutParams lp = tabView.getLayoutParams();
        lp.width = tabWidth;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        tabView.setLayoutParams(lp);
    }

    public void setTitles(String[] ts) {
        titles = ts;
        // A null array leaves the existing tabs untouched. Otherwise each tab gets an equal share
        // of the screen width, since the count passed equals the title count.
        if (null != titles) {
            setTabCountInOneScreen(titles.length);
            rebuildTabs();
        }
    }

    public void rebuildTabs() {

        // Clearing first means null or empty titles leave an empty strip.
        tabContainer.removeAllViews();

        if (titles == null || titles.length == 0) {
            return;
        }
        final int n = titles.length;
        for (int i = 0; i < n; ++i) {
            CharSequence s = (titles[i] == null) ? EMPTY_TEXT : titles[i];
            addTab(i, s);
        }
        // With 3 titles and a saved index of 5 this gives 2. Tabs are not restyled here; the next
        // layout reapplies currentItem.
        selectedIndex = selectedIndex >= n ? n - 1 : selectedIndex;

        requestLayout();
    }

    public void selectTab(int index, boolean manual) {
        selectedIndex = index;
        // An index with no matching child deselects every tab and schedules no scroll. For manual
        // calls, the listener is told whether the index was already current before currentItem is
        // updated.
        int count = tabContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = tabContainer.getChildAt(i);
            boolean isSelected = (i == index);
            child.setSelected(isSelected);
            if (isSelected) {
                scrollToTab(index);
            }
        }
        if (manual && tabClickListener != null) {
            tabClickListener.onTabClick(this, titles[index], index, currentItem == index);
        }
        currentItem = index;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void selectByTitle(String title) {
        if (titles == null || titles.length == 0) {
            return;
        }
        int i = Arrays.asList(titles).indexOf(title);
        // A title not in the list selects the first tab; manual is true, so the listener is
        // notified.
        selectTab((i < 0 ? 0 : i), true);
    }

    public void setTabWidth(int width) {
        tabWidth = width;
        rebuildTabs();
    }

    public void setTabCountInOneScreen(int count) {
        if (null == titles || 0 == titles.length) {
            throw new RuntimeException("must set count after set titles");
        }

        int screenWidth;
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        // Display.getSize exists from HONEYCOMB_MR2 on; older releases use getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
        } else {
            screenWidth = display.getWidth(); // deprecated
        }

        int n = titles.length;
        // Fewer titles than count share the whole width: a 1080-pixel screen with 3 titles and
        // count 4 gives 360 each. Otherwise the width is divided by count, so 6 titles with count
        // 4 give 270 each and the strip scrolls.
        setTabWidth(n < count ? screenWidth / n : screenWidth / count);
    }

    /**
     * Only tap handling checks this flag; selectTab and selectByTitle still change the selection.
     */
    public void setSelectEnable(boolean b) {
        selectEnabled = b;
    }

}
