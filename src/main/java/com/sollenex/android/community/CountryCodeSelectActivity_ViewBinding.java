/*
 * Connects CountryCodeSelectActivity's two annotated view fields to views looked up by id in a
 * source view, and clears them again on unbind. The constructor fails if a required view is
 * missing or is not of the expected type. Unbind drops its reference to the target, so a second
 * call throws IllegalStateException.
 */
package com.sollenex.android.community;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.SNBSearchView;

public class CountryCodeSelectActivity_ViewBinding implements Unbinder {
  private CountryCodeSelectActivity target;

  @UiThread
  public CountryCodeSelectActivity_ViewBinding(CountryCodeSelectActivity target, View source) {
    this.target = target;

    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SNBSearchView.class);
    target.countryCodeList = Utils.findRequiredViewAsType(source, R.id.country_code_list, "field 'countryCodeList'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CountryCodeSelectActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchView = null;
    target.countryCodeList = null;
  }
}
