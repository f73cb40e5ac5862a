package com.sollenex.android.publictimeline.ui.holder;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.android.commonui.text.TextSizeUtil;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.Status;

/**
 * A public timeline row drawn by one of the community timeline's providers, which draw a Status:
 * the row is handed over as the Status the community's public timeline request makes of such an
 * item (its original status, or a blank one, with the item's id, category, column and data),
 * made ready to draw as the community timeline makes its statuses ready: the list it is shown
 * in, its title and its text.
 */
public abstract class TimelineStatusProvider extends BaseItemProvider<PublicTimeline, BaseViewHolder> {

    private final BaseItemProvider<Status, BaseViewHolder> delegate;
    private final Context context;
    private final int fontSizeLevel;

    protected TimelineStatusProvider(BaseItemProvider<Status, BaseViewHolder> delegate, Context context, int fontSizeLevel) {
        this.delegate = delegate;
        this.context = context;
        this.fontSizeLevel = fontSizeLevel;
    }

    @Override
    public int layout() {
        return delegate.layout();
    }

    @Override
    public void convert(BaseViewHolder helper, PublicTimeline timeline, int position) {
        delegate.mContext = mContext;
        Status status = toStatus(timeline);
        prepare(status);
        delegate.convert(helper, status, position);
    }

    private void prepare(Status status) {
        status.setFrom("ptl");
        if (status.getStatusId() == 0) {
            return;
        }
        Status.PreparedShowObj obj = new Status.PreparedShowObj();
        String text = !TextUtils.isEmpty(status.getDescription()) ? status.getDescription()
                : TextUtils.isEmpty(status.getTopicDesc()) ? "" : status.getTopicDesc();
        obj.textFromHtml = SNBHtmlUtil.parseHtml(StatusUtil.addStatusIdAndSource(text, status.getStatusId(), "ptl"),
                context, true, (int) TextSizeUtil.getTextSize(fontSizeLevel));
        String title = !TextUtils.isEmpty(status.getTopicTitle()) ? status.getTopicTitle()
                : TextUtils.isEmpty(status.getTitle()) ? "" : status.getTitle();
        obj.titleFromHtml = Html.fromHtml(title);
        if (status.getRetweetedStatus() != null) {
            prepare(status.getRetweetedStatus());
        }
        status.setPreparedShowObj(obj);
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
