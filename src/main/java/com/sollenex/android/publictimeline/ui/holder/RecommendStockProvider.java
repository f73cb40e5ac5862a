package com.sollenex.android.publictimeline.ui.holder;

import android.content.Context;

import com.sollenex.android.base.util.MessageDispatcher;
import com.sollenex.android.publictimeline.ui.adapter.PublicTimelineAdapterV2;

/**
 * A today's topic in a mode of its own (view type 11), whose data is the status of a recommended
 * author or stock account: drawn as a status card, whose header shows the account and its follow
 * state.
 */
public class RecommendStockProvider extends RePasteProvider {

    public RecommendStockProvider(Context context, PublicTimelineAdapterV2 adapter, int fontSizeLevel, MessageDispatcher userPrefs) {
        super(context, adapter, null, fontSizeLevel, userPrefs);
    }

    @Override
    public int viewType() {
        return 11;
    }
}
