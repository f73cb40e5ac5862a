/*
 * Builds a row of period tabs inside a container supplied by the caller, plus a pop-up list of
 * further periods, and reports taps to an OnPeriodClickListener. setContainer must run first
 * because it supplies the context and the themed attributes that addItemView reads. populate and
 * showPopup return early until setStock has given a stock. populate reads the main labels from a
 * ChartPeriodMapper, adds one tab per label tagged with its period value, and marks the current
 * period. The tab whose value is "more" opens the pop-up, and its text is replaced by the label of
 * the chosen secondary period.
 */
package com.sollenex.android.stockchart.event.manager;

import com.sollenex.android.stockchart.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.util.ChartPeriodMapper;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockchart.view.PopupWindowWithMask;

import java.util.List;

/**
 * 分时/非分时 周期切换弹出框
 */
public class PeriodPopupManager {

    /**
     * Taken from the container in setContainer and null until then. Used for views, inflation and
     * resources.
     */
    private Context context;
    /**
     * Built on the first showPopup and reused afterwards, so the list layout is fixed by the stock
     * type seen on that first call.
     */
    private PopupWindow popupWindow;
    private ViewGroup container;

    public ChartStock stock;

    /**
     * Content of the pop-up. The children of its minute_period_container are the period entries.
     */
    private ViewGroup menuView;
    /**
     * Index 0 is the background of a selected tab, 1 the tab text colours, and 2 the colour of
     * pop-up entries that do not match the "more" tab's text.
     */
    public TypedArray styleAttrs = null;

    private OnPeriodClickListener listener;

    public void setContainer(ViewGroup container) {
        this.container = container;
        if (container != null) {
            context = container.getContext();
            if (styleAttrs == null) {
                // Obtained only while styleAttrs is null, so a later container from another theme
                // keeps the first values.
                styleAttrs = context.getTheme().obtainStyledAttributes(new int[]{R.attr.attr_chart_period_selected_bg, R.attr.attr_chart_tab_text_color, R.attr.attr_text_level2_color});
            }
        }
    }

    //设置股票信息
    public void setStock(ChartStock stock) {
        this.stock = stock;
    }

    //初始化周期菜单等
    public void populate(ChartPeriodMapper periodMapper) {
        //渲染主周期
        if (container == null || stock == null) {
            return;
        }
        // Refreshes the mapper for this stock's type before reading its labels, so the tabs built
        // below come from the updated lists.
        periodMapper.updatePeriods(true, stock.getType());
        List<String> mainLabels = periodMapper.getMainLabels();
        // Clears the old tabs so that repeated populate calls do not stack them.
        container.removeAllViews();
        for (int i = 0; i < mainLabels.size(); i++) {
            String label = mainLabels.get(i);
            // The period value looked up for each label becomes the tab's tag. selectItem and the
            // click handlers read that tag.
            String period = periodMapper.mainPeriodNames.get(label);
            addItemView(label, period, i);
        }

        // A secondary period has no tab of its own, so the "more" tab is marked in its place.
        if (periodMapper.isCurrentSecondary()) {
            selectItem("more");
        } else {
            selectItem(periodMapper.getCurrentPeriod());
        }
        updateMoreLabel(periodMapper);
    }

    // 添加菜单项Item
    @SuppressLint("ResourceType")
    private void addItemView(final String label, String value, int ind) {
        // Each tab is a LinearLayout holding one TextView. The layout carries the period value as
        // its tag, and selectItem and the click handlers read the TextView back as child 0.
        if (container == null) {
            return;
        }

        final LinearLayout itemView = new LinearLayout(context);

        // If the container is a horizontal LinearLayout, weight 1 on every tab gives each tab an
        // equal share of its width.
        final LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1
        );
        final TextView textView = new TextView(context);
        final LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        itemParams.bottomMargin = (int) ChartUtils.dp2px(context, 1);

        itemView.setOrientation(LinearLayout.HORIZONTAL);
        itemView.setLayoutParams(linearParams);
        itemView.setGravity(Gravity.CENTER_HORIZONTAL);

        textView.setLayoutParams(itemParams);

        textView.setMinWidth((int) ChartUtils.dp2px(context, 30));
        textView.setText(label);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        // Reads styleAttrs indexes 0 and 1, which setContainer must have filled before this point.
        textView.setBackgroundResource(styleAttrs.getResourceId(0, 0));
        textView.setTextColor(styleAttrs.getColorStateList(1));
        textView.setGravity(Gravity.CENTER);
        itemView.setTag(value);

