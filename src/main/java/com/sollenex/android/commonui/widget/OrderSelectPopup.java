/*
 * Builds a drop-down menu of MenuItem2 rows and shows it in a PopupWindowWithMask under an anchor
 * view. The constructor inflates the container and fills it with one view per item, separated by
 * thin lines; a custom ItemViewFactory, if set, rebuilds the rows. Each row is tagged with its
 * item's key. A click reports that key to the OnItemClickListener and closes the popup; in
 * single-select mode it also moves the selected state. restoreSelection, which the constructor and
 * setItemViewFactory both call after building rows, selects the item marked defaultSelected. With
 * an empty item list nothing is inflated, and show and select calls do nothing.
 */
package com.sollenex.android.commonui.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollenex.android.commonui.R;
import com.sollenex.android.commonui.theme2.DisplayUtils;

import java.util.ArrayList;

public class OrderSelectPopup {

    /**
     * The row currently in the selected state; restoreSelection and single-select clicks replace
     * it.
     */
    private View selectedView; // 当前点击的文字
    private OnItemClickListener itemClickListener;
    private ArrayList<MenuItem2> items;
    private LinearLayout menuContainer;
    /**
     * First row whose item has defaultSelected set; reset on every rebuild.
     */
    private View defaultView; // 默认选择文字项的 view
    private PopupWindow popupWindow;
    private ItemViewFactory itemViewFactory;
    private Window window;
    private FrameLayout popupContainer;
    /**
     * When true, a click moves the selected state to the clicked row; otherwise clicks only
     * notify.
     */
    private boolean singleSelect;
    private Context context;

    public OrderSelectPopup(
            Context context, ArrayList<MenuItem2> items, boolean singleSelect) {
        this(context, null, items, singleSelect);
    }

    public OrderSelectPopup(Context context, ArrayList<MenuItem2> items) {
        this(context, null, items, false);
    }

    /**
     * 选项工厂
     */
    public interface ItemViewFactory {

        View createItemView(Context context, MenuItem2 item);
    }

    /**
     * @param context 宿主
     * @param window  窗体对象, 为空时从 Activity 获取
     */
    public OrderSelectPopup(Context context, Window window,
                            ArrayList<MenuItem2> items, boolean singleSelect) {
        // With no window given and an Activity context, the activity's window is kept.
        if (window == null) {
            // 如果程序没有定制window, 则默认抓取第一个上下文window
            if (context instanceof Activity) {
                this.window = ((Activity) context).getWindow();
            }
        }
        this.items = items;
        this.context = context;
        this.singleSelect = singleSelect;
        // Rows must exist before restoreSelection so that defaultView can be found.
        buildMenu();
        restoreSelection();
    }

    public void setSingleSelect(boolean isSingleSelect) {
        singleSelect = isSingleSelect;
    }

    /**
     * 外部使用, 注册点击代理
     */
    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * 外部使用, 由用户提供选项的 view factory
     */
    public void setItemViewFactory(ItemViewFactory factory) {
        // Replacing the factory rebuilds every row and drops any earlier selection in favor of the
        // default.
        this.itemViewFactory = factory;
        populateItems();
        restoreSelection();
    }

    /**
     * 创建菜单容器并填充项目
     */
    private void buildMenu() {
        // An empty list leaves both containers null, which later methods treat as no menu.
        if (items.isEmpty()) {
            return;
        }

        popupContainer =
                (FrameLayout) LayoutInflater.from(context).inflate(R.layout.common_ui_widget_order_select_menu, null);

        menuContainer = (LinearLayout) popupContainer.findViewById(R.id.pop_menu_container);

        populateItems();
    }

    // 填充项目
    private void populateItems() {
        if (menuContainer == null) {
            return;
        }
        menuContainer.removeAllViews();
        defaultView = null;
        for (MenuItem2 item : items) {
            View v =
                    itemViewFactory == null ? createItemView(context, item) :
                            itemViewFactory.createItemView(context, item);

            // A null row ends filling, so later items are left out of the menu.
            if (v == null) {
                return;
            }
            v.setOnClickListener(itemClickHandler);
            v.setTag(item.key);

            // Only the first item marked defaultSelected counts.
            if (item.defaultSelected && defaultView == null) {
                defaultView = v;
            }

            menuContainer.addView(v);

            // Stops after the last item so lines sit only between rows, e.g. three items give five
            // children: row, line, row, line, row.
            int itemCount = items.indexOf(item);
            if (itemCount == items.size() - 1) {
                return;
            }

            TextView space = new TextView(context);
            // Each separator is a 1 px high line in the theme's line color with 36 px side
            // margins.
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.gravity = Gravity.CENTER;
            params.leftMargin = 36;
            params.rightMargin = 36;

            space.setLayoutParams(params);
            space.setBackgroundColor(DisplayUtils.getThemeColor(R.attr.attr_bg_line, context));
            menuContainer.addView(space);
        }
    }

