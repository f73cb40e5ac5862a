/*
 * Implements ButterKnife's binder for the card group layout. The constructor looks up each of the
 * eight card ids in the source view and assigns it to the matching field on the target. unbind
 * clears the target reference and every one of those fields. Because the target is cleared, a
 * second unbind call fails.
 */
package com.sollenex.android.status.ui.view;

import com.sollenex.android.community.timeline.view.status.StatusCardOriginalColumn;
import com.sollenex.android.community.timeline.view.status.StatusCardCube;
import android.view.View;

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

    // Each required lookup fails with an exception naming the field if the id is absent from the
    // source or the view has another type, so a layout without one of these cards cannot be bound.
    target.statusCardCube = Utils.findRequiredViewAsType(source, R.id.status_card_cube_id, "field 'statusCardCube'", StatusCardCube.class);
    target.statusCardOriginalColumn = Utils.findRequiredViewAsType(source, R.id.status_card_column_id, "field 'statusCardOriginalColumn'", StatusCardOriginalColumn.class);
    target.statusCardRebalance = Utils.findRequiredViewAsType(source, R.id.status_card_rebalance_id, "field 'statusCardRebalance'", StatusCardRebalance.class);
    target.statusCardStock = Utils.findRequiredViewAsType(source, R.id.status_card_stock_id, "field 'statusCardStock'", StatusCardStock.class);
    target.statusCardHashTag = Utils.findRequiredViewAsType(source, R.id.status_card_hash_id, "field 'statusCardHashTag'", StatusCardTopic.class);
    target.statusBonus = Utils.findRequiredViewAsType(source, R.id.status_bonus, "field 'statusBonus'", StatusCardBonus.class);
    target.statusCardPrivateFund = Utils.findRequiredViewAsType(source, R.id.status_card_private_equity_id, "field 'statusCardPrivateFund'", StatusCardPrivateFund.class);
    target.statusCardStockTag = Utils.findRequiredViewAsType(source, R.id.status_card_short_stock_tag, "field 'statusCardStockTag'", StatusCardStockTag.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusCardGroupLayout target = this.target;
    // The target is nulled before the fields are cleared, so any later unbind call hits this check
    // and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusCardCube = null;
    target.statusCardOriginalColumn = null;
    target.statusCardRebalance = null;
    target.statusCardStock = null;
    target.statusCardHashTag = null;
    target.statusBonus = null;
    target.statusCardPrivateFund = null;
    target.statusCardStockTag = null;
  }
}
