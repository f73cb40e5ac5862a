/*
 * Parcelable holder that can be passed in an Intent or Bundle: each class writes its fields in
 * writeToParcel and reads them back in a protected constructor in the same order, and lists are
 * written with writeTypedList and rebuilt through the element class's CREATOR. The nesting repeats
 * this two levels down, TradeInfo holding Item_ pairs and StepInfo holding Items. Each class
 * declares only its Parcel constructor.
 */
package com.sollenex.fund.commonlib.model.trade;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Result of adjusting a group plan: status and texts, the trade summaries and the steps of the
 * adjustment, and whether the user may buy again.
 */
public class GroupAdjustResult implements Parcelable {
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

    /**
     * Reads in exactly the order writeToParcel writes; changing a field's position or type on one
     * side alone shifts every later read.
     */
    protected GroupAdjustResult(Parcel in) {
        code = in.readString();
        name = in.readString();
        status = in.readString();
        statusDesc = in.readString();
        desc = in.readString();
        // The boolean travels as one byte, written as 1 or 0; any nonzero byte reads back as true.
        buyAgain = in.readByte() != 0;
        // createTypedArrayList returns null when a null list was written, so getTradeInfos and
        // getStepInfos may return null.
        tradeInfos = in.createTypedArrayList(TradeInfo.CREATOR);
        stepInfos = in.createTypedArrayList(StepInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(status);
        dest.writeString(statusDesc);
        dest.writeString(desc);
        dest.writeByte((byte) (buyAgain ? 1 : 0));
        // writeTypedList calls each element's own writeToParcel, so each element's layout is set
        // by its class.
        dest.writeTypedList(tradeInfos);
        dest.writeTypedList(stepInfos);
    }

    /**
     * 0 because none of these fields holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by the name CREATOR when unmarshalling; newArray lets typed
     * arrays of the class be built.
     */
    public static final Creator<GroupAdjustResult> CREATOR = new Creator<GroupAdjustResult>() {
        @Override
        public GroupAdjustResult createFromParcel(Parcel in) {
            return new GroupAdjustResult(in);
        }

        @Override
        public GroupAdjustResult[] newArray(int size) {
            return new GroupAdjustResult[size];
        }
    };

    /** A titled block of left/right text pairs. */
    public static class TradeInfo implements Parcelable {
        private String title;
        private List<Item_> items;

        public String getTitle() {
            return title;
        }

        public List<Item_> getItems() {
            return items;
        }

        /**
         * Order matches TradeInfo.writeToParcel: title, then items.
         */
        protected TradeInfo(Parcel in) {
            title = in.readString();
            items = in.createTypedArrayList(Item_.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeTypedList(items);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<TradeInfo> CREATOR = new Creator<TradeInfo>() {
            @Override
            public TradeInfo createFromParcel(Parcel in) {
                return new TradeInfo(in);
            }

            @Override
            public TradeInfo[] newArray(int size) {
                return new TradeInfo[size];
            }
        };

        /**
         * One left/right pair; a side written as null reads back as null.
         */
        public static class Item_ implements Parcelable {
            private String left;
            private String right;

            public String getLeft() {
                return left;
            }

            public String getRight() {
                return right;
            }

            /**
             * left before right, the order writeToParcel uses.
             */
            protected Item_(Parcel in) {
                left = in.readString();
                right = in.readString();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(left);
                dest.writeString(right);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<Item_> CREATOR = new Creator<Item_>() {
                @Override
                public Item_ createFromParcel(Parcel in) {
                    return new Item_(in);
                }

                @Override
                public Item_[] newArray(int size) {
                    return new Item_[size];
                }
            };
        }
    }

    /** A step of the adjustment; each item has a type (2 failed), a title and a subtitle. */
    public static class StepInfo implements Parcelable {
        private List<Item> items;

        public List<Item> getItems() {
            return items;
        }

        /**
         * Only the item list is parcelled; its elements are rebuilt by Item.CREATOR.
         */
        protected StepInfo(Parcel in) {
            items = in.createTypedArrayList(Item.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(items);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<StepInfo> CREATOR = new Creator<StepInfo>() {
            @Override
            public StepInfo createFromParcel(Parcel in) {
                return new StepInfo(in);
            }

            @Override
            public StepInfo[] newArray(int size) {
                return new StepInfo[size];
            }
        };

        /**
         * One line of a step: an int type, then title and subtitle.
         */
        public static class Item implements Parcelable {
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

            protected Item(Parcel in) {
                // Read with no check, so any int written comes back as given.
                type = in.readInt();
                title = in.readString();
                subtitle = in.readString();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(type);
                dest.writeString(title);
                dest.writeString(subtitle);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<Item> CREATOR = new Creator<Item>() {
                @Override
                public Item createFromParcel(Parcel in) {
                    return new Item(in);
                }

                @Override
                public Item[] newArray(int size) {
                    return new Item[size];
                }
            };
        }
    }
}
