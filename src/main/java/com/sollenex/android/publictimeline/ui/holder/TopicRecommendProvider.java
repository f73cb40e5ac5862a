package com.sollenex.android.publictimeline.ui.holder;

import android.content.Context;

import com.sollenex.android.publictimeline.ui.adapter.PublicTimelineAdapterV2;

/** The recommended topics of the public timeline (category 18): the community timeline's row of them. */
public class TopicRecommendProvider extends TimelineStatusProvider {

    public TopicRecommendProvider(Context context, int fontSizeLevel, PublicTimelineAdapterV2 adapter) {
        super(new com.sollenex.android.community.timeline.provider.TopicRecommendProvider("ptl", context, fontSizeLevel), context, fontSizeLevel);
    }

    @Override
    public int viewType() {
        return 13;
    }
}
