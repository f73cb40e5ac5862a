/*
 * Renders an interview entry. bindData parses the entry's JSON data into an Interview and fills
 * the title and description at sizes chosen by the item position. It lists at most two participant
 * names in a row of inflated views. It sets a click handler on the whole container that opens the
 * interview URL and records a tracking event. The holder is reused across positions, so each bind
 * replaces the text, author rows and listener left by the previous one.
 */
package com.sollenex.android.publictimeline.holder;

import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.c_2;
import com.nostra13.universalimageloader.core.d_2;
import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.UrlHelper;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.FontUtil;
import com.rensara.framework.base.GsonHolder.GsonProvider;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.community.model.Interview;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.User;
import com.sollenex.android.publictimeline.PublicTimelineAdapterV2;
import com.sollenex.android.publictimeline.PublicTimelineItemFragmentV2;

public class InterviewHolder extends PublicTimelineBaseHolder {

    @BindView(R.id.interview_container)
    LinearLayout container;

    @BindView(R.id.interview_topic_title)
    TextView topicTitle;

    @BindView(R.id.interview_description)
    TextView description;

    @BindView(R.id.interviewer_list)
    LinearLayout authorContainer;

    public InterviewHolder(ViewGroup parent, LayoutInflater inflater) {
        super();
        view = inflater.inflate(R.layout.cmy_timeline_interview, parent, false);
        ButterKnife.bind(this, view);
        type = PublicTimelineAdapterV2.TYPE.INTERVIEW;
        view.setTag(this);
    }

    @Override
    public void bindData(@NonNull final PublicTimelineItemFragmentV2 fragment, @NonNull PublicTimeline timeline, final int position, @NonNull d_2 imageLoader, @NonNull c_2 displayListener) {
        final Interview interview = GsonProvider.getGson().fromJson(timeline.getData(), Interview.class);
        topicTitle.setText(interview.getTitle());
        // setTextSize with one argument uses scaled-pixel units, while the description below
        // passes COMPLEX_UNIT_DIP. The two sizes therefore respond differently to the system font
        // scale.
        topicTitle.setTextSize(FontUtil.getInterviewTitleSize(position));
        description.setText(SNBHtmlUtil.formatDescription(interview.getDescription(), fragment.getContext(), true, FontUtil.getInterviewDescriptionHtmlSize(position)));
        description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontUtil.getInterviewDescriptionSize(position));

        // Clearing first stops author rows from earlier binds of this recycled holder from piling
        // up.
        authorContainer.removeAllViews();
        if (interview.getUsers() != null) {
            // Caps the rows at two. Five users give a limit of 2, one user gives 1, and a null
            // list skips the block entirely.
            final int limit = interview.getUsers().size()>2 ? 2 : interview.getUsers().size();
            for (int i = 0; i < limit; i++) {
                // Null entries are skipped but still use up one of the two slots, so the users
                // [null, A, B] show only A.
                if (interview.getUsers().get(i) != null) {
                    View authorLayout = LayoutInflater.from(fragment.getContext()).inflate(R.layout.cmy_public_timeline_author_item, authorContainer, false);
                    User user = interview.getUsers().get(i);
                    // When the screen name is null, the row keeps whatever text the item layout
                    // defines.
                    if (user.getScreenName() != null) {
                        ((TextView) authorLayout.findViewById(R.id.interview_author)).setText(user.getScreenName());
                    }
                    authorContainer.addView(authorLayout);
                }
            }
        }

        // Each bind sets a new listener that replaces the previous one and captures this bind's
        // interview and fragment.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlRouter.route(UrlHelper.resolveUrl(interview.getUrl()), fragment.getContext());
                // Every tap routes first and then records event 1100/31, with the interview id as
                // status_id.
                TrackEvent event = new TrackEvent(1100, 31);
                event.addProperty("status_id", String.valueOf(interview.getInterviewId()));
                EventTracker.getInstance().track(event);
            }
        });

    }
}
