/*
 * Gson model for one day's trading. It holds a day timestamp, a tag read from the JSON key
 * "transaction_tag", and a list of orders. Sorting with compareTo orders days by
 * tradeDateTimestamp ascending. selected has no @Expose and serves as local state.
 */
package com.sollenex.temp.stock;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TransactionDataOneDay implements Comparable  {

    @Expose
    private long tradeDateTimestamp;

    @Expose
    @SerializedName("transaction_tag")
    private TransactionType transactionType;

    @Expose
    private List<TransactionOrder> transactionList;

    public boolean selected = false;

    @Override
    public int compareTo(Object o) {
        // The argument must be a TransactionDataOneDay, or the cast throws ClassCastException.
        return compareDate((TransactionDataOneDay)o);
    }

    public enum TransactionType {
        BTO, BTC, STO, STC, SELL, BUY, T
        }

    public long getTradeDateTimestamp() {
        return tradeDateTimestamp;
    }

    public List<TransactionOrder> getTransactionList() {
        return transactionList;
    }

    public TransactionType getTransactionType() {
        return transactionType;
    }

    public int compareDate(TransactionDataOneDay data){
        long d1 = this.tradeDateTimestamp;
        long d2 = data.getTradeDateTimestamp();
      // Compares explicitly instead of subtracting, so large timestamps cannot overflow. For
      // example, 100 against 200 gives -1, equal values give 0, and 200 against 100 gives 1.
      return d1 < d2 ? -1 : d1 == d2 ? 0: 1;
    }


    /**
     * One order within the day. Its fields have no setters and are filled by Gson.
     */
    public static class TransactionOrder {

        @Expose
        private double averagePrice;

        @Expose
        private double cumQuantity;

        @Expose
        private String symbol;

        @Expose
        private String orderSide;


        public double getAveragePrice() {
            return averagePrice;
        }

        public double getCumQuantity() {
            return cumQuantity;
        }

        public String getOrderSide() {
            return orderSide;
        }


    }
}
