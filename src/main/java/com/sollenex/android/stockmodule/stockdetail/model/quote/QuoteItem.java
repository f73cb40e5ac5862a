package com.sollenex.android.stockmodule.stockdetail.model.quote;

/**
 * One figure of a quote's detail grid: its field key (such as "last_close" or "volume_ratio"),
 * the title shown before it and its value.
 */
public class QuoteItem {
    public String key;
    public String title;
    public Object value;
}
