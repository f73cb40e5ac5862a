package com.sollenex.android.commonui.magicindicator;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.viewpager.widget.ViewPager;

/**
 * Fluent builder for SimpleClickPagerTitleView: a plain text tab whose colour follows the pager
 * and which switches the pager when tapped.
 */
public class TitleViewBuilder {
    private final Context context;
    private int index;
    private ViewPager viewPager;
    private CharSequence text;
    private int textSize;
    private int normalColor;
    private int selectedColor;
    private int paddingLeft;
    private int paddingRight;
    /** The SnowballPagerTitleView that index(..)...build() made last; setMarkerDrawable changes its marker. */
    private SnowballPagerTitleView snowballTitleView;
    private SnowballPagerTitleView arrowTitleView;

    private TitleViewBuilder(Context context) {
        this.context = context;
    }

    public static TitleViewBuilder create(Context context) {
        return new TitleViewBuilder(context);
    }

    public TitleViewBuilder setIndex(int index) {
        this.index = index;
        return this;
    }

    public TitleViewBuilder setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        return this;
    }

    public TitleViewBuilder setText(CharSequence text) {
        this.text = text;
        return this;
    }

    /** Text size in sp; 0 keeps the view's default. */
    public TitleViewBuilder setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public TitleViewBuilder setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        return this;
    }

    public TitleViewBuilder setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        return this;
    }

    public TitleViewBuilder setPadding(int paddingLeft, int paddingRight) {
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        return this;
    }

    public SimpleClickPagerTitleView build() {
        SimpleClickPagerTitleView titleView = new SimpleClickPagerTitleView(context);
        titleView.setIndex(index).setViewPager(viewPager);
        titleView.setText(text);
        if (textSize > 0) {
            titleView.setTextSize(textSize);
        }
        titleView.setNormalColor(normalColor);
        titleView.setSelectedColor(selectedColor);
        titleView.setTextColor(normalColor);
        titleView.setHorizontalPadding(paddingLeft, paddingRight);
        return titleView;
    }

    /**
     * Starts a SnowballPagerTitleView instead (bold title growing from normal to selected size,
     * marker arrow on the first tab that toggles on a second tap, red dot).
     */
    public SnowballTitle index(int index) {
        return new SnowballTitle(index);
    }

    /** Swaps the marker of the tab built last, e.g. an up arrow while its menu is open. */
    public void setMarkerDrawable(Drawable drawable) {
        if (snowballTitleView != null) {
            snowballTitleView.setMarkerDrawable(drawable);
        }
    }

    public class SnowballTitle {
        private final int index;
        private Drawable markerDrawable;
        private int markerSpace;
        private int markerHeight;
        private int markerBottomMargin;
        private CharSequence title;
        private int normalTextSize;
        private int selectedTextSize;
        private int normalColor;
        private int selectedColor;
        private ViewPager viewPager;
        private SnowballPagerTitleView.OnPagerTitleViewClickListener clickListener;
        private SnowballPagerTitleView.OnRedDotDismissListener dismissListener;

        private SnowballTitle(int index) {
            this.index = index;
        }

        /** The marker, shown on the first tab only (the one whose second tap toggles). */
        public SnowballTitle markerDrawable(Drawable drawable) {
            this.markerDrawable = drawable;
            return this;
        }

        /** Space in px that the marker keeps beside the title. */
        public SnowballTitle markerWidth(int markerWidth) {
            this.markerSpace = markerWidth;
            return this;
        }

        /** Marker height in px; 0 keeps the drawable's own height. */
        public SnowballTitle markerHeight(int markerHeight) {
            this.markerHeight = markerHeight;
            return this;
        }

        /** Moves the marker up (positive) or down (negative) from its place by the title, in px. */
        public SnowballTitle markerBottomMargin(int markerBottomMargin) {
            this.markerBottomMargin = markerBottomMargin;
            return this;
        }

        public SnowballTitle title(CharSequence title) {
            this.title = title;
            return this;
        }

        /** Unselected text size in dp; 0 keeps the view's default. */
        public SnowballTitle normalTextSize(int normalTextSize) {
            this.normalTextSize = normalTextSize;
            return this;
        }

        /** Selected text size in dp; 0 keeps the view's default. */
        public SnowballTitle selectedTextSize(int selectedTextSize) {
            this.selectedTextSize = selectedTextSize;
            return this;
        }

        public SnowballTitle normalColor(int normalColor) {
            this.normalColor = normalColor;
            return this;
        }

        public SnowballTitle selectedColor(int selectedColor) {
            this.selectedColor = selectedColor;
            return this;
        }

        public SnowballTitle viewPager(ViewPager viewPager) {
            this.viewPager = viewPager;
            return this;
        }

        public SnowballTitle onClickListener(SnowballPagerTitleView.OnPagerTitleViewClickListener listener) {
            this.clickListener = listener;
            return this;
        }

        public SnowballTitle redDotDismissListener(SnowballPagerTitleView.OnRedDotDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public SnowballPagerTitleView build() {
            SnowballPagerTitleView titleView = new SnowballPagerTitleView(context);
            titleView.setIndex(index);
            if (markerDrawable != null) {
                titleView.setMarkerIndex(0);
                titleView.setMarkerDrawable(markerDrawable);
                if (markerHeight > 0) {
                    titleView.setMarkerHeight(markerHeight);
                }
                titleView.setMarkerDrawablePadding(markerSpace);
                titleView.setMarkerOffset(markerBottomMargin);
            }
            titleView.setTitle(title);
            if (normalTextSize > 0) {
                titleView.setNormalTextSize(normalTextSize);
            }
            if (selectedTextSize > 0) {
                titleView.setSelectTextSize(selectedTextSize);
            }
            titleView.setNormalColor(normalColor);
            titleView.setSelectedColor(selectedColor);
            titleView.setViewPager(viewPager);
            titleView.setOnPagerTitleViewClickListener(clickListener);
            titleView.setOnRedDotDismissListener(dismissListener);
            titleView.applyLayout();
            snowballTitleView = titleView;
            return titleView;
        }
    }

    /** Starts a plain text tab (SimpleClickPagerTitleView) set up through this builder's set* members. */
    public static TextTitle with(Context context) {
        return new TitleViewBuilder(context).new TextTitle();
    }

    public class TextTitle {
        public TextTitle index(int index) {
            setIndex(index);
            return this;
        }

        public TextTitle viewPager(ViewPager viewPager) {
            setViewPager(viewPager);
            return this;
        }

        public TextTitle title(CharSequence title) {
            setText(title);
            return this;
        }

        /** Text size in sp. */
        public TextTitle textSize(int textSize) {
            setTextSize(textSize);
            return this;
        }

        public TextTitle normalColor(int color) {
            setNormalColor(color);
            return this;
        }

        public TextTitle selectedColor(int color) {
            setSelectedColor(color);
            return this;
        }

        public SimpleClickPagerTitleView build() {
            return TitleViewBuilder.this.build();
        }
    }

    /**
     * Starts a SnowballPagerTitleView tab at the given pager position; a tab given an arrow
     * carries the toggle arrow shown while it is selected.
     */
    public ArrowTitleBuilder position(int position) {
        return new ArrowTitleBuilder(position);
    }

    /** Swaps the arrow of the tab built last, e.g. up while the popup it opens is shown. */
    public void updateArrow(Drawable arrow) {
        if (arrowTitleView != null) {
            arrowTitleView.setMarkerDrawable(arrow);
        }
    }

    /** The SnowballPagerTitleView tab of position(); built through SnowballPagerTitleViewBuilder. */
    public class ArrowTitleBuilder {
        private final SnowballPagerTitleViewBuilder builder;
        private boolean showDot;

        private ArrowTitleBuilder(int position) {
            builder = SnowballPagerTitleViewBuilder.create(context).setIndex(position);
        }

        public ArrowTitleBuilder arrow(Drawable arrow) {
            builder.setArrowDrawable(arrow);
            return this;
        }

        /** Space between the title and the arrow, in px. */
        public ArrowTitleBuilder arrowMargin(int margin) {
            builder.setIconPadding(margin);
            return this;
        }

        /** Moves the arrow up (positive) or down (negative), in px. */
        public ArrowTitleBuilder arrowOffset(int offset) {
            builder.setIconOffset(offset);
            return this;
        }

        /** Horizontal padding of the tab in px; 0 keeps the view's 10dp when it has no arrow. */
        public ArrowTitleBuilder padding(int padding) {
            builder.setHorizontalPadding(padding);
            return this;
        }

        public ArrowTitleBuilder title(CharSequence title) {
            builder.setText(title);
            return this;
        }

        /** Unselected text size in dp. */
        public ArrowTitleBuilder textSize(int textSize) {
            builder.setTextSize(textSize);
            return this;
        }

        /** Selected text size in dp. */
        public ArrowTitleBuilder selectedTextSize(int selectedTextSize) {
            builder.setSelectedTextSize(selectedTextSize);
            return this;
        }

        public ArrowTitleBuilder normalColor(int color) {
            builder.setNormalColor(color);
            return this;
        }

        public ArrowTitleBuilder selectedColor(int color) {
            builder.setSelectedColor(color);
            return this;
        }

        public ArrowTitleBuilder viewPager(ViewPager viewPager) {
            builder.setViewPager(viewPager);
            return this;
        }

        /** Shows the unread dot on the tab (never while it is selected). */
        public ArrowTitleBuilder showDot(boolean showDot) {
            this.showDot = showDot;
            return this;
        }

        public ArrowTitleBuilder clickListener(SnowballPagerTitleView.OnPagerTitleViewClickListener listener) {
            builder.setOnTitleClickListener(listener);
            return this;
        }

        public SnowballPagerTitleView build() {
            arrowTitleView = builder.build();
            if (showDot) {
                arrowTitleView.showRedDot();
            } else {
                arrowTitleView.hideRedDot();
            }
            return arrowTitleView;
        }
    }
}
