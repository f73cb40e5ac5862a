/*
 * Binds SimulationAccountChooseDialog's uiParent field and wires the close view's click to the
 * dialog's close method. unbind undoes both and may run only once.
 */
package com.sollenex.android.trade.view;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class SimulationAccountChooseDialog_ViewBinding implements Unbinder {
  private SimulationAccountChooseDialog target;

  /**
   * Kept so that unbind can detach the click listener set here.
   */
  private View closeView;

  @UiThread
  public SimulationAccountChooseDialog_ViewBinding(final SimulationAccountChooseDialog target,
      View source) {
    this.target = target;

    View view;
    target.uiParent = Utils.findRequiredViewAsType(source, R.id.dialog_simulation_account_select_parent, "field 'uiParent'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.dialog_close, "method 'close'");
    closeView = view;
    // ButterKnife's DebouncingOnClickListener ignores clicks that come right after an accepted
    // one, so rapid taps do not call close repeatedly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.close();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SimulationAccountChooseDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.uiParent = null;

    // Removing the listener stops the close view from referring to the dialog after unbinding.
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