        if (value.equals("more")) {
            // This tag lets updateMoreLabel, updateSelection and showPopup find the "more" text so
            // they can show or compare the chosen secondary period's label.
            textView.setTag("minute_text");
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, ChartUtils.getAttrDrawable(R.attr.attr_icon_nav_arrow_down, context), null);
            textView.setCompoundDrawablePadding(5);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The arrow points up while the list is open. The dismiss listener set below
                    // turns it back down.
                    textView.setCompoundDrawablesWithIntrinsicBounds(null, null, ChartUtils.getThemeAttrDrawable(R.attr.attr_icon_nav_arrow_up, context.getTheme()), null);
                    // Any exception from showPopup is ignored, and the dismiss listener is still
                    // attached if a window exists.
                    try {
                        showPopup(v);
                    } catch (Exception e) {}

                    if (popupWindow != null) {
                        // Attached after showPopup because the window is created there on the
                        // first tap. It is set again on every tap.
                        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, ChartUtils.getAttrDrawable(R.attr.attr_icon_nav_arrow_down, context), null);
                            }
                        });
                    }
                }
            });
        } else {
            // The listener receives position plus one, so the third label (i = 2) reports 3.
            // Pop-up entries report 8.
            final int index = ind + 1;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        ViewGroup container = (ViewGroup) v;
                        // The tab's own text is sent as the period name and its tag as the period
                        // value.
                        TextView subView = (TextView) container.getChildAt(0);

                        String menuText = "";
                        if (subView != null) {
                            menuText = subView.getText().toString();
                        }

                        listener.onPeriodClick(v, menuText, v.getTag().toString(), index);
                    }
                }
            });
        }
        itemView.addView(textView);
        container.addView(itemView);
    }

    public void selectMoreItem() {
        selectItem("more");
    }

    /**
     * Clears the selected state and bold text on every tab, then marks the tab whose tag equals
     * select. An unknown tag leaves no tab marked.
     */
    public void selectItem(String select) {
        if (container == null) {
            return;
        }

        for (int i = 0; i < container.getChildCount(); i++) {
            // The casts rely on every child having been added by addItemView.
            ViewGroup child = (ViewGroup) container.getChildAt(i);
            TextView period = (TextView) child.getChildAt(0);
            period.setSelected(false);
            period.setTypeface(null, Typeface.NORMAL);
        }

        ViewGroup selected = container.findViewWithTag(select);
        if (selected == null || selected.getChildCount() == 0) {
            return;
        }
        TextView selectText = (TextView) selected.getChildAt(0);

        selectText.setSelected(true);
        selectText.setTypeface(null, Typeface.BOLD);
    }

    /**
     * For a current secondary period, this marks "more" and copies that period's menu label onto
     * the "more" tab. The label is found in a fresh copy of the futures layout for futures stocks,
     * or of the minute layout otherwise.
     */
    private void updateMoreLabel(ChartPeriodMapper periodMapper) {
        if (container == null) {
            return;
        }

        TextView view = null;
        if (container.findViewWithTag("minute_text") != null) {
            view = container.findViewWithTag("minute_text");
        }

        String current = periodMapper.getCurrentPeriod();
        if (periodMapper.isSecondaryPeriod(current) && container.findViewWithTag("more") != null) {
            selectItem("more");
            ViewGroup menuContainer;
            if (ChartUtils.isFutures(stock.getType())) {
                // Inflated without a parent only to read an entry's text. This copy is never
                // shown.
                menuContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.minute_kline_futures_menu, null);
            } else {
                menuContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.minute_kline_menu, null);
            }
            if (menuContainer.findViewWithTag(current) != null) {
                TextView selectMenu = menuContainer.findViewWithTag(current);
                String text = selectMenu.getText().toString();
                if (view != null) {
                    view.setText(text);
                }
            }
        }
    }

    /**
     * Like updateMoreLabel but for a given period. A main period marks its own tab and resets the
     * "more" text to its default, which is different for futures stocks. A null period does
     * nothing.
     */
    public void updateSelection(ChartPeriodMapper periodMapper, String period) {
        if (period == null) {
            return;
        }

        TextView view = null;
        if (container.findViewWithTag("minute_text") != null) {
            view = container.findViewWithTag("minute_text");
        }

        if (periodMapper.isSecondaryPeriod(period)) {
            // 渲染其他
            if (container.findViewWithTag("more") != null) {
                selectItem("more");
                ViewGroup menuContainer;
                if (ChartUtils.isFutures(stock.getType())) {
                    menuContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.minute_kline_futures_menu, null);
                } else {
                    menuContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.minute_kline_menu, null);
                }
                if (menuContainer.findViewWithTag(period) != null) {
                    TextView selectMenu = menuContainer.findViewWithTag(period);
                    String text = selectMenu.getText().toString();
                    if (view != null) {
                        view.setText(text);
                    }
                }
            }
        } else {
            // 渲染主周期选择
            selectItem(period);
            if (view != null) {
                if (ChartUtils.isFutures(stock.getType())) {
                    view.setText("更多");
                } else {
                    view.setText("分钟");
                }
            }
        }
    }

    @SuppressLint("ResourceType")
    /**
     * Closes the period list if it is open; returns whether it was.
     */
    public boolean dismissPopup() {
        // Returns false when the window was never created or is already hidden.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }
        return false;
    }

    public void showPopup(final View anchor) {
        if (container == null || stock == null) {
            return;
        }

        // On the first call only, the layout is chosen in this order: option, then futures, then
        // the default.
        if (popupWindow == null) {
            if (ChartUtils.isOption(stock.getType())) {
                menuView = (ViewGroup) LayoutInflater.from(anchor.getContext()).inflate(R.layout.minute_kline_menu_option, null);
            } else if (ChartUtils.isFutures(stock.getType())) {
                menuView = (ViewGroup) LayoutInflater.from(anchor.getContext()).inflate(R.layout.minute_kline_futures_menu, null);
            } else {
                menuView = (ViewGroup) LayoutInflater.from(anchor.getContext()).inflate(R.layout.minute_kline_menu, null);
            }

            // With a focusable window, a transparent background and outside touches enabled, a tap
            // outside the list closes it. The interceptor returns false, so touches are handled as
            // usual.
            popupWindow = new PopupWindowWithMask(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });

            // 为菜单添加点击
            ViewGroup container = (ViewGroup) menuView.findViewById(R.id.minute_period_container);

            // Only TextView children get a click handler.
            for (int menuIndex = 0; menuIndex < container.getChildCount(); menuIndex++) {
                View menuItem = container.getChildAt(menuIndex);
                if (!(menuItem instanceof TextView)) {
                    continue;
                }
                menuItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        if (listener != null) {
                            // The name is taken from the text of the anchor tab seen on the first
                            // call, not from the tapped entry. The period comes from the entry's
                            // tag, and the index is always 8.
                            ViewGroup container = (ViewGroup) anchor;
                            TextView subView = (TextView) container.getChildAt(0);
                            String menuText = "";
                            if (subView != null) {
                                menuText = subView.getText().toString();
                            }
                            listener.onPeriodClick(v, menuText, v.getTag().toString(), 8);
                        }
                    }
                });
            }
        }

        // Colours in primary_blue the entry whose text equals the current "more" text, and gives
        // the other entries theme colour 2.
        if (container != null) {
            TextView view = container.findViewWithTag("minute_text");
            if (view != null) {
                ViewGroup menuContainer = (ViewGroup) menuView.findViewById(R.id.minute_period_container);
                for (int i = 0; i < menuContainer.getChildCount(); i++) {
                    View menuItem = menuContainer.getChildAt(i);
                    if (!(menuItem instanceof TextView)) {
                        continue;
                    }

                    TextView menuText = (TextView) menuItem;
                    if (menuText.getText().toString().equals(view.getText().toString())) {
                        menuText.setTextColor(context.getResources().getColor(R.color.primary_blue));
                    } else {
                        menuText.setTextColor(styleAttrs.getColorStateList(2));
                    }
                }
            }
        }

        if (popupWindow.getContentView() != null) {
            // Measuring with (0, 0) makes both sizes unspecified and gives the wrap-content size
            // before the list is shown. For example, an anchor at x = 100 with width 80 and a list
            // 120 wide gives x = 100 + 40 − 60 = 80, centred under the anchor, with y just below
            // the anchor's bottom edge.
            popupWindow.getContentView().measure(0, 0);
            int width = popupWindow.getContentView().getMeasuredWidth();
            int height = popupWindow.getContentView().getMeasuredHeight();

            int[] location = new int[2];
            anchor.getLocationOnScreen(location);

            popupWindow.showAtLocation(anchor, 0,
                    location[0] + anchor.getWidth() / 2 - width / 2,
                    location[1] + anchor.getHeight());
        } else {
            popupWindow.showAsDropDown(anchor);
        }
    }

    public void setListener(OnPeriodClickListener l){
        listener = l;
    }

    /**
     * index is the tab position plus one for a tab, or 8 for a pop-up entry. period is the tapped
     * view's tag.
     */
    public interface OnPeriodClickListener {
        void onPeriodClick(View view, String periodName, String period, int index);
    }
}
