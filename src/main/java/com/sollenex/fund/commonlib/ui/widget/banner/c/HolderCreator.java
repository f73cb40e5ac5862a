/*
 * Supplies a layout id and wraps a view in a BaseHolder.
 */
package com.sollenex.fund.commonlib.ui.widget.banner.c;

import android.view.View;

public interface HolderCreator {

    int getLayoutId();

    BaseHolder createHolder(View view);
}
