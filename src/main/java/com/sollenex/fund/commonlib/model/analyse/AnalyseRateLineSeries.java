/*
 * Extends ChartSeries with five string lists that start empty rather than null: x-axis dates,
 * y-axis values, thanValues, point image flags and percentage strings.
 */
package com.sollenex.fund.commonlib.model.analyse;

import com.sollenex.fund.commonlib.ui.widget.chart.ChartSeries;

import java.util.ArrayList;
import java.util.List;

public class AnalyseRateLineSeries extends ChartSeries {

    public List<String> dates = new ArrayList<>();                //x轴
    public List<String> values = new ArrayList<>();               //y轴
    public List<String> thanValues = new ArrayList<>();
    public List<String> pointFlags = new ArrayList<>();           //point图片
    public List<String> percentageStrings = new ArrayList<>();   //百分比
}
