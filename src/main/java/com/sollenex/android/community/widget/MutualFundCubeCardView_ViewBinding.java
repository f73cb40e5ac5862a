/*
 * Connects MutualFundCubeCardView to its views: the constructor finds each bound view by id in a
 * source view and stores it in the matching field, and unbind clears those fields.
 * ButterKnife.bind(this) in the card's constructor locates this class by its name.
 */
package com.sollenex.android.community.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class MutualFundCubeCardView_ViewBinding implements Unbinder {
  private MutualFundCubeCardView target;

  @UiThread
  public MutualFundCubeCardView_ViewBinding(MutualFundCubeCardView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException if the id is missing or the view is of
    // another class. The quoted field name appears in that message.
    target.percentContainer = Utils.findRequiredViewAsType(source, R.id.fund_percent_container, "field 'percentContainer'", ViewGroup.class);
    target.percentTv = Utils.findRequiredViewAsType(source, R.id.fund_percent, "field 'percentTv'", TextView.class);
    target.percentTagTv = Utils.findRequiredViewAsType(source, R.id.fund_percent_tag, "field 'percentTagTv'", TextView.class);
    target.typeTv = Utils.findRequiredViewAsType(source, R.id.fund_type, "field 'typeTv'", TextView.class);
    target.fundNameTv = Utils.findRequiredViewAsType(source, R.id.fund_name, "field 'fundNameTv'", TextView.class);
    target.fundFollowTv = Utils.findRequiredViewAsType(source, R.id.fund_user_name, "field 'fundFollowTv'", TextView.class);
    target.buyTv = Utils.findRequiredViewAsType(source, R.id.buy_btn, "field 'buyTv'", TextView.class);
    target.followBtn = Utils.findRequiredViewAsType(source, R.id.follow_btn, "field 'followBtn'", TextView.class);
    target.followedBtn = Utils.findRequiredViewAsType(source, R.id.followed_btn, "field 'followedBtn'", TextView.class);
    target.navNameTv = Utils.findRequiredViewAsType(source, R.id.nav_name_tv, "field 'navNameTv'", TextView.class);
    target.cardLabel1 = Utils.findRequiredViewAsType(source, R.id.card_label_1, "field 'cardLabel1'", TextView.class);
    target.cardLabel2 = Utils.findRequiredViewAsType(source, R.id.card_label_2, "field 'cardLabel2'", TextView.class);
    target.cardLabel3 = Utils.findRequiredViewAsType(source, R.id.card_label_3, "field 'cardLabel3'", TextView.class);
    target.mutualFundCard = Utils.findRequiredViewAsType(source, R.id.mutual_fund_card, "field 'mutualFundCard'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Only one unbind is allowed. target is cleared here, so a second call throws.
    MutualFundCubeCardView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the card's references to its views. Any setData call after this
    // would fail on the first view it touches.
    target.percentContainer = null;
    target.percentTv = null;
    target.percentTagTv = null;
    target.typeTv = null;
    target.fundNameTv = null;
    target.fundFollowTv = null;
    target.buyTv = null;
    target.followBtn = null;
    target.followedBtn = null;
    target.navNameTv = null;
    target.cardLabel1 = null;
    target.cardLabel2 = null;
    target.cardLabel3 = null;
    target.mutualFundCard = null;
  }
}
