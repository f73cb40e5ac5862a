/*
 * Assigns StatusCardGroupLayout's nine child view fields from a root view by id, checking each
 * view's class, and nulls them on unbind.
 */
package com.sollenex.android.community.timeline.view.status;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class StatusCardGroupLayout_ViewBinding implements Unbinder {
  private StatusCardGroupLayout target;

  @UiThread
  public StatusCardGroupLayout_ViewBinding(StatusCardGroupLayout target, View source) {
    this.target = target;

    // Each view found has to be an instance of its declared type or the lookup throws; a missing
    // id throws as well, so the layout has to contain all nine ids.
    target.statusCardCube = Utils.findRequiredViewAsType(source, R.id.status_card_cube_id, "field 'statusCardCube'", StatusCardCube.class);
    target.statusCardOriginalColumn = Utils.findRequiredViewAsType(source, R.id.status_card_column_id, "field 'statusCardOriginalColumn'", StatusCardOriginalColumn.class);
    target.statusCardRebalance = Utils.findRequiredViewAsType(source, R.id.status_card_rebalance_id, "field 'statusCardRebalance'", StatusCardRebalance.class);
    target.statusCardStock = Utils.findRequiredViewAsType(source, R.id.status_card_id, "field 'statusCardStock'", StatusCardStock.class);
    target.statusBonus = Utils.findRequiredViewAsType(source, R.id.status_bonus, "field 'statusBonus'", StatusCardBonus.class);
    target.statusCardPrivateFund = Utils.findRequiredViewAsType(source, R.id.status_card_private_equity_id, "field 'statusCardPrivateFund'", StatusCardPrivateFund.class);
    target.newsInfo = Utils.findRequiredViewAsType(source, R.id.newsInfo, "field 'newsInfo'", TextView.class);
    target.cardTag = Utils.findRequiredViewAsType(source, R.id.card_tag, "field 'cardTag'", StatusCardTagView.class);
    // This child is a StatusCardExcellentComment, which inflated and bound its own views in its
    // constructor when the layout was inflated, before it is found here.
    target.excellentComment = Utils.findRequiredViewAsType(source, R.id.excellent_comment, "field 'excellentComment'", StatusCardExcellentComment.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusCardGroupLayout target = this.target;
    // Calling unbind a second time throws, because the target is cleared before its fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusCardCube = null;
    target.statusCardOriginalColumn = null;
    target.statusCardRebalance = null;
    target.statusCardStock = null;
    target.statusBonus = null;
    target.statusCardPrivateFund = null;
    target.newsInfo = null;
    target.cardTag = null;
    target.excellentComment = null;
  }
}
