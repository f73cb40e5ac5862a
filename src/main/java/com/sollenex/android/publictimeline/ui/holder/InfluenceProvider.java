package com.sollenex.android.publictimeline.ui.holder;

import android.content.Context;

import com.sollenex.android.community.timeline.provider.TodayHotsProvider;

/** Today's hots of the public timeline (category 17): the community timeline's today's hots row. */
public class InfluenceProvider extends TimelineStatusProvider {

    public InfluenceProvider(Context context, int fontSizeLevel) {
        super(new TodayHotsProvider("ptl", context, fontSizeLevel), context, fontSizeLevel);
    }

    @Override
    public int viewType() {
        return 12;
    }
}
