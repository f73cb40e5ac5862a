/*
 * LinearLayout that treats each clickable, visible child as a tab and keeps one of them selected.
 * Every layout pass numbers those tabs from 0 in child order, stores each number as the view's
 * tag, and registers the layout as their click listener. A child must therefore already be
 * clickable before layout to count as a tab. onClick and selectTab switch the selected state
 * across the tabs and report the tab text and position to OnTabChangeListener. getCurrentItem
 * reads the position back from the selected view's tag.
 */
package com.sollenex.android.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 基础tab标签实现，可点击且可见的子 view 作为 tab
 */
public class IndicatorTabLayout extends LinearLayout implements View.OnClickListener {

  private OnTabChangeListener tabChangeListener;
  /**
   * Null until the first click or selectTab. Until then getCurrentItem returns 0.
   */
  private View selectedTab;

  public IndicatorTabLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    int childCount = getChildCount();
    int tabIndex = 0;
    for (int i = 0; i < childCount; i++) {
      View child = getChildAt(i);
      if (isTabView(child)) {
        child.setOnClickListener(this);
        // Tags are renumbered on every layout pass, so hiding a tab shifts the numbers of the tabs
        // after it. Hidden children keep their old tags.
        child.setTag(tabIndex++);
      }
    }
  }

  @Override
  public void onClick(View v) {
    // Every tab is cleared first, so only the clicked view ends up selected.
    int childCount = getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = getChildAt(i);
      if (isTabView(child)) {
        child.setSelected(false);
      }
    }
    v.setSelected(true);
    selectedTab = v;
    // Fires on every click, including a click on the tab that is already selected. The position
    // comes from the clicked view's tag because selectedTab was just set to it.
    if (tabChangeListener != null && v instanceof IndicatorTabView) {
      tabChangeListener.onTabSelected(((IndicatorTabView) v).getText(), getCurrentItem());
    }
  }

  private boolean isTabView(View view) {
   	// Both conditions are checked on every call, so a tab that is hidden or made non-clickable
   	// stops counting at once.
   	return view.isClickable() && view.getVisibility() == View.VISIBLE;
  }

  /**
   * 选择tab，参数为位置，从0开始
   *
   * @param index 从0开始
   */
  public void selectTab(int index) {
    int childCount = getChildCount();
    int tabIndex = 0;
    for (int i = 0; i < childCount; i++) {
      View child = getChildAt(i);
      if (isTabView(child)) {
        if (tabIndex == index) {
          child.setSelected(true);
       	// getCurrentItem still reflects the previous selection here. Example: if tab 1 is current,
       	// selectTab(2) fires the callback but selectTab(1) does not. The first selection always
       	// fires because selectedTab is null.
       	if (tabChangeListener != null && child instanceof IndicatorTabView && (selectedTab == null || index!= getCurrentItem())) {
          tabChangeListener.onTabSelected(((IndicatorTabView) child).getText(), index);
       	}
          selectedTab = child;
        } else {
           child.setSelected(false);
        }

         // Counts only tabs, so index skips non-tab children. An index with no matching tab leaves
         // every tab unselected and selectedTab unchanged.
         tabIndex++;
      }
    }
  }

  /**
   * 获取TAB at的view
   */
  public IndicatorTabView getTabAt(int index) {
    // Unlike selectTab, this counts every child, so index here is a plain child index. The child
    // at that index is marked selected before it is returned, and null is returned when it is not
    // an IndicatorTabView.
    int childCount = getChildCount();
    int tabIndex = 0;
    for (int i = 0; i < childCount; i++) {
      View child = getChildAt(i);
      if (tabIndex == index ) {
        child.setSelected(true);
        if (child instanceof IndicatorTabView) {
             return (IndicatorTabView) child;
        }
      }
      tabIndex++;
    }
    return null;
  }
  /**
   * 获取当前选中的tab位置，从0开始
   */
  public int getCurrentItem() {
    if (selectedTab != null && selectedTab.getTag() != null) {
      // The tag is the Integer stored in onLayout.
      return (Integer) selectedTab.getTag();
    }
    return 0;
  }

  /**
   * 设置tab被激活的时候的监听器
   */
  public void setOnTabChangeListener(OnTabChangeListener l) {
    tabChangeListener = l;
  }

  public interface OnTabChangeListener {
    /**
     * tab被激活的时候的监听器
     *
     * @param tabText  tab text
     * @param position 位置，从0开始
     */
    void onTabSelected(String tabText, int position);
  }

}
