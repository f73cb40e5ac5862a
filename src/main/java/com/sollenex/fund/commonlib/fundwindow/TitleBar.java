/*
 * Builds a title bar whose top is a spacer the height of the status bar, with left, center and
 * right horizontal rows below it that applyConfig fills from a TitleBarConfig. Callers describe
 * the bar as lists of TitleBarItem, usually made by the static create helpers. applyConfig clears
 * all three rows, turns each non-null item into a view through createItemView and adds that view.
 * The color and alpha setters walk the children a row holds at that moment and restyle them by
 * view type, so they only affect views already added. A back item with no listener of its own
 * sends its tap to the OnBackPressListener given to the constructor.
 */
package com.sollenex.fund.commonlib.fundwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.ui.widget.TwolineTextView;

import java.util.ArrayList;
import java.util.List;

public class TitleBar extends FrameLayout {
    /**
     * Fixed total height: the title bar dimension plus the status bar height, computed once when
     * the class loads and used as the bar height in initViews. For example, a 48 px bar and a 24
     * px status bar give 72 px.
     */
    public static int titleBarHeight = ResourceUtil.getDimensionPixelSize(R.dimen.title_bar_height) + FundViewUtils.getFundStatusBarHeight();
    private LinearLayout leftContainer;
    private LinearLayout centerContainer;
    private LinearLayout rightContainer;
    /**
     * Gets the tap of a type-0 back item that has no click listener of its own; if it is null,
     * such a tap does nothing.
     */
    private OnBackPressListener backPressListener;
    /**
     * Spacer at the top, sized to the status bar. Its color is set separately from the bar
     * background, in setBackgroundColor and applyConfig.
     */
    private View statusBarView;

    public interface OnBackPressListener {
        public void onBackPress();
    }

    /**
     * Builds the fixed child views at once, so the three row fields are set before any setter or
     * applyConfig can run.
     */
    public TitleBar(Context context, OnBackPressListener backPressListener) {
        super(context);
        this.backPressListener = backPressListener;
        initViews();
    }


    /**
     * Takes an alpha from 0 to 255 for every center child. A TextView gets its current text color
     * with the new alpha, and a TwolineTextView gets its title color with that alpha through its
     * own setTextColor. Any other view gets view alpha alpha/255, so 128 gives about 0.5.
     */
    public void setCenterAlpha(int alpha) {
        if (centerContainer != null) {
            for (int i = 0; i < centerContainer.getChildCount(); i++) {
                if (centerContainer.getChildAt(i) instanceof TextView) {
                    TextView textView = (TextView) centerContainer.getChildAt(i);
                    textView.setTextColor(ResourceUtil.withAlpha(textView.getCurrentTextColor(), alpha));
                } else if (centerContainer.getChildAt(i) instanceof TwolineTextView) {
                    TwolineTextView twolineTextView = (TwolineTextView) centerContainer.getChildAt(i);

                    twolineTextView.setTextColor(ResourceUtil.withAlpha(twolineTextView.titleView.getCurrentTextColor(), alpha));
                } else {
                    centerContainer.getChildAt(i).setAlpha(alpha / 255f);
                }
            }
        }
    }

    /**
     * Changes only the text of the first center child. An empty row changes nothing, because
     * getChildAt(0) then returns null and fails both instanceof checks.
     */
    public void setCenterTitle(String title) {
        if (centerContainer != null) {
            if (centerContainer.getChildAt(0) instanceof TextView) {
                TextView textView = (TextView) centerContainer.getChildAt(0);
                textView.setText(title);
            } else if (centerContainer.getChildAt(0) instanceof TwolineTextView) {
                TwolineTextView twolineTextView = (TwolineTextView) centerContainer.getChildAt(0);
                twolineTextView.titleView.setText(title);
            }
        }
    }

    /**
     * Only TextView children of the left row get the alpha; icons such as the back arrow keep how
     * they look.
     */
    public void setLeftAlpha(int alpha) {
        if (leftContainer != null) {
            for (int i = 0; i < leftContainer.getChildCount(); i++) {
                if (leftContainer.getChildAt(i) instanceof TextView) {
                    TextView textView = (TextView) leftContainer.getChildAt(i);
                    textView.setTextColor(ResourceUtil.withAlpha(textView.getCurrentTextColor(), alpha));
                }
            }
        }
    }

