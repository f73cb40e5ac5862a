/*
 * Binds one Banner to a page view by loading its cover image URL into the page's SimpleDraweeView.
 */
package com.sollenex.fund.commonlib.ui.widget.banner;

import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.model.Banner;
import com.sollenex.fund.commonlib.ui.widget.banner.c.BaseHolder;

/** One page of the home banner: the banner's cover image. */
public class BannerItemHolder extends BaseHolder<Banner> {
    private SimpleDraweeView imageView;

    public BannerItemHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView(View itemView) {
        imageView = itemView.findViewById(R.id.iv_banner);
    }

    @Override
    public void bindData(Banner data) {
        // An absent cover passes null instead of throwing, as get() would.
        imageView.setImageURI(data.coverImg.orNull());
    }
}
