/*
 * Holds a timestamp and lazily caches its year-month text from ChartUtils.formatYearMonth. Once
 * that text is non-empty, later calls return it even when a different format is passed or the
 * timestamp changes.
 */
package com.sollenex.android.stockchart.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.sollenex.android.stockchart.util.ChartUtils;

public class ChartData {

    String dateYM = "";

    @Expose
    public long timestamp;

    public String getDateYM(String format){
        if (TextUtils.isEmpty(dateYM)){
            dateYM = ChartUtils.formatYearMonth(format, timestamp);
        }
        return dateYM;
    }
}
