package com.mitator.signstandardsdk.ui.listener;

/**
 * Told by FabScrollListener when the list has scrolled far enough to hide or show the floating
 * button.
 */
public interface HideScrollListener {
    void onHide();

    void onShow();
}
