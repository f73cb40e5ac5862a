/*
 * Vertical LinearLayout that draws a one-pixel divider line across its top and places a horizontal
 * LinearLayout below it to hold menu item views. Each XML constructor reads the colors and an
 * optional popup layout resource from the floating_action_menu styleable before building the child
 * views, so the divider is painted with the attribute value or the default divider color. The
 * public setters only store values in fields. The file also declares OnMenuItemSelectedListener,
 * the callback that FloatPopWindow uses to report a chosen item's id.
 */
package com.sollenex.android.commonui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sollenex.android.commonui.R;

import java.util.ArrayList;

/**
 * A ViewGroup with a divider on top and a horizontal container for menu items.
 */
public class FloatingActionMenu extends LinearLayout {
    /**
     * Color resource ids used as fallbacks when the matching XML attribute is absent.
     */
    private static final int defaultBackgroundColorRes = R.color.fam_default_background_color;
    private static final int defaultTextColorRes = R.color.fam_default_text_color;
    private static final int defaultDividerColorRes = R.color.fam_default_divider_color;

    private int defaultBackgroundColor;
    private int textColor;
    private int dividerColor;
    private int popLayoutId;

    private LinearLayout itemContainer;
    private FloatPopWindow morePopupWindow;
    private OnMenuItemSelectedListener onMenuItemSelectedListener = null;

    private int itemOrientation;
    /**
     * Default layout resource for a single menu item view.
     */
    private int itemLayoutRes = R.layout.common_ui_floating_action_menu_item;
    private ArrayList<String> items = new ArrayList<String>();

    /**
     * readAttributes must run before init, because initViews paints the divider with the
     * dividerColor it reads.
     */
    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        init();
    }

    public FloatingActionMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        init();
    }

    public FloatingActionMenu(Context context) {
        // A null AttributeSet leaves every styleable value unset, so each color falls back to its
        // fam_default resource and popLayoutId is 0.
        this(context, null);
    }

    /**
     * 设置默认的背景颜色
     * 
     * @param defaultBackgroundColor
     *            默认的背景颜色
     */
    public void setDefaultBackgroundColor(int defaultBackgroundColor) {
        this.defaultBackgroundColor = defaultBackgroundColor;
    }

    /**
     * 设置文字默认颜色
     * 
     * @param textColor
     *            文本默认颜色
     */
    public void setDefaultTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * 设置分割线颜色
     * 
     * @param dividerColor
     *            分割线颜色
     */
    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Passing 0 for both defStyleAttr and defStyleRes means no default style supplies values,
        // only the attributes given here.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.floating_action_menu, 0, 0);
        // Each getColor call returns the library default color resource when the attribute is
        // missing. That resource is read through the deprecated single-argument getColor.
        defaultBackgroundColor = a.getColor(R.styleable.floating_action_menu_background_color,
                getResources().getColor(defaultBackgroundColorRes));
        dividerColor = a.getColor(R.styleable.floating_action_menu_divider_color,
                getResources().getColor(defaultDividerColorRes));
        textColor = a.getColor(R.styleable.floating_action_menu_text_color,
                getResources().getColor(defaultTextColorRes));
        // 0 is the result when no pop_layout attribute is set, meaning no layout resource.
        popLayoutId = a.getResourceId(R.styleable.floating_action_menu_pop_layout, 0);
        // Recycling returns the TypedArray to the framework pool, so every read must happen before
        // this call.
        a.recycle();
    }

    private void init() {
        // Vertical orientation stacks the children in the order they are added, so the divider
        // ends up above itemContainer.
        setOrientation(VERTICAL);
        initViews();
    }

    @SuppressLint("NewApi")
    private void initViews() {

        // 分割线
        View divider = new View(getContext());
        // One raw pixel tall and as wide as the parent.
        divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        divider.setBackgroundColor(dividerColor);
        // Added first so that it is drawn above the item container added next.
        addView(divider);

        // 菜单容器
        itemContainer = new LinearLayout(getContext());
        itemContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Items added to this container are laid out side by side.
        itemContainer.setOrientation(HORIZONTAL);
        addView(itemContainer);
    }

    public FloatPopWindow getMorePopupWindow() {
        return morePopupWindow;
    }

    /**
     * 设置菜单项被选中时的监听器
     * 
     * @param onMenuItemSelectedListener
     *            菜单项被选中时的监听器
     */
    public void setOnMenuItemSelectedListener(final OnMenuItemSelectedListener onMenuItemSelectedListener) {
        // Only stores the listener; this class does not call it.
        this.onMenuItemSelectedListener = onMenuItemSelectedListener;
    }

    /**
     * 设置菜单的加载模式
     * 
     * @param itemOrientation
     *            {@link LinearLayout#HORIZONTAL} 横向模式 {@link LinearLayout#VERTICAL} 竖向模式
     */
    public void setItemOrientation(int itemOrientation) {
        // Only stores the value; no layout in this class reads it.
        this.itemOrientation = itemOrientation;
    }

    /**
     * 菜单项选中时的监听器
     */
    public interface OnMenuItemSelectedListener {
        /**
         * @param itemView
         *            被选中的菜单项
         * @param itemId
         *            被选中的菜单项id
         */
        boolean onMenuItemSelected(View itemView, int itemId);
    }
}
