/*
 * Wires BrokerAccountNicknameEditDialog to its layout: it finds the title, text field and clear
 * icon by id, assigns them to the dialog's fields, and routes clicks on the clear, cancel and
 * confirm views to the dialog's handlers. The clicked views are kept in fields so unbind() can
 * detach their listeners and null the dialog's view fields.
 */
package com.sollenex.android.trade.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class BrokerAccountNicknameEditDialog_ViewBinding implements Unbinder {
  private BrokerAccountNicknameEditDialog target;

  private View clearView;
  private View cancelView;
  private View confirmView;

  @UiThread
  public BrokerAccountNicknameEditDialog_ViewBinding(final BrokerAccountNicknameEditDialog target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, if the id is missing or the view has
    // another type, so the layout and the dialog must stay in step.
    target.uiTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'uiTitle'", TextView.class);
    target.uiName = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'uiName'", EditText.class);
    final View clickClearView = Utils.findRequiredView(source, R.id.clear_text, "field 'uiClear' and method 'clickClear'");
    target.uiClear = Utils.castView(clickClearView, R.id.clear_text, "field 'uiClear'", ImageView.class);
    clearView = clickClearView;
    // DebouncingOnClickListener drops a further tap that arrives before the previous one has been
    // handled, so a quick double tap runs the handler once.
    clickClearView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickClear();
      }
    });
    View clickCancelView = Utils.findRequiredView(source, R.id.cancel, "method 'clickCancel'");
    cancelView = clickCancelView;
    clickCancelView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickCancel();
      }
    });
    View clickConfirmView = Utils.findRequiredView(source, R.id.confirm, "method 'clickConfirm'");
    confirmView = clickConfirmView;
    clickConfirmView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickConfirm();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BrokerAccountNicknameEditDialog target = this.target;
    // A second unbind() throws, since target is cleared on the first call.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.uiTitle = null;
    target.uiName = null;
    target.uiClear = null;

    clearView.setOnClickListener(null);
    clearView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
