/*
 * Shows one tab per page of a bound ViewPager inside a horizontally scrolling strip, and keeps the
 * selected tab highlighted and scrolled to the middle. setViewPager makes the indicator the
 * pager's page-change listener and builds the tabs from the adapter. Both page selections from the
 * pager and clicks on tabs go through setCurrentItem, which updates the pager, marks each TabView
 * selected or not, and posts a centering scroll. Page events are passed on to one listener set
 * with setOnPageChangeListener. Optional tag views, registered by tab position before the tabs are
 * built, are moved into their tab and shown only while that tab is selected.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Horizontally scrollable tab indicator for a ViewPager, with an optional tag view per tab.
 */
public class TabPageIndicatorWithTag extends HorizontalScrollView implements PageChangeListenerWithTag {

    /**
     * Callback for a tab that is clicked while it is already selected.
     */
    public interface OnTabReselectedListener {

        /**
         * Callback when the selected tab has been reselected.
         *
         * @param position Position of the reselected tab.
         */
        void onTabReselected(int position);
    }

    /**
     * Stands in for a null adapter page title so that every tab gets some text.
     */
    private static final CharSequence EMPTY_TITLE = "";

    public TabPageIndicatorWithTag(Context context) {
        this(context, null);
    }

    /**
     * Holds the centering scroll that has been posted but not yet run, so it can be cancelled when
     * a newer one replaces it or the view detaches, and posted again on attach.
     */
    private Runnable pendingScroll;
    private ViewPager mViewPager;

    /**
     * Holds the last position passed to setCurrentItem. It is used to recenter after a resize and
     * is clamped into range when the tabs are rebuilt.
     */
    private int selectedIndex;

    /**
     * The indicator takes the pager's only listener slot, so callers register here to keep
     * receiving page events.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener;

    private OnTabReselectedListener reselectedListener;
    private boolean selectEnabled = true;

    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // When selection is disabled, the click is dropped entirely, including the reselect
            // callback.
            if (!selectEnabled) {
                return;
            }
            TabPageIndicatorWithTag.TabView tabView = (TabView) view;
            // The current item is read before the pager changes, so a click on the tab that is
            // already showing can be detected as a reselection.
            int oldSelected = mViewPager.getCurrentItem();
            int newSelected = tabView.getIndex();
            // Any exception thrown by the pager is caught, so the click still reaches the reselect
            // check below.
            try {
                mViewPager.setCurrentItem(newSelected);
            } catch (Exception e) {}

            if (oldSelected == newSelected && reselectedListener != null) {
                reselectedListener.onTabReselected(newSelected);
            }
        }
    };
    private final TabStrip tabStrip;

    private int tabWidth;
    private boolean tabAverage = true;
    /**
     * Maps a tab position to the view shown beside its text. Entries only take effect the next
     * time the tabs are built.
     */
    private SparseArray<Integer> tabIds = new SparseArray<>();
    private SparseArray<View> tagViews = new SparseArray<>();
    boolean showBottomLine = true;

    private int tabTextColor;
    private int textHorizontalMargin;


    public TabPageIndicatorWithTag(Context context, AttributeSet attrs) {
        super(context, attrs);

        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);

