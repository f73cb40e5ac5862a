/*
 * Connects the two labels in PagerIndicatorMainTestActivity to its customIndicator and
 * lazyIndicator methods through debouncing click listeners, and keeps the views so unbind can
 * detach them.
 */
package com.sollenex.android.common.setting.magicindicator;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class PagerIndicatorMainTestActivity_ViewBinding implements Unbinder {
  private PagerIndicatorMainTestActivity target;

  private View customIndicatorView;

  private View lazyIndicatorView;

  @UiThread
  public PagerIndicatorMainTestActivity_ViewBinding(PagerIndicatorMainTestActivity target,
      View source) {
    this.target = target;

    // findRequiredView throws, naming the described method, if the id is absent from the layout.
    View customIndicatorView = Utils.findRequiredView(source, R.id.label_custom_indicator, "method 'customIndicator'");
    this.customIndicatorView = customIndicatorView;
    customIndicatorView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.customIndicator();
      }
    });
    View lazyIndicatorView = Utils.findRequiredView(source, R.id.label_lazy_fragment_indicator, "method 'lazyIndicator'");
    this.lazyIndicatorView = lazyIndicatorView;
    lazyIndicatorView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.lazyIndicator();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, since target is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Clearing the listeners drops the anonymous classes that hold the activity passed to the
    // constructor.
    customIndicatorView.setOnClickListener(null);
    customIndicatorView = null;
    lazyIndicatorView.setOnClickListener(null);
    lazyIndicatorView = null;
  }
}
