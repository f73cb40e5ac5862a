package com.sollenex.android.view;

import java.util.List;
import com.sollenex.android.R;

/**
 * Caches the province and city lists in shared preferences off the UI thread, only when they came
 * from the network.
 */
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
                provinceCityBuilder.append("\"").append((String) this.activity.provinceData.get(i)).append("\"");
                if (i < this.activity.provinceData.size() - 1) {
                    provinceCityBuilder.append(",");
                }
            }
            // Output looks like {"province":["A","B"],"city":["x,y","z"]}. Each province's cities
            // become one comma-joined string, in the same order as the provinces.
            provinceCityBuilder.append("],").append("\"city\":[");
            for (int i2 = 0; i2 < this.activity.cityData.size(); i2++) {
                List<String> city = (List) this.activity.cityData.get(i2);
                provinceCityBuilder.append("\"");
                for (int j = 0; j < city.size(); j++) {
                    String str = (String) city.get(j);
                    // Entries equal to this string are left out of the cached city strings.
                    if (!this.activity.getString(R.string.place_other).equals(str)) {
                        provinceCityBuilder.append((String) city.get(j));
                        if (j < city.size() - 1) {
                            provinceCityBuilder.append(",");
                        }
                    }
                }
                provinceCityBuilder.append("\"");
                if (i2 < this.activity.cityData.size() - 1) {
                    provinceCityBuilder.append(",");
                }
            }
            provinceCityBuilder.append("]}");
            // commit() writes synchronously, which is acceptable on this worker thread.
            this.activity.sp.edit().putString("province_city_data", provinceCityBuilder.toString()).commit();
        }
    }
}
