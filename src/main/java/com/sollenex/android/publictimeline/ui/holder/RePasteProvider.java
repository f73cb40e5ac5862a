package com.sollenex.android.publictimeline.ui.holder;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.base.util.MessageDispatcher;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.timeline.provider.StatusCardProvider;
import com.sollenex.android.publictimeline.ui.adapter.PublicTimelineAdapterV2;
import com.sollenex.business.community.model.PublicTimelineCategory;

/**
 * A repost (category 15) or a comment (16) of the public timeline, whose data is the status or
 * comment itself: drawn as a status card, the repost with the status it quotes.
 */
public class RePasteProvider extends TimelineStatusProvider {

    public RePasteProvider(Context context, PublicTimelineAdapterV2 adapter, PublicTimelineCategory category,
                           int fontSizeLevel, MessageDispatcher userPrefs) {
        super(new StatusCardProvider((AppCompatActivity) context, fontSizeLevel), context, fontSizeLevel);
    }

    @Override
    protected Status toStatus(PublicTimeline timeline) {
        return GsonHolder.getGson().fromJson(timeline.getData(), Status.class);
    }

    @Override
    public int viewType() {
        return 9;
    }
}
