package com.sollenex.android.stockmodule.model;

import java.util.List;

/**
 * The rise and fall count of the A-share market (/v5/stock/percent/distribution): the market heat
 * and the count of each bucket (11 up, 12 down, 5 flat, 13 limit up, 14 limit down, 1-9 the
 * change ranges).
 */
public class RiseFallDistribution {

    private Double heat;
    private String tag;
    private long timestamp;
    private List<ItemsBean> items;

    public String getTag() {
        return tag;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Double getHeat() {
        return heat;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    /** a bucket; buckets sort as the chart draws them: 14, then 1 to 9, then 13 */
    public static class ItemsBean implements Comparable<ItemsBean> {
        private int type;
        private String name;
        private int count;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        private static int rank(int type) {
            if (type == 14) {
                return 0;
            }
            if (type == 13) {
                return 10;
            }
            return type;
        }

        @Override
        public int compareTo(ItemsBean other) {
            return Integer.compare(rank(type), rank(other.type));
        }
    }
}
