/*
 * Adds nothing to ViewPager's page-change listener; implementers supply its callbacks unchanged.
 */
package com.android.dazhihui.widget;

import android.support.v4.view.ViewPager;

public interface ViewPagerListener extends ViewPager.OnPageChangeListener {
}
