package com.sollenex.android.publictimeline.ui.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.publictimeline.core.PublicTimelineItemFragmentV2;
import com.sollenex.business.community.model.PublicTimelineCategory;

/**
 * A row of the public timeline list: its view (tagged with the holder), the kind of item it shows,
 * and how an item is bound to it.
 */
public abstract class PublicTimelineHolder {

    public View itemView;
    public CategoryType categoryType;

    public abstract void bind(@NonNull PublicTimelineItemFragmentV2 fragment, @NonNull PublicTimeline timeline,
                              @NonNull PublicTimelineCategory category, int position,
                              @NonNull ImageLoader imageLoader, @NonNull DisplayImageOptions imageOptions);
}
