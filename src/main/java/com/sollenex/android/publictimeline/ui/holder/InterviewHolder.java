/*
 * Shows one interview entry of the public timeline. The constructor inflates the row layout and
 * binds its views. On each call, bind decodes the timeline's JSON data into an Interview and fills
 * in the title, the HTML description and up to two author names. Tapping the row container opens
 * the interview URL and sends a tracking event that carries the interview id. The holder is reused
 * across rows, so bind rebuilds the author list from scratch every time.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.commonui.text.TextSizeUtil;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.common.WebRouter;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.community.model.Interview;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.business.community.model.PublicTimelineCategory;
import com.sollenex.android.community.model.User;
import com.sollenex.android.publictimeline.core.PublicTimelineItemFragmentV2;

public class InterviewHolder extends PublicTimelineHolder {
    @BindView(R.id.interview_topic_title)
    TextView topicTitle;
    @BindView(R.id.interview_description)
    TextView description;
    @BindView(R.id.interviewer_list)
    LinearLayout authorContainer;
    @BindView(R.id.interview_container)
    LinearLayout container;

    /**
     * The layout is inflated without being attached to the parent. The holder then sets itself as
     * the view's tag, so code that holds only the row view can get back to it.
     */
    public InterviewHolder(ViewGroup parent, LayoutInflater mLayoutInflater) {
        itemView = mLayoutInflater.inflate(R.layout.cmy_timeline_interview, parent, false);
        ButterKnife.bind(this, itemView);
        this.categoryType = CategoryType.INTERVIEW;
        itemView.setTag(this);
    }

    @Override
    public void bind(@NonNull final PublicTimelineItemFragmentV2 fragment, @NonNull PublicTimeline timeline, @NonNull PublicTimelineCategory category, int position, @NonNull ImageLoader imageLoader, @NonNull DisplayImageOptions imageOptions) {
        final Interview interview = GsonHolder.getGson().fromJson(timeline.getData(), Interview.class);
        topicTitle.setText(interview.getTitle());
        // The one-argument setTextSize takes scaled pixels, while the description below is sized
        // in DIP.
        topicTitle.setTextSize(TextSizeUtil.getTitleTextSize(position));
        description.setText(SNBHtmlUtil.formatHtmlWithLinks(interview.getDescription(), fragment.getContext(), true, TextSizeUtil.getHtmlTextSize(position)));
        description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizeUtil.getTextSize(position));
        // Clearing first keeps author views from an earlier binding of this reused holder from
        // piling up.
        authorContainer.removeAllViews();
        int authorCount = 0;
        if (interview.getUsers() != null) {
            // At most two authors are shown: with five users the loop visits indexes 0 and 1 only.
            authorCount = interview.getUsers().size() > 2 ? 2 : interview.getUsers().size();
            for (int i = 0; i < authorCount; i++) {
                // A null entry still uses up one of the two slots, so users [null, A, B] shows
                // only A.
                if (interview.getUsers().get(i) != null) {
                    View authorView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.cmy_public_timeline_author_item, authorContainer, false);
                    User user = interview.getUsers().get(i);
                    // Without a screen name, the inflated author view is still added and keeps
                    // whatever text its layout holds.
                    if (user.getScreenName() != null) {
                        TextView authorText = (TextView) authorView.findViewById(R.id.interview_author);
                        authorText.setText(user.getScreenName());
                    }

                    authorContainer.addView(authorView);
                }
            }
        }
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL goes through UrlBuilder before routing. The tracking event fires after
                // the page is opened and sends the interview id under the status_id key.
                WebRouter.open(UrlBuilder.build(interview.getUrl()), fragment.getContext());
                TrackEvent event = new TrackEvent(1100, 31);
                event.addProperty("status_id", String.valueOf(interview.getInterviewId()));
                EventTracker.getInstance().track(event);
            }
        });
    }
}
