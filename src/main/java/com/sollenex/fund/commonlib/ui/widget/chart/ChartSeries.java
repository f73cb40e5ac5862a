/*
 * Mutable data holder for one chart line: values with their x-axis names, stroke color and width,
 * tooltip values, an end-point flag, and integer indexes into data marking buy, sell and
 * adjustment points.
 */
package com.sollenex.fund.commonlib.ui.widget.chart;

import java.util.ArrayList;
import java.util.List;

/**
 * 实线图表系列
 */
public class ChartSeries {
    public String name;
    public List<Double> data = new ArrayList<>();
    public List<String> xnames = new ArrayList<>();
    public int color;
    public int width = 3;
    //tip用参数
    public List<String> navs = new ArrayList<>();
    public List<Double> percentage = new ArrayList<>();
    public List<Double> points = new ArrayList<>();
    //是否绘制结束点及数值弹出图标
    public boolean hasEndPoint = false;
    //买入点
    public List<Integer> buyPoints = new ArrayList<>();
    //卖出点
    public List<Integer> sellPoints = new ArrayList<>();
    //调仓点
    public List<Integer> adjustPoints = new ArrayList<>();
}
