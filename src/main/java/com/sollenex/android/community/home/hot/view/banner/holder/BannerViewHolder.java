package com.sollenex.android.community.home.hot.view.banner.holder;

import android.content.Context;
import android.view.View;

/**
 * One page of a banner: makes its view once and binds the item of each position to it.
 */
public interface BannerViewHolder<T> {
    View createView(Context context);

    void onBind(Context context, int position, T data);
}
