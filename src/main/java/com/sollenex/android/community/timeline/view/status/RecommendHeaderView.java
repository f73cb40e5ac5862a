/*
 * Header for a recommended-user card: the inherited createdAt text view is restyled into a badge
 * showing the recommendation reason, and the avatar and name open that user's profile. Both views
 * share one debounced listener that checks the user, starts the profile screen for a result and
 * reports two tracking events.
 */
package com.sollenex.android.community.timeline.view.status;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.common.listener.DebouncedClickListener;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.StatusRecommend;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.timeline.provider.RecommendUserProvider;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;

public class RecommendHeaderView extends StatusCardHeaderView {
    public RecommendHeaderView(@NonNull Context context) {
        super(context);
    }

    public RecommendHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommendHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bind(StatusRecommend recommend, String source) {
        createdAt.setText(recommend.getMeta().reason);
        createdAt.setTextColor(getContext().getResources().getColor(R.color.blu_level3));
        createdAt.setTextSize(12);
        // Padding and icon gap are converted from dp so the badge scales with screen density.
        createdAt.setCompoundDrawablePadding((int) DensityUtils.dp2px(4));
        createdAt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_recommond_user_reason, 0, 0, 0);
        createdAt.setPadding((int) DensityUtils.dp2px(4), 0, (int) DensityUtils.dp2px(7), 0);
        createdAt.setBackgroundResource(R.drawable.recommond_user_reason_bg);

        DebouncedClickListener listener = new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                User user = recommend.getUser();
                if (user == null) {
                    return;
                }
                // Ids 0 and -1 are treated as having no real user, so no profile opens and no
                // events are reported.
                if (user.getUserId() == 0 || user.getUserId() == -1) {
                    return;
                }

                Intent intent = new Intent();
                intent.setClass(RecommendHeaderView.this.getContext(), UserProfileActivity.class);
                // The user goes in as extra_user; the context must be an Activity, since the
                // profile is started for a result with request code 6.
                intent.putExtra("extra_user", user);
                ((Activity) RecommendHeaderView.this.getContext()).startActivityForResult(intent, 6);

                TrackEvent trackEvent = new TrackEvent(1600, 193);
                // The author event copies the status entry from this event's attach map, so that
                // value is read only after addRecommendProperties has run on it.
                RecommendUserProvider.Companion.addRecommendProperties(trackEvent, recommend);
                EventFacade.report(trackEvent);

                TrackEvent authorTrackEvent = new TrackEvent(1000, 85);
                // The reported author id is the same user checked above, sent as a string.
                authorTrackEvent.addProperty("author_id", String.valueOf(recommend.getUser().getUserId()));
                authorTrackEvent.addProperty("source", source);
                authorTrackEvent.addProperty("status", (String) trackEvent.getAttach().get("status"));
                EventFacade.report(authorTrackEvent);
            }
        };
        profileImage.setOnClickListener(listener);
        userName.setOnClickListener(listener);
    }
}
