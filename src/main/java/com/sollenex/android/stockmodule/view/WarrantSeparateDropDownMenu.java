/*
 * A vertical layout that holds a bar of equal-width tabs, a 1 px underline, and a content area
 * where a dimming mask and a menu panel lie over the caller's content view. setMenuData creates
 * one tab per text and one popup per tab. Clicking a tab opens its popup, clicking that tab again
 * or the mask closes it, and clicking another tab switches popups. selectedIndex is the shared
 * state: the tab bar child index of the open tab, or -1 when closed. A tab's bold typeface, set by
 * updateTabText, picks arrows or configured icons.
 */
package com.sollenex.android.stockmodule.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.stockmodule.R;

import java.util.List;

public class WarrantSeparateDropDownMenu extends LinearLayout {
    /**
     * Children alternate: tab containers at even indexes, divider views at odd indexes.
     */
    private LinearLayout tabBar;
    private View contentView;
    private FrameLayout contentLayout;
    /**
     * A tab bar child index, not a tab number: the second tab is 2 and the third is 4.
     */
    private int selectedIndex = -1;
    private View maskView;
    /**
     * Holds the popup views in tab order; popup k belongs to the tab at child index 2k.
     */
    private FrameLayout menuContainer;

    private int menuBackgroundColor = 0xFFFFFFFF;
    private int underlineColor = 0xFFCCCCCC;
    private int dividerColor = 0xFFCCCCCC;
    private int textSelectedColor = 0xFF890C85;
    private int textUnselectedColor = 0xFF111111;
    private int maskColor = 0x88888888;
    /**
     * Applied as pixels by setTextSize; the default 14 applies only when no attribute is given.
     */
    private int menuTextSize = 14;
    /**
     * Drawable resource ids; 0 when the attribute is absent.
     */
    private int selectedIcon;
    private int unselectedIcon;
    /**
     * Fraction of screen height given to the menu panel: 0.5 on a 2000 px tall screen gives 1000
     * px.
     */
    private float menuHeightPercent = 0.5f;

    public WarrantSeparateDropDownMenu(Context context) {
        super(context, null);
    }

    public WarrantSeparateDropDownMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WarrantSeparateDropDownMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(LinearLayout.VERTICAL);

        // Each attribute falls back to the field's default when it is not set in XML.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DropDownMenu);

        underlineColor = a.getColor(R.styleable.DropDownMenu_ddunderlineColor, underlineColor);
        dividerColor = a.getColor(R.styleable.DropDownMenu_dddividerColor, dividerColor);
        textSelectedColor = a.getColor(R.styleable.DropDownMenu_ddtextSelectedColor, textSelectedColor);
        textUnselectedColor = a.getColor(R.styleable.DropDownMenu_ddtextUnselectedColor, textUnselectedColor);
        menuBackgroundColor = a.getColor(R.styleable.DropDownMenu_ddmenuBackgroundColor, menuBackgroundColor);
        maskColor = a.getColor(R.styleable.DropDownMenu_ddmaskColor, maskColor);
        menuTextSize = a.getDimensionPixelSize(R.styleable.DropDownMenu_ddmenuTextSize, menuTextSize);
        selectedIcon = a.getResourceId(R.styleable.DropDownMenu_ddmenuSelectedIcon, selectedIcon);
        unselectedIcon = a.getResourceId(R.styleable.DropDownMenu_ddmenuUnselectedIcon, unselectedIcon);
        menuHeightPercent = a.getFloat(R.styleable.DropDownMenu_ddmenuMenuHeightPercent, menuHeightPercent);

        // The TypedArray is not used after this point, so it is recycled here.
        a.recycle();

        // init the tab bar and add it to this layout
        tabBar = new LinearLayout(context);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tabBar.setOrientation(HORIZONTAL);
        tabBar.setPadding(0, 0, dpToPx(12), 0);
        tabBar.setBackgroundColor(menuBackgroundColor);
        tabBar.setLayoutParams(params);
        // Fixed order in this layout: tab bar at 0, underline at 1, content area at 2.
        addView(tabBar, 0);

        View underlineView = new View(getContext());
        underlineView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        underlineView.setBackgroundColor(underlineColor);
        addView(underlineView, 1);

