/*
 * Connects LiveSearchView's six view fields to the views with matching ids under a source view,
 * and clears them again later. The constructor assigns every field at once and fails if an id is
 * missing or has the wrong type. unbind nulls the fields and may run only once per binding.
 */
package com.sollenex.android.common.search.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;

public class LiveSearchView_ViewBinding implements Unbinder {
  private LiveSearchView target;

  @UiThread
  public LiveSearchView_ViewBinding(LiveSearchView target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvProfileDes = Utils.findRequiredViewAsType(source, R.id.tv_profile_des, "field 'tvProfileDes'", TextView.class);
    target.ivProfileOne = Utils.findRequiredViewAsType(source, R.id.iv_profile_one, "field 'ivProfileOne'", NetImageView.class);
    target.ivProfileTwo = Utils.findRequiredViewAsType(source, R.id.iv_profile_two, "field 'ivProfileTwo'", NetImageView.class);
    target.ivLive = Utils.findRequiredViewAsType(source, R.id.iv_live, "field 'ivLive'", NetImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveSearchView target = this.target;
    // A second unbind finds target already null and throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvTime = null;
    target.tvProfileDes = null;
    target.ivProfileOne = null;
    target.ivProfileTwo = null;
    target.ivLive = null;
  }
}
