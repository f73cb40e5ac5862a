/*
 * Fills and clears the view fields of a StatusItemViewHolder. The constructor looks up each
 * field's id under the source view and assigns the result straight into the holder's public
 * fields. Unbind nulls the same fields so the holder no longer keeps the views alive. One instance
 * serves one holder, and unbind may be called only once.
 */
package com.sollenex.android.status.ui.adapter;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.feed.ui.view.FeedCardContent;
import com.sollenex.android.feed.ui.view.FeedCardFoot;
import com.sollenex.android.feed.ui.view.FeedCardGroupLayout;
import com.sollenex.android.feed.ui.view.FeedCardHeaderView;
import com.sollenex.android.feed.ui.view.FeedCardImages;
import com.sollenex.android.feed.ui.view.FeedCardRelay;
import com.sollenex.android.status.ui.view.StatusCardAd;
import com.sollenex.android.community.timeline.view.status.StatusCardMore;
import com.sollenex.android.status.ui.view.StatusCardTitle;

public class StatusItemViewHolder_ViewBinding implements Unbinder {
  private StatusItemViewHolder target;

  @UiThread
  public StatusItemViewHolder_ViewBinding(StatusItemViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view is not of the given class.
    // The quoted field text names the field in that error.
    target.statusCardTitle = Utils.findRequiredViewAsType(source, R.id.status_card_title_id, "field 'statusCardTitle'", StatusCardTitle.class);
    target.statusCardHeader = Utils.findRequiredViewAsType(source, R.id.status_card_header_id, "field 'statusCardHeader'", FeedCardHeaderView.class);
    target.statusCardContent = Utils.findRequiredViewAsType(source, R.id.status_container, "field 'statusCardContent'", FeedCardContent.class);
    target.statusCardImages = Utils.findRequiredViewAsType(source, R.id.status_image_layout, "field 'statusCardImages'", FeedCardImages.class);
    target.statusCardAd = Utils.findRequiredViewAsType(source, R.id.ad_card_container, "field 'statusCardAd'", StatusCardAd.class);
    target.statusCardRelay = Utils.findRequiredViewAsType(source, R.id.reStatusView, "field 'statusCardRelay'", FeedCardRelay.class);
    target.statusCardGroupLayout = Utils.findRequiredViewAsType(source, R.id.trade_opportunity, "field 'statusCardGroupLayout'", FeedCardGroupLayout.class);
    target.statusCardFoot = Utils.findRequiredViewAsType(source, R.id.status_card_foot_id, "field 'statusCardFoot'", FeedCardFoot.class);
    target.statusCardMore = Utils.findRequiredViewAsType(source, R.id.status_card_more_id, "field 'statusCardMore'", StatusCardMore.class);
    // The two dividers are plain View fields, so they are found without a class argument.
    target.dividerView = Utils.findRequiredView(source, R.id.divider, "field 'dividerView'");
    target.footDividerView = Utils.findRequiredView(source, R.id.divider_foot, "field 'footDividerView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusItemViewHolder target = this.target;
    // A second unbind finds target already null and throws, so callers must track whether they
    // have already unbound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields so the binding also drops its own reference to the
    // holder.
    this.target = null;

    target.statusCardTitle = null;
    target.statusCardHeader = null;
    target.statusCardContent = null;
    target.statusCardImages = null;
    target.statusCardAd = null;
    target.statusCardRelay = null;
    target.statusCardGroupLayout = null;
    target.statusCardFoot = null;
    target.statusCardMore = null;
    target.dividerView = null;
    target.footDividerView = null;
  }
}
