package com.sollenex.android.util;

import android.content.Context;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.model.PortFolio;

import org.a.b_2;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Builds the older quote screen's charts from a chart answer ({"chartlist": [{"timestamp",
 * "current", "volume"}, ...]}) and keeps their points, one series each, for the touch line: x
 * (the point's place), price, volume and time. The line is red when the quote rose, green when it
 * fell.
 */
public class LocalChartFactory {
    private final Context context;

    /** The chart period the next chart is built for (ApiConstants.SPT_TYPE_*). */
    public String sptType;
    /** How many points the last chart has. */
    public int pointLimit;
    public final List<List<Double>> xSeries = new ArrayList<List<Double>>();
    public final List<List<Double>> priceSeries = new ArrayList<List<Double>>();
    public final List<List<Double>> volumeSeries = new ArrayList<List<Double>>();
    public final List<List<Date>> timeSeries = new ArrayList<List<Date>>();

    public LocalChartFactory(Context context) {
        this.context = context;
    }

    public b_2 createFullChart(JSONObject data, PortFolio portFolio, double lastClose) {
        readPoints(data);
        return chart(priceSeries.get(0), portFolio);
    }

    public b_2 createCompactChart(JSONObject data, PortFolio portFolio, double lastClose) {
        return createFullChart(data, portFolio, lastClose);
    }

    /**
     * The volume chart of the points the last chart was built from.
     */
    public View createVolumeChart(PortFolio portFolio) {
        return chart(volumeSeries.isEmpty() ? new ArrayList<Double>() : volumeSeries.get(0), portFolio);
    }

    private b_2 chart(List<Double> values, PortFolio portFolio) {
        List<Double> xs = xSeries.isEmpty() ? new ArrayList<Double>() : xSeries.get(0);
        double[] x = new double[Math.min(xs.size(), values.size())];
        double[] y = new double[x.length];
        for (int i = 0; i < x.length; i++) {
            x[i] = xs.get(i);
            y[i] = values.get(i);
        }
        int color = context.getResources().getColor(portFolio.getChange() < 0 ? R.color.color_stock_down : R.color.color_stock_up);
        return new b_2(context, x, y, color);
    }

    private void readPoints(JSONObject data) {
        List<Double> xs = new ArrayList<Double>();
        List<Double> prices = new ArrayList<Double>();
        List<Double> volumes = new ArrayList<Double>();
        List<Date> times = new ArrayList<Date>();
        JSONArray points = data == null ? null : data.optJSONArray("chartlist");
        for (int i = 0; points != null && i < points.length(); i++) {
            JSONObject point = points.optJSONObject(i);
            if (point == null) {
                continue;
            }
            xs.add((double) xs.size());
            prices.add(point.optDouble("current", 0));
            volumes.add(point.optDouble("volume", 0));
            times.add(new Date(point.optLong("timestamp")));
        }
        xSeries.clear();
        priceSeries.clear();
        volumeSeries.clear();
        timeSeries.clear();
        xSeries.add(xs);
        priceSeries.add(prices);
        volumeSeries.add(volumes);
        timeSeries.add(times);
        pointLimit = xs.size();
    }
}
