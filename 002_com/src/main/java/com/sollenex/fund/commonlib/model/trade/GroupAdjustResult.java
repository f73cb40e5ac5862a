package com.sollenex.fund.commonlib.model.trade;

import java.util.List;

/**
 * Result of adjusting a group plan: status and texts, the trade summaries and the steps of the
 * adjustment, and whether the user may buy again.
 */
public class GroupAdjustResult {
    private String code;
    private String name;
    private String status;
    private String statusDesc;
    private String desc;
    private boolean buyAgain;
    private List<TradeInfo> tradeInfos;
    private List<StepInfo> stepInfos;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isBuyAgain() {
        return buyAgain;
    }

    public List<TradeInfo> getTradeInfos() {
        return tradeInfos;
    }

    public List<StepInfo> getStepInfos() {
        return stepInfos;
    }

    /** A titled block of left/right text pairs. */
    public static class TradeInfo {
        private String title;
        private List<Item_> items;

        public String getTitle() {
            return title;
        }

        public List<Item_> getItems() {
            return items;
        }

        public static class Item_ {
            private String left;
            private String right;

            public String getLeft() {
                return left;
            }

            public String getRight() {
                return right;
            }
        }
    }

    /** A step of the adjustment; each item has a type (2 failed), a title and a subtitle. */
    public static class StepInfo {
        private List<Item> items;

        public List<Item> getItems() {
            return items;
        }

        public static class Item {
            private int type;
            private String title;
            private String subtitle;

            public int getType() {
                return type;
            }

            public String getTitle() {
                return title;
            }

            public String getSubtitle() {
                return subtitle;
            }
        }
    }
}
