package com.sollenex.android.publictimeline.ui.holder;

import android.content.Context;

import com.sollenex.android.community.adapter.UserFollowListener;
import com.sollenex.android.community.timeline.provider.RecommendUserOrStockProvider;

/**
 * The card the public timeline puts under a status just read (category 99: type, elements),
 * drawn as the community timeline's row of recommended users or stocks.
 */
public class RecommendUserProvider extends TimelineStatusProvider {

    /** The card of this id and type is dropped. */
    public interface OnDismissListener {
        void onDismiss(long dataId, String dataType);
    }

    public RecommendUserProvider(Context context, OnDismissListener dismissListener,
                                 UserFollowListener.OnElementsChangedListener userFollowListener) {
        super(new RecommendUserOrStockProvider(context), context, 1);
    }

    @Override
    public int viewType() {
        return 8;
    }
}
