/*
 * Shows the tap-to-refresh row of the public timeline; bind only picks its message from the
 * timeline's category.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.business.community.model.PublicTimelineCategory;
import com.sollenex.android.publictimeline.core.PublicTimelineItemFragmentV2;

import java.lang.ref.WeakReference;

public class RefreshHolder extends PublicTimelineHolder {
    @BindView(R.id.refresh_id)
    TextView refresh;
    /**
     * Held weakly so that this holder does not keep the fragment from being collected.
     */
    WeakReference<PublicTimelineItemFragmentV2> fragmentRef;

    /**
     * The fragment is kept only through the weak reference, and bind sets no click listener here.
     */
    public RefreshHolder(PublicTimelineItemFragmentV2 fragment,ViewGroup parent, LayoutInflater mLayoutInflater) {
        itemView = mLayoutInflater.inflate(R.layout.cmy_timeline_refresh, parent, false);
        ButterKnife.bind(this, itemView);
        this.categoryType = CategoryType.REFRESH;
        this.fragmentRef = new WeakReference<>(fragment);
        itemView.setTag(this);
    }

    @Override
    public void bind(@NonNull PublicTimelineItemFragmentV2 fragment, @NonNull PublicTimeline timeline, @NonNull PublicTimelineCategory category, int position, @NonNull ImageLoader imageLoader, @NonNull DisplayImageOptions imageOptions) {
        // Category 9997 shows "last seen here, tap to refresh"; every other category shows "no
        // more content, tap to refresh".
        if (timeline.getCategory() == 9997) {
            refresh.setText("上次看到这里 点击刷新");
        } else {
            refresh.setText("没有更多内容 点击刷新");
        }
    }
}
