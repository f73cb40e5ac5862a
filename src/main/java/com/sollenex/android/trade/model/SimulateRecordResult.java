package com.sollenex.android.trade.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The trade records of a simulated account: the months that have records ("yyyy-MM"), the records
 * of each month keyed by "yyyy年MM月", and the date the account was opened.
 */
public class SimulateRecordResult {
    private String openDate;
    private final List<String> dateList = new ArrayList<>();
    private final Map<String, List<SimulateTransaction>> transactionMap = new LinkedHashMap<>();

    public String getOpenDate() {
        return openDate;
    }

    public void setOpenDate(String openDate) {
        this.openDate = openDate;
    }

    public List<String> getDateList() {
        return dateList;
    }

    public Map<String, List<SimulateTransaction>> getTransactionMap() {
        return transactionMap;
    }
}
