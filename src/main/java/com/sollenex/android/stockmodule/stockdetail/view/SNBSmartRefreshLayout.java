/*
 * Subclasses SmartRefreshLayout only to add a public setter for its inherited footer translation
 * view id; the constructors just pass their arguments through to the parent.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class SNBSmartRefreshLayout extends SmartRefreshLayout {
    public SNBSmartRefreshLayout(Context context) {
        super(context);
    }

    public SNBSmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SNBSmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Writes the parent's protected field directly, with no check on the id.
     */
    public void setFooterTranslationViewId(int id) {
        this.mFooterTranslationViewId = id;
    }
}
