package com.sollenex.android.common.widget.banner.listener;

/**
 * Declares no methods, so implementations receive no callbacks from it.
 */
public interface OnPageChangeListener {
}
