package com.sollenex.android.feed.ui.provider;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.sollenex.android.base.util.MessageDispatcher;
import com.sollenex.android.community.timeline.provider.StatusCardProvider;
import com.sollenex.android.publictimeline.ui.holder.TimelineStatusProvider;

/**
 * The feed row of an item that carries its original status (view type 14): the status card of the
 * community timelines.
 */
public class FeedProvider extends TimelineStatusProvider {

    public FeedProvider(Context context, int fontSizeLevel, MessageDispatcher userPrefs) {
        super(new StatusCardProvider((AppCompatActivity) context, fontSizeLevel), context, fontSizeLevel);
    }

    @Override
    public int viewType() {
        return 14;
    }
}
