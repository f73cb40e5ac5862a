/*
 * Shows one banner page for an Editorial: the picture and ad mark views are looked up once when
 * the holder is built, and each bindData call loads the picture and shows or hides the mark for
 * the new editorial.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.banner.holder.BannerViewHolder;
import com.sollenex.android.cube.model.Editorial;

/** A page of the recommend timeline's banner (item_head_image): the editorial's picture and its ad mark. */
public class BannerItemHolder extends BannerViewHolder<Editorial> {

    private final NetImageView image;
    private final TextView adMark;

    public BannerItemHolder(Context context, View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.head_banner_img);
        adMark = itemView.findViewById(R.id.mark_ad);
    }

    @Override
    public void bindData(Editorial data) {
        // The picture address is the editorial's image with "!discover.webp" appended by
        // String.format, so a null image becomes the text "null!discover.webp".
        image.loadImage(String.format("%s!discover.webp", data.getImage()));
        // Only an ad mark of exactly 1 shows the mark; any other value uses GONE, which also frees
        // its space.
        adMark.setVisibility(data.getAdMark() == 1 ? View.VISIBLE : View.GONE);
    }
}
