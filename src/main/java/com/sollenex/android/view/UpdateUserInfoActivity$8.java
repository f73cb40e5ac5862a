/*
 * City wheel change listener that ignores its arguments and reads both wheels' current positions
 * instead. It clamps the province index to provinceData and the city index to that province's city
 * list. It then stores the city in tempCity and passes tempProvince and tempCity to setPlace.
 */
package com.sollenex.android.view;

import com.sollenex.android.view.wheel.OnWheelChangedListener;
import com.sollenex.android.view.wheel.WheelView;

import java.util.List;

class UpdateUserInfoActivity$8 implements OnWheelChangedListener {
    final UpdateUserInfoActivity activity;

    UpdateUserInfoActivity$8(UpdateUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Clamp both wheel positions to the available data
        int currentItem;
        if (this.activity.provinceWhl.getCurrentItem() >= this.activity.provinceData.size()) {
            currentItem = this.activity.provinceData.size() - 1;
        } else {
            currentItem = this.activity.provinceWhl.getCurrentItem();
        }
        int cityCurrent;
        // Example: with the province at index 2, which has 3 cities, and the city wheel at 5,
        // cityCurrent becomes 2, the last city.
        if (this.activity.cityWhl.getCurrentItem() >= ((List) this.activity.cityData.get(currentItem)).size()) {
            cityCurrent = ((List) this.activity.cityData.get(currentItem)).size() - 1;
        } else {
            cityCurrent = this.activity.cityWhl.getCurrentItem();
        }
        this.activity.tempCity = (String) ((List) this.activity.cityData.get(currentItem)).get(cityCurrent);
        this.activity.setPlace(this.activity.tempProvince, this.activity.tempCity);
    }
}
