/*
 * Thread that works only when fromNet is true. It turns provinceData and cityData into a
 * JSON-shaped string and saves it under the province_city_data preference key. Provinces become an
 * array of quoted names. Each province's cities become one quoted, comma-joined string, and
 * entries equal to place_other are left out. Both arrays keep the same order, so index i in one
 * matches index i in the other.
 */
package com.sollenex.android.view;

import java.util.List;
import com.sollenex.android.R;

class UpdateUserInfoActivity$3 extends Thread {
    final UpdateUserInfoActivity activity;
    final boolean fromNet;

    UpdateUserInfoActivity$3(UpdateUserInfoActivity activity, boolean fromNet) {
        this.activity = activity;
        this.fromNet = fromNet;
    }

    @Override
    public void run() {
        if (this.fromNet) {
            // Cache the province and city lists as JSON in the shared preferences
            StringBuilder provinceCityBuilder = new StringBuilder();
            provinceCityBuilder.append("{\"province\":[");
            for (int i = 0; i < this.activity.provinceData.size(); i++) {
                provinceCityBuilder.append("\"").append(this.activity.provinceData.get(i)).append("\"");
                if (i < this.activity.provinceData.size() - 1) {
                    provinceCityBuilder.append(",");
                }
            }
            provinceCityBuilder.append("],").append("\"city\":[");
            // For example, provinces [A, B] with cities [[a1, a2], [b1]] produce
            // {"province":["A","B"],"city":["a1,a2","b1"]}.
            for (int i = 0; i < this.activity.cityData.size(); i++) {
                List<String> cities = this.activity.cityData.get(i);
                provinceCityBuilder.append("\"");
                for (int j = 0; j < cities.size(); j++) {
                    String cityName = cities.get(j);
                    if (!this.activity.getString(R.string.place_other).equals(cityName)) {
                        provinceCityBuilder.append(cities.get(j));
                        if (j < cities.size() - 1) {
                            provinceCityBuilder.append(",");
                        }
                    }
                }
                provinceCityBuilder.append("\"");
                if (i < this.activity.cityData.size() - 1) {
                    provinceCityBuilder.append(",");
                }
            }
            provinceCityBuilder.append("]}");
            // commit blocks until the preference is written, and here it runs on this thread
            // rather than the main thread.
            this.activity.sp.edit().putString("province_city_data", provinceCityBuilder.toString()).commit();
        }
    }
}
