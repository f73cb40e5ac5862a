/*
 * Supplies the page layout to inflate and wraps each inflated view.
 */
package com.sollenex.android.common.widget.banner.holder;

import android.view.View;

public interface HolderCreator {
    public BannerViewHolder createHolder(View itemView);
    public int getLayoutId();
}
