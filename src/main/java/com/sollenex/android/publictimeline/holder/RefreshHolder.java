/*
 * Shows a tap-to-refresh row whose message depends only on the entry's category. The constructor
 * also keeps the fragment through a weak reference and binds the single text view.
 */
package com.sollenex.android.publictimeline.holder;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.c_2;
import com.nostra13.universalimageloader.core.d_2;
import com.sollenex.android.R;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.publictimeline.PublicTimelineAdapterV2;
import com.sollenex.android.publictimeline.PublicTimelineItemFragmentV2;

import java.lang.ref.WeakReference;

public class RefreshHolder extends PublicTimelineBaseHolder{

    @BindView(R.id.refresh_id)
    TextView refresh;

    /**
     * A weak reference, so this holder does not keep the fragment from being garbage collected.
     */
    WeakReference<PublicTimelineItemFragmentV2> fragmentRef;

    public RefreshHolder(PublicTimelineItemFragmentV2 fragment, ViewGroup parent, LayoutInflater inflater) {
        super();
        view = inflater.inflate(R.layout.cmy_timeline_refresh, parent, false);
        ButterKnife.bind(this, view);
        type = PublicTimelineAdapterV2.TYPE.REFRESH;
        fragmentRef = new WeakReference<>(fragment);
        view.setTag(this);
    }

    @Override
    public void bindData(@NonNull PublicTimelineItemFragmentV2 fragment, @NonNull PublicTimeline timeline, int position, @NonNull d_2 imageLoader, @NonNull c_2 displayListener) {
        // Category 9997 gets the first message; every other category gets the second.
        if (timeline.getCategory() == 9997) {
            refresh.setText("上次看到这里 点击刷新");
        } else {
            refresh.setText("没有更多内容 点击刷新");
        }
    }
}
