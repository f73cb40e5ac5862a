/*
 * Fills FeedCardGroupLayout's nine view fields from children of a source view by id, and clears
 * them on unbind. Each field is found with Utils.findRequiredViewAsType, which throws if the id is
 * missing or the view is not of the expected class, and names the quoted field in the message.
 * unbind works only once: it clears target before nulling the fields, so a second call throws
 * IllegalStateException.
 */
package com.sollenex.android.feed.ui.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.status.ui.view.StatusCardBonus;
import com.sollenex.android.community.timeline.view.status.StatusCardCube;
import com.sollenex.android.community.timeline.view.status.StatusCardOriginalColumn;
import com.sollenex.android.status.ui.view.StatusCardPrivateFund;
import com.sollenex.android.status.ui.view.StatusCardRebalance;
import com.sollenex.android.status.ui.view.StatusCardStock;

public class FeedCardGroupLayout_ViewBinding implements Unbinder {
  /**
   * Held from construction until unbind sets it to null.
   */
  private FeedCardGroupLayout target;

  @UiThread
  public FeedCardGroupLayout_ViewBinding(FeedCardGroupLayout target, View source) {
    this.target = target;

    // Each lookup checks the class, so a layout that uses a different view type under one of these
    // ids fails here rather than at a later cast.
    target.statusCardCube = Utils.findRequiredViewAsType(source, R.id.status_card_cube_id, "field 'statusCardCube'", StatusCardCube.class);
    target.statusCardOriginalColumn = Utils.findRequiredViewAsType(source, R.id.status_card_column_id, "field 'statusCardOriginalColumn'", StatusCardOriginalColumn.class);
    target.statusCardRebalance = Utils.findRequiredViewAsType(source, R.id.status_card_rebalance_id, "field 'statusCardRebalance'", StatusCardRebalance.class);
    target.statusCardStock = Utils.findRequiredViewAsType(source, R.id.status_card_id, "field 'statusCardStock'", StatusCardStock.class);
    target.statusBonus = Utils.findRequiredViewAsType(source, R.id.status_bonus, "field 'statusBonus'", StatusCardBonus.class);
    target.statusCardPrivateFund = Utils.findRequiredViewAsType(source, R.id.status_card_private_equity_id, "field 'statusCardPrivateFund'", StatusCardPrivateFund.class);
    target.newsInfo = Utils.findRequiredViewAsType(source, R.id.newsInfo, "field 'newsInfo'", TextView.class);
    // The tag view and excellent-comment view come from this package, while the cards come from
    // the status and timeline packages.
    target.cardTag = Utils.findRequiredViewAsType(source, R.id.card_tag, "field 'cardTag'", FeedCardTagView.class);
    target.excellentComment = Utils.findRequiredViewAsType(source, R.id.excellent_comment, "field 'excellentComment'", FeedCardExcellentComment.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedCardGroupLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any repeated unbind call hits the check above.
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
