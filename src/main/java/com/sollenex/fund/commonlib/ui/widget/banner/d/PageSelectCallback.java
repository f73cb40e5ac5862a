/*
 * Single callback that reports the index of a newly selected page.
 */
package com.sollenex.fund.commonlib.ui.widget.banner.d;

public interface PageSelectCallback {
    void onPageSelected(int index);
}