    /**
     * As on the left, only TextView children of the right row change; image and custom views are
     * skipped.
     */
    public void setRightAlpha(int alpha) {
        if (rightContainer != null) {
            for (int i = 0; i < rightContainer.getChildCount(); i++) {
                if (rightContainer.getChildAt(i) instanceof TextView) {
                    TextView textView = (TextView) rightContainer.getChildAt(i);
                    textView.setTextColor(ResourceUtil.withAlpha(textView.getCurrentTextColor(), alpha));
                }
            }
        }
    }

    /**
     * Recolors all three rows with one color; each row's setter decides, child by child, how the
     * color applies.
     */
    public void setContentViewColor(int color) {
        setLeftcolor(color);
        setRightColor(color);
        setCenterColor(color);
    }

    /**
     * A text view gets the color as its text color, and an image view gets it as a color filter
     * that tints the icon. Other child types are left as they are.
     */
    public void setLeftcolor(int color) {
        if (leftContainer != null) {
            for (int i = 0; i < leftContainer.getChildCount(); i++) {
                if (leftContainer.getChildAt(i) instanceof TextView) {
                    TextView textView = (TextView) leftContainer.getChildAt(i);
                    textView.setTextColor(color);
                } else if (leftContainer.getChildAt(i) instanceof ImageView) {
                    ImageView imageView = (ImageView) leftContainer.getChildAt(i);
                    imageView.setColorFilter(color);
                }
            }
        }
    }

    /**
     * Unlike the side rows, the center row also handles TwolineTextView, the type createItemView
     * builds for text items.
     */
    public void setCenterColor(int color) {
        if (centerContainer != null) {
            for (int i = 0; i < centerContainer.getChildCount(); i++) {
                if (centerContainer.getChildAt(i) instanceof TextView) {
                    TextView textView = (TextView) centerContainer.getChildAt(i);
                    textView.setTextColor(color);
                } else if (centerContainer.getChildAt(i) instanceof ImageView) {
                    ImageView imageView = (ImageView) centerContainer.getChildAt(i);
                    imageView.setColorFilter(color);
                } else if (centerContainer.getChildAt(i) instanceof TwolineTextView) {
                    TwolineTextView twolineTextView = (TwolineTextView) centerContainer.getChildAt(i);
                    twolineTextView.setTextColor(color);
                }
            }
        }
    }

    /**
     * Uses the same per-type recoloring as the left row, applied to the right row.
     */
    public void setRightColor(int color) {
        if (rightContainer != null) {
            for (int i = 0; i < rightContainer.getChildCount(); i++) {
                if (rightContainer.getChildAt(i) instanceof TextView) {
                    TextView textView = (TextView) rightContainer.getChildAt(i);
                    textView.setTextColor(color);
                } else if (rightContainer.getChildAt(i) instanceof ImageView) {
                    ImageView imageView = (ImageView) rightContainer.getChildAt(i);
                    imageView.setColorFilter(color);
                }
            }
        }
    }

    /**
     * Goes straight to the view's own background setter, so unlike the overridden
     * setBackgroundColor it does not recolor the status bar spacer.
     */
    public void setBgDrawable(Drawable drawable) {
        setBackgroundDrawable(drawable);
    }

    /**
     * Each row gets a top margin equal to the status bar height, so its content sits under the
     * spacer inside a full-width bar titleBarHeight tall.
     */
    private void initViews() {
        int statusBarHeight = FundViewUtils.getFundStatusBarHeight();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleBarHeight);
        setLayoutParams(layoutParams);

        statusBarView = new View(getContext());
        FrameLayout.LayoutParams statusBarViewLayutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        addView(statusBarView, statusBarViewLayutParams);

