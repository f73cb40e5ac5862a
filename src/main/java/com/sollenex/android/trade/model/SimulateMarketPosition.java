/*
 * Holds one market's totals and position list for a simulated account, and sorts that list in
 * place for display. nextOrder and updateSortByColumn change the sort state, then sort orders the
 * list. Column 0 uses SimulatePosition's natural order; any other column compares the figure
 * valueOf picks for it. nextProfitLossColumn cycles the profit column shown. The three display
 * fields are not written to the Parcel, so a rebuilt copy starts at column 6, with no sort,
 * descending.
 */
package com.sollenex.android.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The holdings of a simulated account in one market, with the market's totals. It also keeps how
 * its list is shown: the profit/loss column on screen (6 today, 4 holding, 5 accumulated) and the
 * sort column (0 none, 2 market value, 3 price, 4/5/6 the profit/loss figures).
 */
public class SimulateMarketPosition implements Parcelable {
    private SimulateMarket market;
    private String name;
    private String currency;
    private double marketValue;
    private double floatAmount;
    private double floatRate;
    private double accumAmount;
    private double accumRate;
    private double dayFloatAmount;
    private double dayFloatRate;
    private List<SimulatePosition> list;

    /**
     * transient keeps these out of Java serialization, and the Parcel code skips them too, so each
     * new instance starts with these defaults.
     */
    private transient int showProfitLossColumn = 6;
    private transient int sortByColumn = 0;
    private transient boolean orderByDESC = true;

    public SimulateMarket getMarket() {
        return market;
    }

    public String getName() {
        return name;
    }

    public String getCurrency() {
        return currency;
    }

    public double getMarketValue() {
        return marketValue;
    }

    public double getFloatAmount() {
        return floatAmount;
    }

    public double getFloatRate() {
        return floatRate;
    }

    public double getAccumAmount() {
        return accumAmount;
    }

    public double getAccumRate() {
        return accumRate;
    }

    public double getDayFloatAmount() {
        return dayFloatAmount;
    }

    public double getDayFloatRate() {
        return dayFloatRate;
    }

    public List<SimulatePosition> getList() {
        return list;
    }

    public int getShowProfitLossColumn() {
        // A stored 0, for example from setShowProfitLossColumn(0), reads as 6.
        return showProfitLossColumn == 0 ? 6 : showProfitLossColumn;
    }

    public void setShowProfitLossColumn(int showProfitLossColumn) {
        this.showProfitLossColumn = showProfitLossColumn;
    }

    public int getSortByColumn() {
        return sortByColumn;
    }

    public boolean isOrderByDESC() {
        return orderByDESC;
    }

    /** 切换盈亏列: today, then holding, then accumulated, then today again. */
    public void nextProfitLossColumn() {
        int column = getShowProfitLossColumn();
        // Trace: 6 goes to 4, 4 to 5 and 5 to 6. Any other value, such as 3, also goes to 6.
        showProfitLossColumn = column == 6 ? 4 : (column == 4 ? 5 : 6);
    }

    /**
     * A tap on a column title: a new column sorts descending, the same column then ascending, and
     * a third tap drops the sort and restores the default order.
     */
    public void nextOrder(int column) {
        // Trace from (0, descending): tap 2 gives (2, descending), tap 2 again gives (2,
        // ascending), and a third tap gives (0, descending). Tapping 3 at any point gives (3,
        // descending).
        if (sortByColumn != column) {
            sortByColumn = column;
            orderByDESC = true;
        } else if (orderByDESC) {
            orderByDESC = false;
        } else {
            sortByColumn = 0;
            orderByDESC = true;
        }
        // Every call reorders the same list object that getList returns, so an adapter holding
        // that list only needs a notify.
        sort();
    }

    /** Moves the sort to another column, keeping the direction. */
    public void updateSortByColumn(int column) {
        // Direction kept: from (2, ascending), updateSortByColumn(3) gives (3, ascending). Passing
        // 0 returns to the natural order and leaves orderByDESC as it was.
        sortByColumn = column;
        sort();
    }

    private void sort() {
        // A market with a null list is left unsorted.
        if (list == null) {
            return;
        }
        if (sortByColumn == 0) {
            // Column 0 uses SimulatePosition's own compareTo, and orderByDESC is not applied here.
            Collections.sort(list);
            return;
        }
        Comparator<SimulatePosition> comparator = new Comparator<SimulatePosition>() {
            @Override
            public int compare(SimulatePosition a, SimulatePosition b) {
                // Double.compare puts NaN above every number and -0.0 below 0.0, which keeps the
                // ordering consistent for Collections.sort.
                return Double.compare(valueOf(a), valueOf(b));
            }
        };
        // reverseOrder flips the comparator for descending, so market values 5, 20, 12 become 20,
        // 12, 5. Collections.sort is stable, so equal values keep their previous order.
        Collections.sort(list, orderByDESC ? Collections.reverseOrder(comparator) : comparator);
    }

    private double valueOf(SimulatePosition position) {
        switch (sortByColumn) {
            case 2:
                return position.getMarketValue();
            case 3:
                return position.getCurrent();
            case 4:
                return position.getFloatAmount();
            case 5:
                return position.getAccumAmount();
            // Column 6 and any other unlisted column, such as 1, sort by today's profit/loss
            // amount. Column 4 sorts by floatAmount and column 5 by accumAmount.
            default:
                return position.getDayFloatAmount();
        }
    }

    public SimulateMarketPosition() {
    }

    /**
     * One market's page of the cleared positions gets its group through the fragment arguments
     * (SimulatePositionHistoryFragment). The display state is not carried.
     */
    protected SimulateMarketPosition(Parcel in) {
        // Reads fields in the order writeToParcel writes them. The market arrives as its enum
        // name, or as null for a null market.
        String marketName = in.readString();
        market = marketName == null ? null : SimulateMarket.valueOf(marketName);
        name = in.readString();
        currency = in.readString();
        marketValue = in.readDouble();
        floatAmount = in.readDouble();
        floatRate = in.readDouble();
        accumAmount = in.readDouble();
        accumRate = in.readDouble();
        dayFloatAmount = in.readDouble();
        dayFloatRate = in.readDouble();
        // Rebuilds the positions with SimulatePosition.CREATOR; a null list written by
        // writeTypedList reads back as null.
        list = in.createTypedArrayList(SimulatePosition.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(market == null ? null : market.name());
        dest.writeString(name);
        dest.writeString(currency);
        dest.writeDouble(marketValue);
        dest.writeDouble(floatAmount);
        dest.writeDouble(floatRate);
        dest.writeDouble(accumAmount);
        dest.writeDouble(accumRate);
        dest.writeDouble(dayFloatAmount);
        dest.writeDouble(dayFloatRate);
        dest.writeTypedList(list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SimulateMarketPosition> CREATOR = new Creator<SimulateMarketPosition>() {
        @Override
        public SimulateMarketPosition createFromParcel(Parcel in) {
            return new SimulateMarketPosition(in);
        }

        @Override
        public SimulateMarketPosition[] newArray(int size) {
            return new SimulateMarketPosition[size];
        }
    };
}