    /**
     * 创建基本单元视图
     */
    public View createItemView(Context context, MenuItem2 item) {
        // The item's itemId, textColor and iconRes fields feed the normal, selected and disabled
        // text colors, in that order.
        BackgroundConfig config = new BackgroundConfig();

        config.setTextColor(item.itemId);
        config.setTextSelectedColor(item.textColor);
        config.setTextDisabledColor(item.iconRes);

        TextView tv = new XmlCustomTextView(context, config);
        // Padding is in raw pixels while the text size is in dip.
        tv.setPadding(90, 24, 90, 24);

        tv.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        tv.setText(item.title);
        return tv;
    }

    /**
     * 外部调用, 展示弹窗
     */
    public void showAtAnchor(final View anchor) {
        // Shows left-aligned, 10 px below the anchor.
        showAtAnchorWithGravity(anchor, Gravity.LEFT);
    }

    public void showAtAnchorWithGravity(final View anchor, final int gravity) {
        showAtOffset(anchor, gravity, 0, 10);
    }

    public void showAtOffset(final View anchor, int gravity, int xoff,
                             int yoff) {
        // Does nothing without a menu or while a popup from this instance is showing; each show
        // builds a new popup window.
        if (popupContainer == null
                || popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        // The anchor stays selected while the popup is open and is cleared on dismiss.
        anchor.setSelected(true);

        popupWindow =
                new PopupWindowWithMask(
                        popupContainer, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setOutsideTouchable(true);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                anchor.setSelected(false);
            }
        });

        if (gravity != 0) {
            // The gravity overload of showAsDropDown is used only above KitKat; older levels
            // ignore the gravity.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                popupWindow.showAsDropDown(anchor, xoff, yoff, gravity);
            } else {
                popupWindow.showAsDropDown(anchor, xoff, yoff);
            }
        } else {
            // A zero gravity places the popup by window coordinates rather than under the anchor,
            // e.g. an anchor 120 px tall with yoff 10 puts it at y 130 from the top of the
            // anchor's window.
            popupWindow
                    .showAtLocation(anchor, Gravity.NO_GRAVITY, xoff, anchor.getHeight() + yoff);
        }
    }

    /**
     * 菜单项级别的点击处理
     */
    private View.OnClickListener itemClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The click is handled before the popup closes, so the listener runs while the popup
            // is still showing.
            onItemClicked(v);
            popupWindow.dismiss();
        }
    };

    private void onItemClicked(View v) {
        if (singleSelect) {
            // 单选, 切换选中状态
            if (selectedView != null) {
                selectedView.setSelected(false);
            }
            selectedView = v;
            selectedView.setSelected(true);
        }

        if (itemClickListener != null) {
            // The tag holds the item's key, so listeners get that key, which may be null.
            itemClickListener.onPopMenuItemClick((String) v.getTag());
        }
    }

    /**
     * 按 tag 选中对应的菜单项
     */
    public void selectByTag(String tag) {
        if (menuContainer == null) {
            return;
        }
        // Separators have no tag and are skipped. Every row whose key matches goes through
        // onItemClicked, so the listener fires once per match and the popup is not dismissed.
        for (int i = 0; i < menuContainer.getChildCount(); i++) {
            if (menuContainer.getChildAt(i).getTag() != null
                    && TextUtils.equals((String) menuContainer.getChildAt(i).getTag(),
                    tag)) {
                onItemClicked(menuContainer.getChildAt(i));
            }
        }
    }

    /**
     * 在 items 发生变动时, 调用这个方法重新决定默认选项
     */
    public void restoreSelection() {
        // Selects the default row even in multi-select mode; with no default, nothing stays
        // selected.
        if (selectedView != null) {
            selectedView.setSelected(false);
            selectedView = null;
        }

        if (defaultView != null) {
            defaultView.setSelected(true);
            selectedView = defaultView;
        }
    }

    public interface OnItemClickListener {

        void onPopMenuItemClick(String item);
    }

    /**
     * 基本项
     */
    public static class MenuItem2 {

        // 以下是样式
        public int itemId;

        public int textColor;

        public int iconRes;

        public String title; // 标题

        public String key; // 菜单项目的唯一值

        /**
         * Carried for callers; the popup itself never reads it.
         */
        public Object payload; // 承载数据

        public boolean defaultSelected; // 是否缺省选择

        public void setItemId(int itemId) {
            this.itemId = itemId;
        }


        public void setTitle(String title) {
            this.title = title;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        public void setDefaultSelected(boolean defaultSelected) {
            this.defaultSelected = defaultSelected;
        }


        public Object getPayload() {
            return payload;
        }

        public void setPayload(Object payload) {
            this.payload = payload;
        }
    }
}