        leftContainer = new LinearLayout(getContext());
        leftContainer.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams leftParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT);
        leftParams.topMargin = statusBarHeight;
        leftParams.leftMargin = ResourceUtil.getDimensionPixelSize(R.dimen.common_margin);


        addView(leftContainer, leftParams);

        centerContainer = new LinearLayout(getContext());
        centerContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The center row spans the full width, minus equal side margins. Because it is added after
        // the left row and before the right one, it draws over the left row and under the right.
        FrameLayout.LayoutParams centerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL);
        centerParams.leftMargin = ResourceUtil.getDimensionPixelSize(R.dimen.common_20dp);
        centerParams.rightMargin = ResourceUtil.getDimensionPixelSize(R.dimen.common_20dp);
        centerParams.topMargin = statusBarHeight;
        addView(centerContainer, centerParams);

        rightContainer = new LinearLayout(getContext());
        rightContainer.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams rightParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT);
        rightParams.rightMargin = ResourceUtil.getDimensionPixelSize(R.dimen.title_bar_right_container_margin);
        rightParams.topMargin = statusBarHeight;
        addView(rightContainer, rightParams);

        // With theming on, a 1-pixel line in the theme's bottom-line color is pinned to the bottom
        // edge of the bar.
        if (com.sollenex.fund.commonlib.config.AppConfig.getInstance().isThemeEnabled()) {
            View bottomLineView = new View(getContext());
            bottomLineView.setBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_nav_bottom_line, getContext()));
            FrameLayout.LayoutParams lineLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1);
            lineLP.gravity = Gravity.BOTTOM;
            addView(bottomLineView, lineLP);
        }

    }

    /**
     * Describes a whole bar: the items for each row in display order, plus an optional background
     * drawable.
     */
    public static class TitleBarConfig {
        public List<TitleBarItem> leftItems = new ArrayList<TitleBarItem>();
        public List<TitleBarItem> centerItems = new ArrayList<TitleBarItem>();
        public List<TitleBarItem> rightItems = new ArrayList<TitleBarItem>();

        public Drawable backgroundDrawable;
        public boolean overlay = false;
    }


    /**
     * One bar entry. type picks what createItemView builds: 0 is the back icon, 1 is title and
     * subtitle text, 2 is an icon, and 3 is customView. A titleColor or titleSize of -1 means the
     * default is used.
     */
    public static class TitleBarItem {
        public int type = 0;
        public String title = null;
        public String subtitle = null;
        public int titleColor = -1;
        public int titleSize = -1;
        public Drawable icon = null;
        public OnClickListener clickListener = null;
        public View customView = null;
    }

    /**
     * Besides setting the bar color, resets the spacer. With theming on it gets the theme's status
     * bar color; otherwise it becomes transparent, so the bar color shows behind it.
     */
    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        if (com.sollenex.fund.commonlib.config.AppConfig.getInstance().isThemeEnabled()) {
            statusBarView.setBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_status_bar_color, getContext()));
        } else {
            statusBarView.setBackgroundColor(ResourceUtil.getColor(R.color.transparent));
        }
    }

    /**
     * Returns true for a null config, or when all three lists are null or empty; a background
     * alone does not count as content.
     */
    public static boolean isEmpty(TitleBarConfig config) {
        if (config == null) {
            return true;
        }
        return (config.leftItems == null || config.leftItems.size() == 0)
                && (config.rightItems == null || config.rightItems.size() == 0)
                && (config.centerItems == null || config.centerItems.size() == 0);
    }

    /**
     * An empty config returns at once and leaves the current items and background unchanged.
     * Otherwise the background is set first, then every row is cleared and rebuilt, so each call
     * replaces all previous items.
     */
    public void applyConfig(TitleBarConfig config) {
        if (TitleBar.isEmpty(config)) {
            return;
        }
        if (com.sollenex.fund.commonlib.config.AppConfig.getInstance().isThemeEnabled()) {
            // With theming on, config.backgroundDrawable is ignored and the theme's nav color is
            // used.
            setBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_nav_color, ActivityHandler.getInstance().getHostActivity()));
        } else {
            if (config.backgroundDrawable == null) {
                setBackgroundColor(ResourceUtil.getColor(R.color.nav_background));
            } else {
                // A drawable background does not go through the overridden setBackgroundColor, so
                // the spacer is handled here. Only a ColorDrawable makes the spacer transparent;
                // other drawables leave the spacer's color as it was.
                setBackgroundDrawable(config.backgroundDrawable);
                if (config.backgroundDrawable instanceof ColorDrawable) {
                    int intColor = ((ColorDrawable) config.backgroundDrawable).getColor();
                    statusBarView.setBackgroundColor(ResourceUtil.getColor(R.color.transparent));
                }
            }
        }
        leftContainer.removeAllViews();
        centerContainer.removeAllViews();
        rightContainer.removeAllViews();
        if (config.leftItems != null && config.leftItems.size() > 0) {
            for (int i = 0; i < config.leftItems.size(); i++) {
                TitleBarItem item = config.leftItems.get(i);
                if (item != null) {
                    View content = createItemView(item, false);
                    // A back item makes the whole left row clickable, not just the icon. The
                    // default back listener is already on the item at this point, because
                    // createItemView ran first. If there are several back items, the last one's
                    // listener wins.
                    if (item.type == 0) {
                        leftContainer.setOnClickListener(item.clickListener);
                    }
                    // The first left item drops its left margin because the row is already inset
                    // by the common margin. The params that createItemView set are reused, so an
                    // icon keeps its right margin.
                    if (i == 0) {
                        LinearLayout.LayoutParams layoutParams = content.getLayoutParams() != null ? (LinearLayout.LayoutParams) content.getLayoutParams() : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.leftMargin = 0;
                        leftContainer.addView(content, layoutParams);
                    } else {
                        leftContainer.addView(content);
                    }
                }
            }
        }

        // Center items keep the params that createItemView set. A text item there has weight 1, so
        // it fills the free width and its centered gravity centers the title.
        if (config.centerItems != null && config.centerItems.size() > 0) {
            for (int i = 0; i < config.centerItems.size(); i++) {
                TitleBarItem item = config.centerItems.get(i);
                if (item != null) {
                    centerContainer.addView(createItemView(item, true));
                }
            }
        }

        if (config.rightItems != null && config.rightItems.size() > 0) {
            for (int i = 0; i < config.rightItems.size(); i++) {
                TitleBarItem item = config.rightItems.get(i);
                if (item != null) {
                    View content = createItemView(item, false);
                    // Mirrors the left row: the last right item drops its right margin, because
                    // the row has its own right margin.
                    if (i == config.rightItems.size() - 1) {
                        LinearLayout.LayoutParams layoutParams = content.getLayoutParams() != null ? (LinearLayout.LayoutParams) content.getLayoutParams() : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.rightMargin = 0;
                        rightContainer.addView(content, layoutParams);
                    } else {
                        rightContainer.addView(content);
                    }
                }
            }
        }
    }

    /**
     * Builds a view for one item according to its type, and may write into the item. A type-0 item
     * without a listener gets a default that calls backPressListener, stored on the item so
     * applyConfig can attach it to the left row. Returns null for an unknown type, or for type 3
     * without a customView.
     */
    public View createItemView(final TitleBarItem item, boolean center) {
        View result = null;
        switch (item.type) {
            case 0:
                if (item.clickListener == null) {
                    item.clickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (backPressListener != null) {
                                backPressListener.onBackPress();
                            }
                        }
                    };
                }
                // falls through: the back item is rendered as an icon
            case 2:
                // Types 0 and 2 share this icon view, with equal side margins and vertical
                // centering. Type 0 gets no listener on the view itself, so a back item placed in
                // the center or right row has no click handling.
                ImageView imageView = new ImageView(getContext());
                result = imageView;
                imageView.setImageDrawable(item.icon);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = ResourceUtil.getDimensionPixelSize(R.dimen.title_bar_left_margin);
                layoutParams.rightMargin = ResourceUtil.getDimensionPixelSize(R.dimen.title_bar_left_margin);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                imageView.setLayoutParams(layoutParams);
                if (item.type != 0 && item.clickListener != null) {
                    result.setOnClickListener(item.clickListener);
                }
                break;
            case 1:
                TwolineTextView textView = new TwolineTextView(getContext());

                // Without a subtitle, the subtitle view is hidden so the title fills the widget.
                // Both lines are single-line and cut with an ellipsis at the end when too long.
                if (TextUtils.isEmpty(item.subtitle)) {
                    textView.titleView.setSingleLine();
                    textView.titleView.setText(item.title);
                    textView.subtitleView.setVisibility(View.GONE);
                } else {
                    textView.titleView.setSingleLine();
                    textView.titleView.setText(item.title);
                    textView.subtitleView.setSingleLine();
                    textView.subtitleView.setText(item.subtitle);
                }
                textView.titleView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                textView.subtitleView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));

                // The text color comes from the item's titleColor, then the theme text color, then
                // nav_text. Since -1 marks it as unset, opaque white (0xFFFFFFFF, which equals -1
                // as an int) counts as unset.
                if (item.titleColor != -1) {
                    textView.setTextColor(item.titleColor);
                } else {
                    if (AppConfig.getInstance().isThemeEnabled()) {
                        textView.applyThemeTextColor();
                    } else {
                        textView.setTextColor(ResourceUtil.getColor(R.color.nav_text));
                    }
                }
                textView.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                textParams.gravity = Gravity.CENTER_VERTICAL;
                // Center text takes weight 1 and the larger title size, while side text gets a
                // left margin and the smaller size. A positive titleSize, in pixels, overrides
                // both; for example, 40 gives 40 px.
                if (center) {
                    textParams.weight = 1;
                    textView.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimensionPixelSize(R.dimen.title_bar_title_text_size));
                } else {
                    textParams.leftMargin = ResourceUtil.getDimensionPixelSize(R.dimen.title_bar_left_margin);
                    textView.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimensionPixelSize(R.dimen.title_bar_text_size));
                }
                if (item.titleSize > 0) {
                    textView.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.titleSize);
                }
                // The subtitle takes the side text size whichever row holds it.
                textView.subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimensionPixelSize(R.dimen.title_bar_text_size));
                textView.setLayoutParams(textParams);
                if (item.clickListener != null) {
                    textView.setOnClickListener(item.clickListener);
                }
                result = textView;
                break;
            // A custom view is used as given and keeps any layout params it already has.
            // applyConfig changes only one margin: the left margin if the item is first on the
            // left, or the right margin if it is last on the right.
            case 3:
                result = item.customView;
                if (result != null && item.clickListener != null) {
                    result.setOnClickListener(item.clickListener);
                }
                break;

        }
        return result;
    }

    /**
     * The default bar: a back icon on the left, one title in the center, and nothing on the right.
     */
    public static TitleBarConfig createTitleConfig(String title) {
        TitleBarItem backItem = createBackItem();
        TitleBarItem titleItem = createTitleItem(title);

        TitleBarConfig titleBarConfig = new TitleBarConfig();
        titleBarConfig.leftItems.add(backItem);
        titleBarConfig.centerItems.add(titleItem);
        return titleBarConfig;
    }

    public static TitleBarItem createTitleItem(String title) {
        return createItem(1, title, null, null);
    }

    /**
     * The icon comes from the theme attribute when theming is on, or else from the fixed drawable.
     * Click handling is added later by createItemView.
     */
    public static TitleBarItem createBackItem() {
        if (AppConfig.getInstance().isThemeEnabled()) {
            return createItem(0, null, ResourceUtil.getThemeDrawable(R.attr.attr_icon_tool_back, ActivityHandler.getInstance().getHostActivity()), null);
        } else {
            return createItem(0, null, ResourceUtil.getDrawable(R.drawable.icon_nav_back), null);
        }
    }

    public static TitleBarItem createIconItem(Drawable icon) {
        return createItem(2, null, icon, null);
    }

    public static TitleBarItem createViewItem(View view) {
        return createItem(3, null, null, view);
    }

    /**
     * Shared factory. The click listener, subtitle, color and size keep their TitleBarItem
     * defaults, so callers set them on the returned item.
     */
    private static TitleBarItem createItem(int type, String title, Drawable icon, View customView) {
        TitleBarItem item = new TitleBarItem();
        item.type = type;
        item.title = title;
        item.icon = icon;
        item.customView = customView;
        return item;
    }


}
