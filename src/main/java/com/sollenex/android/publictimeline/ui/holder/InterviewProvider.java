/*
 * Binds an interview row. convert parses the row's JSON data into an Interview and sets the title
 * and description at sizes taken from the current font size level. It rebuilds up to two
 * interviewer views, then sets a click handler that opens the interview's URL and records a
 * tracking event. setFontSizeLevel only stores the level, so new sizes appear when rows are next
 * bound.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.util.MessageDispatcher;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.common.WebRouter;
import com.sollenex.android.commonui.text.TextSizeUtil;
import com.sollenex.android.community.model.Interview;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.User;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.publictimeline.ui.adapter.PublicTimelineAdapterV2;
import com.sollenex.business.community.model.PublicTimelineCategory;

/**
 * An interview of the public timeline (category 5): its title, its description, up to two
 * interviewers, and a click that opens the interview's page.
 */
public class InterviewProvider extends BaseItemProvider<PublicTimeline, BaseViewHolder> implements FontSizeAwareProvider {

    private final Context context;
    /**
     * Not final because setFontSizeLevel replaces it; every convert reads the level afresh.
     */
    private int fontSizeLevel;

    public InterviewProvider(Context context, PublicTimelineAdapterV2 adapter, PublicTimelineCategory category,
                             int fontSizeLevel, MessageDispatcher userPrefs) {
        this.context = context;
        this.fontSizeLevel = fontSizeLevel;
    }

    @Override
    public void setFontSizeLevel(int fontSizeLevel) {
        this.fontSizeLevel = fontSizeLevel;
    }

    @Override
    public void convert(BaseViewHolder helper, PublicTimeline timeline, int position) {
        Interview interview = GsonHolder.getGson().fromJson(timeline.getData(), Interview.class);
        TextView title = helper.getView(R.id.interview_topic_title);
        TextView description = helper.getView(R.id.interview_description);
        LinearLayout authors = helper.getView(R.id.interviewer_list);
        title.setText(interview.getTitle());
        // The title takes the title size for the level, while the description body below takes the
        // plain text size; a separate HTML size from TextSizeUtil is passed into the link
        // formatting.
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizeUtil.getTitleTextSize(fontSizeLevel));
        description.setText(SNBHtmlUtil.formatHtmlWithLinks(interview.getDescription(), context, true, TextSizeUtil.getHtmlTextSize(fontSizeLevel)));
        description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizeUtil.getTextSize(fontSizeLevel));
        // Rows are recycled, so the previous interview's author views are removed before new ones
        // are added.
        authors.removeAllViews();
        if (interview.getUsers() != null) {
            // Only indices 0 and 1 are ever read: with five users the first two show. A null entry
            // is skipped without the loop reaching further, so users [null, A, B] show only A.
            for (int i = 0; i < Math.min(2, interview.getUsers().size()); i++) {
                User user = interview.getUsers().get(i);
                if (user != null) {
                    // Inflating with attachToRoot false takes layout params from the container,
                    // while the single addView below does the attaching.
                    View authorView = LayoutInflater.from(context).inflate(R.layout.cmy_public_timeline_author_item, authors, false);
                    // A null screen name leaves whatever text the author layout already holds.
                    if (user.getScreenName() != null) {
                        ((TextView) authorView.findViewById(R.id.interview_author)).setText(user.getScreenName());
                    }
                    authors.addView(authorView);
                }
            }
        }
        // The lambda captures this bind's interview, so re-binding a recycled row replaces the
        // handler with one for the new item.
        helper.getView(R.id.interview_container).setOnClickListener(v -> {
            WebRouter.open(UrlBuilder.build(interview.getUrl()), context);
            // The tracking event carries the interview id under the key "status_id".
            TrackEvent event = new TrackEvent(1100, 31);
            event.addProperty("status_id", String.valueOf(interview.getInterviewId()));
            EventTracker.track(event);
        });
    }

    @Override
    public int layout() {
        return R.layout.cmy_timeline_interview;
    }

    @Override
    public int viewType() {
        return 1;
    }
}
