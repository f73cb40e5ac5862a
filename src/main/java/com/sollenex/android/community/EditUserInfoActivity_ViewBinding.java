/*
 * Connects EditUserInfoActivity's annotated fields and click handlers to the views under a given
 * root. The constructor looks up each required view, fills the activity's fields and attaches
 * debounced click listeners that call back() and save(). unbind() reverses this by nulling the
 * fields and detaching both listeners, and may succeed only once.
 */
package com.sollenex.android.community;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class EditUserInfoActivity_ViewBinding implements Unbinder {
  private EditUserInfoActivity target;

  /**
   * Kept so unbind() can remove the listeners; action_save has no field on the activity, so
   * viewActionSave is its only reference.
   */
  private View viewActionBack;

  private View viewActionSave;

  @UiThread
  public EditUserInfoActivity_ViewBinding(final EditUserInfoActivity target, View source) {
    this.target = target;

    View view;
    target.titleView = Utils.findRequiredViewAsType(source, R.id.action_title, "field 'titleView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.action_back, "field 'backView' and method 'back'");
    target.backView = view;
    viewActionBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.inputTextView = Utils.findRequiredViewAsType(source, R.id.input_text, "field 'inputTextView'", EditText.class);
    target.tipView = Utils.findRequiredViewAsType(source, R.id.tip, "field 'tipView'", TextView.class);
    // Save is bound only as a click target, so the description names just the method, which
    // findRequiredView reports if the view is missing.
    view = Utils.findRequiredView(source, R.id.action_save, "method 'save'");
    viewActionSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditUserInfoActivity target = this.target;
    // Clearing target before the fields makes a second unbind() throw instead of working on
    // already nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.backView = null;
    target.inputTextView = null;
    target.tipView = null;

    viewActionBack.setOnClickListener(null);
    viewActionBack = null;
    viewActionSave.setOnClickListener(null);
    viewActionSave = null;
  }
}
