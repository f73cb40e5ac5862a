package com.sollenex.android.publictimeline.ui.holder;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.base.util.MessageDispatcher;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.timeline.provider.StatusCardProvider;
import com.sollenex.android.publictimeline.ui.adapter.PublicTimelineAdapterV2;

/**
 * A today's topic in a mode of its own (view type 11): the status of a recommended author or
 * stock account, drawn as a status card whose header shows the account and its follow state.
 */
public class RecommendStockProvider extends TimelineStatusProvider {

    public RecommendStockProvider(Context context, PublicTimelineAdapterV2 adapter, int fontSizeLevel, MessageDispatcher userPrefs) {
        super(new StatusCardProvider((AppCompatActivity) context, fontSizeLevel), context, fontSizeLevel);
    }

    @Override
    protected Status toStatus(PublicTimeline timeline) {
        return GsonHolder.getGson().fromJson(timeline.getData(), Status.class);
    }

    @Override
    public int viewType() {
        return 11;
    }
}
