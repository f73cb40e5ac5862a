/*
 * Binds nine view fields of SNBEditor by id from a source view and nulls the same nine fields in
 * unbind. The scroll view, drag grid, hybrid editor, EditText, tip layout, image and text views
 * use typed lookups.
 */
package com.sollenex.android.community.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.DragGridView;
import com.sollenex.android.common.widget.SNBScrollView;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.community.editor.view.SNBHybridEditor;

public class SNBEditor_ViewBinding implements Unbinder {
  private SNBEditor target;

  @UiThread
  public SNBEditor_ViewBinding(SNBEditor target, View source) {
    this.target = target;

    // Typed lookups fail when the view under an id is not of the named class, so layout changes
    // must keep these types. Every id is required.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollView'", SNBScrollView.class);
    target.imageGridView = Utils.findRequiredViewAsType(source, R.id.upload_images, "field 'imageGridView'", DragGridView.class);
    target.hybridEditor = Utils.findRequiredViewAsType(source, R.id.hybrid_editor, "field 'hybridEditor'", SNBHybridEditor.class);
    target.fakeEditor = Utils.findRequiredViewAsType(source, R.id.fake_editor, "field 'fakeEditor'", EditText.class);
    target.dragTipView = Utils.findRequiredViewAsType(source, R.id.drag_tip, "field 'dragTipView'", RelativeLayout.class);
    // dragTipCloseView is looked up untyped, so any View class works for this id.
    target.dragTipCloseView = Utils.findRequiredView(source, R.id.drag_tip_close, "field 'dragTipCloseView'");
    target.ivOrigin = Utils.findRequiredViewAsType(source, R.id.iv_origin, "field 'ivOrigin'", NetImageView.class);
    target.tvOrigin = Utils.findRequiredViewAsType(source, R.id.tv_origin, "field 'tvOrigin'", SnowBallTextView.class);
    // originContent accepts any ViewGroup subclass.
    target.originContent = Utils.findRequiredViewAsType(source, R.id.origin_content, "field 'originContent'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SNBEditor target = this.target;
    // Nulling target before the fields makes a repeated unbind throw rather than run twice, so
    // callers must unbind at most once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollView = null;
    target.imageGridView = null;
    target.hybridEditor = null;
    target.fakeEditor = null;
    target.dragTipView = null;
    target.dragTipCloseView = null;
    target.ivOrigin = null;
    target.tvOrigin = null;
    target.originContent = null;
  }
}
