/*
 * Province wheel change listener. It records the province at the new index in tempProvince, then
 * reloads cityWhl with that province's cities through updateCities, passing the same index.
 */
package com.sollenex.android.view;

import com.sollenex.android.view.wheel.OnWheelChangedListener;
import com.sollenex.android.view.wheel.WheelView;

class UpdateUserInfoActivity$6 implements OnWheelChangedListener {
    final UpdateUserInfoActivity activity;

    UpdateUserInfoActivity$6(UpdateUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        this.activity.tempProvince = (String) this.activity.provinceData.get(newValue);
        this.activity.updateCities(this.activity.cityWhl, this.activity.cityData, newValue);
    }
}
