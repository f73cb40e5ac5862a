/*
 * Connects RecentTalkActivity to its layout. The constructor looks up each view in the given
 * source view, stores the typed views in the activity's fields and wires click listeners that call
 * the activity's handlers. The views that received listeners are kept in fields so unbind() can
 * detach them and drop every reference to the activity. unbind() follows the constructor and can
 * succeed only once.
 */
package com.sollenex.android.message;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class RecentTalkActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(), which also serves as the already-unbound flag.
   */
  private RecentTalkActivity target;

  /**
   * Each ...Target field holds a view with a listener attached and is read only in unbind(), to
   * clear that listener.
   */
  private View titleClickTarget;

  private View noticeClickTarget;

  private View openTarget;

  private View closeTarget;

  private View backTarget;

  private View searchTarget;

  private View moreTarget;

  @UiThread
  public RecentTalkActivity_ViewBinding(RecentTalkActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout; the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.action_title, "field 'titleView' and method 'clearUnreadCount'");
    target.titleView = Utils.castView(view, R.id.action_title, "field 'titleView'", TextView.class);
    titleClickTarget = view;
    // DebouncingOnClickListener ignores a click that arrives before the previous one has been
    // handled, so a fast double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearUnreadCount();
      }
    });
    // findRequiredViewAsType also checks the view's class and throws on a mismatch.
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
    target.emptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", ViewGroup.class);
    target.tipView = Utils.findRequiredView(source, R.id.tips_wrapper, "field 'tipView'");
    target.noticeLayout = Utils.findRequiredViewAsType(source, R.id.notice_layout, "field 'noticeLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_notice, "field 'noticeTextView' and method 'noticeClick'");
    target.noticeTextView = Utils.castView(view, R.id.tv_notice, "field 'noticeTextView'", TextView.class);
    noticeClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.noticeClick();
      }
    });
    // tv_open gets no field; like tv_notice it calls noticeClick, so both views trigger the same
    // action.
    view = Utils.findRequiredView(source, R.id.tv_open, "method 'noticeClick'");
    openTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.noticeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'close'");
    closeTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_back, "method 'back'");
    backTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_search, "method 'search'");
    searchTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.search();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_more, "method 'more'");
    moreTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.more();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RecentTalkActivity target = this.target;
    // A second call throws, since the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields lets the views be collected along with the layout.
    target.titleView = null;
    target.listView = null;
    target.emptyView = null;
    target.rootView = null;
    target.tipView = null;
    target.noticeLayout = null;
    target.noticeTextView = null;

    // Removing each listener stops these views from keeping this binding and the activity alive
    // through the anonymous listeners.
    titleClickTarget.setOnClickListener(null);
    titleClickTarget = null;
    noticeClickTarget.setOnClickListener(null);
    noticeClickTarget = null;
    openTarget.setOnClickListener(null);
    openTarget = null;
    closeTarget.setOnClickListener(null);
    closeTarget = null;
    backTarget.setOnClickListener(null);
    backTarget = null;
    searchTarget.setOnClickListener(null);
    searchTarget = null;
    moreTarget.setOnClickListener(null);
    moreTarget = null;
  }
}
