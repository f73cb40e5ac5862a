package com.sollenex.android.publictimeline.ui.holder;

import android.content.Context;

import com.sollenex.android.community.adapter.UserFollowListener;
import com.sollenex.android.community.timeline.provider.RecommendUserOrStockProvider;

/**
 * The recommended users or stocks of the public timeline (category 9: type, id, elements): the
 * community timeline's row of them, which follows and loads more itself.
 */
public class RecommendProvider extends TimelineStatusProvider {

    public RecommendProvider(Context context, UserFollowListener.OnElementsChangedListener userFollowListener) {
        super(new RecommendUserOrStockProvider(context), context, 1);
    }

    @Override
    public int viewType() {
        return 3;
    }
}
