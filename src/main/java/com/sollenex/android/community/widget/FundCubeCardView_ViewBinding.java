/*
 * Fills each @BindView field of a FundCubeCardView from a source view and clears them again. The
 * constructor finds every bound id under source and assigns it to the matching field of the
 * target. unbind nulls those same fields and drops the target, so a view unbound once cannot be
 * unbound again.
 */
package com.sollenex.android.community.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class FundCubeCardView_ViewBinding implements Unbinder {
  private FundCubeCardView target;

  @UiThread
  public FundCubeCardView_ViewBinding(FundCubeCardView target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception naming the quoted field if the id is missing
    // or the view has a different type, so the layout must contain all eleven ids.
    target.percentContainer = Utils.findRequiredViewAsType(source, R.id.fund_percent_container, "field 'percentContainer'", ViewGroup.class);
    target.percentTv = Utils.findRequiredViewAsType(source, R.id.fund_percent, "field 'percentTv'", TextView.class);
    target.percentTagTv = Utils.findRequiredViewAsType(source, R.id.fund_percent_tag, "field 'percentTagTv'", TextView.class);
    target.typeTv = Utils.findRequiredViewAsType(source, R.id.fund_type, "field 'typeTv'", TextView.class);
    target.fundNameTv = Utils.findRequiredViewAsType(source, R.id.fund_name, "field 'fundNameTv'", TextView.class);
    target.userNameTv = Utils.findRequiredViewAsType(source, R.id.fund_user_name, "field 'userNameTv'", TextView.class);
    target.buyTv = Utils.findRequiredViewAsType(source, R.id.buy_btn, "field 'buyTv'", TextView.class);
    target.navNameTv = Utils.findRequiredViewAsType(source, R.id.nav_name_tv, "field 'navNameTv'", TextView.class);
    target.cardLabel1 = Utils.findRequiredViewAsType(source, R.id.card_label_1, "field 'cardLabel1'", TextView.class);
    target.cardLabel2 = Utils.findRequiredViewAsType(source, R.id.card_label_2, "field 'cardLabel2'", TextView.class);
    target.cardLabel3 = Utils.findRequiredViewAsType(source, R.id.card_label_3, "field 'cardLabel3'", TextView.class);
  }

  /**
   * Subclasses that override this must call super, so the fields here are still cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    FundCubeCardView target = this.target;
    // The target is read into a local first, so a second call finds it null and throws instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.percentContainer = null;
    target.percentTv = null;
    target.percentTagTv = null;
    target.typeTv = null;
    target.fundNameTv = null;
    target.userNameTv = null;
    target.buyTv = null;
    target.navNameTv = null;
    target.cardLabel1 = null;
    target.cardLabel2 = null;
    target.cardLabel3 = null;
  }
}
