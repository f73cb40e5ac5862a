/*
 * ButterKnife binding for SNBSearchView. The constructor finds each required view by id under
 * source and assigns it to the matching package-private field of the target; unbind clears those
 * fields again. Unbinding works once, and a second call throws.
 */
package com.sollenex.android.common.widget;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class SNBSearchView_ViewBinding implements Unbinder {
  private SNBSearchView target;

  @UiThread
  public SNBSearchView_ViewBinding(SNBSearchView target, View source) {
    this.target = target;

    // Throws if the id is missing or its view has another type; the quoted field name appears in
    // that error.
    target.inputTextView = Utils.findRequiredViewAsType(source, R.id.input_text, "field 'inputTextView'", EditText.class);
    target.clearTextView = Utils.findRequiredViewAsType(source, R.id.clear_text, "field 'clearTextView'", ImageView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", ImageView.class);
    target.closeView = Utils.findRequiredViewAsType(source, R.id.action_close, "field 'closeView'", TextView.class);
    target.inputSearchRl = Utils.findRequiredViewAsType(source, R.id.input_search_rl, "field 'inputSearchRl'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SNBSearchView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a repeated unbind fails the check above.
    this.target = null;

    target.inputTextView = null;
    target.clearTextView = null;
    target.loadingView = null;
    target.closeView = null;
    target.inputSearchRl = null;
  }
}
