package com.sollenex.android.community.home.hot.view.banner.holder;

/**
 * Makes a new holder for each page a banner builds.
 */
public interface BannerHolderCreator {
    BannerViewHolder createViewHolder();
}
