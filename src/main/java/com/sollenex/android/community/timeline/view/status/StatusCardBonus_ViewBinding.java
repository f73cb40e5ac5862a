/*
 * Binds StatusCardBonus's banner and title fields to views found by id in a source view, and nulls
 * them again on unbind.
 */
package com.sollenex.android.community.timeline.view.status;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;

public class StatusCardBonus_ViewBinding implements Unbinder {
  private StatusCardBonus target;

  @UiThread
  public StatusCardBonus_ViewBinding(StatusCardBonus target, View source) {
    this.target = target;

    // Throws if a required view is missing or of the wrong type, naming the field in the message.
    target.bonusImage = Utils.findRequiredViewAsType(source, R.id.bonus_image, "field 'bonusImage'", NetImageView.class);
    target.bonusTitle = Utils.findRequiredViewAsType(source, R.id.status_bonus_name, "field 'bonusTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusCardBonus target = this.target;
    // A second unbind throws, since the target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bonusImage = null;
    target.bonusTitle = null;
  }
}
