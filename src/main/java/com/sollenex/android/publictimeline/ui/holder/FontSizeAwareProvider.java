package com.sollenex.android.publictimeline.ui.holder;

/** A row provider that follows the reader's font size level as it changes. */
public interface FontSizeAwareProvider {
    void setFontSizeLevel(int fontSizeLevel);
}
