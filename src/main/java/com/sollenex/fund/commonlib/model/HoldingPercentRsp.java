package com.sollenex.fund.commonlib.model;

import java.util.List;

/**
 * How the user's assets are split over the kinds of product (the holding pie of the analysis page).
 */
public class HoldingPercentRsp {
    private List<AssetsBean> assets;

    public List<AssetsBean> getAssets() {
        return assets;
    }

    public static class AssetsBean {
        private String name;
        private String type;
        private double percent;

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public double getPercent() {
            return percent;
        }
    }
}