        contentLayout = new FrameLayout(context);
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentLayout, 2);

    }

    /**
     * Builds the tabs, the mask and the menu panel. tabTexts and popupViews must have equal sizes
     * and are matched by position; otherwise an IllegalArgumentException is thrown before anything
     * changes.
     */
    public void setMenuData(@NonNull List<String> tabTexts, @NonNull List<View> popupViews, @NonNull View contentView) {
        //参数校验
        if (tabTexts.size() != popupViews.size()) {
            throw new IllegalArgumentException("params not match, tabTexts.size() should be equal popupViews.size()");
        }
        for (int i = 0; i < tabTexts.size(); i++) {
            addTab(tabTexts, i);
        }

        //底部的内容,后添加的在上面
        this.contentView = contentView;
        // Index 0 puts the content at the bottom of the FrameLayout stack, under the mask and the
        // panel.
        contentLayout.addView(contentView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        //init maskView
        maskView = new View(getContext());
        maskView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        maskView.setBackgroundColor(maskColor);
        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeMenu();
            }
        });
        // The mask sits over the content and starts hidden; tapping it closes the open menu.
        contentLayout.addView(maskView, 1);
        //init popupMenuViews
        maskView.setVisibility(GONE);
        // Clears any view already at index 2 so the new panel takes that slot; on a first call
        // there is none.
        if (contentLayout.getChildAt(2) != null) {
            contentLayout.removeViewAt(2);
        }
        menuContainer = new FrameLayout(getContext());
        // Panel height starts at screen height times menuHeightPercent; onTabClicked resets it on
        // each open.
        menuContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (DisplayUtils.getScreenHeightCompat(getContext()) * menuHeightPercent)));
        menuContainer.setVisibility(GONE);
        contentLayout.addView(menuContainer, 2);

        for (int i = 0; i < popupViews.size(); i++) {
            // Popups share the same panel area; onTabClicked shows the chosen one and hides the
            // others.
            popupViews.get(i).setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            menuContainer.addView(popupViews.get(i), i);
        }
    }

    /**
     * init a tab and add it to the tab bar
     */
    private void addTab(@NonNull List<String> tabTexts, final int i) {
        LinearLayout mLlTabContent = new LinearLayout(getContext());
        // Zero width with weight 1 splits the bar equally between tabs; the height is 40 dp.
        mLlTabContent.setLayoutParams(new LayoutParams(0, com.sollenex.android.stockmodule.util.DisplayUtils.dpToPx(getContext(), 40), 1));
        mLlTabContent.setGravity(Gravity.CENTER);
        TextView tab = new TextView(getContext());
        tab.setSingleLine();
        tab.setEllipsize(TextUtils.TruncateAt.END);

        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, menuTextSize);
        tab.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tab.setTextColor(textUnselectedColor);
        tab.setCompoundDrawablePadding(dpToPx(1));
        // Default down arrow for a closed tab with no selection.
        tab.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_narrow_down_normal_night, 0);
        tab.setText(tabTexts.get(i));
        tab.setPadding(dpToPx(5), 0, dpToPx(5), 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The TextView, not its container, is passed, because onTabClicked matches it
                // against each container's first child.
                onTabClicked(tab);
            }
        });
        mLlTabContent.addView(tab);
        tabBar.addView(mLlTabContent);
        // A divider follows every tab except the last: three tabs give tab, divider, tab, divider,
        // tab at indexes 0 to 4.
        if (i < tabTexts.size() - 1) {
            View view = new View(getContext());
            // 0.5 dp rounds through dpToPx: density 2 gives 1 px, and density 3 gives 2 px.
            view.setLayoutParams(new LayoutParams(dpToPx(0.5f), ViewGroup.LayoutParams.MATCH_PARENT));
            view.setBackgroundColor(dividerColor);
            tabBar.addView(view);
        }
    }


    /**
     * 更新tab的文字
     * status 0是未选中 1选中
     */
    public void updateTabText(String tabText, int status) {
        // Acts only on the open tab and does nothing while the menu is closed.
        if (selectedIndex != -1) {
            ViewGroup mLlTabContent = (ViewGroup) tabBar.getChildAt(selectedIndex);
            TextView titleTextView = ((TextView) mLlTabContent.getChildAt(0));
            titleTextView.setText(tabText);
            // Any status other than 0 counts as selected. The bold typeface set in the else branch
            // is what closeMenu and onTabClicked test to choose between the arrow drawables and
            // the configured icons.
            if (status == 0) {
                ((TextView) mLlTabContent.getChildAt(0)).setTextColor(textUnselectedColor);
                ((TextView) mLlTabContent.getChildAt(0)).setTypeface(Typeface.DEFAULT);
                ((TextView) mLlTabContent.getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_narrow_down_normal_night, 0);
            } else {
                ((TextView) mLlTabContent.getChildAt(0)).setTextColor(textSelectedColor);
                ((TextView) mLlTabContent.getChildAt(0)).setTypeface(Typeface.DEFAULT_BOLD);
                ((TextView) mLlTabContent.getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(selectedIcon), null);
            }

        }
    }

    public void closeMenu() {
        // Does nothing when the menu is already closed.
        if (selectedIndex != -1) {

            ViewGroup mLlTabContent = (ViewGroup) tabBar.getChildAt(selectedIndex);
            // A non-bold tab goes back to the down arrow; a bold one shows unselectedIcon.
            if (((TextView) mLlTabContent.getChildAt(0)).getTypeface() != Typeface.DEFAULT_BOLD) {
                ((TextView) mLlTabContent.getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_narrow_down_normal_night, 0);
            } else {
                ((TextView) mLlTabContent.getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(unselectedIcon), null);
            }
            // Panel and mask are hidden with their out animations; the popup views inside keep
            // their own visibility.
            menuContainer.setVisibility(GONE);
            menuContainer.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.warrant_separate_menu_out));
            maskView.setVisibility(GONE);
            maskView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.warrant_separate_mask_out));
            // Marks the menu closed, which isOpen, updateTabText and the next tab click all read.
            selectedIndex = -1;
        }
    }

    /**
     * Puts another view in place of the content under the tabs (an empty text, or the list back).
     */
    public void replaceContent(View view) {
        // Index 0 keeps the new content beneath the mask and the panel.
        contentLayout.removeView(contentView);
        contentView = view;
        contentLayout.addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 菜单是否开启的
     */
    public boolean isOpen() {
        return (selectedIndex != -1);
    }

    /**
     * tab被点击
     */
    private void onTabClicked(View view) {
        // Steps by 2 to visit only tab containers and skip the dividers between them.
        for (int i = 0; i < tabBar.getChildCount(); i += 2) {
            ViewGroup mLlTabContent = (ViewGroup) tabBar.getChildAt(i);
            boolean needRestDrawable = true;
            if (view == mLlTabContent.getChildAt(0)) {
                needRestDrawable = false;
                // Clicking the tab that is already open closes the menu.
                if (selectedIndex == i) {
                    closeMenu();
                } else {
                    // Panel and mask animate in only when opening from closed; switching between
                    // tabs just swaps the visible popup.
                    if (selectedIndex == -1) {
                        menuContainer.setVisibility(VISIBLE);
                        menuContainer.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.warrant_separate_menu_in));
                        maskView.setVisibility(VISIBLE);
                        maskView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.warrant_separate_mask_in));
                    }
                    // Child index i maps to popup i / 2; for example, the third tab at index 4
                    // shows popup 2.
                    menuContainer.getChildAt(i / 2).setVisibility(VISIBLE);
                    // the tab at child index 6 gets a taller menu
                    if (i == 6) {
                        // Index 6 is the fourth tab, which gets 0.6 of screen height while every
                        // other tab uses menuHeightPercent.
                        menuContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (DisplayUtils.getScreenHeightCompat(getContext()) * 0.6)));
                    } else {
                        menuContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (DisplayUtils.getScreenHeightCompat(getContext()) * menuHeightPercent)));
                    }
                    selectedIndex = i;
                    // Non-bold tabs show an up arrow while open; bold ones show selectedIcon.
                    if (((TextView) mLlTabContent.getChildAt(0)).getTypeface() != Typeface.DEFAULT_BOLD) {
                        ((TextView) mLlTabContent.getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_narrow_up_normal_night, 0);
                    } else {
                        ((TextView) mLlTabContent.getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(selectedIcon), null);
                    }
                }
            }
            // Every tab other than the clicked one gets its closed-state drawable and its popup
            // hidden, so at most one popup is visible in the panel.
            if (needRestDrawable) {
                if (((TextView) mLlTabContent.getChildAt(0)).getTypeface() != Typeface.DEFAULT_BOLD) {
                    ((TextView) mLlTabContent.getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_narrow_down_normal_night, 0);
                } else {
                    ((TextView) mLlTabContent.getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(unselectedIcon), null);
                }
                menuContainer.getChildAt(i / 2).setVisibility(GONE);
            }
        }
    }

    public int dpToPx(float value) {
        // Converts dp to pixels, rounding to the nearest: 12 dp at density 2.625 is 31.5, and
        // adding 0.5 gives 32.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()) + 0.5);
    }
}
