/*
 * Holds a banner row made of a LoopViewPager and a CirclePageIndicator. Both are exposed as public
 * fields, so other classes can reach the two views directly after construction.
 */
package com.sollenex.android.publictimeline.holder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.imbryk.viewPager.LoopViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.publictimeline.PublicTimelineItemFragmentV2;

public class BannerHolder extends PublicTimelineBaseHolder {

  @BindView(R.id.pager)
  public LoopViewPager pager;
  @BindView(R.id.indicator)
  public CirclePageIndicator indicator;

  /**
   * Inflates cmy_editorial_card_pager from the given context with no parent view, then binds the
   * pager and indicator fields from it.
   */
  public BannerHolder(Context context) {
    itemView = LayoutInflater.from(context).inflate(R.layout.cmy_editorial_card_pager, null);
    ButterKnife.bind(this, itemView);
  }

  @Override
  public void bindItem(@NonNull PublicTimelineItemFragmentV2 fragment, @NonNull PublicTimeline timeline, int position, @NonNull ImageLoader imageLoader, @NonNull DisplayImageOptions options) {

  }
}
