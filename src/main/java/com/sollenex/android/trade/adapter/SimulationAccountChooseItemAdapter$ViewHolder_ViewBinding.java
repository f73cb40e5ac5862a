/*
 * Binds the two views of a ViewHolder row, the name text and the check image, by looking them up
 * by id in the item view, and clears them on unbind. unbind nulls the target before clearing the
 * fields, so a second call throws IllegalStateException.
 */
package com.sollenex.android.trade.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class SimulationAccountChooseItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SimulationAccountChooseItemAdapter.ViewHolder target;

  @UiThread
  public SimulationAccountChooseItemAdapter$ViewHolder_ViewBinding(
      SimulationAccountChooseItemAdapter.ViewHolder target, View source) {
    this.target = target;

    // The required lookup fails at construction if the layout lacks this id or the view has
    // another type, rather than leaving the field null.
    target.uiName = Utils.findRequiredViewAsType(source, R.id.simulation_account_choose_item_name, "field 'uiName'", TextView.class);
    target.uiCheck = Utils.findRequiredViewAsType(source, R.id.simulation_account_choose_item_check, "field 'uiCheck'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SimulationAccountChooseItemAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.uiName = null;
    target.uiCheck = null;
  }
}
