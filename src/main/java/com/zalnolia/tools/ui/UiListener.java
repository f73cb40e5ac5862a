package com.zalnolia.tools.ui;

/**
 * A UI listener that AppUtils.registerListener registers under an id.
 */
public interface UiListener {
}
