/*
 * Binds the draft list, the empty-state layout and three action views of a draft box activity from
 * its inflated layout, and clears them in unbind. The constructor fills the five fields, and
 * unbind nulls them once; a second unbind throws.
 */
package com.sollenex.android.community;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class DraftBoxActivity_ViewBinding implements Unbinder {
  private DraftBoxActivity target;

  @UiThread
  public DraftBoxActivity_ViewBinding(DraftBoxActivity target, View source) {
    this.target = target;

    // A missing ID, or a view of another class, makes ButterKnife throw here with the field named
    // in the message.
    target.listView = Utils.findRequiredViewAsType(source, R.id.draft_listview, "field 'listView'", ListView.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.ll_empty_layout, "field 'emptyLayout'", LinearLayout.class);
    target.cancelEdit = Utils.findRequiredViewAsType(source, R.id.cancel_edit, "field 'cancelEdit'", TextView.class);
    target.actionManage = Utils.findRequiredViewAsType(source, R.id.action_manage, "field 'actionManage'", TextView.class);
    target.actionBack = Utils.findRequiredView(source, R.id.action_back, "field 'actionBack'");
  }

  @Override
  @CallSuper
  public void unbind() {
    DraftBoxActivity target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.emptyLayout = null;
    target.cancelEdit = null;
    target.actionManage = null;
    target.actionBack = null;
  }
}
