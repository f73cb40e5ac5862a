/*
 * Connects an UpdateUserInfoActivity to the views in its layout and to its click handlers. The
 * constructor looks up each required view under the source view and assigns it to a field of the
 * target. It attaches a DebouncingOnClickListener to five views, and each listener calls one
 * method of the target. The clickable views are also kept in this binding's own fields, so unbind
 * can remove their listeners after it has nulled the target's fields. unbind works once per
 * binding.
 */
package com.sollenex.android.community;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;

public class UpdateUserInfoActivity_ViewBinding implements Unbinder {
  private UpdateUserInfoActivity target;

  /**
   * These five references are held apart from the target's fields because unbind nulls those
   * fields before it detaches the listeners.
   */
  private View viewScreenName;

  private View viewProvinceCity;

  private View viewUserGender;

  private View viewUserImgContainer;

  private View viewUserDescription;

  @UiThread
  public UpdateUserInfoActivity_ViewBinding(final UpdateUserInfoActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of another type makes the lookup throw, and the quoted text names the
    // field in that error, so layout and field must stay in step.
    target.userImageView = Utils.findRequiredViewAsType(source, R.id.user_img, "field 'userImageView'", NetImageView.class);
    view = Utils.findRequiredView(source, R.id.screen_name, "field 'screenNameView' and method 'editUserScreenName'");
    target.screenNameView = view;
    viewScreenName = view;
    // The same local variable is reused for each clickable view, so its value must be copied into
    // the field before the next lookup overwrites it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.editUserScreenName();
      }
    });
    target.screenNameTextView = Utils.findRequiredViewAsType(source, R.id.screen_name_text, "field 'screenNameTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.province_city, "field 'provinceCityView' and method 'showPickProvinceAndCityDialog'");
    target.provinceCityView = view;
    viewProvinceCity = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showPickProvinceAndCityDialog();
      }
    });
    target.provinceCityTextView = Utils.findRequiredViewAsType(source, R.id.province_city_text, "field 'provinceCityTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.user_gender, "field 'userGenderView' and method 'showPickGenderDialog'");
    target.userGenderView = view;
    viewUserGender = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showPickGenderDialog();
      }
    });
    target.userGenderTextView = Utils.findRequiredViewAsType(source, R.id.user_gender_text, "field 'userGenderTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.user_description, "field 'userDescriptionView' and method 'editUserDescription'");
    target.userDescriptionView = view;
    viewUserDescription = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.editUserDescription();
      }
    });
    target.userDescriptionTextView = Utils.findRequiredViewAsType(source, R.id.user_description_text, "field 'userDescriptionTextView'", TextView.class);
    // The image container has no field on the target and only gets a click handler, so this
    // binding holds its only reference.
    view = Utils.findRequiredView(source, R.id.user_img_container, "method 'updateUserProfileImage'");
    viewUserImgContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.updateUserProfileImage();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UpdateUserInfoActivity target = this.target;
    // Because target is set to null next, a second call to unbind reaches this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userImageView = null;
    target.screenNameView = null;
    target.screenNameTextView = null;
    target.provinceCityView = null;
    target.provinceCityTextView = null;
    target.userGenderView = null;
    target.userGenderTextView = null;
    target.userDescriptionView = null;
    target.userDescriptionTextView = null;

    // The listeners are removed through this binding's own references, since the target's copies
    // were just cleared.
    viewScreenName.setOnClickListener(null);
    viewScreenName = null;
    viewProvinceCity.setOnClickListener(null);
    viewProvinceCity = null;
    viewUserGender.setOnClickListener(null);
    viewUserGender = null;
    viewUserDescription.setOnClickListener(null);
    viewUserDescription = null;
    viewUserImgContainer.setOnClickListener(null);
    viewUserImgContainer = null;
  }
}
