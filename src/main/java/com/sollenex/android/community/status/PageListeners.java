/*
 * A base `ViewPager.OnPageChangeListener` whose three callbacks do nothing, so subclasses override
 * only the ones they need.
 */
package com.sollenex.android.community.status;

import androidx.viewpager.widget.ViewPager;

public interface PageListeners {

    class SimplePageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
