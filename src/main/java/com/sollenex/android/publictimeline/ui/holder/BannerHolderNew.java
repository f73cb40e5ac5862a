package com.sollenex.android.publictimeline.ui.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.banner.ConvenientBanner;

/**
 * Holder whose root view (the banner header of the timeline) is inflated here and whose banner
 * field is filled by ButterKnife.
 */
public class BannerHolderNew {
    public View bannerView;
    @BindView(R.id.banner)
    public ConvenientBanner pager;

    public BannerHolderNew(Context context) {
        bannerView = LayoutInflater.from(context).inflate(R.layout.cmy_editorial_card_pager_new, null);
        // Binding must come after inflation so that R.id.banner can be found under bannerView.
        ButterKnife.bind(this, bannerView);
    }
}
