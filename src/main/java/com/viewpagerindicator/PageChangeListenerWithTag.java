/*
 * Page-change listener type that TabPageIndicatorWithTag implements to receive ViewPager events.
 */
package com.viewpagerindicator;

import androidx.viewpager.widget.ViewPager;

public interface PageChangeListenerWithTag extends ViewPager.OnPageChangeListener {
}
