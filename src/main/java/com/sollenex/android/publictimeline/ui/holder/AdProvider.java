/*
 * Binds a public-timeline ad item to its card layout. convert decodes the item's data JSON into a
 * PublicTimelineAd with Gson and fills in the picture, title and description. It also attaches a
 * click handler that goes through the router, the adapter's read marks and the click reporter in
 * turn.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.AdClickReporter;
import com.sollenex.android.common.WebRouter;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineAd;
import com.sollenex.android.publictimeline.ui.adapter.PublicTimelineAdapterV2;

/**
 * An ad of the public timeline (category 14): its picture, title and description; a click opens
 * its page, marks it read and reports the click.
 */
public class AdProvider extends BaseItemProvider<PublicTimeline, BaseViewHolder> {

    private final Context context;
    private final PublicTimelineAdapterV2 adapter;

    public AdProvider(Context context, PublicTimelineAdapterV2 adapter, int fontSizeLevel) {
        this.context = context;
        this.adapter = adapter;
    }

    @Override
    public void convert(BaseViewHolder helper, PublicTimeline timeline, int position) {
        // The ad is decoded afresh from the item's JSON text on every bind.
        PublicTimelineAd ad = GsonHolder.getGson().fromJson(timeline.getData(), PublicTimelineAd.class);
        // Only the first image is loaded; with no images, the image view is left untouched.
        if (ad.getImages() != null && ad.getImages().length > 0) {
            ((NetImageView) helper.getView(R.id.ad_card_image)).loadImage(ad.getImages()[0]);
        }
        helper.setText(R.id.ad_card_title, ad.getTitle());
        helper.setText(R.id.ad_card_desc, ad.getDescription());
        // The listener is set again on every bind so that it closes over this item's ad rather
        // than one from a recycled view.
        helper.itemView.setOnClickListener(v -> {
            WebRouter.open(ad.getTargetUrl(), context);
            adapter.markReaded(ad.getAdId(), true);
            AdClickReporter.getInstance().reportClick(ad.getAdId());
        });
    }

    @Override
    public int layout() {
        return R.layout.cmy_timeline_ad_card;
    }

    @Override
    public int viewType() {
        // The adapter matches ad items against this type number to pick this provider.
        return 2;
    }
}
