/*
 * Supplies the chart base class with its points, two labels, fixed label counts and a value range
 * padded past the data. Callers fill it through the setters before the chart reads it through the
 * overridden getters.
 */
package com.sollenex.android.index.adapter;

import android.content.Context;

import com.sollenex.android.R;
import com.sollenex.android.base.util.ChartScaler;
import com.sollenex.android.index.model.Growth;
import com.sollenex.android.stock.fund.FundChart.AbstractChart;
import com.sollenex.android.stock.fund.FundChart.ChartPoint;

import java.util.ArrayList;
import java.util.List;

public class ChartAdapter extends AbstractChart {
  public List<ChartPoint> points = new ArrayList<>();

  public List<String> labels = new ArrayList<>();

  ChartScaler scaler = ChartScaler.getInstance();

  Context context;

  private List<Growth.HorizontalLinesBean> horizontalLines;

  public ChartAdapter(Context context) {
    this.context = context;
  }

  /**
   * Copies into the existing list, so the reference returned by getPoints stays the same; null
   * leaves it empty.
   */
  public void setPoints(List<ChartPoint> points) {
    this.points.clear();
    if (points != null) {
      this.points.addAll(points);
    }
  }

  /**
   * Replaces any earlier labels, so the list holds exactly these two afterwards.
   */
  public void setLabels(String label1, String label2){
    labels.clear();
    labels.add(label1);
    labels.add(label2);
  }

  @Override
  public List<ChartPoint> getPoints() {
    return points;
  }

  /**
   * Adds one eighteenth of the base range above the maximum: a base of 0 to 180 gives 190.
   */
  @Override
  public double getMaxValue() {
    return super.getMaxValue() + (super.getMaxValue() - super.getMinValue()) / 18.0;
  }

  /**
   * Mirrors getMaxValue below the minimum: 0 to 180 gives -10. A zero range adds no padding.
   */
  @Override
  public double getMinValue() {
    return super.getMinValue() - (super.getMaxValue() - super.getMinValue()) / 18.0;
  }

  @Override
  public int getYLabelCount() {
    return 5;
  }

  @Override
  public String formatXLabel(String source) {
    return source;
  }

  @Override
  public String formatYLabel(double labelValue) {
    return String.format("", labelValue);
  }

  @Override
  public int getValuePosition(double value) {
    // Positions come from the scaler obtained through ChartScaler.getInstance(), not from this
    // adapter's padded range.
    return scaler.toPosition(value);
  }

  @Override
  public int getTextColor(String id) {
    return context.getResources().getColor(R.color.chart_text_color);
  }

  @Override
  public List<String> getLabels() {
    return labels;
  }

  @Override
  public int getXLabelCount() {
    return 8;
  }

  /**
   * Stored as given. This class never reads it and only hands it back through getHorizontalLines.
   */
  public void setHorizontalLines(List<Growth.HorizontalLinesBean> horizontalLines) {
    this.horizontalLines = horizontalLines;
  }

  public List<Growth.HorizontalLinesBean> getHorizontalLines(){
    return horizontalLines;
  }
}
