/*
 * Plain data holder for a chart: a series of double pe values each paired with a long ts, plus
 * horizontal lines that each have a name, a double value and a color string.
 */
package com.sollenex.android.index.model;

import java.util.List;

public class Growth {

    public List<IndexEvaPeGrowthsBean> index_eva_pe_growths;
    public List<HorizontalLinesBean> horizontal_lines;

    public static class IndexEvaPeGrowthsBean {

        public double pe;
        public long ts;
    }

    public static class HorizontalLinesBean {

        public String line_name;
        public double line_value;
        public String line_color;
    }
}
