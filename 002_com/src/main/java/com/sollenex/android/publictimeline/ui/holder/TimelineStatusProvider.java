package com.sollenex.android.publictimeline.ui.holder;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.Status;

/**
 * A public timeline row drawn by one of the community timeline's providers, which draw a Status:
 * the row is handed over as the Status the community's public timeline request makes of such an
 * item (its original status, or a blank one, with the item's id, category, column and data).
 */
public abstract class TimelineStatusProvider extends BaseItemProvider<PublicTimeline, BaseViewHolder> {

    private final BaseItemProvider<Status, BaseViewHolder> delegate;

    protected TimelineStatusProvider(BaseItemProvider<Status, BaseViewHolder> delegate) {
        this.delegate = delegate;
    }

    @Override
    public int layout() {
        return delegate.layout();
    }

    @Override
    public void convert(BaseViewHolder helper, PublicTimeline timeline, int position) {
        delegate.mContext = mContext;
        delegate.convert(helper, toStatus(timeline), position);
    }

    protected Status toStatus(PublicTimeline timeline) {
        Status status = timeline.getOriginalStatus() != null ? timeline.getOriginalStatus() : new Status();
        status.setRecommendId(timeline.getTimelineId());
        status.setRecommendCategory(timeline.getCategory());
        status.setRecommendColumn(timeline.getColumnName());
        status.setRecommendData(timeline.getData());
        StatusUtil.applyExtras(status, timeline.getData());
        return status;
    }
}