        // Reads the attributes with the indicator's default style applied, so the theme's values
        // are available when the xml gives none.
        TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.TabPageIndicator, R.attr.vpiTabPageIndicatorStyle, 0);

        // Reads only the attributes written on the view itself. Below, its values are preferred
        // over those of the styled array.
        TypedArray customStyle = context.obtainStyledAttributes(attrs, R.styleable.TabPageIndicator);

        //优先取xml中定义的值, xml没有定义时再从样式中取
        if (customStyle.hasValue(R.styleable.TabPageIndicator_tab_text_color)) {
            tabTextColor = customStyle.getColor(R.styleable.TabPageIndicator_tab_text_color, 0);
        } else {
            tabTextColor = styled.getColor(R.styleable.TabPageIndicator_tab_text_color, 0);
        }

        textHorizontalMargin = styled.getDimensionPixelOffset(R.styleable.TabPageIndicator_text_horizontal_margin, 0);

        if (customStyle.hasValue(R.styleable.TabPageIndicator_text_horizontal_margin)) {
            textHorizontalMargin = customStyle.getDimensionPixelOffset(R.styleable.TabPageIndicator_text_horizontal_margin, 0);
        } else {
            textHorizontalMargin = styled.getDimensionPixelOffset(R.styleable.TabPageIndicator_text_horizontal_margin, 0);
        }

        Drawable background = customStyle.hasValue(R.styleable.TabPageIndicator_container_background) ?
                customStyle.getDrawable(R.styleable.TabPageIndicator_container_background) :
                styled.getDrawable(R.styleable.TabPageIndicator_container_background);

        boolean showBottomLine = customStyle.hasValue(R.styleable.TabPageIndicator_bottom_line_visible) ?
                customStyle.getBoolean(R.styleable.TabPageIndicator_bottom_line_visible, true) :
                styled.getBoolean(R.styleable.TabPageIndicator_bottom_line_visible, true);

        tabStrip = new TabStrip(context, R.attr.vpiTabPageIndicatorStyle);

        // Only when the bottom line is shown does the strip get a 1 px bottom padding and the
        // configured background.
        if (showBottomLine) {
            tabStrip.setPadding(tabStrip.getPaddingLeft(), tabStrip.getPaddingTop(), tabStrip.getPaddingRight(), 1);
            applyBackground(tabStrip, background, getContext());
        }

        float destHeight = 40f;
        // The strip is fixed at 40 dp tall. For example, at a display density of 2 this gives 80
        // px.
        float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, destHeight, context.getResources().getDisplayMetrics());
        addView(tabStrip, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) height));

        // Both TypedArrays are recycled only after every attribute has been read from them.
        customStyle.recycle();

        styled.recycle();
    }

    /**
     * SparseArray.append replaces the view if the id is already present. The view is used as the
     * tag for the tab at that position on the next populateTabs.
     */
    public void setTagView(int id, View v) {
        tagViews.append(id, v);
    }

    /**
     * Returns null when the index is at or past the number of tabs built so far.
     */
    public TabView getTabView(int index) {
        if (index < tabStrip.getChildCount()) {
            return (TabView) tabStrip.getChildAt(index);
        }
        return null;
    }

    public void setTextBackgroundColor(int color) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            getTabView(i).setBackgroundColor(color);
        }
    }


    /**
     * Only affects later setSelected calls on tabs, because TabView reads this field each time it
     * is selected.
     */
    public void setShowBottomLine(boolean show) {
        this.showBottomLine = show;
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        reselectedListener = listener;
    }

    /**
     * Read by addTab, so a change applies only to tabs built afterwards. True gives every tab
     * weight 1, so they share any extra width equally.
     */
    public void setTabAverage(boolean tabAverage) {
        this.tabAverage = tabAverage;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        // With an exact width, the strip is stretched to fill the viewport, so weighted tabs
        // spread across it instead of wrapping their text.
        setFillViewport(widthMode == MeasureSpec.EXACTLY);

        final int childCount = tabStrip.getChildCount();
        // With an available width of 1000 px, three or more tabs give tabWidth 400 and two tabs
        // give 500. A single tab or an unspecified width gives -1.
        if (childCount > 1 && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
            if (childCount > 2) {
                tabWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
            } else {
                tabWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
            }
        } else {
            tabWidth = -1;
        }

        final int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int newWidth = getMeasuredWidth();

        // A new exact width changes where the selected tab sits, so it is centered again. This
        // needs a bound pager, because setCurrentItem throws without one.
        if (widthMode == MeasureSpec.EXACTLY && oldWidth != newWidth && mViewPager != null) {
            // Recenter the tab display if we're at a new (scrollable) size.
            setCurrentItem(selectedIndex);
        }
    }

    /**
     * The scroll is posted rather than run at once, so the tab's left edge and width are read
     * after layout. Removing the previous runnable first means only the latest request runs.
     */
    private void scrollToTab(int tabIndex) {
        final View tabView = tabStrip.getChildAt(tabIndex);
        if (pendingScroll != null) {
            removeCallbacks(pendingScroll);
        }
        pendingScroll = new Runnable() {
            @Override
            public void run() {
                // Centers the tab in the viewport. For example, a tab at left 600 px and 200 px
                // wide in a 1000 px indicator scrolls to 600 - 400 = 200, which puts the tab at
                // 400 to 600 on screen.
                final int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
                smoothScrollTo(scrollPos, 0);
                pendingScroll = null;
            }
        };
        post(pendingScroll);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A scroll that was cancelled on detach is still stored, so it is posted again once the
        // view is back in a window.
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

    /**
     * The index stored here is what the click listener passes to the pager. The layout weight
     * depends on tabAverage at the moment the tab is added.
     */
    private void addTab(int index, CharSequence text, View tagView) {
        TabView tabView = new TabView(getContext(), tagView);
        tabView.index = index;
        tabView.setFocusable(true);
        tabView.setOnClickListener(tabClickListener);
        tabView.setText(text);

        LinearLayout.LayoutParams layoutParams;
        if (tabAverage) {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        } else {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }
        tabStrip.addView(tabView, layoutParams);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The tabs are synced first, so the forwarded listener sees the indicator already showing
        // the new page.
        setCurrentItem(position);
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageSelected(position);
        }
    }


    public void setViewPager(ViewPager view) {
        // Binding the same pager again returns early and does not rebuild the tabs. Call
        // populateTabs for that.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.setOnPageChangeListener(null);
        }
        final PagerAdapter adapter = view.getAdapter();
        if (adapter == null) {
            // The check runs before the pager is stored, so an adapter-less pager is never bound.
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        mViewPager = view;
        view.setOnPageChangeListener(this);
        populateTabs();
    }

    /**
     * Requires a bound pager. It discards all existing tab views and builds one per adapter page,
     * pairing each with the tag view registered for that position.
     */
    public void populateTabs() {
        tabStrip.removeAllViews();
        final PagerAdapter adapter = mViewPager.getAdapter();

        TabTagProvider tabTagProvider = null;
        if (adapter instanceof TabTagProvider) {
            tabTagProvider = (TabTagProvider) adapter;
        }

        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            if (title == null) {
                title = EMPTY_TITLE;
            }

            if (tabTagProvider != null) {
                tabTagProvider.getTabTag(i);
            }

            if (tabIds.indexOfKey(i) > -1) {
                int id = tabIds.get(i);
            }
            addTab(i, title, tagViews.get(i));
        }
        // Keeps the selection in range after the page count shrinks. For example, a selection of 5
        // with 3 pages becomes 2, and with no pages it becomes 0.
        if (selectedIndex >= count) {
            selectedIndex = Math.max(count - 1, 0);
        }
        setCurrentItem(selectedIndex);
        requestLayout();
    }


    public void setTextHorizontalMargin(int margin) {
        this.textHorizontalMargin = margin;
    }

    /**
     * Drives both sides: the pager is moved to the item, and every tab's selected state is set.
     * Only the matching tab triggers a centering scroll; an item with no tab scrolls nothing.
     */
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        selectedIndex = item;
        // When this changes the page, the pager calls back onPageSelected, which comes back into
        // this method with the same item.
        mViewPager.setCurrentItem(item);

        final int tabCount = tabStrip.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            final View child = tabStrip.getChildAt(i);
            final boolean isSelected = (i == item);
            child.setSelected(isSelected);
            if (isSelected) {
                scrollToTab(item);
            }
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mPageChangeListener = listener;
    }


    /**
     * One tab: an inflated layout with a text view, a border view shown under the selected tab,
     * and an optional tag view.
     */
    public class TabView extends RelativeLayout {
        private int index;

        private TextView textView;
        private View borderView;
        private View tagView;

        public TabView(Context context, View tagView) {
            super(context);
            LayoutInflater inflater = LayoutInflater.from(context);

            View rootView = inflater.inflate(R.layout.tab_page_indicator_with_icon_view, null, false);
            RelativeLayout.LayoutParams rll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rll.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(rootView, rll);

            textView = (TextView) findViewById(R.id.text);
            borderView = findViewById(R.id.border);

            if (tagView != null) {
                this.tagView = tagView;
                // A view can have only one parent, so the tag view is detached from wherever it
                // was before being added here.
                if (tagView.getParent() != null) {
                    ((ViewGroup) tagView.getParent()).removeView(tagView);
                }
                // The text container gets 10 dp on the left and 4 dp on the right only when a tag
                // view sits beside it.
                setMarginsDp(findViewById(R.id.tab_text_container), 10, 0, 4, 0);
                LinearLayout container = (LinearLayout) findViewById(R.id.container);
                container.addView(tagView);
            }
        }

        public View getTagView() {
            return tagView;
        }

        public TextView getTextView() {
            return textView;
        }

        public View getBorderView() {
            return borderView;
        }

        @Override

        public void setSelected(boolean selected) {
            super.setSelected(selected);
            // Index 0 is attr_text_level2_color and index 1 is attr_text_level1_color. So selected
            // tabs use the level1 resource color and unselected tabs use the level2 one. Both
            // colors are looked up again on each call.
            TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(
                    new int[]{R.attr.attr_text_level2_color, R.attr.attr_text_level1_color});
            int color2 = getResources().getColor(typedArray.getResourceId(1, 0));
            int color1 = getResources().getColor(typedArray.getResourceId(0, 0));
            typedArray.recycle();
            if (selected) {
                textView.setTextColor(color2);
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                // The border appears only while showBottomLine is true, but hiding it on
                // deselection does not depend on that flag.
                if (showBottomLine) {
                    borderView.setVisibility(VISIBLE);
                }
                if (tagView != null) {
                    tagView.setVisibility(View.VISIBLE);
                }
            } else {
                textView.setTextColor(color1);
                textView.setTypeface(Typeface.DEFAULT);
                borderView.setVisibility(GONE);
                if (tagView != null) {
                    // INVISIBLE rather than GONE keeps the tag's space, so the tab's width stays
                    // the same when the selection changes.
                    tagView.setVisibility(View.INVISIBLE);
                }
            }
        }

        private void setText(CharSequence text) {
            textView.setText(text);
        }

        public int getIndex() {
            return this.index;
        }

        private void setTextColor(ColorStateList color) {
            textView.setTextColor(color);
        }

    }

    /**
     * Converts with the current display density. For example, 10 dp at density 3 gives 30 px.
     */
    public float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setMarginsPx(View v, int l, int t, int r, int b) {
        // Does nothing if the view's layout params do not carry margins.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    public void setMarginsDp(View v, int l, int t, int r, int b) {
        // Each pixel value is truncated toward zero after conversion.
        setMarginsPx(v, (int) dpToPx(l), (int) dpToPx(t), (int) dpToPx(r), (int) dpToPx(b));
    }

    /**
     * A null drawable leaves the view untouched. Otherwise the drawable's own padding is added to
     * the view's padding. For example, a bottom padding of 1 plus a drawable bottom padding of 2
     * gives 3.
     */
    public static void applyBackground(View view, Drawable drawable, Context context) {
        if (drawable == null) {
            return;
        }
        Rect rect = new Rect();
        drawable.getPadding(rect);

        int paddingTop = view.getPaddingTop() + rect.top;
        int paddingLeft = view.getPaddingLeft() + rect.left;
        int paddingRight = view.getPaddingRight() + rect.right;
        int paddingBottom = view.getPaddingBottom() + rect.bottom;

        view.setBackgroundDrawable(drawable);
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * When false, tab clicks change nothing and no reselect callback fires. Page changes made on
     * the pager still update the tabs.
     */
    public void setSelectEnable(boolean selectEnable) {
        this.selectEnabled = selectEnable;
    }
}
